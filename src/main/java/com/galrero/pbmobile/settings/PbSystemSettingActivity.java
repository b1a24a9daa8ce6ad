/*
 * Shows the system settings screen. It has three switches and a cloud/local choice for
 * self-selected stock sync, each stored as a boolean in the "MySettingConfig" preferences, plus
 * rows that open other settings screens. onPreCreated binds the views and attaches listeners in
 * updatePageName, then loadSettings sets the widgets from the stored values. Changing a switch
 * saves its value at once. Changing the radio choice also tells PbSelfStockManager which side to
 * use, and choosing cloud additionally calls updateLocaltoCloud. Guest logins do not see the sync
 * section.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;

import net.minidev.json.JSONObject;

public class PbSystemSettingActivity extends PbBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener {

	private ImageView backButton;
	private TextView titleView;
	private ToggleButton yuJingMsgToggle;
	private ToggleButton systemMsgToggle;
	private ToggleButton crossLineFollowToggle;
	private RelativeLayout myHqLayout;
	private RelativeLayout titleSettingLayout;
	private RelativeLayout averageLineLayout;
	//自选同步设置
	private RadioGroup selfSyncGroup;
	private RadioButton cloudSideButton;
	private RadioButton localSideButton;
	/**
	 * Hidden, together with the line above it, when the login is a guest login.
	 */
	private View selfSyncLayout;
	
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_system_setting_activity);
		PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
		systemBarEngine.applySystemBarTint();
		updatePageName();
		loadSettings();
	}

	private void updatePageName(){
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_XiTongSheZhi);
		titleView.setVisibility(View.VISIBLE);
		yuJingMsgToggle = (ToggleButton) findViewById(R.id.tb_yujing_msg_setting);
		systemMsgToggle = (ToggleButton) findViewById(R.id.tb_system_msg_setting);
		crossLineFollowToggle = (ToggleButton) findViewById(R.id.tb_crossline_follow_setting);
		yuJingMsgToggle.setOnCheckedChangeListener(this);
		systemMsgToggle.setOnCheckedChangeListener(this);
		crossLineFollowToggle.setOnCheckedChangeListener(this);
		titleSettingLayout = (RelativeLayout) findViewById(R.id.rlayout_title_setting);
		titleSettingLayout.setOnClickListener(this);
		myHqLayout = (RelativeLayout) findViewById(R.id.rlayout_myhq_setting);
		myHqLayout.setOnClickListener(this);
		averageLineLayout = (RelativeLayout) findViewById(R.id.rlayout_average_line_setting);
		averageLineLayout.setOnClickListener(this);
		selfSyncGroup = (RadioGroup) findViewById(R.id.rgroup_self_sync_setting);
		selfSyncGroup.setOnCheckedChangeListener(this);
		cloudSideButton = (RadioButton) findViewById(R.id.rb_cloud_side);
		localSideButton = (RadioButton) findViewById(R.id.rb_local_side);
		View selfSyncUpline = findViewById(R.id.self_sync_upline);
		View selfSyncDownline = findViewById(R.id.self_sync_downline);
		selfSyncLayout = findViewById(R.id.rlayout_self_sync_setting);
		// For guests, hides the sync row and its upper divider; both are still looked up so the
		// radio listeners exist either way.
		if (PbGlobalData.getInstance().isGuestLogin()) {
			selfSyncUpline.setVisibility(View.GONE);
			selfSyncLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Reads four flags, each defaulting to false when never saved, and copies them onto the
	 * widgets. Because updatePageName attached the listeners first, any setChecked here that
	 * changes a widget's state also fires onCheckedChanged. That handler saves the same value
	 * back, and for the sync pair it also runs the PbSelfStockManager calls in the radio group
	 * handler.
	 */
	private void loadSettings()
	{
		boolean isYuJingMsgSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
				"IsYuJingMsgSet", false);
		boolean isSystemMsgSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
				"IsSystemMsgSet", false);
		
		boolean isSelfSync = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
				"IsSelfSyncSet", false);
		boolean crossLineFollowSet = PbPreferenceEngine
				.getInstance()
				.getBoolean(
						"MySettingConfig",
						"PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE",
						false);
		
		if (isYuJingMsgSet) {
			yuJingMsgToggle.setChecked(true);
		} else {
			yuJingMsgToggle.setChecked(false);
		}
		
		if (isSystemMsgSet) {
			systemMsgToggle.setChecked(true);
		} else {
			systemMsgToggle.setChecked(false);
		}
		
		// A stored false for IsSelfSyncSet selects the cloud button, and true selects the local
		// one. The selected button gets pb_color15 and the other gets pb_color17, the same
		// colouring the radio handler applies.
		if (!isSelfSync) {
			cloudSideButton.setChecked(true);
			localSideButton.setChecked(false);
			cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
			localSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
		} else {
			cloudSideButton.setChecked(false);
			localSideButton.setChecked(true);
			localSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
			cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
		}
		
		crossLineFollowToggle.setChecked(crossLineFollowSet);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_public_head_left_back) {
			finish();
		} else if (id == R.id.rlayout_myhq_setting) {
			Intent intent =new Intent(this,PbMyHqHeadSettingActivity.class);
			startActivity(intent);
		}else if (id == R.id.rlayout_title_setting) {
			Intent intent =new Intent(this,PbTitleSettingActivity.class);
			startActivity(intent);
		}else if (id == R.id.rlayout_average_line_setting) {
			// Any exception from starting the average line screen is caught and dropped, so the
			// click then has no visible effect.
			try {
				Intent intent =new Intent(this,PbMyAverageLineSettingActivity.class);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == yuJingMsgToggle.getId()) {
			if (isChecked) {
				PbPreferenceEngine.getInstance().saveBoolean(
						"MySettingConfig",
						"IsYuJingMsgSet",
						true);
			} else {
				PbPreferenceEngine.getInstance().saveBoolean(
						"MySettingConfig",
						"IsYuJingMsgSet",
						false);
			}
		} else if (id == systemMsgToggle.getId()) {
			if (isChecked) {
				PbPreferenceEngine.getInstance().saveBoolean(
						"MySettingConfig",
						"IsSystemMsgSet",
						true);
			} else {
				PbPreferenceEngine.getInstance().saveBoolean(
						"MySettingConfig",
						"IsSystemMsgSet",
						false);
			}
		} else if (id == R.id.tb_crossline_follow_setting) {
			PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
					"PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE",
					isChecked);
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup v, int checkedId) {
		int id = checkedId;
		if (id == R.id.rb_cloud_side) {
			cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
			localSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
			PbPreferenceEngine.getInstance().saveBoolean(
					"MySettingConfig",
					"IsSelfSyncSet",
					false);
			PbSelfStockManager.getInstance().modifySelfStockParam(false, PbGlobalData.getInstance().getCloudCertifyToken(),PbGlobalData.getInstance().getCloudCertifyUserId());
			PbSelfStockManager.getInstance().updateLocaltoCloud(primaryIndex, secondaryIndex,"3");
		} else if (id == R.id.rb_local_side) {
			localSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
			cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
			PbPreferenceEngine.getInstance().saveBoolean(
					"MySettingConfig",
					"IsSelfSyncSet",
					true);
			PbSelfStockManager.getInstance().modifySelfStockParam(true,PbGlobalData.getInstance().getCloudCertifyToken(),PbGlobalData.getInstance().getCloudCertifyUserId());
		}
	}
	
	/**
	 * Like the handler in PbSystemAddressActivity, passes message 1002 with function number 56005
	 * to processPopWindow once preHandleMessage accepts it, and ignores every other message.
	 */
	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data == null) {
				return;
			} else // 是本界面需要处理的消息
			{
				// 预先确定是否需要根据reservid判断消息的有效性
				boolean bProceed = preHandleMessage(msg);
				if (bProceed) {
					int nReservId = data.getInt("reservId");
					int nFunctionNo = data.getInt("functionNO");
					JSONObject jData = (JSONObject) data.getSerializable("jData");
					
					switch (msg.what) {
					
					case 1002: {
						if(nFunctionNo == 56005){
							processPopWindow(jData, nReservId);
						}
					}
						break;
					default:
						break;
					}
				}
			}
		}
	};
}
