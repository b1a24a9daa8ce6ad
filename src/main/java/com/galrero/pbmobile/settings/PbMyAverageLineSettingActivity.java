/*
 * Lets the user edit the periods of five average lines, stored as one comma-separated string under
 * the "set_ma" preference key. initData splits the stored string into five PbJXParam rows for
 * PbJXParamAdapter and keeps a copy of each row's loaded value. Leaving by the header back button
 * or the back key runs saveSet, which joins the rows again and writes them back.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.adapter.PbJXParamAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbMyAverageLineSettingActivity extends PbBaseActivity implements View.OnClickListener
{			
	private ImageView m_ivbackbutton;
	/**
	 * Number of rows shown, and so the number of entries read from the stored string.
	 */
	private final static int LINE_SIZE = 5;
	private ListView m_lvAverageLineList;
	private PbJXParamAdapter adapter;
	private ArrayList<PbJXParam> arrayList;
	/**
	 * Copies of the values as loaded, used by saveSet to refill any row left empty.
	 */
	private ArrayList<PbJXParam> arrayDefultList;
	private String fragmentName;
	private String[] averageType;
	public PbMyAverageLineSettingActivity()
	{
		
	}
	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		setContentView(R.layout.pb_my_average_line_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();
		
		updatePageName();
		initData();
	}
	private void updatePageName()
	{
		m_ivbackbutton = (ImageView)findViewById(R.id.img_public_head_left_back);
		m_ivbackbutton.setVisibility(View.VISIBLE);
		m_ivbackbutton.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_public_head_middle_name);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.IDS_AverageLine_Setting));

		m_lvAverageLineList = (ListView)findViewById(R.id.listview);
	}
	private void initData()
	{
		arrayList = new ArrayList<PbJXParam>();
		arrayDefultList = new ArrayList<PbJXParam>();
		// With nothing stored, the default "5,10,20,60,250" gives periods 5, 10, 20, 60 and 250.
		fragmentName = PbPreferenceEngine.getInstance().getString(
				"com.zhongxinzhengquan.preference.application", "set_ma", "5,10,20,60,250");
		averageType = fragmentName.split(",");
		// Each row indexes averageType directly, so the stored string needs at least LINE_SIZE
		// entries.
		for(int i = 0; i < LINE_SIZE; i++)
		{
			PbJXParam jxParam = new PbJXParam();
			jxParam.setKey("第" + (i + 1) + "条 " + "均线");
			jxParam.setValue(averageType[i]);
			jxParam.setExtra("周期");
			arrayList.add(jxParam);
			// A separate PbJXParam is built so the default row is not the object handed to the
			// adapter.
			PbJXParam jxParamDefult =  new PbJXParam(jxParam.getKey(), jxParam.getValue(), jxParam.getExtra());
			arrayDefultList.add(jxParamDefult);
		}
		adapter = new PbJXParamAdapter(this, arrayList);
		m_lvAverageLineList.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == m_ivbackbutton.getId())
		{
			saveSet();
			finish();
		}
	}
	private void saveSet() {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < adapter.getCount(); i++)
		{

			String sTemp = ((PbJXParam)adapter.getItem(i)).getValue();
			// An empty or null entry falls back to the value loaded for the same row; for example,
			// rows 5, "", 20, 60, 250 save as "5,10,20,60,250" when row two was loaded as 10.
			if(sTemp == null || sTemp.isEmpty())
			{
				sTemp = arrayDefultList.get(i).getValue();
			}
			builder.append(sTemp);

			if(i < (adapter.getCount() - 1)) {
				builder.append(",");
			}
		}
		PbPreferenceEngine.getInstance().saveString(
				"com.zhongxinzhengquan.preference.application",
				"set_ma", builder.toString());
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Saves before the default back handling, so the hardware back key stores edits the
			// same way the header button does.
			saveSet();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Answers message 1002 with function 56005 by opening a pop window, but only after
	 * preHandleMessage accepts the message.
	 */
	PbHandler messageHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			if(b == null)
				return;
			if(preHandleMessage(msg))
			{
				int reservId = b.getInt("reservId");
				int iFunctionNo = b.getInt("functionNO");
				JSONObject jData = (JSONObject) b.getSerializable("jData");
				switch (msg.what) {
				case 1002:
				{
					if(iFunctionNo == 56005)
					{
						PbMyAverageLineSettingActivity.this.processPopWindow(jData, reservId);
					}
				}
				break;
				default:
					break;
				}
			}
		}
	};
}
