/*
 * Shows a list of orders read from PbJYDataManager's current trade data (GetDRWT_CD) through a
 * PbQhKCListViewAdapter. Unlike the position list, this view pulls its rows itself. refresh()
 * refills the JSONArray in place from the data manager and then notifies the adapter, so the array
 * given to the adapter at construction stays current.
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

public class PbXhKCView extends LinearLayout implements AdapterView.OnItemClickListener {

	protected Context context;
	private Handler handler;

	private View rootView;
	private DisplayMetrics displayMetrics;

	// 自定义的ListView
	private ListView listView;
	// 自定义的ListView的adapter
	private PbQhKCListViewAdapter adapter;

	private int selectedIndex = 0;

	private JSONArray data;

	public PbXhKCView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initData();
		initView(context);
	}

	private void initData() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
		// data is created here, before initView, because initView passes it to the adapter.
		if (data == null) {
			data = new JSONArray();
		}
	}

	private void initView(Context context) {
		// 挂单
		View view2 = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pb_jy_qq_kc_view, null);
		rootView = view2;

		LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);

		setFocusable(true);
		setFocusableInTouchMode(true);
		// 合约分类列表
		if (listView == null) {
			// 获取ListView
			listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_kc_listview);
			// This view registers itself as the list's item-click listener.
			listView.setOnItemClickListener(this);
			// 创建Adapter
			adapter = new PbQhKCListViewAdapter(context, data, handler);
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

	/**
	 * Rows are refilled before notifyDataSetChanged so the adapter redraws from the new contents.
	 */
	private void reload() {
		loadData();
		adapter.notifyDataSetChanged();
	}

	private void loadData()
	{
		PbJYDataManager qhJyData = PbJYDataManager.getInstance();
		JSONArray list = qhJyData.getCurrentTradeData().GetDRWT_CD();

		// data is cleared first, so a null list from the data manager leaves the view with no rows
		// instead of stale ones.
		data.clear();
		if(null != list) {
			data.addAll(list);
			selectedIndex = data.size();
		}
	}

	public void refresh() {
		reload();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// OnItemClickListener 定义ListView点击事件

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
}
