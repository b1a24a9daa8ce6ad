/*
 * Shows a list of trade entries taken from the current trade data in PbJYDataManager. The
 * constructor creates dataArray, and initView builds the adapter around that same array. update()
 * clears and refills the array in place and then notifies the adapter. Because of this, the
 * adapter sees new rows only as long as dataArray is never reassigned.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbGjsKCView extends LinearLayout implements
		AdapterView.OnItemClickListener {

	private DisplayMetrics displayMetrics;

	// 列表视图的根视图
	private View rootView;

	protected Context context;
	private ListView listView;
	private PbQhKCListViewAdapter adapter;
	private int count = 0;
	/**
	 * This array is shared with the adapter. Change it only through clear and addAll, never by
	 * assigning a new array.
	 */
	private JSONArray dataArray;

	private Handler handler;

	public PbGjsKCView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initData();
		initView(context);
	}

	private void initData() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
		dataArray = new JSONArray();
	}

	// 加载布局并初始化列表
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pb_jy_qq_kc_view, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// listView is still null here because the constructor is the only caller, so the list and
		// adapter are set up exactly once.
		if (listView == null) {
			listView = (ListView) rootView
					.findViewById(R.id.pb_qq_trade_kc_listview);
			listView.setOnItemClickListener(this);
			adapter = new PbQhKCListViewAdapter(this.context, dataArray, handler);
			listView.setAdapter(adapter);
		}

		this.addView(rootView);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params2);

	}

	private void refresh() {
		loadData();
		adapter.notifyDataSetChanged();
	}

	private void loadData() {
		JSONArray tradeDatas = PbJYDataManager.getInstance()
				.getCurrentTradeData().GetDRWT_CD();

		// The array is cleared before the null check, so a null result empties the list. In that
		// case count keeps its previous value.
		dataArray.clear();
		if (tradeDatas != null) {
			dataArray.addAll(tradeDatas);
			count = dataArray.size();

		}

	}

	/**
	 * This is the only public way to reload the list: it fetches fresh trade data and then redraws
	 * the rows.
	 */
	public void update() {
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
