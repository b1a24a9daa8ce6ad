/*
 * Shows a list of positions backed by a JSONArray handed to a PbXHTradePositionListViewAdapter
 * when the view is built. The constructor inflates the layout and binds the adapter once. Callers
 * then push new data through updateFromJson, which replaces the array's contents in place and
 * notifies the adapter so the list redraws. Because the field is never reassigned, the array
 * object given to the adapter at construction stays the one that gets updated.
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
import com.galrero.pbmobile.trade.adapter.PbXHTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXhCCView extends LinearLayout implements AdapterView.OnItemClickListener {

	protected Context context;
	private Handler handler;

	private View rootView;
	private DisplayMetrics displayMetrics;

	// 自定义的ListView
	private ListView listView;
	// 自定义的ListView的adapter
	private PbXHTradePositionListViewAdapter adapter;
	private ArrayList<PbOption> options;

	private JSONArray data;

	public PbXhCCView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initDisplayMetrics();
		initView(context);
	}

	private void initDisplayMetrics() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	private void initView(Context context) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pb_jy_qh_cc_view, null);
		rootView = view;

		// The inflated root fills this view in both directions.
		LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// 订单列表
		if (listView == null) {
			// 获取ListView
			listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);

			// 订单列表
			if (data == null) {
				// Starts empty so the adapter gets a non-null array before any update arrives.
				data = new JSONArray();
			}

			// 创建Adapter
			adapter = new PbXHTradePositionListViewAdapter(
					context, data, handler);
			// 绑定Adapter
			listView.setAdapter(adapter);
		}

		addView(rootView);

		// All margins are zero, so this only makes the view itself MATCH_PARENT in both directions
		// in its parent.
		MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		marginLayoutParams.setMargins(0, 0, 0, 0);

		LayoutParams lf = new LayoutParams(
				marginLayoutParams);
		setLayoutParams(lf);
	}

	/**
	 * 加载数据
	 */
	private void loadData(JSONObject dic) {

		// 复制数据
		replaceData(dic);

		refreshList();
	}

	// 刷新列表
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	// 重置列表选择项
	public void resetSelection() {
		// Passing -1 as the selected position clears any highlighted row before the list redraws.
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
	}

	// 复制数据
	private void replaceData(JSONObject dic) {
		// Reads the rows under the key "data". If that key is missing or null, the list is emptied
		// rather than keeping the old rows. A value that is not a JSONArray throws
		// ClassCastException.
		JSONArray jsonArray = (JSONArray) dic.get("data");
		if (null != jsonArray) {
			data.clear();
			data.addAll(jsonArray);
		} else {
			data.clear();
		}
	}

	public void updateFromJson(JSONObject json) {
		// 解包
		if (null != json) {
			loadData(json);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// OnItemClickListener 定义ListView点击事件

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}


}
