/*
 * Startup wiring for the Android app, run once from the Application through a lazily created
 * singleton. init first sets up preferences, PbGlobalData, Baidu statistics and the monitor. Then,
 * only in the process whose name equals the package name, it starts the UI manager loop and sets
 * up the upgrade and platform controllers. It also unpacks the pbres.zip bundle, points the
 * platform at a configuration directory chosen from the jgid, and starts its module. Last, it
 * binds numeric page ids to activity classes through PbUIManager.regUIListener, and the navigator
 * configuration decides whether main pages go to PbFirstMainActivity or PbSecondMainActivity.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.qualerex.PbVideoActivity;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.hq.PbQQSaiXuanActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.news.PbNewsDetailActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one-time initialization state; all configuration and registration work happens inside
 * init, and the helpers below only support it.
 */
public class PbGlobal {

	/**
	 * Fixed version tag; the version string handed to PbGlobalData during init comes from the
	 * IDS_APP_VERSION_INFO string resource, not from this constant.
	 */
	public static final String VERSION_INFO = "pbver:3.3.25.0(2017-11-24)";
	public static final String PACKAGE_NAME = "com.galrero.pbmobile";

	/**
	 * Created on the first getInstance call and reused afterwards; being static and
	 * package-private, it is shared by every caller in this package.
	 */
	static PbGlobal instance;
	static PbGlobal getInstance(){
		if(instance == null){
			instance = new PbGlobal();
		}
		return instance;
	}

	/**
	 * Set to true only at the end of the main-process branch of init, so in any other process it
	 * stays false and a later init call repeats the shared setup steps.
	 */
	private boolean initialized = false;
	/**
	 * Initializes the app once; platform setup and page registration only run in the main process.
	 */
	public void init(Application mainApplication){
		if(!initialized){
			// Looked up by this process's own pid; if the running-process list has no entry for
			// it, the name is null and the main-process test further down fails.
			String processName = getProcessName(mainApplication.getApplicationContext(), android.os.Process.myPid());
			
			// Must run before anything below that reads or writes preferences, since the testreset
			// flag and the appresver value are stored through this same engine.
			PbPreferenceEngine.getInstance().init(mainApplication);

			// Hands the Application and the version text from string resources to the global data
			// holder; later steps read the jgid, the navigator list and the statistics settings
			// from this same PbGlobalData singleton.
			PbGlobalData.getInstance().initAppComm(mainApplication,mainApplication.getResources().getString(R.string.IDS_APP_VERSION_INFO));

			// Runs after initAppComm and takes its key, channel, session timeout and Wi-Fi flag
			// from PbGlobalData; with an empty key it configures nothing.
			initBaiduStat(mainApplication);

			// The monitor is initialized in every process, with its logging switched off right
			// after setup.
			PbUmengMonitor.init(mainApplication);
			PbUmengMonitor.setLogEnabled(false);

			// A secondary process of the same app carries a name different from the bare package
			// name, so it stops after the shared setup; a null name is treated the same way.
			if (processName != null && processName.equals(mainApplication.getPackageName())) {
				// The UI manager loop is started before any page ids are registered with the same
				// PbUIManager instance.
				PbUIManager.getInstance().startLoop();

				// Both the upgrade manager and the platform controller get the application context
				// rather than the Application itself.
				PbUpgradeManager.getInstance().init(mainApplication.getApplicationContext());

				//init platform
				PbPlatMainController.getInstance().initialize(mainApplication.getApplicationContext());

				//copy pbres.zip
				PbUpgradeManager.getInstance().loadLocalVersionConfig();
				// These two reads depend on loadLocalVersionConfig having run just before; both
				// versions are then passed to copyPbresConf in the normal path.
				String appVersion = PbUpgradeManager.getInstance().getAppVersion();
				String remoteVersion = PbUpgradeManager.getInstance().getRemoteAppVersion();
				// Records whether the pbres.zip copy reported success; only a true result updates
				// the stored appresver value.
				boolean nresult = false;

				//testreset为true时强制重新拷贝
				if (PbPreferenceEngine.getInstance().getBoolean("com.zhongxinzhengquan.preference.application", "testreset", false)) {
					// Forced path: no remote version is given and the last argument is true, so
					// the bundle is copied again regardless of versions.
					nresult = PbPlatMainController.getInstance().copyPbresConf(appVersion,null,"pbres.zip",true);
					// The flag is cleared straight after the forced copy, so the next start goes
					// through the normal, version-based path unless the flag is set again.
					PbPreferenceEngine.getInstance().saveBoolean("com.zhongxinzhengquan.preference.application", "testreset", false);
				}else{
					// Normal path: both the local and the remote app version are passed in and the
					// last argument is false.
					nresult = PbPlatMainController.getInstance().copyPbresConf(appVersion,remoteVersion,"pbres.zip",false);
				}

				// On a failed copy the previously stored appresver value is left unchanged.
				if (nresult) {
					// Stays empty when the app version is null or empty, so an empty string is
					// then stored under appresver.
					String pbres= "";
					if ((appVersion != null) && (!appVersion.isEmpty())) {
						// A ".0" suffix is appended to the app version, so an app version of 1.2.3
						// is stored as 1.2.3.0.
						pbres = appVersion+".0";
					}
					PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "appresver", pbres);
				}

				// The jgid picks the subdirectory of pbres whose conf folder the platform module
				// reads.
				String jgid = PbGlobalData.getInstance().getJGID();
				// Any jgid that converts to the integer 1000 is replaced by the word public; every
				// other value is used unchanged as a directory name.
				if(PbSTD.StringToInt(jgid) == 1000){  //机构号1000使用public配置目录
					jgid = "public";
				}

				// For a jgid of 1000 this gives pbres/public/conf; for a jgid of 25 it gives
				// pbres/25/conf.
				String strConf = "pbres/"+ jgid + "/conf";
				// The configuration path is set before startModule runs, so the module starts with
				// this directory already in place.
				PbPlatMainController.getInstance().setModuleConfPath(strConf);
				PbPlatMainController.getInstance().startModule();

				// Stores the application context in the global data holder before the page
				// registrations below.
				PbGlobalData.getInstance().setApplicationContext(mainApplication.getApplicationContext());

				// These three ids are bound before the navigator is read; the navigator loop
				// deliberately skips 600001 and 600002, so these bindings are not overridden
				// there.
				PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(600001, PbFirstMainActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(600002, PbSecondMainActivity.class,new PbUIListener(){});

				// A null or empty navigator list sends control to the default branch, which binds
				// every main page id to PbFirstMainActivity.
				ArrayList<PbMainNavigator> pageNavigator = PbGlobalData.getInstance().getAppNavigator();
				if (pageNavigator != null && (!pageNavigator.isEmpty())) {
					// Every navigator and every item in it is visited in list order, so an id that
					// appears in several items is registered once for each of them.
					for (int i = 0; i < pageNavigator.size(); i++) {
						PbMainNavigator mNavigator = pageNavigator.get(i);
						// Null navigators are skipped; each remaining navigator's mNavigatorArray
						// is walked by index.
						if (mNavigator != null) {
							int nNaviLen = mNavigator.mNavigatorArray.size();
							for (int ni = 0; ni < nNaviLen; ni++) {
								// mPageId picks which group of ids to register, and mLevel picks
								// the target: level 0 goes to PbFirstMainActivity, any other level
								// to PbSecondMainActivity.
								PbMainNavigatorItem item = mNavigator.mNavigatorArray.get(ni);
								// An 801000 item registers a fixed group of nineteen ids, among
								// them 801000 itself, rather than its own id alone.
								if (item.mPageId == 801000) {//行情导航
									// For example, an 801000 item with mLevel 0 binds 801100 to
									// PbFirstMainActivity, while one with mLevel 1 binds 801100 to
									// PbSecondMainActivity.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class,new PbUIListener(){});

										PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class,new PbUIListener(){});

										PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class,new PbUIListener(){});

									}else{
										// Same nineteen ids as the level-0 group, bound for an
										// item whose mLevel is not 0.
										PbUIManager.getInstance().regUIListener(801000, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801100, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801200, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801300, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801400, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801500, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801700, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801310, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class,new PbUIListener(){});

										PbUIManager.getInstance().regUIListener(801301, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801302, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801303, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801304, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801305, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801308, PbSecondMainActivity.class,new PbUIListener(){});

										PbUIManager.getInstance().regUIListener(801101, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801111, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801112, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(801113, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if (item.mPageId == 803000) {//自选股导航
									// An 803000 item registers only its own id, on the activity
									// chosen by mLevel.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(803000, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if (item.mPageId == 802000) {//交易导航
									// An 802000 item registers eight ids: 802002, 902000, 802300,
									// 802200, 802100, 802500, 802600 and 802700; 802000 itself is
									// not among them.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if (item.mPageId == 902000) {
									// A 902000 item registers the same eight ids as an 802000
									// item, only listed in a different order, so either item
									// yields the same set of bindings for a given mLevel.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class,new PbUIListener(){});
										PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if (item.mPageId == 805001) {
									// An 805001 item registers only its own id, on the activity
									// chosen by mLevel.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(805001, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if (item.mPageId == 906000) {
									// A 906000 item registers only its own id, on the activity
									// chosen by mLevel.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(906000, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}else if ((item.mPageId == 600001)||(item.mPageId == 600002)){
									//600001、600002已在上面单独注册
								} else{
									// Any other item registers its own id; for example an item
									// with mPageId 123456 and mLevel 2 binds 123456 to
									// PbSecondMainActivity.
									if (item.mLevel == 0) {
										PbUIManager.getInstance().regUIListener(item.mPageId, PbFirstMainActivity.class,new PbUIListener(){});
									}else{
										PbUIManager.getInstance().regUIListener(item.mPageId, PbSecondMainActivity.class,new PbUIListener(){});
									}
								}
							}
						}
					}
				}else{//无导航配置时注册默认pageid
					// With no navigator configuration, 900001 and the 801000, 803000, trade,
					// 805001 and 906000 groups are all bound to PbFirstMainActivity, thirty-one
					// ids in all.
					PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class,new PbUIListener(){});

					PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class,new PbUIListener(){});

					PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class,new PbUIListener(){});


					PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class,new PbUIListener(){});
					PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class,new PbUIListener(){});
				}

				// From here on the bindings are fixed and do not depend on the navigator, so they
				// are made on both branches above.
				PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class,new PbUIListener(){});

				PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class,new PbUIListener(){});
				// Many ids map to the same class; PbTradeDetailActivity and PbTradeMoreActivity
				// each serve a large share of the trade ids registered below.
				PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class,new PbUIListener(){});

				// 融资融券
				PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class,new PbUIListener(){});
				// This block binds the 8025xx and 9025xx ids, mostly to PbTradeDetailActivity and
				// PbTradeMoreActivity; 802507 alone goes to PbRZRQTradeXQHQActivity.
				PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class,new PbUIListener(){});

				//新股申购
				PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class,new PbUIListener(){});
				// 802150 and 802151 go to two separate activities, PbTradeXgsgActivity and
				// PbTradeSgsgActivity.
				PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class,new PbUIListener(){});

				// The 8022xx and 9022xx ids follow the same split between detail, other and more
				// activities as the 8021xx group above.
				PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802209, PbTradeOtherActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class,new PbUIListener(){});

				// 期权
				PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class,new PbUIListener(){});
				// 802207 and 802208 go to PbQQTradeOptionSelectActivity and PbQqBdsdActivity,
				// outside the shared detail and more classes.
				PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class,new PbUIListener(){});

				// The 8023xx and 9023xx group mixes detail, more and other activities; 802311
				// alone goes to PbQuickSearchActivity.
				PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802311, PbQuickSearchActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class,new PbUIListener(){});

				// The 8026xx and 9026xx ids are bound to the detail and more activities only;
				// 902613 is registered between 902609 and 902610, and order does not change the
				// result.
				PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class,new PbUIListener(){});

				// The 8027xx and 9027xx ids are bound to the detail and more activities in the
				// same pattern.
				PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class,new PbUIListener(){});

				// A dialog class is bound with the same call as the activity classes; PbUIManager
				// receives only the id and the class.
				PbUIManager.getInstance().regUIListener(802400, PbQuickTradeDialog.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class,new PbUIListener(){});

				// 904000 and 904001 both go to PbNewsActivity, while 904002 goes to
				// PbNewsDetailActivity.
				PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class,new PbUIListener(){});

				PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class,new PbUIListener(){});

				// Eight ids share PbMarketDetailActivity; each of them except 801313 has a
				// landscape counterpart one higher below, for example 801001 pairs with 801002 and
				// 801203 with 801204.
				PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class,new PbUIListener(){});

				// Seven ids go to PbLandscapeDetailActivity, each one more than a market-detail id
				// above; the last three lines bind ranking and screening pages instead.
				PbUIManager.getInstance().regUIListener(801002, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801204, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801307, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801703, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801403, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801110, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801503, PbLandscapeDetailActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801201, PbQQSaiXuanActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801311, PbQHQQSaiXuanActivity.class,new PbUIListener(){});

				// Bindings for user-center, password, message-center and settings pages, each id
				// mapping to its own class.
				PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class,new PbUIListener(){});

				// Two web page classes, with and without a native title bar; 800001 below also
				// uses the one without a native title.
				PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class,new PbUIListener(){});

				PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class,new PbUIListener(){});

				// 802312 and 802309 go to a native and a web variant of the same JSD page, and
				// 808000 goes to PbYTZDialogManagementActivity.
				PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class,new PbUIListener(){});

				// Binds 802005 to PbTradeLoginOtherActivity.
				PbUIManager.getInstance().regUIListener(802005, PbTradeLoginOtherActivity.class,new PbUIListener(){});
				//视频界面  QualeRex
				PbUIManager.getInstance().regUIListener(805010, PbVideoActivity.class,new PbUIListener(){});
				//国债逆回购
				PbUIManager.getInstance().regUIListener(802152, PbBondsReverseRepoActivity.class,new PbUIListener(){});
				// 902210 and 902211 share PbTradeMoreActivity with the other more-style trade ids.
				PbUIManager.getInstance().regUIListener(902210, PbTradeMoreActivity.class,new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902211, PbTradeMoreActivity.class,new PbUIListener(){});
				//账户信息
				PbUIManager.getInstance().regUIListener(820000, PbPersonalInfoActivity.class,new PbUIListener(){});
				//我的适当性
				PbUIManager.getInstance().regUIListener(820010, PbMyEligibilityActivity.class,new PbUIListener(){});
				//适当性通知
				PbUIManager.getInstance().regUIListener(820020, PbEligibilityNotifyActivity.class,new PbUIListener(){});
				// Reached only after every main-process step has run, so a later init call in this
				// process returns without doing anything.
				initialized = true;
			}
		}
	}

	/**
	 * Configures the Baidu StatService from PbGlobalData settings; it takes the Application
	 * because several StatService calls need a context.
	 */
	private void initBaiduStat(Application mainApplication) {
		String key = PbGlobalData.getInstance().getBaiduSdkAppKey();
		// A null or empty key skips every StatService call, leaving statistics unconfigured for
		// this run.
		if(!TextUtils.isEmpty(key)) {
			// The local name instance shadows the static field of this class; inside this block it
			// refers to the PbGlobalData singleton.
			PbGlobalData instance = PbGlobalData.getInstance();
			String baiduMobAdChannel = instance.getBaiduMobAdChannel();
			int sessionResumeInterval = instance.sessionResumeInterval;
			boolean wifiOnly = instance.logSentWifiOnly;
			// 关闭debug模式
			StatService.setDebugOn(false);
			// Debug output is turned off first, and the key is then set before channel, session
			// and send settings.
			StatService.setAppKey(key);
			// Channel name comes from PbGlobalData and is passed with a true flag alongside the
			// Application.
			StatService.setAppChannel(mainApplication, baiduMobAdChannel, true);
			// The session timeout comes from PbGlobalData's sessionResumeInterval field.
			StatService.setSessionTimeOut(sessionResumeInterval);

			// Logs are sent under the APP_START strategy, and the Wi-Fi-only setting comes from
			// PbGlobalData's logSentWifiOnly field.
			StatService.setSendLogStrategy(mainApplication, SendStrategyEnum.APP_START, 1, wifiOnly);
		}
	}


	//获取处理进程名称
	public static String getProcessName(Context cxt, int pid) {
		// Returns the name of the running process whose pid matches, by scanning ActivityManager's
		// list of running app processes.
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and in that case the scan is skipped entirely.
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				// The first entry with a matching pid wins; its processName is returned straight
				// away.
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		// Null is returned when the list is null or holds no entry for the pid; init then treats
		// the caller as not being the main process.
		return null;
	}


}
