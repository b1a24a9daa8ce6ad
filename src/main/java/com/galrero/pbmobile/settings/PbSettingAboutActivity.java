package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSettingAboutActivity extends PbBaseActivity implements View.OnClickListener {
	// 返回
	private ImageView backButton;

	private TextView titleView;

	private RelativeLayout checkUpdateLayout;//检查更新布局
	private RelativeLayout helpLayout;//帮助中心

	private TextView latestTitleView;//最新标题
	private TextView checkUpdateView;//更新
	private ImageView updateIcon;//点击后跳转到网址
	private TextView versionView;//当前版本号
	private TextView versionDateView;//升级时间
	private TextView copyrightView;
	private String appVersion = "";
	/**
	 * Filled by hasUpdate; tapping the update icon opens its info field as a URI.
	 */
	private PbUpgradeManager.PbUpdateInfo updateInfo;
	/**
	 * Built on first use and reused on later openings.
	 */
	private PbAlertDialog debugDialog;
	private WebView webView;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_about_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();
		
		appVersion = "3.3.42.0";
		uiId = 805009;
		uiHandler = messageHandler;
		updatePageName();
		// Must follow updatePageName, which binds the views this call writes to.
		refreshUpdateState();
	}

	private void updatePageName() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_GuanYu);
		titleView.setVisibility(View.VISIBLE);

		checkUpdateLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_check_update);
		latestTitleView = (TextView) findViewById(R.id.tv_zuixintitle);
		checkUpdateView = (TextView) findViewById(R.id.tv_my_check_update);
		updateIcon = (ImageView) findViewById(R.id.iv_about_version_update);
		updateIcon.setOnClickListener(this);
		versionView = (TextView) findViewById(R.id.tv_my_about_version);
		versionView.setText(appVersion);
		versionView.setOnClickListener(new View.OnClickListener() {
			// Rolling window of the last three tap times, oldest first; the starting zeros keep
			// the first taps from matching.
			long[] clickTimes = new long[3];

			@Override
			public void onClick(View arg0) {
				System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
				// Fires when the oldest of the last three taps is within 600 ms of now; for
				// example, taps at 1000, 1200 and 1400 ms give 400 ms, so the toast shows.
				if (SystemClock.uptimeMillis() - clickTimes[0] <= 600) {
					Toast.makeText(PbSettingAboutActivity.this, "pbver:3.3.25.0(2017-11-24)", Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		versionDateView = (TextView) findViewById(R.id.tv_my_about_version_date);
		versionDateView.setText("2018/07/02");
		versionDateView.setOnClickListener(new View.OnClickListener() {
			// The same scheme with ten taps, which must fall within 3000 ms to open the debug
			// dialog.
			long[] clickTimes = new long[10];

			@Override
			public void onClick(View arg0) {
				System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
				if (SystemClock.uptimeMillis() - clickTimes[0] <= 3000) {
					showDebugDialog();
				}
			}

		});

		helpLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_help);
		helpLayout.setOnClickListener(this);
		View sepAfter = findViewById(R.id.view_sep_help_after);
		View sepBefore = findViewById(R.id.view_sep_help_before);
		String helpUrl = "http://203.0.113.10:13188/?/";
		// The help row and both separators are shown only for a non-empty help address.
		if (helpUrl == null || helpUrl.isEmpty()) {
			helpLayout.setVisibility(View.GONE);
			sepBefore.setVisibility(View.GONE);
			sepAfter.setVisibility(View.GONE);
		} else {
			helpLayout.setVisibility(View.VISIBLE);
			sepBefore.setVisibility(View.VISIBLE);
			sepAfter.setVisibility(View.VISIBLE);
		}

		copyrightView = (TextView) findViewById(R.id.tv_about_copyright_time);
		StringBuilder preString = new StringBuilder();
		preString.append(getResources().getString(R.string.IDS_Copyright));
		preString.append(this.getResources().getString(R.string.IDS_Copyright_SIGN));
		preString.append(getResources().getString(R.string.IDS_Copyright_Year));
		copyrightView.setText(preString.toString());

	}

	private void showDebugDialog() {
		PbGlobalData pbGlobalData = PbGlobalData.getInstance();
		String jgID = pbGlobalData.getJGID();
		// A jgID whose numeric value is 1000 uses the public folder; any other jgID uses its own
		// folder.
		final String configPath = "pbres/" + (PbSTD.StringToInt(jgID) == 1000 ? "public" : jgID) + "/conf/UpdServerTest.cfg";
		if (debugDialog == null) {
			debugDialog = new PbAlertDialog(this).build()
			.setTitle("DebugTool")
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setMessage("设置测试升级服务器地址和端口，第一个填地址，第二个填端口，确认测试后请重启APP！");
		}

		// Fields are refilled only when the dialog is not already on screen.
		if (!debugDialog.isShowing()) {
			String version = PbUpgradeManager.getInstance().getLocalResVersion();
			// Falls back to the resource version stored in preferences; if both are empty, no
			// version line is set.
			if (version == null || version.isEmpty()) {
				version = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "appresver", "");
				if (version != null && !version.isEmpty()) {
					debugDialog.setMessage1("当前版本:" + version, Color.WHITE);
				}
			} else {
				debugDialog.setMessage1("当前版本:" + version, Color.WHITE);
			}
			// The reset checkbox starts unchecked at every opening.
			debugDialog.setCheckBox(false, "是否重置资源包，重启当次有效");
			PbFileService fileService = new PbFileService(getApplicationContext());
			String config = fileService.readFileWithPath(configPath);
			String addr = "";
			String port = "";
			if (config != null && !config.isEmpty()) {
				try {
					// Prefill follows LoginType_0, then Node1, then Address1 and Port1; a missing
					// level leaves the fields empty, and parse or cast errors are swallowed with
					// the same result.
					JSONObject settings = (JSONObject) JSONValue.parse(config);
					if (settings != null) {
						JSONObject self = (JSONObject) settings.get("LoginType_0");
						if (self != null) {
							JSONObject node0 = (JSONObject) self.get("Node1");
							if (node0 != null) {
								addr = node0.getAsString("Address1");
								port = node0.getAsString("Port1");
							}
						}
					}
				} catch (Exception e) {
				}
			}
			if (addr == null) {
				addr = "";
			}
			if (port == null) {
				port = "";
			}
			debugDialog.setEditText(addr).setEditText2(port);
			// The confirm handler is set again at each opening and replaces the previous one.
			debugDialog.setNegativeButton("确定测试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String addr = debugDialog.getEditText();
					String port = debugDialog.getEditText2();
					boolean resetApp = debugDialog.isChecked();
					if (addr == null) {
						addr = "";
					}
					if (port == null) {
						port = "";
					}
					// The reset choice is kept in preferences, apart from the config file.
					PbPreferenceEngine.getInstance().saveBoolean("com.zhongxinzhengquan.preference.application", "testreset", resetApp);
					// Builds a one-node config in which the default port and the node port are
					// both the entered port, with both inputs inserted into the JSON text as-is.
					String config = "{\"LoginType\":[\"0\"],\"LoginType_0\":{\"MaxServerCount\":\"5\",\"SpeedType\":\"1\",\"ConnOneTime\":\"2\",\"NodeCount\":\"1\",\"Node1\":{\"NodeName\":\"ceshi\",\"DefaultPort\":\"" + port
							+ "\",\"AddressCount\": \"1\",\"Address1\":\"" + addr + "\",\"Port1\":\"" + port + "\",\"AccTypeCount\": \"1\",\"AccType\": [\"a\"],\"AccTypeName\": [\"客户号\"]}}}";
					if (config != null && !config.isEmpty()) {
						PbFileService fileService = new PbFileService(getApplicationContext());
						fileService.saveFileWithPath(configPath, config);
					}
				}
			}).setButtonTextColor(0xFF006FFF);
			
			debugDialog.show();
		}
	}

	private void refreshUpdateState() {
		// hasUpdate also stores updateInfo, which the branch below and the icon click both read.
		if (hasUpdate()) {
			Drawable rightDrawable = getResources().getDrawable(R.drawable.pb_red_point);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set from the
			// drawable's minimum size.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			latestTitleView.setCompoundDrawables(null, null, rightDrawable, null);
			// Falls back to the installed version when the update has no short version.
			if (updateInfo.shortVersion != null && !updateInfo.shortVersion.isEmpty()) {
				checkUpdateView.setText(updateInfo.shortVersion);
			} else {
				checkUpdateView.setText(appVersion);
			}
			
			updateIcon.setVisibility(View.VISIBLE);
			checkUpdateLayout.setOnClickListener(this);
		} else {
			latestTitleView.setCompoundDrawables(null, null, null, null);
			checkUpdateView.setText(appVersion);
			updateIcon.setVisibility(View.GONE);
			checkUpdateLayout.setClickable(false);
		}
	}

	private boolean hasUpdate() {
		updateInfo = PbUpgradeManager.getInstance().getAppUpdateInfo();
		// True only when the manager returned info and that info marks an update as existing.
		return updateInfo != null && updateInfo.exists;
	}

	private void checkUpdate() {
		// The reply arrives later through messageHandler with what 1000.
		PbUpgradeManager.getInstance().checkUpdate();
	}

	private void openHelp() {
		// The WebView is created once and replaces the whole content view, so the About layout is
		// no longer shown; later calls reuse it.
		if (webView == null) {
			webView = new WebView(this);
			setContentView(webView);
		}
		webView.loadUrl("http://203.0.113.10:13188/?/");
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.img_public_head_left_back) {
			finish();
		} else if (viewId == R.id.rlayout_my_about_check_update) {
			checkUpdate();
		} else if (viewId == R.id.rlayout_my_about_help) {
			openHelp();
		} else if (viewId == R.id.iv_about_version_update) {
			if (updateInfo == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Opens the update info as a URI in any app that handles it; if there is no handler,
			// the exception is logged and nothing else happens.
			Uri url = Uri.parse(updateInfo.info);
			intent.setData(url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			// Messages without a bundle, or rejected by preHandleMessage, are dropped before any
			// case is read.
			if (!preHandleMessage(msg)) {
				return;
			}
			int reservId = bundle.getInt("reservId");
			int functionNo = bundle.getInt("functionNO");
			JSONObject jsonObjects = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {
				case 1000:
					// 升级检查的应答交给升级管理，由它弹出升级对话框
					if (90006 == bundle.getInt("moduleId")) {
						PbUpgradeManager.getInstance().onCallback(bundle);
					}
					break;
				case 1002:
					// 数据更新
					if (functionNo == 56005) {
						processPopWindow(jsonObjects, reservId);
					}
					break;

				default:
					break;
			}
		}
	};
}
