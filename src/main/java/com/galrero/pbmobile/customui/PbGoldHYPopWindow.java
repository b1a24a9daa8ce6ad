/*
 * A popup that lists the global gold contracts and reports the user's choice through a Handler.
 * The constructor inflates the layout and fills in each PbCodeInfo's name and group fields from
 * its market's name table. It then binds the codes to PbGoldListAdapter. Tapping a row sends a
 * message carrying the row position and dismisses the popup. setBackgroundDimmed darkens the
 * owning Activity's window, and the dismiss listener always restores full opacity.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbGoldListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

public class PbGoldHYPopWindow extends PopupWindow {
	private View contentView;
	private Context context;
	private ListView listView;
	private PbGoldListAdapter adapter;
	private Handler handler;

	private ArrayList<PbCodeInfo> codes;

	public PbGoldHYPopWindow(Context context, View.OnClickListener itemsOnClick, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.pb_jy_search_pop, null);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// A transparent ColorDrawable is set as the popup background, and focusable lets the popup
		// take input while it is shown.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the window alpha to 1 on every dismiss, whether the popup closed from a
				// row tap or some other way.
				setBackgroundDimmed(false);
			}
		});

		listView = (ListView) contentView
				.findViewById(R.id.zq_shijailist);

		// The loop writes ContractName, GroupFlag and GroupOffset into the PbCodeInfo objects
		// returned by getGoldHY. Entries whose market name table is null keep whatever values they
		// already had.
		codes = PbGlobalData.getInstance().getGoldHY();
		PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
		for (int i = 0; i < codes.size(); i++) {
			PbCodeInfo info = codes.get(i);
			// The name table may not be loaded yet; such entries are left as they are.
			PbNameTable nametable = hqDataManager.getNameTable(info.MarketID);
			if (nametable == null) {
				continue;
			}
			PbNameTableItem tableItem = new PbNameTableItem();
			nametable.getItemData(tableItem, info.MarketID, info.ContractID);

			info.ContractName = tableItem.ContractName;
			info.GroupFlag = tableItem.GroupFlag;
			info.GroupOffset = tableItem.GroupOffset;
		}
		adapter = new PbGoldListAdapter(this.context, codes);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The tapped row index is sent to the handler under the key "pos", using the
				// message code the receiver expects. The popup then dismisses itself, which runs
				// the dimming reset.
				Message msg = PbGoldHYPopWindow.this.handler.obtainMessage();
				msg.what = 100032;
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				bundle.putInt("pos", position);
				PbGoldHYPopWindow.this.handler.sendMessage(msg);
				PbGoldHYPopWindow.this.dismiss();
			}
		});

	}

	/**
	 * context must be an Activity, otherwise the cast in either branch throws ClassCastException.
	 * true sets the window alpha to 0.5 and false sets it to 1. The method returns this so it can
	 * be chained before showing the popup.
	 */
	public PbGoldHYPopWindow setBackgroundDimmed(boolean flag) {
		if (context != null) {
			if (flag) {
				setWindowAlpha((Activity) context, 0.5f);
			} else {
				setWindowAlpha((Activity) context, 1f);
			}

		}

		return this;
	}

	/**
	 * Sets the window's alpha and adds FLAG_DIM_BEHIND, then writes the attributes back with
	 * setAttributes so the change takes effect.
	 */
	private void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Passes the index to the adapter so that row can be shown as selected.
	 */
	public void setSelectedIndex(int index){
		if(null != adapter){
			adapter.setSelectedPosition(index);
		}
	}

}
