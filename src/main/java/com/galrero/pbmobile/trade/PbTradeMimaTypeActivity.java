/*
 * Lets the user pick one password type from a list of names passed in by the caller and returns
 * the picked position as a result. The name list comes from the "TypeNameArray" extra, and the row
 * first highlighted comes from "MimaTypeIndex". Tapping a row sends back "MIMA_TYPE" with result
 * code 1, while the cancel button finishes with no result. updatePageName must run before
 * InitTypeListView because it looks up mListView.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;

public class PbTradeMimaTypeActivity extends PbBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_head, tv_right;; // 头名称

	private ListView mListView;

	private PbTradeLeiXingAdapter mAdapter;

	private ArrayList<String> TypeNameArray;

	/**
	 * Index of the highlighted row, read from "MimaTypeIndex" and defaulting to 0 when the extra
	 * is absent.
	 */
	private int m_select = 0; // 当前类型的位置

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_trade_login_jy_type_activity);
		PbSystemBarEngine mPbSystemBarEngine = new PbSystemBarEngine(this);
		mPbSystemBarEngine.applySystemBarTint();

		updatePageName();
		InitTypeListView();
	}

	private void updatePageName() {
		tv_head = (TextView) findViewById(R.id.tv_public_head_middle_name);
		tv_head.setText(R.string.IDS_Mima_Type);
		tv_head.setVisibility(View.VISIBLE);

		// 取消按钮
		tv_right = (TextView) findViewById(R.id.tv_public_head_right);
		tv_right.setText(R.string.IDS_QuXiao);
		tv_right.setVisibility(View.VISIBLE);

		tv_right.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lv_jy_type);
	}

	/**
	 * 类型列表
	 */
	private void InitTypeListView() {
		TypeNameArray = new ArrayList<String>();
		Intent intent = getIntent();
		// The cast is unchecked, and the value is null when the extra is missing.
		TypeNameArray = (ArrayList<String>) intent
				.getSerializableExtra("TypeNameArray");

		// With a null or empty list, no adapter or item listener is installed, so mAdapter stays
		// null and onItemClick can never run.
		if (TypeNameArray != null && !TypeNameArray.isEmpty()) {
			m_select = intent.getIntExtra("MimaTypeIndex", 0);

			mAdapter = new PbTradeLeiXingAdapter(this, TypeNameArray);
			mListView.setAdapter(mAdapter);
			mAdapter.setSelectedIndex(m_select);
			mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Compares view ids, so only the header's right-hand cancel text reacts.
		if (view.getId() == tv_right.getId()) {
			this.finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Updates the highlight before the screen finishes.
		mAdapter.setSelectedIndex(position);
		mAdapter.notifyDataSetChanged();

		bundle.putInt("MIMA_TYPE", position);
		intent.putExtras(bundle);
		// The result code is 1, not RESULT_OK, so callers must test for 1; for example, tapping
		// the third row returns MIMA_TYPE = 2.
		setResult(1, intent);
		this.finish();
	}
}
