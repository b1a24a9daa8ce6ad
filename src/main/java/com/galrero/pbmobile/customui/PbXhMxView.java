/*
 * Shows trade fill records (PbCJListData) in a list, choosing one of two layouts when the view is
 * built. updateRecords copies the caller's list into the records list handed to the adapter and
 * then notifies the adapter, so the adapter's list object never changes. The records list is
 * created in initView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHTradeCJListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbXhMxView extends LinearLayout {

	protected Context context;

	private View rootView;
	private DisplayMetrics displayMetrics;

	// 自定义的ListView
	private ListView listView;
	// 自定义的ListView的adapter
	private PbQHTradeCJListViewAdapter adapter;

	private ArrayList<PbCJListData> records;

	private Handler handler;

    /**
     * Must be set before initView runs, since it picks the layout; the constructor assigns it
     * first for that reason.
     */
    private boolean useStandardLayout = false;

	public PbXhMxView(Context context, boolean useStandardLayout) {
		super(context);
		this.context = context;
        this.useStandardLayout = useStandardLayout;
		initDisplayMetrics();
		initView(context);
	}

	private void initDisplayMetrics() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;

        // true inflates pb_jy_qh_mx_view and false inflates pb_jy_qh_xd_mx_view; both need
        // pb_qh_trade_cj_listview for the lookup below.
        if (this.useStandardLayout) {
            view = inflater.inflate(R.layout.pb_jy_qh_mx_view, null);
        } else {
            view = inflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }

        rootView = view;

		LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// 成交列表
		if (listView == null) {
			// 获取ListView
			listView = (ListView)rootView.findViewById(R.id.pb_qh_trade_cj_listview);

			// records is created once and handed to the adapter; later updates change its contents
			// instead of replacing it.
			records = new ArrayList<PbCJListData>();
			adapter = new PbQHTradeCJListViewAdapter(context, records);
			// 绑定Adapter
			listView.setAdapter(adapter);
		}

		addView(rootView);

		MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		marginLayoutParams.setMargins(0, 0, 0, 0);

		LayoutParams lf = new LayoutParams(
				marginLayoutParams);
		setLayoutParams(lf);
	}

	private void refreshList(ArrayList<PbCJListData> records) {
		// Copy data
		replaceRecords(records);

		// Refresh Adapter
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clear then addAll copies the caller's elements, so later changes to the caller's list don't
	 * reach the view until the next update. A null argument makes addAll throw
	 * NullPointerException after the old rows are already cleared.
	 */
	private void replaceRecords(ArrayList<PbCJListData> records) {
		this.records.clear();
		this.records.addAll(records);
	}


	public void updateRecords(ArrayList<PbCJListData> records)
	{
		refreshList(records);
	}
}
