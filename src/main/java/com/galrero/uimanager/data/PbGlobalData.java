/*
 * Keeps one shared store, reached through getInstance, for app configuration, login and token
 * state, market menus, column (title) settings and chart buffers. initAppComm must run first: it
 * reads the main config, which fixes jgId for every path that getPbresConfPathWithFileName builds,
 * and it caches the supported login types that later checks use. initAppPrivate then loads index
 * lists, market XML and title settings. Most other getters open an INI file on first use and cache
 * what they read. Title settings go from bundled XML into full lists, then into user choices saved
 * as JSON .dat files.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class PbGlobalData {
	private final static String LOG_TAG = "PbGlobalData";
	/**
	 * Minutes taken off the token's active time in isCloudCertifyTokenExpired, so a token counts
	 * as expired this long before its stated lifetime ends. For example, an active time of 120
	 * gives an expiry 90 minutes after the begin time.
	 */
	private final static long tokenRenewMinutes = 30;

	public static Map<String, Long> map;

	/**
	 * Created on first use by getInstance. The constructor is public, so any other instance built
	 * directly shares none of this state.
	 */
	private static PbGlobalData sInstance;

	private String brokerId;
	private String kaiHuChannel;
	private String kaiHuYyb;
	/**
	 * Filled by getUniqueID from the trade config and reread only while it is still empty.
	 */
	private String uniqueId;

	private String qqAppId;
	private String wbAppId;
	private String wxAppId;
	private String appVersion;
	private String jgAccount;
	private String jgId;
	private String jgPwd;
	private String loginName;
	private String loginPwd;
	/**
	 * Third field of the stored account record. initHQUserAccount resets it to 0 before parsing,
	 * and clearCloudCertifyTokenInfo resets it too.
	 */
	private int loginType;
	private String poboNumber;
	private PbModuleObject moduleObject = null;
	private Context context;
	/**
	 * Changed only through setNetWorkStatus. It starts true, so it reports the network as
	 * available until told otherwise.
	 */
	private boolean networkAvailable = true;
	private boolean hqSupportGPQQ;
	private boolean tradeSupportGPQQ;
	/**
	 * Reread from the common config on every checkCloudTradeSupport call, and getCloudTradeUrl
	 * returns it by relying on that side effect.
	 */
	public String mYunTradeServerUrl;
	public boolean mYunTradeServerUrlRead;
	/**
	 * These four token fields are always set together, by initTokenInfoFromFile or
	 * setCloudCertifyTokenInfo, and cleared together. The begin time packs a timestamp as decimal
	 * digits and the active time is counted in minutes, as isCloudCertifyTokenExpired reads them.
	 */
	private String cloudCertifyToken;
	private long cloudCertifyUserId;
	private long cloudTokenBeginTime;
	private long cloudTokenActiveTime;
	/**
	 * Null means not read yet. Once read it is cached even when empty, so a later config change is
	 * not seen.
	 */
	private String poboChannelMgrUrl = null;
	/**
	 * The value -1 marks not read yet. Any config value of zero or more is then cached, and only
	 * values above zero enable debugging.
	 */
	private int webviewDebugLevel = -1;
	private String riskTestUrl;
	/**
	 * Holds the last non-negative loadType read from the common config and starts at 0, so a
	 * negative config value leaves the previous one in place.
	 */
	private int regLoadType = 0;
	/**
	 * Stays null until a non-empty list is found, so with no list configured the config is read
	 * again on every call.
	 */
	private String[] visitorBlackList = null;

	private PbCodeInfo currentCodeInfo;

	/**
	 * Config files opened by the getters that need them and reused afterwards. Each path goes
	 * through getPbresConfPathWithFileName, except mainConfigIni, which loadMainConfig opens by
	 * bare name. cashTradeConfigIni is set only by initCashTradeConfig.
	 */
	private PbIniFile tradeConfigIni;
	private PbIniFile mainConfigIni;
	private PbIniFile commConfigIni;
	private PbIniFile stockConfigIni;
	private PbIniFile hqConfigIni;
	private PbIniFile cashTradeConfigIni;
	/**
	 * Zero until getWtTimeout reads a positive value. A non-positive config value is read again on
	 * each call and 10 is returned instead.
	 */
	private int wtTimeout;
	private String cloudCertifyUrl = null;
	/**
	 * The value -1 marks not read yet. A negative result from the config leaves the sentinel in
	 * place, so the config is read again next time.
	 */
	private int cloudCertifyServerType = -1;
	private String tradeJsdUrl = null;
	/**
	 * Same sentinel scheme as cloudCertifyServerType: the config is read until a value of zero or
	 * more has been cached.
	 */
	private int tradeJsdType = -1;
	/**
	 * Built once from supportLoginTypes by the matching getter and cached for the life of the
	 * instance.
	 */
	private ArrayList<String> qqHqMarketFromMainCfg = null;
	private ArrayList<String> gpHqMarketFromMainCfg = null;

	/**
	 * Built once by getSupportLoginType from the main config and never rebuilt. isHQSupport,
	 * isTradeSupport and the market getters all read it.
	 */
	private ArrayList<PbLogintMarkets> supportLoginTypes = null;
	private boolean supportGesturesMima;
	public ArrayList<PbMainNavigator> mNavigatorList;
	/**
	 * Each starts at "1.0" and is replaced by the root version attribute when loadUserMarkets
	 * parses a market file. Every call with isQHMarket true writes mPBQHMarketVersion,
	 * PbStockAloneMarket.xml included, and nothing here writes the GP or GJS versions.
	 */
	public String mPBQHMarketVersion = "1.0";
	public String mPBWPMarketVersion = "1.0";
	public String mPBXHMarketVersion = "1.0";
	public String mPBGPMarketVersion = "1.0";
	public String mPBGJSMarketVersion = "1.0";

	/**
	 * Every item of each bundled title XML, in file order, filled by loadTitleSettingXml. When no
	 * saved selection exists, the items marked checked here seed the user's list.
	 */
	private ArrayList<PbMyTitleSetting> qhTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> qhqqTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> wpTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> qqTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> xhTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> gpTitleSettingArrayAll;
    private ArrayList<PbMyTitleSetting> gpzsTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> gjsTitleSettingArrayAll;
	private ArrayList<PbMyTitleSetting> selfTitleSettingArrayAll;
	/**
	 * Filled from the same XML events as the matching *ArrayAll lists and holding the same item
	 * objects, so an edit to an item through one list shows in the other. The pankou list exists
	 * only at this level.
	 */
	private ArrayList<PbMyTitleSetting> qhTitleSettingArray;
	private ArrayList<PbMyTitleSetting> qhqqTitleSettingArray;
	private ArrayList<PbMyTitleSetting> wpTitleSettingArray;
	private ArrayList<PbMyTitleSetting> qqTitleSettingArray;
	private ArrayList<PbMyTitleSetting> xhTitleSettingArray;
	private ArrayList<PbMyTitleSetting> xhPanKouTitleSettingArray;
	private ArrayList<PbMyTitleSetting> gpTitleSettingArray;
    private ArrayList<PbMyTitleSetting> gpzsTitleSettingArray;
	private ArrayList<PbMyTitleSetting> gjsTitleSettingArray;
	private ArrayList<PbMyTitleSetting> selfTitleSettingArray;
	/**
	 * Markets parsed from PbQiHuoMarket.xml. buildQHRules flattens them into qhMarketMenus,
	 * qhMarketMenuRules and mQHMarketList.
	 */
	public ArrayList<PbCUserMarket> mQHCUserMarketList;
	private ArrayList<PbCUserMarket> wpUserMarkets;
	/**
	 * Rules from every menu of the loaded markets, with duplicates dropped by contains, in
	 * first-seen order.
	 */
	private ArrayList<PbCUserMarketMenuRule> qhMarketMenuRules;
	private ArrayList<PbCUserMarketMenu> qhMarketMenus;
	private ArrayList<PbCUserMarketMenuRule> wpMarketMenuRules;
	/**
	 * Distinct market ids in first-seen order, taken from the WP rules by buildWPRules.
	 */
	private ArrayList<String> wpMarketSet;
	private ArrayList<PbCUserMarket> xhUserMarkets;
	private ArrayList<PbCUserMarketMenuRule> xhMarketMenuRules;
	private ArrayList<PbCUserMarket> gpUserMarkets;
	private ArrayList<PbCUserMarketMenuRule> gpMarketMenuRules;
	private ArrayList<PbCUserMarketMenu> gpMarketMenus;
	private ArrayList<PbCUserMarket> gjsUserMarkets;
	private ArrayList<PbCUserMarketMenuRule> gjsMarketMenuRules;

	/**
	 * Distinct market ids gathered by the build*Rules methods. mQHQQHMarketList instead comes from
	 * the main config through getQHQQHQMarketFromMainCfg.
	 */
	public ArrayList<String> mQHMarketList;
	public ArrayList<String> mQHQQHMarketList;
	public ArrayList<String> mXHMarketList;
	public ArrayList<String> mGPMarketList;
	public ArrayList<String> mGJSMarketList;
	
	/**
	 * Loaded once from PbSearchManager and kept; a null result is loaded again on the next call.
	 */
	private ArrayList<PbStockSearchDataItem> searchCodeArray;
	
	/**
	 * Parallel to mZLHYCodeArray: index i of both lists comes from the same INI entry, and
	 * loadZLHYList always adds to the two together.
	 */
	public ArrayList<Short> mZLHYMarketArray;
	
	public ArrayList<String> mZLHYCodeArray;

	public String mAppNavigator = "";
	/**
	 * Set from the main config by loadHomeTitleBarConfig, and true only for the exact text "true".
	 */
	public boolean mIsHomeTitleBarHidden = false;
	/**
	 * Stays empty unless loadBaiduConfig finds a non-empty app key, in which case the channel and
	 * the other fields are set too.
	 */
	private String baiduAppKey = "";
	public boolean logSentWifiOnly = true;
	/**
	 * Default session interval. loadBaiduConfig falls back to 30 again when the configured text is
	 * not an integer.
	 */
	public int sessionResumeInterval = 30;
	private String baiduMobAdChannel = "";
	private String upgradeChannel = "";

	public HashMap<Integer, PbTradeData> mTradeDataMap;

	/**
	 * Caches the code-map rules per market id, holding only non-empty lists, so a market with no
	 * rules is looked up in the config every time.
	 */
	SparseArray<ArrayList<String>> marketCodeRuleMap = new SparseArray<>();
	
	public Typeface mTypeFace;

	private boolean appReady = false;
	/**
	 * Names recorded by saveUserLogined, duplicates included. Created on first use by either
	 * accessor.
	 */
	private ArrayList<String> loggedInUsers;
	private String pendingVersion;
	private String pendingChannel;
	

	private String qualeRexServer = null;
	private String qualeRexOemId = null;
	private String qualeRexUser = null;
	private String qualeRexPassword = null;
	/**
	 * Refilled by the index loaders in setAppComm. The constructor capacities are only starting
	 * sizes, and the lists grow past them.
	 */
	public ArrayList<PbCodeInfo> mHSZhiShuArray = new ArrayList<PbCodeInfo>(4);
	public ArrayList<PbCodeInfo> mHSExpandableLVArray = new ArrayList<PbCodeInfo>(
			5);
	public ArrayList<PbCodeInfo> mGNZhiSZArray = new ArrayList<PbCodeInfo>(4);
	public ArrayList<PbCodeInfo> mGNZhiShengZArray = new ArrayList<PbCodeInfo>(
			4);
	public ArrayList<PbCodeInfo> mGNZhiGZQHArray = new ArrayList<PbCodeInfo>(4);
	public ArrayList<PbCodeInfo> mGuZhiQQArray = new ArrayList<PbCodeInfo>(4);

	public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<PbNameTableItem>();
	/**
	 * Chart buffers created once and never replaced. The getters hand out these same lists and the
	 * reset methods clear them in place, so references held elsewhere stay valid. The land* lists
	 * are a separate second set.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> trendDataArrayFive = new ArrayList<ArrayList<PbTrendRecord>>(5);
	private ArrayList<Integer> trendDateFive = new ArrayList<Integer>(5);
	private ArrayList<PbTrendRecord> trendDataArray = new ArrayList<PbTrendRecord>();
	private ArrayList<PbTrendRecord> trendStockDataArray = new ArrayList<PbTrendRecord>();
	private ArrayList<PbDealRecord> dealDataArray = new ArrayList<PbDealRecord>();
	private ArrayList<PbKLineRecord> kLineDataArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> kLineWeekArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> kLineMonthArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> kLineMinArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbTrendRecord> landTrendDataArray = new ArrayList<PbTrendRecord>();
	private ArrayList<PbTrendRecord> landTrendStockArray = new ArrayList<PbTrendRecord>();
	private ArrayList<PbDealRecord> landDealDataArray = new ArrayList<PbDealRecord>();
	private ArrayList<PbKLineRecord> landKLineDataArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> landKLineWeekArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> landKLineMonthArray = new ArrayList<PbKLineRecord>();
	private ArrayList<PbKLineRecord> landKLineMinArray = new ArrayList<PbKLineRecord>();
	/**
	 * Connection ids kept for jyReconnect. Every access goes through synchronized methods of this
	 * instance.
	 */
	ArrayList<Integer> jyCidList = new ArrayList<>();

	/**
	 * Filled by initGoldHY and initXHTradeHY and never cleared in this class, so each further call
	 * appends again.
	 */
	private ArrayList<PbCodeInfo> goldHY = new ArrayList<>();
	private ArrayList<PbCodeInfo> spotHY = new ArrayList<>();
	/**
	 * Replaced by Read_Home_Browse_The_Lastly or Save_Home_Browse_The_Lastly and emptied in place
	 * by clearHomeScanLists.
	 */
	JSONArray homeScanArray = new JSONArray();
	/**
	 * The user's chosen columns per group, read from the group's .dat file or seeded from checked
	 * XML items. Each stays null until initTitleSettings handles its group, which happens only
	 * when that group's HQ type is supported.
	 */
	ArrayList<PbMyTitleSetting> wpTitleSettings;
	ArrayList<PbMyTitleSetting> qqTitleSettings;
	ArrayList<PbMyTitleSetting> qhTitleSettings;
	ArrayList<PbMyTitleSetting> qhqqTitleSettings;
	ArrayList<PbMyTitleSetting> xhTitleSettings;
	ArrayList<PbMyTitleSetting> gpTitleSettings;
    ArrayList<PbMyTitleSetting> gpzsTitleSettings;
	ArrayList<PbMyTitleSetting> gjsTitleSettings;
	ArrayList<PbMyTitleSetting> selfTitleSettings;

	/**
	 * Version attribute of each bundled title XML's pbitems root, recorded by loadTitleSettingXml;
	 * they stay "1.0" for groups whose XML was never parsed.
	 */
	public String mQHTitleSettingVersion = "1.0";
	public String mWPTitleSettingVersion = "1.0";
	public String mQHQQTitleSettingVersion = "1.0";
	public String mQQTitleSettingVersion = "1.0";
	public String mXHTitleSettingVersion = "1.0";
	public String mGPTitleSettingVersion = "1.0";
    public String mGPZSTitleSettingVersion = "1.0";
	public String mGJSTitleSettingVersion = "1.0";
	public String mSELFTitleSettingVersion = "1.0";


	public String getBaiduSdkAppKey() {
		return baiduAppKey;
	}

	public String getBaiduMobAdChannel() {
		return baiduMobAdChannel;
	}

	public void setBaiduMobAdChannel(String channel) {
		baiduMobAdChannel = channel;
	}

	public String getUpgradeChannel() {
		return upgradeChannel;
	}

	/**
	 * Only the module object and the block-stock cache are set up here. Everything else waits for
	 * initAppComm and initAppPrivate.
	 */
	public PbGlobalData() {
		moduleObject = new PbModuleObject();
		mPbCodeStockMap = new HashMap<String, ArrayList<PbCodeInfo>>();
	}

	public HashMap<String,ArrayList<PbCodeInfo>> mPbCodeStockMap;

	private ArrayList<PbStockMenuSettingData> stockMenus = null;

	/**
	 * Synchronized on the class, so threads racing on first use still get a single instance.
	 */
	public static final synchronized PbGlobalData getInstance() {
		if (sInstance == null)
			sInstance = new PbGlobalData();
		return sInstance;
	}

	/**
	 * First init stage; the context passed in always replaces any earlier one. After the main
	 * config it loads the index-contract list, then broker id, the saved account, the saved token,
	 * the branch and the channel, each from preferences or config.
	 */
	public void initAppComm(Context context, String packageName) {
		this.context = context;
		String comPackageName = this.context.getPackageName();
		String version = "";
		try {
			version = this.context.getPackageManager().getPackageInfo(
					comPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup fails or versionName is empty, the packageName argument is
		// stored as the version instead.
		if (version == null || version.isEmpty()) {
			this.appVersion = packageName;
		} else {
			this.appVersion = version;
		}
		// Must come first: it sets jgId, which every later config path depends on, and through
		// initTradeSupport it builds supportLoginTypes.
		loadMainConfig();
		initZLHY();
		loadBrokerId();
		initHQUserAccount();
		initTokenInfoFromFile();
		loadYingYeBu();
		loadChannel();
	}

	/**
	 * Never replaces a context that is already set.
	 */
	public void setApplicationContext(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * Second init stage. It needs initAppComm done first, because setAppComm checks isHQSupport,
	 * which reads the main config, and every XML path needs jgId.
	 */
	public void initAppPrivate(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		setAppComm();

	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * The account is stored as "name,pwd,type". For example, "u1,p1,2" gives loginName u1,
	 * loginPwd p1 and loginType 2. With fewer than three fields the name and password keep their
	 * old values, loginType stays at the 0 set above, and any extra fields are ignored.
	 */
	public void initHQUserAccount() {
		this.loginType = 0;

		String recentUserInfo = PbPreferenceEngine.getInstance().getString(
				"com.galrero.preference.uimanager",
				"PbKey_UserDfaults_Cloud_Certify_Account", "");

		if (recentUserInfo != null && !recentUserInfo.isEmpty()) {
			String[] userInfoArray = recentUserInfo.split(",");
			if (userInfoArray != null && userInfoArray.length > 2) {
				this.loginName = userInfoArray[0];
				this.loginPwd = userInfoArray[1];
				this.loginType = PbSTD.StringToInt(userInfoArray[2]);
			}
		}
	}

	/**
	 * Updates memory and writes the same comma format that initHQUserAccount parses. For example,
	 * ("u1", "p1", 2) is stored as "u1,p1,2".
	 */
	public void setHQUserInfo(String name, String pwd, int loginType) {
		this.loginName = name;
		this.loginPwd = pwd;
		this.loginType = loginType;

		String recentUserInfo = String.format("%s,%s,%d", this.loginName,
				this.loginPwd, this.loginType);

		PbPreferenceEngine.getInstance().saveString(
				"com.galrero.preference.uimanager",
				"PbKey_UserDfaults_Cloud_Certify_Account",
				recentUserInfo);
	}

	/**
	 * True only when both the name and the password are non-empty.
	 */
	public boolean existHQLoginName() {
		boolean existUserInfo = (this.loginName != null && !this.loginName
				.isEmpty())
				&& (this.loginPwd != null && !this.loginPwd.isEmpty());

		return existUserInfo;

	}

	public String getLoginName() {
		return this.loginName;
	}

	public String getLoginPwd() {
		return this.loginPwd;
	}

	public int getLoginType() {
		return this.loginType;
	}

	public String getPoboNumber() {
		return this.poboNumber;
	}

	public String getJGID() {
		return this.jgId;
	}

	public String getJGAccount() {
		return this.jgAccount;
	}

	public String getJGPwd() {
		return this.jgPwd;
	}

	/**
	 * Looks only at the name: an empty or null name counts as a guest whatever the password holds.
	 */
	public boolean isGuestLogin() {
		return (this.loginName == null || this.loginName.isEmpty());
	}

	/**
	 * The value is read once and cached. An empty config value is replaced by a built-in default
	 * URL, so after the first call this never returns empty.
	 */
	public String getCloudCertifyURL() {
		if (cloudCertifyUrl != null) {
			return cloudCertifyUrl;
		}
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}
		cloudCertifyUrl = commConfigIni.ReadString("verify", "cloudVer_url", "");
		if (cloudCertifyUrl.isEmpty()) {
			cloudCertifyUrl = "https://certify.example/certification_WebService/login";
		}
		return cloudCertifyUrl;
	}

	/**
	 * Reads the cloud trade URL on every call, with no caching. With no URL this is always false.
	 * With (-1, -1) any URL is enough; otherwise the market and product must fall into one of the
	 * two PbDataTools groups checked below.
	 */
	public boolean checkCloudTradeSupport(int market, int product) {
		boolean support = false;
		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}
		mYunTradeServerUrl = commConfigIni.ReadString("yuntrade", "yuntrade_url", "");
		if(!TextUtils.isEmpty(mYunTradeServerUrl)){
			if(market == -1 && product == -1){
				support = true;
			}else {
				if(PbDataTools.isGroup100To102(market, product) || PbDataTools.isGroup110OrQQHQMarket(market, product)){
					support = true;
				}
			}
		}
		return support;
	}

	/**
	 * Calls checkCloudTradeSupport only for its side effect of refreshing mYunTradeServerUrl.
	 */
	public String getCloudTradeUrl(){
		checkCloudTradeSupport(-1,-1);
		return mYunTradeServerUrl;
	}

	/**
	 * Reads cloudVerType from the verify section with 0 as the default, and caches any value of
	 * zero or more.
	 */
	public int getCloudCertifyServerType() {
		if (this.cloudCertifyServerType >= 0) {
			return this.cloudCertifyServerType;
		}

		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		this.cloudCertifyServerType = commConfigIni.ReadInt("verify",
				"cloudVerType", 0);

		return this.cloudCertifyServerType;
	}

	/**
	 * Parses PbStockMenuSetting.xml under the app files directory into stockMenus. Each pbmarket
	 * element becomes one menu entry, and its plate children become that entry's list. It returns
	 * with stockMenus untouched when there is no context. Any exception is printed, which leaves
	 * whatever was parsed up to that point.
	 */
	private void loadStockMenuSettings() {

		InputStream inputStream = null;
		try {
			if (context == null) {
				return;
			}
			String appDir = context.getFilesDir().getAbsolutePath();
			String strPath = appDir + "/"
					+ getPbresConfPathWithFileName("PbStockMenuSetting.xml");
			File f = new File(strPath);
			inputStream = new FileInputStream(f);

		} catch (Exception e) {
			e.printStackTrace();
		}

		XmlPullParser xmlpullparser = Xml.newPullParser();
		PbStockMenuSettingData stockMenuData = null;
		PbStockMenuPlateData stockPlate = null;

		try {
			xmlpullparser.setInput(inputStream, "UTF-8");

			int eventtype = xmlpullparser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlpullparser.getName();
				switch (eventtype) {
					case XmlPullParser.START_DOCUMENT:
						// stockMenus is cleared at document start, so a reload replaces the
						// earlier menus instead of adding to them.
						if (stockMenus == null) {
							stockMenus = new ArrayList<PbStockMenuSettingData>();
						}
						stockMenus.clear();
						break;
					case XmlPullParser.START_TAG:
						if(tagName.equalsIgnoreCase("pbmarket")){
							String name = xmlpullparser.getAttributeValue(null,"name");
							String indexid = xmlpullparser.getAttributeValue(null,"id");
							String id = xmlpullparser.getAttributeValue(null,"pageId");
							String hqType = xmlpullparser.getAttributeValue(null,"hqTitleType");
							String checked = xmlpullparser.getAttributeValue(null,"default");
							stockMenuData = new PbStockMenuSettingData();
							stockMenuData.name = name;
							stockMenuData.id = PbSTD.StringToInt(indexid);
							stockMenuData.pageId = PbSTD.StringToInt(id);
							stockMenuData.hqType = PbSTD.StringToInt(hqType);
							// Only the text "1" (any case) marks the market as selected by
							// default; anything else, a missing attribute included, means not
							// selected.
							if("1".equalsIgnoreCase(checked)){
								stockMenuData.checked = true;
							}else{
								stockMenuData.checked = false;
							}
						}else if(stockMenuData != null ){
							if(tagName.equalsIgnoreCase("plate")){
								if(stockMenuData.list == null){
									stockMenuData.list = new ArrayList<PbStockMenuPlateData>();
								}
								String plateName = xmlpullparser.getAttributeValue(null,"plateName");
								// The id attribute is read under the spelling "palteId", so the
								// XML must use that spelling too.
								String plateId = xmlpullparser.getAttributeValue(null,"palteId");
								String checked = xmlpullparser.getAttributeValue(null,"checked");
								stockPlate = new PbStockMenuPlateData();
								stockPlate.plateName = plateName;
								stockPlate.plateId = PbSTD.StringToInt(plateId);
								if("1".equalsIgnoreCase(checked)){
									stockPlate.plateChecked = true;
								}else{
									stockPlate.plateChecked = false;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// An entry joins its parent only at its closing tag, so an element left
						// unclosed is dropped.
						if (tagName.equalsIgnoreCase("plate")) {
							if (stockMenuData != null && stockPlate != null) {
								stockMenuData.list.add(stockPlate);
								stockPlate = null;
							}
						} else if (tagName.equalsIgnoreCase("pbmarket")) {
							if (stockMenuData != null) {
								stockMenus.add(stockMenuData);
								stockMenuData = null;
							}
						}
					default:
						break;
				}
				eventtype = xmlpullparser.next();
			}
			// Reached only when parsing completes; on an exception the stream is not closed here.
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ArrayList<PbStockMenuSettingData> getStockMenus() {
		return stockMenus;
	}

	/**
	 * Writes the token JSON as given. Failures are only logged, so callers get no signal that the
	 * save failed.
	 */
	public void saveTokenInfoToFile(JSONObject tokenInfo) {
		PbLog.d(LOG_TAG, "Start writeTokenToFile");
		String FileName = "PbHQCertifyTokenInfo.json";
		String s = tokenInfo.toString();
		byte[] buffer = s.getBytes();
		int length = buffer.length;
		PbFileService fileService = new PbFileService(this.context);
		try {
			fileService.saveToFile(FileName, buffer, length);
			PbLog.i("MyHd_________", "SaveTokenInfo Success!");
		} catch (Exception e) {
			PbLog.e("MyHd_________", "SaveTokenInfo Error!");
		}
	}

	/**
	 * A size of zero or more means the file exists, so only then is the delete attempted.
	 */
	public void deleteTokenFile() {
		PbFileService fileService = new PbFileService(this.context);
		String FileName = "PbHQCertifyTokenInfo.json";
		int fileLength;
		fileLength = fileService.getFileSize(FileName);
		if (fileLength >= 0) {
			fileService.deleteFile(FileName);
		}
	}

	/**
	 * Loads the saved token into memory. It returns -1 when the file is missing or unreadable, or
	 * when the token is empty or the userId is 0; in those cases the current fields are left as
	 * they were.
	 */
	public synchronized int initTokenInfoFromFile() {
		PbLog.d(LOG_TAG, "Start readTokenFile");
		String FileName = "PbHQCertifyTokenInfo.json";
		int fileLength = 0;
		PbFileService fileService = new PbFileService(this.context);
		fileLength = fileService.getFileSize(FileName);
		if (fileLength < 0) {
			return -1;
		}

		++fileLength; // add tail(0x00)
		byte[] buffer = new byte[fileLength];
		int readlength;
		readlength = fileService.readFile(FileName, buffer);

		if (readlength == -1) {
			return -1;
		}
		// The buffer is one byte longer than the file, so the decoded text carries that extra
		// trailing byte into the parser.
		String jsonStr = EncodingUtils.getString(buffer, "UTF-8");
		try {

			JSONObject tokenInfo = (JSONObject) JSONValue.parse(jsonStr);

			if (tokenInfo != null) {
				String token = tokenInfo.getAsString("token");
				long userId = tokenInfo.getAsNumber("userId").longValue();
				if (token == null || token.isEmpty() || userId == 0) {
					return -1;
				}
				this.cloudCertifyToken = token;
				this.cloudCertifyUserId = userId;

				this.cloudTokenBeginTime = tokenInfo.getAsNumber("tokenBeginTime").longValue();
				this.cloudTokenActiveTime = tokenInfo.getAsNumber("tokenActiveTime").longValue();
			}

			// Also reached when the text does not parse to a JSON object, in which case the token
			// fields are left untouched.
			return 0;
		} catch (Exception e) {
			// A missing numeric key or a value of the wrong type ends up here: all four token
			// fields are reset before returning -1.
			this.cloudCertifyToken = "";
			this.cloudCertifyUserId = 0;
			this.cloudTokenBeginTime = 0;
			this.cloudTokenActiveTime = 0;
			PbLog.e(LOG_TAG, "Read tokenFile Error!");
			return -1;
		}
	}

	/**
	 * Same checks as initTokenInfoFromFile, but nothing here catches exceptions, so a missing
	 * userId or time key throws to the caller. On success the memory is updated first and then the
	 * JSON is saved to disk.
	 */
	public boolean setCloudCertifyTokenInfo(JSONObject tokenInfo) {
		String token = tokenInfo.getAsString("token");
		long userId = tokenInfo.getAsNumber("userId").longValue();
		if (token == null || token.isEmpty() || userId == 0) {
			return false;
		}
		this.cloudCertifyToken = token;
		this.cloudCertifyUserId = userId;

		this.cloudTokenBeginTime = tokenInfo.getAsNumber("tokenBeginTime").longValue();
		this.cloudTokenActiveTime = tokenInfo.getAsNumber("tokenActiveTime").longValue();

		saveTokenInfoToFile(tokenInfo);
		return true;
	}

	public String getCloudCertifyToken() {
		return this.cloudCertifyToken;
	}

	public long getCloudCertifyUserId() {
		return this.cloudCertifyUserId;
	}

	/**
	 * Reads qdh_url once; the result is cached even when empty, so it is never read again.
	 */
	public String getPoboChannelMgrURL() {
		if (this.poboChannelMgrUrl != null) {
			return this.poboChannelMgrUrl;
		}

		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		this.poboChannelMgrUrl = this.commConfigIni.ReadString("verify",
				"qdh_url", "");

		return this.poboChannelMgrUrl;
	}

	/**
	 * Reads jsd_url once and caches it even when empty.
	 */
	public String getTradeJSDURL() {
		if (this.tradeJsdUrl != null) {
			return this.tradeJsdUrl;
		}

		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		this.tradeJsdUrl = this.commConfigIni.ReadString("jsd",
				"jsd_url", "");

		return this.tradeJsdUrl;
	}
	/**
	 * Returns a new map on every call, in insertion order enable, accessid, accesskey. The
	 * defaults are "false", "" and a single space.
	 */
	public Map<String,String> getXgConfigInfo(){
		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}
		Map<String,String> xgInfoMap = new LinkedHashMap<String, String>(4);
		String xgenable = this.commConfigIni.ReadString("TecentXG", "enable", "false");
		String accessid = this.commConfigIni.ReadString("TecentXG", "accessid", "");
		String accesskey = this.commConfigIni.ReadString("TecentXG", "accesskey", " ");
		xgInfoMap.put("enable",xgenable);
		xgInfoMap.put("accessid",accessid);
		xgInfoMap.put("accesskey",accesskey);
		return xgInfoMap;
	}
	/**
	 * Caches supportJSD once a value of zero or more is read, with 0 as the default.
	 */
	public int getTradeJSDType() {
		if (this.tradeJsdType >= 0) {
			return this.tradeJsdType;
		}

		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		this.tradeJsdType = this.commConfigIni.ReadInt("jsd",
				"supportJSD", 0);

		return this.tradeJsdType;
	}

	/**
	 * Reads debug from the pbwebview section once. Any value above 0 enables debugging.
	 */
	public boolean getPoboWebviewDebugEnable() {
		if (this.webviewDebugLevel >= 0) {
			return this.webviewDebugLevel > 0;
		}

		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		this.webviewDebugLevel = this.commConfigIni.ReadInt("pbwebview",
				"debug", 0);
		return this.webviewDebugLevel > 0;
	}

	/**
	 * Reads loadType on every call. A negative value keeps the previous result, which starts at 0.
	 */
	public int getRegLoadType() {
		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}
		int type = commConfigIni.ReadInt("visitor", "loadType", 0);
		if (type >= 0) {
			regLoadType = type;
		}
		return regLoadType;
	}

	/**
	 * Splits the configured list on '|'; for example, "a|b" gives {"a", "b"}. The result is cached
	 * only when non-empty, so with nothing configured this returns null.
	 */
	public String[] getVisitorBlackList() {
		if (visitorBlackList != null) {
			return visitorBlackList;
		}
		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		String blackListString = commConfigIni.ReadString("visitor", "blackList", "");
		if (blackListString != null && !blackListString.isEmpty()) {
			try {
				visitorBlackList = blackListString.split("\\|");
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}
		return visitorBlackList;
	}

	/**
	 * True only when loginName equals a blacklist entry, ignoring case. A null or empty name and
	 * the two fixed names below always give false, whatever the blacklist holds.
	 */
	public boolean isNeedCheckRegLogin(String loginName, boolean isForceCheck) {
		boolean isNeedCheck = false;
		// Loads the blacklist before the early returns below, so the config is read even for names
		// that are then skipped.
		if (this.visitorBlackList == null) {
			getVisitorBlackList();
		}
		if (loginName == null || loginName.isEmpty()
				|| loginName.equalsIgnoreCase("900000")
				|| loginName.equalsIgnoreCase("900001")) {
			return isNeedCheck;
		}

		if (visitorBlackList != null) {
			for (String name : visitorBlackList) {
				if (loginName.equalsIgnoreCase(name)) {
					isNeedCheck = true;
					break;
				}
			}
		}
		return isNeedCheck;
	}

	/**
	 * The HQ config is kept between calls; pass isForceReload to open it afresh and pick up an
	 * updated file. A missing key gives "".
	 */
	public String getTradeStatus(String key, boolean isForceReload) {
		if (hqConfigIni == null || isForceReload) {
			hqConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbHQConfig.ini");
			hqConfigIni.setFilePathAndName(this.context, commonKey);
		}
		return hqConfigIni.ReadString("OptionTradeStatus", key, "");
	}

	public ArrayList<PbCUserMarket> getQHsettingList() {
		return mQHCUserMarketList;
	}

	public ArrayList<PbCUserMarket> getWPsettingList() {
		return wpUserMarkets;
	}

	public ArrayList<PbCUserMarketMenuRule> getWPRuleList() {
		return wpMarketMenuRules;
	}

	public ArrayList<PbCUserMarketMenuRule> getGJSRuleList() {
		return gjsMarketMenuRules;
	}

	public ArrayList<PbCUserMarket> getXHsettingList() {
		return xhUserMarkets;
	}

	public ArrayList<PbCUserMarketMenuRule> getXHRuleList() {
		return xhMarketMenuRules;
	}

	public ArrayList<PbCUserMarket> getGJSsettingList() {
		return gjsUserMarkets;
	}

	public ArrayList<PbCUserMarket> getGPsettingList() {
		return gpUserMarkets;
	}

	public ArrayList<PbCodeInfo> getHSZhiShuArray() {
		return mHSZhiShuArray;
	}

	/**
	 * The getters from here up to the _DZ methods hand back the live lists themselves, not copies.
	 */
	public ArrayList<PbMyTitleSetting> getQHTitleSettingArray() {
		return qhTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getWPTitleSettingArray() {
		return wpTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getQQTitleSettingArray() {
		return qqTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getXHTitleSettingArray() {
		return xhTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getXHPanKouTitleSettingArray() {
		return xhPanKouTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getGPTitleSettingArray() {
		return gpTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray() {
		return gpzsTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray() {
		return gjsTitleSettingArray;
	}

	public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ_ALL() {
		return qhTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ_ALL() {
		return wpTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ_ALL() {
		return qqTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ_ALL() {
		return xhTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ_ALL() {
		return gpTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ_ALL() {
		return gpzsTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ_ALL() {
		return gjsTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ_ALL() {
		return qhqqTitleSettingArrayAll;
	}

	public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ_ALL() {
		return selfTitleSettingArrayAll;
	}

	/**
	 * Returns a new list holding the same item objects. qhTitleSettings exists only when HQ type
	 * "8" was supported during initTitleSettings, so this must not be called otherwise.
	 */
	public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < qhTitleSettings.size(); i++) {
			array.add(qhTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * When the self list was never built, this runs all of initTitleSettings first, reparsing
	 * every supported group.
	 */
	public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();
		if (selfTitleSettings == null) {
			initTitleSettings();
		}

		for (int i = 0; i < selfTitleSettings.size(); i++) {
			array.add(selfTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Copies the WP user columns, which exist only when HQ type "9" was supported during
	 * initTitleSettings.
	 */
	public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < wpTitleSettings.size(); i++) {
			array.add(wpTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Copies the QQ user columns, which exist only when HQ type "6" was supported.
	 */
	public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < qqTitleSettings.size(); i++) {
			array.add(qqTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Copies the cash user columns, which exist only when HQ type "10" was supported.
	 */
	public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < xhTitleSettings.size(); i++) {
			array.add(xhTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Unlike most of these copies, this one returns an empty list when the GP columns were never
	 * built.
	 */
	public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ() {

		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();
		if (gpTitleSettings == null) {
			return array;
		}
		for (int i = 0; i < gpTitleSettings.size(); i++) {
			array.add(gpTitleSettings.get(i));
		}
		return array;

	}

	/**
	 * Copies the GPZS columns, which exist only when HQ type "0" was supported during
	 * initTitleSettings.
	 */
	public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ() {
		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < gpzsTitleSettings.size(); i++) {
			array.add(gpzsTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Copies the GJS columns, which exist only when HQ type "7" was supported.
	 */
	public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ() {

		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();

		for (int i = 0; i < gjsTitleSettings.size(); i++) {
			array.add(gjsTitleSettings.get(i));
		}
		return array;
	}

	/**
	 * Returns an empty list when the QHQQ columns were never built, instead of reading a null
	 * list.
	 */
	public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ() {

		ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();
		if (qhqqTitleSettings == null) {
			return array;
		}

		for (int i = 0; i < qhqqTitleSettings.size(); i++) {
			array.add(qhqqTitleSettings.get(i));
		}
		return array;

	}

	/**
	 * Returns the live array, so changes made by a caller change the stored browse list.
	 */
	public JSONArray getHOMEScanArray() {
		return this.homeScanArray;
	}

	/**
	 * Index lists and stock menus load only when HQ type "0" is supported. initTitleSettings
	 * always runs, building the self columns and each supported group in turn.
	 */
	public void setAppComm() {
		if (isHQSupport("0")) {
			loadHSZhiShuArray();
			loadGNZhiSZArray();
			loadGNZhiShengZArray();
			loadGNZhiGZQHArray();
			loadGuZhiQQArray();
			loadStockMenuSettings();
		}
		initTitleSettings();
	}

	/**
	 * For each group: parse the bundled XML, try the user's saved .dat file, and when that fails
	 * seed from the XML items marked checked and save right away. A group whose HQ type is
	 * unsupported is skipped entirely, leaving its user list null.
	 */
	private void initTitleSettings() {

		// The lists must exist before loadTitleSettingXml runs, because its document-start step
		// clears them without a null check.
		if (qhTitleSettingArray == null) {
			qhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (selfTitleSettingArrayAll == null) {
			selfTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (xhPanKouTitleSettingArray == null) {
			xhPanKouTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (qhTitleSettingArrayAll == null) {
			qhTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}

		if (selfTitleSettingArray == null) {
			selfTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (qhqqTitleSettingArray == null) {
			qhqqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (qhqqTitleSettingArrayAll == null) {
			qhqqTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (gjsTitleSettingArray == null) {
			gjsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (gjsTitleSettingArrayAll == null) {
			gjsTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (qqTitleSettingArray == null) {
			qqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (qqTitleSettingArrayAll == null) {
			qqTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (wpTitleSettingArray == null) {
			wpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (wpTitleSettingArrayAll == null) {
			wpTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (xhTitleSettingArray == null) {
			xhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (xhTitleSettingArrayAll == null) {
			xhTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (gpTitleSettingArray == null) {
			gpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (gpTitleSettingArrayAll == null) {
			gpTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (gpzsTitleSettingArray == null) {
			gpzsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
		}
		if (gpzsTitleSettingArrayAll == null) {
			gpzsTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		if (gjsTitleSettingArrayAll == null) {
			gjsTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
		}
		loadTitleSettingXml("PbSelfTitleSetting.xml");
		// Replaced with a fresh list before the read, so a failed read starts seeding from empty
		// instead of appending to old entries.
		selfTitleSettings = new ArrayList<PbMyTitleSetting>();
		int result = readMytitleSetting_Ex("PbSelfTitleSetting.xml");
		// A negative result means no usable .dat file; this also happens after loadTitleSettingXml
		// deleted it because the bundled version rose.
		if (result < 0) {
			for (int i = 0; i < selfTitleSettingArrayAll.size(); i++) {
				if (selfTitleSettingArrayAll.get(i).isChecked) {
					selfTitleSettings.add(selfTitleSettingArrayAll.get(i));
				}
			}
			startSaveDZMyTitleSettingImmediately("PbSelfTitleSetting.xml");
		}
		if (isHQSupport("8")) {
			// Markets must be loaded before buildQHRules, which flattens whatever
			// mQHCUserMarketList holds.
			mQHCUserMarketList = loadUserMarkets("PbQiHuoMarket.xml", true);
			buildQHRules();
			loadTitleSettingXml("PbQHTitleSetting.xml");
			qhTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbQHTitleSetting.xml");
			if (result < 0) {
				for (int i = 0; i < qhTitleSettingArrayAll.size(); i++) {
					if (qhTitleSettingArrayAll.get(i).isChecked) {
						qhTitleSettings.add(qhTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbQHTitleSetting.xml");
			}

			loadTitleSettingXml("PbQHQiQuanTitleSetting.xml");
			qhqqTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbQHQiQuanTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < qhqqTitleSettingArrayAll.size(); i++) {
					if (qhqqTitleSettingArrayAll.get(i).isChecked) {
						qhqqTitleSettings.add(qhqqTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbQHQiQuanTitleSetting.xml");
			}

		}
		if (isHQSupport("9")) {

			wpUserMarkets = loadUserMarkets("PbWaiPanMarket.xml", false);
			buildWPRules();
			loadTitleSettingXml("PbWaiPanTitleSetting.xml");

			wpTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbWaiPanTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < wpTitleSettingArrayAll.size(); i++) {
					if (wpTitleSettingArrayAll.get(i).isChecked) {
						wpTitleSettings.add(wpTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbWaiPanTitleSetting.xml");
			}
		}
		// Besides markets and columns, this branch opens the cash trade config, which
		// initXHTradeHY and the other cash getters read later.
		if (isHQSupport("10")) {

			xhUserMarkets = loadUserMarkets("PbCashMarket.xml", false);
			buildXHRules();

			initCashTradeConfig();

			loadTitleSettingXml("PbCashTitleSetting.xml");
			loadTitleSettingXml("PbCashPankouSetting.xml");

			xhTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbCashTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < xhTitleSettingArrayAll.size(); i++) {
					if (xhTitleSettingArrayAll.get(i).isChecked) {
						xhTitleSettings.add(xhTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbCashTitleSetting.xml");
				// The pankou file is written only when the cash .dat was missing, and it is
				// written from the XML-derived pankou list.
				startSaveDZMyTitleSettingImmediately("PbCashPankouSetting.xml");
			}
		}

		if (isHQSupport("6")) {

			loadTitleSettingXml("PbQQTitleSetting.xml");

			qqTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbQQTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < qqTitleSettingArrayAll.size(); i++) {
					if (qqTitleSettingArrayAll.get(i).isChecked) {
						qqTitleSettings.add(qqTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbQQTitleSetting.xml");
			}
		}

		if (isHQSupport("0")) {

			gpUserMarkets = loadUserMarkets("PbStockAloneMarket.xml", true);
			buildGPRules();

			loadTitleSettingXml("PbStockAloneTitleSetting.xml");
			gpTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbStockAloneTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < gpTitleSettingArrayAll.size(); i++) {
					if (gpTitleSettingArrayAll.get(i).isChecked) {
						gpTitleSettings.add(gpTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbStockAloneTitleSetting.xml");
			}
			loadTitleSettingXml("PbStockZSTitleSetting.xml");
			gpzsTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbStockZSTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < gpzsTitleSettingArrayAll.size(); i++) {
					if (gpzsTitleSettingArrayAll.get(i).isChecked) {
						gpzsTitleSettings.add(gpzsTitleSettingArrayAll.get(i));
					}
				}
                startSaveDZMyTitleSettingImmediately("PbStockZSTitleSetting.xml");
			}
		}

		if (isHQSupport("7")) {

			gjsUserMarkets = loadUserMarkets("PbGoldMarket.xml", false);
			buildGJSRules();

			// Fills goldHY from the gold trade list, which is appended to and never cleared here.
			initGoldHY();

			loadTitleSettingXml("PbGoldTitleSetting.xml");

			gjsTitleSettings = new ArrayList<PbMyTitleSetting>();
			result = readMytitleSetting_Ex("PbGoldTitleSetting.xml");

			if (result < 0) {
				for (int i = 0; i < gjsTitleSettingArrayAll.size(); i++) {
					if (gjsTitleSettingArrayAll.get(i).isChecked) {
						gjsTitleSettings.add(gjsTitleSettingArrayAll.get(i));
					}
				}
				startSaveDZMyTitleSettingImmediately("PbGoldTitleSetting.xml");
			}

		}
	}

	/**
	 * Prefers the copy of 1000.ini in app storage. If the copy cannot be made, or the lists come
	 * out empty either way, it reads 1000.ini through the other PbIniFile constructor.
	 */
	public void initZLHY() {
		boolean onSD = ensureZLHYIni();
		if (onSD) {
			loadZLHYList(true);
		} else {
			loadZLHYList(false);
		}
		// An empty result from the first source falls back to a second load, which also clears the
		// lists before refilling them.
		if (mZLHYMarketArray == null || mZLHYMarketArray.size() <= 0
				|| mZLHYCodeArray == null || mZLHYCodeArray.size() <= 0) {
			loadZLHYList(false);
		}
	}

	/**
	 * Each key "1" to "100" holds "markets,code", where markets is a '|' list; for example,
	 * "1|2,AB" adds (1, AB) and (2, AB). The loop ends at the first entry with fewer than two
	 * comma fields and skips entries with an empty market part.
	 */
	public void initGoldHY() {
		PbIniFile goldIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbShGoldTradeList.ini");
		goldIniFile.setFilePathAndName(this.context, commonKey);
		int i;
		for (i = 0; i < 100; i++) {
			PbCodeInfo data = null;
			String item = goldIniFile.ReadString("SHGOLDTRADE",
					"" + (i + 1), "");
			String[] itemArray = item.split(",");
			if (itemArray.length < 2) {
				break;
			}
			String marketId = itemArray[0];
			if (marketId == null || marketId.isEmpty()) {
				continue;
			}
			// Each market id in the '|' list gets its own entry for the same contract, up to 50
			// ids, stopping at the first empty field.
			for (int j = 0; j < 50; j++) {
				String marketID = PbSTD.GetValue(marketId, j + 1, '|');
				if (marketID.isEmpty()) {
					break;
				}
				data = new PbCodeInfo();
				data.MarketID = (short) PbSTD.StringToInt(marketID);
				data.ContractID = itemArray[1];
				goldHY.add(data);
			}
		}
	}

	public ArrayList<PbCodeInfo> getGoldHY() {
		return goldHY;
	}

	/**
	 * Opens the cash trade config, which later cash calls read. It is called only from
	 * initTitleSettings when HQ type "10" is supported.
	 */
	private void initCashTradeConfig() {
		cashTradeConfigIni = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbCashTradeConfig.ini");
		cashTradeConfigIni.setFilePathAndName(this.context, commonKey);

	}

	/**
	 * Does nothing until initCashTradeConfig has run. Entries "1" to "100" of tradelist hold
	 * "markets,codes", and matching contracts are copied from the HQ name tables into spotHY. A
	 * missing entry splits into a single field, which ends the whole scan.
	 */
	public void initXHTradeHY() {
		if (cashTradeConfigIni == null) {
			return;
		}
		int i;
		for (i = 0; i < 100; i++) {
			PbCodeInfo data = null;
			String item = cashTradeConfigIni.ReadString("tradelist",
					"" + (i + 1), "");
			String[] itemArray = item.split(",");
			// entries with three or more fields are skipped
			if (itemArray.length < 3) {

				// With fewer than two fields the method stops entirely, not just this entry.
				if (itemArray.length != 2) {
					return;
				}
				String marketId = itemArray[0];
				String itemId = itemArray[1];
				if (marketId == null || marketId.isEmpty()
						|| itemId == null || itemId.isEmpty()) {
					continue;
				}
				for (int j = 0; j < 50; j++) {
					String marketID = PbSTD.GetValue(marketId, j + 1, '|');
					if (marketID.isEmpty()) {
						break;
					}
					short marketid = (short) PbSTD.StringToInt(marketID);
					// Needs the name table for this market to be loaded already. A missing table
					// stops the scan of the remaining markets in this entry's list.
					PbNameTable nametable = PbHQDataManager.getInstance()
							.getNameTable(marketid);
					if (nametable == null) {
						break;
					}

					long num = nametable.getNum(marketid);
					// A code of "*" takes every contract in the market's name table.
					if (itemId.equals("*")) {
						for (int k = 0; k < num; k++) {
							PbNameTableItem namItem = nametable
									.getItemData(k);

							data = new PbCodeInfo();
							data.MarketID = namItem.MarketID;
							data.ContractID = namItem.ContractID;
							data.ContractName = namItem.ContractName;
							spotHY.add(data);
						}
					} else {
						// Otherwise the codes form a '|' list, such as "AB*|CD1": AB* takes every
						// contract starting with AB, and CD1 matches exactly, ignoring case.
						for (int k = 0; k < 50; k++) {
							String codID = PbSTD.GetValue(itemId, k + 1,
									'|');
							if (codID.isEmpty()) {
								break;
							}
							// a trailing '*' matches every contract with that prefix
							boolean check_all = codID.endsWith("*");
							if (check_all) {
								codID = codID.substring(0, codID.length() - 1);
							}
							for (int l = 0; l < num; l++) {

								PbNameTableItem namItem = nametable
										.getItemData(l);
								if (check_all) {
									if (namItem.ContractID
											.startsWith(codID)) {

										data = new PbCodeInfo();
										data.MarketID = namItem.MarketID;
										data.ContractID = namItem.ContractID;
										data.ContractName = namItem.ContractName;
										spotHY.add(data);
									}
								} else {
									if (namItem.ContractID
											.equalsIgnoreCase(codID)) {

										data = new PbCodeInfo();
										data.MarketID = namItem.MarketID;
										data.ContractID = namItem.ContractID;
										data.ContractName = namItem.ContractName;
										spotHY.add(data);
									}
								}

							}

						}
					}
				}
			}
		}
	}

	public ArrayList<PbCodeInfo> getSpotHY() {
		return spotHY;
	}

	/**
	 * Saves with the current time and then sleeps 10 ms on the calling thread. It always returns
	 * 0, even when the save failed.
	 */
	public int startSaveDZMyTitleSettingImmediately(String FileName) {
		SaveDZMyTitleSetting_Ex(FileName, PbSTD.getCurDataTime());
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Writes the user columns for one known XML name into its .dat file as {key: [objects]}. Every
	 * field goes in as a string, for example isFixed true becomes "true", which
	 * readMytitleSetting_Ex expects. An unknown name writes nothing, and the time stamp argument
	 * is not stored.
	 */
	public synchronized void SaveDZMyTitleSetting_Ex(String FileName,
													 long lTimeStamp) {

		if (FileName.equals("PbQQTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : qqTitleSettings) {
				JSONObject tmpJsonObject = new JSONObject();
				// Appending "" turns every field into a string; a null name is written as the text
				// "null".
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");
				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllQQTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService.saveToFile("PbQQTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}
		if (FileName.equals("PbGoldTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : gjsTitleSettings) {
				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");
				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllGJSTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService
						.saveToFile("PbGoldTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}
		if (FileName.equals("PbWaiPanTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : wpTitleSettings) {
				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllWPTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService
						.saveToFile("PbWaiPanTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}
		if (FileName.equals("PbCashTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : xhTitleSettings) {
				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");
				// Only the cash group saves market, and the cash reader is the only one that
				// restores it.
				tmpJsonObject.put("market", myTitle.market + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllXHTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService
						.saveToFile("PbCashTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}
		if (FileName.equals("PbCashPankouSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			// This branch saves the XML-derived pankou list under the AllXHTITLE key, since no
			// separate user list exists for it.
			for (PbMyTitleSetting myTitle : xhPanKouTitleSettingArray) {
				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllXHTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService.saveToFile("PbCashPankouSetting.xml", buffer,
						length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}

		if (FileName.equals("PbQHTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : qhTitleSettings) {

				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllQHTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);
			try {
				fileService.saveToFile("PbQHTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}

		}

		if (FileName.equals("PbSelfTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : selfTitleSettings) {

				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("id", myTitle.id + "");
				// Only the self group carries subID.
				tmpJsonObject.put("subID", myTitle.subID + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllSELFTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService
						.saveToFile("PbSelfTitleSetting.dat", buffer, length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}

		}

		if (FileName.equals("PbStockAloneTitleSetting.xml")) {
			JSONArray groupJsonArray = new JSONArray();
			for (PbMyTitleSetting myTitle : gpTitleSettings) {

				JSONObject tmpJsonObject = new JSONObject();
				tmpJsonObject.put("name", myTitle.name + "");
				tmpJsonObject.put("id", myTitle.id + "");
				tmpJsonObject.put("isFixed", myTitle.isFixed + "");
				tmpJsonObject.put("isChecked", myTitle.isChecked + "");
				tmpJsonObject.put("sortType", myTitle.sortType + "");

				groupJsonArray.add(tmpJsonObject);
			}
			JSONObject groupsJsonObject = new JSONObject();
			groupsJsonObject.put("AllGPTITLE", groupJsonArray);

			PbLog.d(LOG_TAG, "Start writeToFile");
			String s = groupsJsonObject.toJSONString();
			byte[] buffer = s.getBytes();
			int length = buffer.length;

			PbFileService fileService = new PbFileService(context);

			try {
				fileService.saveToFile("PbStockAloneTitleSetting.dat", buffer,
						length);
				PbLog.i("SaveDZMyTitleSetting_Ex Success!");
			} catch (Exception e) {
				PbLog.e("SaveDZMyTitleSetting_Ex Error!");
			}
		}
        if (FileName.equals("PbStockZSTitleSetting.xml")) {
            JSONArray groupJsonArray = new JSONArray();
            for (PbMyTitleSetting myTitle : gpzsTitleSettings) {

                JSONObject tmpJsonObject = new JSONObject();
                tmpJsonObject.put("name", myTitle.name + "");
                tmpJsonObject.put("id", myTitle.id + "");
                tmpJsonObject.put("isFixed", myTitle.isFixed + "");
                tmpJsonObject.put("isChecked", myTitle.isChecked + "");
                tmpJsonObject.put("sortType", myTitle.sortType + "");

                groupJsonArray.add(tmpJsonObject);
            }
            JSONObject groupsJsonObject = new JSONObject();
            // The GPZS file uses the AllGPTITLE key too; it is a separate file, and the GPZS
            // reader looks up the same key.
            groupsJsonObject.put("AllGPTITLE", groupJsonArray);

            PbLog.d(LOG_TAG, "Start writeToFile");
            String s = groupsJsonObject.toJSONString();
            byte[] buffer = s.getBytes();
            int length = buffer.length;

            PbFileService fileService = new PbFileService(context);

            try {
                fileService.saveToFile("PbStockZSTitleSetting.dat", buffer,
                        length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        if (FileName.equals("PbQHQiQuanTitleSetting.xml")) {
            JSONArray groupJsonArray = new JSONArray();
            for (PbMyTitleSetting myTitle : qhqqTitleSettings) {

                JSONObject tmpJsonObject = new JSONObject();
                tmpJsonObject.put("name", myTitle.name + "");
                tmpJsonObject.put("id", myTitle.id + "");
                tmpJsonObject.put("isFixed", myTitle.isFixed + "");
                tmpJsonObject.put("isChecked", myTitle.isChecked + "");
                tmpJsonObject.put("sortType", myTitle.sortType + "");

                groupJsonArray.add(tmpJsonObject);
            }
            JSONObject groupsJsonObject = new JSONObject();
            groupsJsonObject.put("AllQHQQTITLE", groupJsonArray);

            PbLog.d(LOG_TAG, "Start writeToFile");
            String s = groupsJsonObject.toJSONString();
            byte[] buffer = s.getBytes();
            int length = buffer.length;

            PbFileService fileService = new PbFileService(context);

            try {
                fileService.saveToFile("PbQHQiQuanTitleSetting.dat", buffer,
                        length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

	}

	/**
	 * Loads one group's .dat JSON into its user list. It returns -1 for a missing or unreadable
	 * file or a parse or cast error, and 0 otherwise, including for an unknown name or text that
	 * is not a JSON object. An error partway leaves that list cleared or part-filled.
	 */
	public synchronized int readMytitleSetting_Ex(String FileName) {

		if (FileName.equals("PbQHTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbQHTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllQHTITLE");

					// The existing list object is cleared and reused, so references handed out
					// earlier see the reloaded contents.
					if (qhTitleSettings == null) {
						qhTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						qhTitleSettings.clear();
					}

					// Every array element must be an object whose values are strings; anything
					// else throws a ClassCastException, caught below as -1.
					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						// Boolean.valueOf gives true only for "true" in any case, so a missing or
						// odd value reads as false.
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");

						qhTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbSelfTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbSelfTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllSELFTITLE");

					if (selfTitleSettings == null) {
						selfTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						selfTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.subID = (String) thisObject.get("subID");
						// Files saved before subID existed have no such key, so a missing value
						// becomes "" and not null.
						if (item.subID == null) {
							item.subID = "";
						}
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");

						selfTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbGoldTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbGoldTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllGJSTITLE");

					if (gjsTitleSettings == null) {
						gjsTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						gjsTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");

						gjsTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbQQTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbQQTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllQQTITLE");

					if (qqTitleSettings == null) {
						qqTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						qqTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");

						qqTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbCashTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbCashTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllXHTITLE");

					if (xhTitleSettings == null) {
						xhTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						xhTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");
						// Cash entries also restore market, matching the extra field
						// SaveDZMyTitleSetting_Ex writes for this group.
						item.market = (String) thisObject.get("market");

						xhTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbWaiPanTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbWaiPanTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllWPTITLE");

					if (wpTitleSettings == null) {
						wpTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						wpTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");

						wpTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}

		if (FileName.equals("PbStockAloneTitleSetting.xml")) {
			PbLog.d(LOG_TAG, "Start writeToFile");

			String FileName2 = "PbStockAloneTitleSetting.dat";
			int fileLength = 0;
			PbFileService fileService = new PbFileService(context);
			fileLength = fileService.getFileSize(FileName2);
			if (fileLength < 0)
				return -1;

			++fileLength; // add tail(0x00)

			byte[] buffer = new byte[fileLength];

			int readlength = 0;
			readlength = fileService.readFile(FileName2, buffer);

			if (readlength == -1)
				return -1;

			String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

			try {
				JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

				if (groupsJsonObject != null) {
					JSONArray groupsArray = (JSONArray) groupsJsonObject
							.get("AllGPTITLE");

					if (gpTitleSettings == null) {
						gpTitleSettings = new ArrayList<PbMyTitleSetting>();
					} else {
						gpTitleSettings.clear();
					}

					for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
						PbMyTitleSetting item = new PbMyTitleSetting();
						item.name = (String) thisObject.get("name");
						item.id = (String) thisObject.get("id");
						item.isFixed = Boolean.valueOf(((String) thisObject
								.get("isFixed")));
						item.isChecked = Boolean.valueOf((String) thisObject
								.get("isChecked"));
						item.sortType = (String) thisObject.get("sortType");
						gpTitleSettings.add(item);
					}
				}

			} catch (Exception e) {
				return -1;
			}

		}


        if (FileName.equals("PbStockZSTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");

            String FileName2 = "PbStockZSTitleSetting.dat";
            int fileLength = 0;
            PbFileService fileService = new PbFileService(context);
            fileLength = fileService.getFileSize(FileName2);
            if (fileLength < 0)
                return -1;

            ++fileLength; // add tail(0x00)

            byte[] buffer = new byte[fileLength];

            int readlength = 0;
            readlength = fileService.readFile(FileName2, buffer);

            if (readlength == -1)
                return -1;

            String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

            try {
                JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

                if (groupsJsonObject != null) {
                    JSONArray groupsArray = (JSONArray) groupsJsonObject
                            .get("AllGPTITLE");

                    if (gpzsTitleSettings == null) {
						gpzsTitleSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
						gpzsTitleSettings.clear();
                    }

                    for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String) thisObject.get("name");
                        item.id = (String) thisObject.get("id");
                        item.isFixed = Boolean.valueOf(((String) thisObject
                                .get("isFixed")));
                        item.isChecked = Boolean.valueOf((String) thisObject
                                .get("isChecked"));
                        item.sortType = (String) thisObject.get("sortType");
						gpzsTitleSettings.add(item);
                    }
                }

            } catch (Exception e) {
                return -1;
            }

        }

        if (FileName.equals("PbQHQiQuanTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");

            String FileName2 = "PbQHQiQuanTitleSetting.dat";
            int fileLength = 0;
            PbFileService fileService = new PbFileService(context);
            fileLength = fileService.getFileSize(FileName2);
            if (fileLength < 0)
                return -1;

            ++fileLength; // add tail(0x00)

            byte[] buffer = new byte[fileLength];

            int readlength = 0;
            readlength = fileService.readFile(FileName2, buffer);

            if (readlength == -1)
                return -1;

            String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

            try {
                JSONObject groupsJsonObject = (JSONObject) JSONValue.parse(jsonStr);

                if (groupsJsonObject != null) {
                    JSONArray groupsArray = (JSONArray) groupsJsonObject
                            .get("AllQHQQTITLE");

                    if (qhqqTitleSettings == null) {
                        qhqqTitleSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        qhqqTitleSettings.clear();
                    }

                    for (JSONObject thisObject : (Iterable<JSONObject>) (Iterable) groupsArray) {
                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String) thisObject.get("name");
                        item.id = (String) thisObject.get("id");
                        item.isFixed = Boolean.valueOf(((String) thisObject
                                .get("isFixed")));
                        item.isChecked = Boolean.valueOf((String) thisObject
                                .get("isChecked"));
                        item.sortType = (String) thisObject.get("sortType");
                        qhqqTitleSettings.add(item);
                    }
                }

            } catch (Exception e) {
                return -1;
            }

        }
		// Reached by every group that read through, and also by a name that matches no group,
		// which loads nothing.
		return 0;
	}

	/**
	 * Parses one bundled title XML. The START_DOCUMENT step clears that group's lists, pbitems
	 * carries the bundle version, and every item is appended to the group's lists when its closing
	 * tag arrives. Open and parse errors are only printed, and any items already read stay.
	 */
	private void loadTitleSettingXml(String FileName) {

		InputStream inputStream = null;
		try {
			String appDir = context.getFilesDir().getAbsolutePath();
			String strPath = appDir + "/"
					+ getPbresConfPathWithFileName(FileName);
			File f = new File(strPath);
			inputStream = new FileInputStream(f);

		} catch (Exception e) {
			e.printStackTrace();

		}

		XmlPullParser xmlpullparser = Xml.newPullParser();
		PbMyTitleSetting data = null;
		String name;
		try {
			xmlpullparser.setInput(inputStream, "UTF-8");

			int eventtype = xmlpullparser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					// Clearing at document start lets a repeat parse replace the lists instead of
					// growing them; the lists must already exist, as initTitleSettings makes sure.
					if (FileName.equals("PbQHTitleSetting.xml")) {
						qhTitleSettingArray.clear();
						qhTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbSelfTitleSetting.xml")) {
						selfTitleSettingArray.clear();
						selfTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbGoldTitleSetting.xml")) {
						gjsTitleSettingArray.clear();
						gjsTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbQQTitleSetting.xml")) {
						qqTitleSettingArray.clear();
						qqTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbWaiPanTitleSetting.xml")) {
						wpTitleSettingArray.clear();
						wpTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbCashTitleSetting.xml")) {
						xhTitleSettingArray.clear();
						xhTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbCashPankouSetting.xml")) {
						xhPanKouTitleSettingArray.clear();
					}
					if (FileName.equals("PbStockAloneTitleSetting.xml")) {
						gpTitleSettingArray.clear();
						gpTitleSettingArrayAll.clear();
					}
					if (FileName.equals("PbStockZSTitleSetting.xml")) {
						gpzsTitleSettingArray.clear();
						gpzsTitleSettingArrayAll.clear();
					}
                    if (FileName.equals("PbQHQiQuanTitleSetting.xml")) {
                        qhqqTitleSettingArray.clear();
                        qhqqTitleSettingArrayAll.clear();
                    }

					break;

				case XmlPullParser.START_TAG:
					name = xmlpullparser.getName();
					if (name.equalsIgnoreCase("pbitems")) {
						// a newer bundled version discards the user's saved settings
						if (FileName.equals("PbQHTitleSetting.xml")) {
							// The first run only records the bundled version. Later runs compare
							// the two as numbers: with "1.0" stored and "1.1" bundled, the .dat is
							// deleted and "1.1" recorded, so the read that follows fails and the
							// defaults are seeded again.
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mQHTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"qhconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"qhconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbQHTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"qhconfigpref",
													version);
								}
							}
						}
						if (FileName.equals("PbSelfTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mSELFTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"selfconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"selfconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbSelfTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"selfconfigpref",
													version);
								}
							}
						}
						if (FileName.equals("PbGoldTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mGJSTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"gjsconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"gjsconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbGoldTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"gjsconfigpref",
													version);
								}
							}
						}
						if (FileName.equals("PbQQTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mQQTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"qqconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"qqconfigpref", version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbQQTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"qqconfigpref",
													version);
								}
							}

						}
						if (FileName.equals("PbWaiPanTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mWPTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"wpconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"wpconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbWaiPanTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"wpconfigpref",
													version);
								}
							}
						}
						if (FileName.equals("PbCashTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mXHTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"xhconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"xhconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbCashTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"xhconfigpref",
													version);
								}
							}
						}
						if (FileName.equals("PbStockAloneTitleSetting.xml")) {
							String version = xmlpullparser.getAttributeValue(
									null, "version");
							mGPTitleSettingVersion = version;
							String temp = PbPreferenceEngine
									.getInstance()
									.getString(
											"com.galrero.preference.application",
											"gpconfigpref", "");
							if (temp.isEmpty()) {
								PbPreferenceEngine
										.getInstance()
										.saveString(
												"com.galrero.preference.application",
												"gpconfigpref",
												version);
							} else {
								double newVersion = PbSTD
										.StringToValue(version);
								double oldVersion = PbSTD.StringToValue(temp);
								if (newVersion > oldVersion) {
									PbFileService fileService = new PbFileService(
											context);
									fileService
											.deleteFile("PbStockAloneTitleSetting.dat");
									PbPreferenceEngine
											.getInstance()
											.saveString(
													"com.galrero.preference.application",
													"gpconfigpref",
													version);
								}
							}
						}
                        if (FileName.equals("PbStockZSTitleSetting.xml")) {
                            String version = xmlpullparser.getAttributeValue(
                                    null, "version");
							mGPZSTitleSettingVersion = version;
                            String temp = PbPreferenceEngine
                                    .getInstance()
                                    .getString(
                                            "com.galrero.preference.application",
                                            "gpzsconfigpref", "");
                            if (temp.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(
                                        "com.galrero.preference.application",
                                        "gpzsconfigpref", version);
                            } else {
                                double newVersion = PbSTD.StringToValue(version);
                                double oldVersion = PbSTD.StringToValue(temp);
                                if (newVersion > oldVersion) {
                                    PbFileService fileService = new PbFileService(
                                            context);
                                    fileService.deleteFile("PbStockZSTitleSetting.dat");
                                    PbPreferenceEngine
                                            .getInstance()
                                            .saveString(
                                                    "com.galrero.preference.application",
                                                    "gpzsconfigpref",
                                                    version);
                                }
                            }
                        }

                        if (FileName.equals("PbQHQiQuanTitleSetting.xml")) {
                            String version = xmlpullparser.getAttributeValue(
                                    null, "version");
							mQHQQTitleSettingVersion = version;
                            String temp = PbPreferenceEngine
                                    .getInstance()
                                    .getString(
                                            "com.galrero.preference.application",
                                            "qhqqconfigpref", "");
                            if (temp.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(
                                        "com.galrero.preference.application",
                                        "qhqqconfigpref", version);
                            } else {
                                double newVersion = PbSTD.StringToValue(version);
                                double oldVersion = PbSTD.StringToValue(temp);
                                if (newVersion > oldVersion) {
                                    PbFileService fileService = new PbFileService(
                                            context);
                                    fileService.deleteFile("PbQHQiQuanTitleSetting.dat");
                                    PbPreferenceEngine
                                            .getInstance()
                                            .saveString(
                                                    "com.galrero.preference.application",
                                                    "qhqqconfigpref",
                                                    version);
                                }
                            }
                        }

						break;
					} else if (name.equalsIgnoreCase("item")) {
						data = new PbMyTitleSetting();
						data.name = xmlpullparser.getAttributeValue(null, "name");
						data.id = xmlpullparser.getAttributeValue(null, "fieldNO");
						data.sortType = xmlpullparser.getAttributeValue(null,
								"sortType");
						data.market = xmlpullparser.getAttributeValue(null,
								"market");
						// subID is replaced only when the attribute is present, otherwise
						// PbMyTitleSetting keeps its own initial value.
						String itemSubID = xmlpullparser.getAttributeValue(null,	"subID");
						if (itemSubID != null) {
							data.subID = itemSubID;
						}
						if (PbSTD.StringToInt(xmlpullparser.getAttributeValue(null,
								"fixed")) == 0) {
							data.isFixed = false;
						} else {
							data.isFixed = true;
						}
						if (PbSTD.StringToInt(xmlpullparser.getAttributeValue(null,
								"checked")) == 0) {
							data.isChecked = false;
						} else {
							data.isChecked = true;
						}

					}
					break;

				case XmlPullParser.END_TAG:
					name = xmlpullparser.getName();
					// The same object goes into both lists of the group, and data is reset so a
					// stray closing item tag adds nothing.
					if (name.equalsIgnoreCase("item") && data != null) {
						if (FileName.equals("PbQHTitleSetting.xml")) {
							if (qhTitleSettingArrayAll == null) {
								qhTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							qhTitleSettingArrayAll.add(data);
							if (qhTitleSettingArray == null) {
								qhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							qhTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbSelfTitleSetting.xml")) {
							if (selfTitleSettingArrayAll == null) {
								selfTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							selfTitleSettingArrayAll.add(data);
							if (selfTitleSettingArray == null) {
								selfTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							selfTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbGoldTitleSetting.xml")) {
							if (gjsTitleSettingArrayAll == null) {
								gjsTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							gjsTitleSettingArrayAll.add(data);
							if (gjsTitleSettingArray == null) {
								gjsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							gjsTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbQQTitleSetting.xml")) {
							if (qqTitleSettingArrayAll == null) {
								qqTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							qqTitleSettingArrayAll.add(data);
							if (qqTitleSettingArray == null) {
								qqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							qqTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbWaiPanTitleSetting.xml")) {
							if (wpTitleSettingArrayAll == null) {
								wpTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							wpTitleSettingArrayAll.add(data);
							if (wpTitleSettingArray == null) {
								wpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							wpTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbCashTitleSetting.xml")) {
							if (xhTitleSettingArrayAll == null) {
								xhTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							xhTitleSettingArrayAll.add(data);
							if (xhTitleSettingArray == null) {
								xhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							xhTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbCashPankouSetting.xml")) {
							if (xhPanKouTitleSettingArray == null) {
								xhPanKouTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							xhPanKouTitleSettingArray.add(data);
							data = null;
						}
						if (FileName.equals("PbStockAloneTitleSetting.xml")) {
							if (gpTitleSettingArrayAll == null) {
								gpTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
							}
							gpTitleSettingArrayAll.add(data);
							if (gpTitleSettingArray == null) {
								gpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
							}
							gpTitleSettingArray.add(data);
							data = null;
						}
                        if (FileName.equals("PbStockZSTitleSetting.xml")) {
                            if (gpzsTitleSettingArrayAll == null) {
								gpzsTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
                            }
							gpzsTitleSettingArrayAll.add(data);
                            if (gpzsTitleSettingArray == null) {
								gpzsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                            }
							gpzsTitleSettingArray.add(data);
                            data = null;
                        }

                        if (FileName.equals("PbQHQiQuanTitleSetting.xml")) {
                            if (qhqqTitleSettingArrayAll == null) {
                                qhqqTitleSettingArrayAll = new ArrayList<PbMyTitleSetting>();
                            }
                            qhqqTitleSettingArrayAll.add(data);
                            if (qhqqTitleSettingArray == null) {
                                qhqqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                            }
                            qhqqTitleSettingArray.add(data);
                            data = null;
                        }

					}
					break;
				default:
					break;
				}
				eventtype = xmlpullparser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built once from the main config's hq support and trade support '|' lists. Each HQ type
	 * becomes an entry, marked tradeSupported when the trade list holds the same type. Types 0 and
	 * 6 also collect their market lists. For example, hq "0|6" with trade "5|0" gives [5 (trade),
	 * 0 (trade), 6].
	 */
	public ArrayList<PbLogintMarkets> getSupportLoginType() {
		if (supportLoginTypes == null) {
			supportLoginTypes = new ArrayList<PbLogintMarkets>();
			String hqSupportStr = "";
			String tradeSuportStr = "";
			ArrayList<String> tradingSupportList = new ArrayList<String>();
			// Without the main config both support strings stay "", so the result is an empty
			// list, and that empty list is cached.
			if (mainConfigIni != null) {
				hqSupportStr = mainConfigIni.ReadString("hq", "support", "");
				tradeSuportStr = mainConfigIni.ReadString("trade", "support",
						"");
				for (int i = 0; i < 100; i++) {
					String tmp = PbSTD.GetValue(tradeSuportStr, i + 1, '|');
					if (tmp.isEmpty()) {
						break;
					} else {
						tradingSupportList.add(tmp);
					}

				}
			}
			for (int i = 0; i < 100; i++) {

				String tmp = PbSTD.GetValue(hqSupportStr, i + 1, '|');

				if (tmp.isEmpty()) {
					break;
				} else {

					PbLogintMarkets logintMarket = new PbLogintMarkets();
					logintMarket.type = tmp;
					for (int j = 0; j < tradingSupportList.size(); j++) {
						String tmp2 = tradingSupportList.get(j);
						if (tmp2.equalsIgnoreCase(logintMarket.type)) {
							logintMarket.tradeSupported = true;
							break;
						}
					}

					// Only types 0 and 6 read a market list, from the hq key named after the type,
					// such as the key "0".
					if (logintMarket.type.equalsIgnoreCase("0")
							|| logintMarket.type.equalsIgnoreCase("6")) {
						String markets = mainConfigIni.ReadString("hq",
								logintMarket.type, "");
						for (int j = 0; j < 100; j++) {

							String thismarket = PbSTD.GetValue(markets,
									j + 1, '|');
							if (thismarket.isEmpty()) {
								break;
							} else {
								logintMarket.marketList.add(thismarket);
							}
						}
					}

					// Type 0 is placed by walking the trade list: each "5" adds a trade-only
					// type-5 entry and "0" adds this entry, so their order follows the trade list.
					// A repeated value adds a repeated entry.
					if (logintMarket.type.equalsIgnoreCase("0")) {

						for (int k = 0; k < tradingSupportList.size(); k++) {
							String tmp2 = tradingSupportList.get(k);
							if (tmp2.equalsIgnoreCase("5")) {
								PbLogintMarkets logintMarket2 = new PbLogintMarkets();
								logintMarket2.tradeSupported = true;
								logintMarket2.type = "5";
								supportLoginTypes.add(logintMarket2);

							} else if (tmp2.equalsIgnoreCase("0")) {

								supportLoginTypes.add(logintMarket);

							}

						}

						// When the trade list never named "0", the type-0 entry is added once at
						// the end.
						boolean mainSupport = false;

						for (int k = 0; k < supportLoginTypes.size(); k++) {
							PbLogintMarkets addedMarket = supportLoginTypes.get(k);
							mainSupport = mainSupport || addedMarket.type.equalsIgnoreCase("0");
						}
						if (!mainSupport) {
							supportLoginTypes.add(logintMarket);
						}

					} else {

						supportLoginTypes.add(logintMarket);

					}

				}

			}

		}

		return supportLoginTypes;
	}

	/**
	 * Reads supportLoginTypes directly, so it needs getSupportLoginType to have run; initAppComm
	 * does that through initTradeSupport. It copies the first type-6 entry's markets and caches
	 * them.
	 */
	public ArrayList<String> getQQHQMarketFromMainCfg() {
		if (qqHqMarketFromMainCfg == null) {
			qqHqMarketFromMainCfg = new ArrayList<String>();
			int i;
			for (i = 0; i < supportLoginTypes.size(); i++) {
				PbLogintMarkets market = supportLoginTypes.get(i);
				if (market.type.equalsIgnoreCase("6")) {
					qqHqMarketFromMainCfg.addAll(market.marketList);
					break;
				}
			}
		}
		return qqHqMarketFromMainCfg;
	}

	/**
	 * Same as the type-6 lookup but for type 0; the result is cached, even when empty.
	 */
	public ArrayList<String> getGPHQMarketFromMainCfg() {
		if (gpHqMarketFromMainCfg == null) {
			gpHqMarketFromMainCfg = new ArrayList<String>();
			int i;
			for (i = 0; i < supportLoginTypes.size(); i++) {
				PbLogintMarkets market = supportLoginTypes.get(i);
				if (market.type.equalsIgnoreCase("0")) {
					gpHqMarketFromMainCfg.addAll(market.marketList);
					break;
				}
			}
		}
		return gpHqMarketFromMainCfg;
	}

	/**
	 * Flattens markets, menus and rules into the WP rule list and wpMarketSet. Duplicates are
	 * dropped through contains, which relies on the rule's equals, and order is first seen. For
	 * example, two menus with rules for market "10" give the market set ["10"].
	 */
	private void buildWPRules() {
		if (wpMarketSet == null) {
			wpMarketSet = new ArrayList<String>();
		}
		wpMarketSet.clear();
		if (wpMarketMenuRules == null) {
			wpMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
		}
		wpMarketMenuRules.clear();

		if (wpUserMarkets != null) {
			for (PbCUserMarket userMarket : wpUserMarkets) {
				for (PbCUserMarketMenu marketMenu : userMarket.mMarketMenuList) {
					for (PbCUserMarketMenuRule rule : marketMenu.mRules) {
						if (!wpMarketMenuRules.contains(rule)) {
							wpMarketMenuRules.add(rule);
						}
						if (!wpMarketSet.contains(rule.mMarketID)) {
							wpMarketSet.add(rule.mMarketID);
						}
					}
				}
			}
		}
	}

	/**
	 * Same flattening as buildWPRules for the cash markets, filling mXHMarketList.
	 */
	private void buildXHRules() {
		if (mXHMarketList == null) {
			mXHMarketList = new ArrayList<String>();
		}
		mXHMarketList.clear();
		if (xhMarketMenuRules == null) {
			xhMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
		}
		xhMarketMenuRules.clear();
		if (xhUserMarkets != null) {
			for (PbCUserMarket userMarket : xhUserMarkets) {
				for (PbCUserMarketMenu marketMenu : userMarket.mMarketMenuList) {
					for (PbCUserMarketMenuRule rule : marketMenu.mRules) {
						if (!xhMarketMenuRules.contains(rule)) {
							xhMarketMenuRules.add(rule);
						}
						if (!mXHMarketList.contains(rule.mMarketID)) {
							mXHMarketList.add(rule.mMarketID);
						}
					}
				}
			}
		}
	}

	/**
	 * Like buildWPRules, and it also records every menu in qhMarketMenus, one entry per menu with
	 * no duplicate check.
	 */
	private void buildQHRules() {
		if (mQHMarketList == null) {
			mQHMarketList = new ArrayList<String>();
		}
		mQHMarketList.clear();
		if (qhMarketMenuRules == null) {
			qhMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
		}
		qhMarketMenuRules.clear();
		if (qhMarketMenus == null) {
			qhMarketMenus = new ArrayList<PbCUserMarketMenu>();
		}
		qhMarketMenus.clear();

		if (mQHCUserMarketList != null) {
			for (PbCUserMarket userMarket : mQHCUserMarketList) {
				for (PbCUserMarketMenu marketMenu : userMarket.mMarketMenuList) {
					qhMarketMenus.add(marketMenu);
					for (PbCUserMarketMenuRule rule : marketMenu.mRules) {
						if (!qhMarketMenuRules.contains(rule)) {
							qhMarketMenuRules.add(rule);
						}
						if (!mQHMarketList.contains(rule.mMarketID)) {
							mQHMarketList.add(rule.mMarketID);
						}
					}
				}
			}
		}
	}

	/**
	 * Same as buildQHRules for the GP markets, including the full menu list.
	 */
	private void buildGPRules() {
		if (mGPMarketList == null) {
			mGPMarketList = new ArrayList<String>();
		}
		mGPMarketList.clear();
		if (gpMarketMenuRules == null) {
			gpMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
		}
		gpMarketMenuRules.clear();
		if (gpMarketMenus == null) {
			gpMarketMenus = new ArrayList<PbCUserMarketMenu>();
		}
		gpMarketMenus.clear();
		if (gpUserMarkets != null) {
			for (PbCUserMarket userMarket : gpUserMarkets) {
				for (PbCUserMarketMenu marketMenu : userMarket.mMarketMenuList) {
					gpMarketMenus.add(marketMenu);
					for (PbCUserMarketMenuRule rule : marketMenu.mRules) {
						if (!gpMarketMenuRules.contains(rule)) {
							gpMarketMenuRules.add(rule);
						}
						if (!mGPMarketList.contains(rule.mMarketID)) {
							mGPMarketList.add(rule.mMarketID);
						}
					}
				}
			}
		}
	}

	/**
	 * Same flattening for the gold markets, with no menu list kept.
	 */
	private void buildGJSRules() {
		if (mGJSMarketList == null) {
			mGJSMarketList = new ArrayList<String>();
		}
		mGJSMarketList.clear();
		if (gjsMarketMenuRules == null) {
			gjsMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
		}
		gjsMarketMenuRules.clear();
		if (gjsUserMarkets != null) {
			for (PbCUserMarket userMarket : gjsUserMarkets) {
				for (PbCUserMarketMenu marketMenu : userMarket.mMarketMenuList) {
					for (PbCUserMarketMenuRule rule : marketMenu.mRules) {
						if (!gjsMarketMenuRules.contains(rule)) {
							gjsMarketMenuRules.add(rule);
						}
						if (!mGJSMarketList.contains(rule.mMarketID)) {
							mGJSMarketList.add(rule.mMarketID);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the qhqiquanMarket '|' list once. The scan stops at an empty field or at "0"; for
	 * example, "3|4|0|5" gives ["3", "4"]. An empty config returns early with an empty list, which
	 * is then cached.
	 */
	public ArrayList<String> getQHQQHQMarketFromMainCfg() {
		if (mQHQQHMarketList == null) {
			mQHQQHMarketList = new ArrayList<String>();
			String markets = "";
			if (mainConfigIni != null) {
				markets = mainConfigIni.ReadString("hq", "qhqiquanMarket", "");
			}
			if (markets == null || markets.isEmpty()) {
				return mQHQQHMarketList;
			}

			for (int i = 0; i < 100; i++) {
				String thismarket = PbSTD.GetValue(markets, i + 1, '|');

				if (thismarket.isEmpty() || thismarket.equals("0")) {
					break;
				} else {
					mQHQQHMarketList.add(thismarket);
				}
			}
		}

		return mQHQQHMarketList;
	}

	public ArrayList<String> getXHMarketSet() {
		return this.mXHMarketList;
	}

	public ArrayList<String> getWPMarketSet() {
		return this.wpMarketSet;
	}

	public ArrayList<String> getQHMarketSet() {
		return this.mQHMarketList;
	}

	public ArrayList<String> getGJSMarketSet() {
		return this.mGJSMarketList;
	}

	public ArrayList<PbCUserMarketMenuRule> getGJSMarketMenuRuleList() {
		return this.gjsMarketMenuRules;
	}

	public ArrayList<PbCUserMarketMenuRule> getQHMarketMenuRuleList() {
		return this.qhMarketMenuRules;
	}

	public ArrayList<PbCUserMarketMenu> getQHMarketMenuList() {
		return this.qhMarketMenus;
	}

	public ArrayList<PbCodeInfo> getGZZhiSZArray() {
		return mGNZhiSZArray;
	}

	public ArrayList<PbCodeInfo> getGNZhiShengZArray() {
		return mGNZhiShengZArray;
	}

	public ArrayList<PbCodeInfo> getGNZhiGZQHArray() {
		return mGNZhiGZQHArray;
	}

	public ArrayList<PbCodeInfo> getGuZhiQQArray() {
		return mGuZhiQQArray;
	}

	public ArrayList<Short> getZLHYMarketList() {
		return mZLHYMarketArray;
	}

	public ArrayList<String> getZLHYCodeList() {
		return mZLHYCodeArray;
	}

	/**
	 * jgId 1000 maps to the shared public folder, and any other id gets its own folder. For
	 * example, jgId "1000" gives pbres/public/conf/PbMain.cfg and "25" gives
	 * pbres/25/conf/PbMain.cfg. jgId is set in loadMainConfig, so paths built earlier lack a real
	 * id.
	 */
	public String getPbresConfPathWithFileName(String fileName) {
		if (PbSTD.StringToInt(jgId) == 1000) {
			return "pbres/public/conf/" + fileName;
		}
		return "pbres/" + jgId + "/conf/" + fileName;
	}

	/**
	 * Opens PbMain.cfg and reads the hq account, jgId and upgrade channel before the helpers run.
	 * initTradeSupport caches supportLoginTypes, so it must follow the creation of mainConfigIni.
	 */
	private void loadMainConfig() {
		mainConfigIni = new PbIniFile(context, "PbMain.cfg");

		jgAccount = mainConfigIni.ReadString("hq", "loginname", "");
		this.jgPwd = mainConfigIni.ReadString("hq", "loginpwd", "");
		this.jgId = mainConfigIni.ReadString("hq", "jgid", "");
		this.upgradeChannel = mainConfigIni
				.ReadString("upgrade", "channel", "");

		initTradeSupport();
		loadAppNavigator();
		loadHomeTitleBarConfig();
		loadGesturesSupport();
		loadBaiduConfig();
	}
	/**
	 * Reads a key from the app section of the common config and never returns null.
	 */
	public String getValueFromAndroidCommCfg(String key){
		if (this.commConfigIni == null) {
			this.commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			this.commConfigIni.setFilePathAndName(this.context, commonKey);
		}
		String value = this.commConfigIni.ReadString("app",key,"");
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * Copies 1000.ini out of the assets when no stored copy exists. It returns false only when
	 * that copy failed; an existing copy is never refreshed.
	 */
	private boolean ensureZLHYIni() {
		boolean onSD = true;
		PbFileService fileService = new PbFileService(context);
		int fileSize = fileService.getFileSize("1000.ini");
		if (fileSize < 0) {
			try {
				InputStream inputStream = context.getAssets().open(
						"1000.ini");
				fileService.copyFile(inputStream, "1000.ini");
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				onSD = false;
			}
		}
		return onSD;
	}

	/**
	 * Clears both lists, then reads keys "1" to "100" from the first section, and for each key it
	 * falls back to the second section when the first is empty. An entry "12,AB" adds market 12
	 * and code "AB". The loop ends at the first entry with fewer than two fields.
	 */
	private void loadZLHYList(boolean sdCard) {
		PbIniFile zlhyIniFile = sdCard ? new PbIniFile()
				: new PbIniFile(context, "1000.ini");
		if (sdCard) {
			zlhyIniFile.setFilePathAndName(context, "1000.ini");
		}
		if (mZLHYMarketArray == null) {
			mZLHYMarketArray = new ArrayList<Short>();
		} else {
			mZLHYMarketArray.clear();
		}
		if (mZLHYCodeArray == null) {
			mZLHYCodeArray = new ArrayList<String>();
		} else {
			mZLHYCodeArray.clear();
		}
		String zlhyStr = "";
		for (int i = 0; i < 100; i++) {
			zlhyStr = zlhyIniFile.ReadString("\u56fd\u5185\u671f\u8d27\u4e3b\u529b",
					"" + (i + 1), "");
			if (zlhyStr == null || zlhyStr.isEmpty()) {
				zlhyStr = zlhyIniFile
						.ReadString("\u4e3b\u529b\u5408\u7ea6", "" + (i + 1), "");
			}
			String[] zlhyArray = zlhyStr.split(",");
			if (zlhyArray.length < 2) {
				break;
			}
			String market = zlhyArray[0];
			String code = zlhyArray[1];
			// Short.valueOf throws on text that is not a number in short range, and nothing here
			// or in initZLHY catches it.
			mZLHYMarketArray.add(Short.valueOf(market));
			mZLHYCodeArray.add(code);
		}
	}
	
	
	
	/**
	 * When the code contains "ZS", its first two characters are dropped, so "ZS880001" becomes
	 * "880001". The result is cached per code in mPbCodeStockMap, even when empty, so each file is
	 * read at most once.
	 */
	public ArrayList<PbCodeInfo> getZQBKStocks(String bkCode){
		if (bkCode.contains("ZS")) {
			bkCode = bkCode.substring(2);
		}
		ArrayList<PbCodeInfo> stockArray = mPbCodeStockMap.get(bkCode);
		
		if (stockArray == null) {
			PbIniFile bkIniFile = new PbIniFile();
			
			String strPath = bkCode+".ini";
			bkIniFile.setFilePathAndName(context, strPath);
			stockArray = new ArrayList<PbCodeInfo>();
			// The loop has no fixed limit: it reads keys "1", "2", and so on from <code>.ini until
			// an entry has fewer than two fields.
			for(int i = 0; ; i++){
				String bkStr = bkIniFile.ReadString(String.valueOf(i+1), "");
				String[] bkArray = bkStr.split(",");
				if (bkArray.length < 2) {
					break;
				}
				String market = bkArray[0].trim();
				String code = bkArray[1].trim();
				
				PbCodeInfo stockInfo = new PbCodeInfo();
				int marketInt = (int) PbSTD.StringToValue(market);
				stockInfo.MarketID = (short) marketInt;
				stockInfo.ContractID = code;
				stockArray.add(stockInfo);
				
			}
			mPbCodeStockMap.put(bkCode, stockArray);
		}
		return stockArray;
		
	}
	
	/**
	 * Parses one market XML into PbCUserMarket objects: pbmarket opens a market, MenuName a menu
	 * with a fresh rule list, and Rule adds a rule. Closing tags attach rules to the menu, the
	 * menu to the market and the market to the result. It returns null without a context or when
	 * parsing never started.
	 */
	private ArrayList<PbCUserMarket> loadUserMarkets(String fileName,
			boolean isQHMarket) {

		InputStream inputStream = null;
		try {
			if (this.context == null)
				return null;

			String appDir = this.context.getFilesDir().getAbsolutePath();
			String strPath = appDir + "/"
					+ getPbresConfPathWithFileName(fileName);
			File f = new File(strPath);
			inputStream = new FileInputStream(f);

		} catch (Exception e) {
			e.printStackTrace();
		}

		XmlPullParser xmlpullparser = Xml.newPullParser();
		ArrayList<PbCUserMarket> userMarkets = null;
		PbCUserMarket userMarket = null;
		PbCUserMarketMenu userMarketMenu = null;
		ArrayList<PbCUserMarketMenuRule> userMarketMenuRules = null;
		String name = null;
		try {
			xmlpullparser.setInput(inputStream, "UTF-8");
			int eventtype = xmlpullparser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					if (userMarkets == null) {
						userMarkets = new ArrayList<PbCUserMarket>();
					}
					userMarkets.clear();
					break;
				case XmlPullParser.START_TAG:
					name = xmlpullparser.getName();
					// The root's version attribute is kept for the QH call (isQHMarket true) and
					// for the WP and cash files only.
					if (name.equalsIgnoreCase("pbmarkets")) {
						if (isQHMarket) {
							mPBQHMarketVersion = xmlpullparser
									.getAttributeValue(null, "version");
						} else {
							if (fileName.equalsIgnoreCase("PbWaiPanMarket.xml")) {
								mPBWPMarketVersion = xmlpullparser
										.getAttributeValue(null, "version");
							} else if (fileName
									.equalsIgnoreCase("PbCashMarket.xml")) {
								mPBXHMarketVersion = xmlpullparser
										.getAttributeValue(null, "version");
							}

						}
						break;
					} else if (name.equalsIgnoreCase("pbmarket")) {
						String marketName = xmlpullparser.getAttributeValue(null,
								"name");
						String id = xmlpullparser.getAttributeValue(null,
								"id");
						String id1 = xmlpullparser.getAttributeValue(null,
								"id1");
						String id2 = xmlpullparser.getAttributeValue(null,
								"id2");
						String id3 = xmlpullparser.getAttributeValue(null,
								"id3");
						String cd = xmlpullparser
								.getAttributeValue(null, "cd");
						userMarket = new PbCUserMarket(marketName, id, id1, id2,
								id3, cd, new ArrayList<>());
						break;
					} else if (userMarket != null) {
						if (name.equalsIgnoreCase("image")) {
							userMarket.NormalIcon = xmlpullparser
									.getAttributeValue(null, "normal");
							// Drops the last four characters, so "a_n.png" becomes "a_n"; a name
							// of four characters or fewer is kept as is. A missing attribute
							// throws and ends the parse.
							if (userMarket.NormalIcon.length() > 4) {
								userMarket.NormalIcon = userMarket.NormalIcon
										.substring(0,
												userMarket.NormalIcon.length() - 4);
							}
							userMarket.PressIcon = xmlpullparser
									.getAttributeValue(null, "focus");
							if (userMarket.PressIcon.length() > 4) {
								userMarket.PressIcon = userMarket.PressIcon
										.substring(0,
												userMarket.PressIcon.length() - 4);
							}

							break;
						} else if (name.equalsIgnoreCase("MenuName")) {
							String title = xmlpullparser
									.getAttributeValue(null, "title");
							String zsGroupCode = xmlpullparser
									.getAttributeValue(null, "zsGroupCode");
							userMarketMenu = new PbCUserMarketMenu(title,
									zsGroupCode, null);
							userMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
							break;
						} else if (name.equalsIgnoreCase("Rule")) {
							String ruleTitle = xmlpullparser
									.getAttributeValue(null, "Category");
							String ruleGroup = xmlpullparser
									.getAttributeValue(null, "GroupCode");
							String marketId = xmlpullparser
									.getAttributeValue(null, "MarketID");
							String contractId = xmlpullparser
									.getAttributeValue(null, "Code");

							PbCUserMarketMenuRule userMarketMenuRule = new PbCUserMarketMenuRule(
									ruleTitle, ruleGroup, marketId, contractId);

							userMarketMenuRules.add(userMarketMenuRule);

						}
					}
					break;

				case XmlPullParser.END_TAG:
					if (xmlpullparser.getName().equalsIgnoreCase("Rules")) {
						userMarketMenu
								.setUserMarketMenuRules(userMarketMenuRules);
					} else if (xmlpullparser.getName().equalsIgnoreCase(
							"MenuName")) {
						// A menu is added once even if its closing tag is seen twice, using
						// contains.
						if (!userMarket.getMarketMenuList().contains(
								userMarketMenu)) {
							userMarket.getMarketMenuList().add(userMarketMenu);
						}
					} else if (xmlpullparser.getName().equalsIgnoreCase(
							"pbmarket")) {
						userMarkets.add(userMarket);
					}
					break;

				default:
					break;
				}
				eventtype = xmlpullparser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userMarkets;
	}

	/**
	 * Reads up to ten sections, made from the first fixed prefix followed by 0 to 9, from
	 * PbHQZhiShu.ini. It stops at the first section missing its name, market or code and refills
	 * mHSZhiShuArray from scratch.
	 */
	private void loadHSZhiShuArray() {
		PbIniFile zhiShuIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbHQZhiShu.ini");
		zhiShuIniFile.setFilePathAndName(this.context, commonKey);

		String thisSectionName;
		String zhiShuName, market, contractId;
		mHSZhiShuArray.clear();
		for (int i = 0; i < 10; i++) {
			PbCodeInfo zhiShuData = null;
			thisSectionName = String.format("\u8bc1\u5238\u6307\u6570%d", i);
			zhiShuName = zhiShuIniFile.ReadString(thisSectionName, "\u6307\u6570\u540d\u79f0",
					"");
			market = zhiShuIniFile.ReadString(thisSectionName, "market", "");
			contractId = zhiShuIniFile.ReadString(thisSectionName, "code", "");
			if (zhiShuName.isEmpty() || market.isEmpty() || contractId.isEmpty()) {
				break;
			}

			zhiShuData = new PbCodeInfo();
			zhiShuData.MarketID = (short) PbSTD.StringToInt(market);
			zhiShuData.ContractID = contractId;
			zhiShuData.ContractName = zhiShuName;
			mHSZhiShuArray.add(zhiShuData);
		}
	}

	/**
	 * Reads the stocksort menu name from PbHQConfig.ini, opened by bare name, and keeps at most
	 * one entry carrying only that name.
	 */
	private void loadHSExpandableArray() {
		PbIniFile zhiShuIniFile = new PbIniFile(context, "PbHQConfig.ini");
		mHSExpandableLVArray.clear();
		String sortMenu = zhiShuIniFile.ReadString("stocksort", "sortmenu", "");

		if (!sortMenu.isEmpty()) {
			PbCodeInfo info = new PbCodeInfo();
			info.ContractName = sortMenu;
			mHSExpandableLVArray.add(info);
		}
	}

	/**
	 * Same scan as loadHSZhiShuArray with its own section prefix, filling mGNZhiSZArray.
	 */
	private void loadGNZhiSZArray() {
		PbIniFile zhiShuIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbHQZhiShu.ini");
		zhiShuIniFile.setFilePathAndName(this.context, commonKey);

		String thisSectionName;
		String zhiShuName, market, contractId;
		mGNZhiSZArray.clear();
		for (int i = 0; i < 10; i++) {
			PbCodeInfo zhiShuData = null;
			thisSectionName = String.format("\u4e0a\u8bc1\u6307\u6570%d", i);
			zhiShuName = zhiShuIniFile.ReadString(thisSectionName, "\u6307\u6570\u540d\u79f0",
					"");
			market = zhiShuIniFile.ReadString(thisSectionName, "market", "");
			contractId = zhiShuIniFile.ReadString(thisSectionName, "code", "");
			if (zhiShuName.isEmpty() || market.isEmpty() || contractId.isEmpty()) {
				break;
			}

			zhiShuData = new PbCodeInfo();
			zhiShuData.MarketID = (short) PbSTD.StringToInt(market);
			zhiShuData.ContractID = contractId;
			zhiShuData.ContractName = zhiShuName;
			mGNZhiSZArray.add(zhiShuData);
		}
	}

	/**
	 * Same scan with another section prefix, filling mGNZhiShengZArray.
	 */
	private void loadGNZhiShengZArray() {
		PbIniFile zhiShuIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbHQZhiShu.ini");
		zhiShuIniFile.setFilePathAndName(this.context, commonKey);

		String thisSectionName;
		String zhiShuName, market, contractId;
		mGNZhiShengZArray.clear();
		for (int i = 0; i < 10; i++) {
			PbCodeInfo zhiShuData = null;
			thisSectionName = String.format("\u6df1\u8bc1\u6307\u6570%d", i);
			zhiShuName = zhiShuIniFile.ReadString(thisSectionName, "\u6307\u6570\u540d\u79f0",
					"");
			market = zhiShuIniFile.ReadString(thisSectionName, "market", "");
			contractId = zhiShuIniFile.ReadString(thisSectionName, "code", "");
			if (zhiShuName.isEmpty() || market.isEmpty() || contractId.isEmpty()) {
				break;
			}

			zhiShuData = new PbCodeInfo();
			zhiShuData.MarketID = (short) PbSTD.StringToInt(market);
			zhiShuData.ContractID = contractId;
			zhiShuData.ContractName = zhiShuName;
			mGNZhiShengZArray.add(zhiShuData);
		}
	}

	/**
	 * Same scan with another section prefix, filling mGNZhiGZQHArray.
	 */
	private void loadGNZhiGZQHArray() {
		PbIniFile zhiShuIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbHQZhiShu.ini");
		zhiShuIniFile.setFilePathAndName(this.context, commonKey);

		String thisSectionName;
		String zhiShuName, market, contractId;
		mGNZhiGZQHArray.clear();
		for (int i = 0; i < 10; i++) {
			PbCodeInfo zhiShuData = null;
			thisSectionName = String.format("\u80a1\u6307\u671f\u8d27%d", i);
			zhiShuName = zhiShuIniFile.ReadString(thisSectionName, "\u6307\u6570\u540d\u79f0",
					"");
			market = zhiShuIniFile.ReadString(thisSectionName, "market", "");
			contractId = zhiShuIniFile.ReadString(thisSectionName, "code", "");
			if (zhiShuName.isEmpty() || market.isEmpty() || contractId.isEmpty()) {
				break;
			}

			zhiShuData = new PbCodeInfo();
			zhiShuData.MarketID = (short) PbSTD.StringToInt(market);
			zhiShuData.ContractID = contractId;
			zhiShuData.ContractName = zhiShuName;
			mGNZhiGZQHArray.add(zhiShuData);
		}
	}

	/**
	 * Same scan with another section prefix, filling mGuZhiQQArray.
	 */
	private void loadGuZhiQQArray() {
		PbIniFile zhiShuIniFile = new PbIniFile();
		String commonKey = getPbresConfPathWithFileName("PbHQZhiShu.ini");
		zhiShuIniFile.setFilePathAndName(this.context, commonKey);

		String thisSectionName;
		String zhiShuName, market, contractId;
		mGuZhiQQArray.clear();
		for (int i = 0; i < 10; i++) {
			PbCodeInfo zhiShuData = null;
			thisSectionName = String.format("\u5168\u7403\u6307\u6570%d", i);
			zhiShuName = zhiShuIniFile.ReadString(thisSectionName, "\u6307\u6570\u540d\u79f0",
					"");
			market = zhiShuIniFile.ReadString(thisSectionName, "market", "");
			contractId = zhiShuIniFile.ReadString(thisSectionName, "code", "");
			if (zhiShuName.isEmpty() || market.isEmpty() || contractId.isEmpty()) {
				break;
			}

			zhiShuData = new PbCodeInfo();
			zhiShuData.MarketID = (short) PbSTD.StringToInt(market);
			zhiShuData.ContractID = contractId;
			zhiShuData.ContractName = zhiShuName;
			mGuZhiQQArray.add(zhiShuData);
		}
	}

	/**
	 * Does nothing unless an app key is configured, so the channel and the reporting fields keep
	 * their defaults otherwise. An interval that is not an integer falls back to 30.
	 */
	private void loadBaiduConfig() {
		String appKey = mainConfigIni.ReadString("baidu", "appkey", "");
		if (TextUtils.isEmpty(appKey)) {
			return;
		}
		String channel = mainConfigIni.ReadString("baidu", "channel",
				"appDefault");
		String sendToWifi = mainConfigIni.ReadString("baidu",
				"logSendWifiOnly", "YES");
		String interval = mainConfigIni.ReadString("baidu",
				"sessionResumeInterval", "30");

		baiduAppKey = appKey;
		baiduMobAdChannel = channel;
		// A value of YES (any case) sets logSentWifiOnly to false and anything else sets it to
		// true.
		if (sendToWifi.equalsIgnoreCase("YES")) {
			logSentWifiOnly = false;
		} else {
			logSentWifiOnly = true;
		}
		try {
			sessionResumeInterval = Integer.parseInt(interval);
		} catch (NumberFormatException e) {
			sessionResumeInterval = 30;
			e.printStackTrace();
		}
	}

	private void loadHomeTitleBarConfig() {
		String isHiddened = mainConfigIni.ReadString("home",
				"hideHomeTitleBar", "false");
		if (isHiddened != null && isHiddened.equals("true")) {
			mIsHomeTitleBarHidden = true;
		} else {
			mIsHomeTitleBarHidden = false;
		}
	}

	/**
	 * Builds mNavigatorList from the PbAppNavConfig.cfg JSON asset. navigatorCount sets how many
	 * navigator_i objects to read, each with itemCount item_j entries. Any exception is swallowed,
	 * keeping the navigators built so far.
	 */
	private void loadAppNavigator() {
		String assetfileName = "PbAppNavConfig.cfg";

		// The list is replaced before the asset is read, so after this call it is never null,
		// though it may be empty.
		mNavigatorList = new ArrayList<PbMainNavigator>();
		String jsonContent = PbFileService.getFromAssets(context, assetfileName);
		if (jsonContent == null || jsonContent.isEmpty()) {
			return;
		}
		try {
			JSONObject navConfigJson = (JSONObject) JSONValue.parse(jsonContent);

			if (navConfigJson != null) {
				String navigatorCountStr = navConfigJson.getAsString("navigatorCount");
				int navigatorCount = PbSTD.StringToInt(navigatorCountStr);

				for (int i = 0; i < navigatorCount; i++) {
					JSONObject navigatorJson = (JSONObject) navConfigJson
							.get(String.format("navigator_%d", i));
					if (navigatorJson != null) {
						PbMainNavigator mainNavigatorInfo = new PbMainNavigator();
						// The level is the navigator's index in the JSON, not its place in
						// mNavigatorList, because empty navigators are skipped;
						// getAppNavigatorByLevel searches by mLevel for that reason.
						mainNavigatorInfo.mLevel = i;
						if (mainNavigatorInfo.mNavigatorArray == null) {
							mainNavigatorInfo.mNavigatorArray = new ArrayList<PbMainNavigatorItem>();
						}
						String itemCountStr = navigatorJson.getAsString("itemCount");
						int itemCount = PbSTD.StringToInt(itemCountStr);
						String defaultItemStr = navigatorJson
								.getAsString("defaultItem");
						mainNavigatorInfo.mDefaultItem = PbSTD
								.StringToInt(defaultItemStr);
						for (int j = 0; j < itemCount; j++) {
							JSONObject itemJson = (JSONObject) navigatorJson
									.get(String.format("item_%d", j));
							if (itemJson != null) {
								PbMainNavigatorItem naviItem = new PbMainNavigatorItem();
								String pageIdStr = itemJson.getAsString("pageId");
								String jumpTypeStr = itemJson.getAsString("jump");
								naviItem.mPageId = PbSTD.StringToInt(pageIdStr);
								naviItem.mJumpType = PbSTD
										.StringToInt(jumpTypeStr);
								naviItem.mImgNormal = itemJson.getAsString("normalimage");
								naviItem.mImgSelected = itemJson
										.getAsString("focusimage");
								naviItem.mLevel = mainNavigatorInfo.mLevel;
								mainNavigatorInfo.mNavigatorArray.add(naviItem);
							}
						}

						if (mainNavigatorInfo.mNavigatorArray.size() > 0) {
							mNavigatorList.add(mainNavigatorInfo);
						}
					}
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * The chart getters below return the live lists. The reset methods clear those lists in place
	 * and never swap in new objects.
	 */
	public ArrayList<PbDealRecord> getDealDataArray() {
		return dealDataArray;
	}

	public ArrayList<PbDealRecord> getLandDealDataArray() {
		return landDealDataArray;
	}

	public ArrayList<ArrayList<PbTrendRecord>> getTrendDataArrayFive() {
		return trendDataArrayFive;
	}

	public ArrayList<Integer> getTrendDateFive() {
		return trendDateFive;
	}

	public ArrayList<PbTrendRecord> getTrendDataArray() {
		return trendDataArray;
	}

	public ArrayList<PbTrendRecord> getLandTrendDataArray() {
		return landTrendDataArray;
	}

	public ArrayList<PbTrendRecord> getTrendStockDataArray() {
		return trendStockDataArray;
	}

	public ArrayList<PbKLineRecord> getKLineDataArray() {
		return kLineDataArray;
	}

	public int getKLineNum() {
		return kLineDataArray.size();
	}

	public void resetKLineDataArray() {
		kLineDataArray.clear();
	}

	public ArrayList<PbKLineRecord> getLandKLineDataArray() {
		return landKLineDataArray;
	}

	public void resetLandKLineDataArray() {
		landKLineDataArray.clear();
	}

	public ArrayList<PbKLineRecord> getKLineWeekArray() {
		return kLineWeekArray;
	}

	public void resetKLineWeekArray() {
		kLineWeekArray.clear();
	}

	public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
		return landKLineWeekArray;
	}

	public void resetLandKLineWeekArray() {
		landKLineWeekArray.clear();
	}

	public ArrayList<PbKLineRecord> getKLineMonthArray() {
		return kLineMonthArray;
	}

	public void resetKLineMonthArray() {
		kLineMonthArray.clear();
	}

	public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
		return landKLineMonthArray;
	}

	public void resetLandKLineMonthArray() {
		landKLineMonthArray.clear();
	}

	public ArrayList<PbKLineRecord> getKLineMinArray() {
		return kLineMinArray;
	}

	public void resetKLineMinArray() {
		kLineMinArray.clear();
	}

	public ArrayList<PbKLineRecord> getLandKLineMinArray() {
		return landKLineMinArray;
	}

	public void resetLandKLineMinArray() {
		landKLineMinArray.clear();
	}

	/**
	 * Nothing is stored here: the option goes to PbJYDataManager's current trade data, which must
	 * exist at that point.
	 */
	public void setCurrentOption(PbCodeInfo currentOption) {
		PbJYDataManager.getInstance().getCurrentTradeData()
				.setCurrentOption(currentOption);
	}

	public PbCodeInfo getCurrentOption() {
		return PbJYDataManager.getInstance().getCurrentTradeData()
				.getCurrentOption();

	}

	/**
	 * Loaded from PbSearchManager on first use and then cached, without copying.
	 */
	public ArrayList<PbStockSearchDataItem> getSearchCodeArray()
			throws InterruptedException {
		if (searchCodeArray == null) {
			PbSearchManager tool = PbSearchManager.getInstance();
			 searchCodeArray = tool.loadAllItems();
		}
		
		return searchCodeArray;
	}

	/**
	 * Queried afresh on every call. An interrupt gives an empty list, not null.
	 */
	public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String type) {
		ArrayList<PbStockSearchDataItem> items = null;
		try {
			PbSearchManager tool = PbSearchManager.getInstance();
			items = tool.queryByType(type);
		} catch (InterruptedException e) {
			items = new ArrayList<PbStockSearchDataItem>();
		}
		return items;
	}

	/**
	 * Reads the MarketCodeMapRule entry for the market id written as text. It splits the entry on
	 * commas, up to 50 parts, and caches a non-empty result. It returns null when nothing is
	 * configured.
	 */
	public ArrayList<String> getMarketCodeMapRules(int market) {
		ArrayList<String> rulesArray = marketCodeRuleMap.get(market);
		if (rulesArray == null) {
			String keyStr = PbSTD.IntToString(market);
			if (tradeConfigIni == null) {
				tradeConfigIni = new PbIniFile();
				String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
				tradeConfigIni.setFilePathAndName(context, settingKey);
			}
			String rulesStr = tradeConfigIni.ReadString("MarketCodeMapRule",
					keyStr, "");
			if (rulesStr != null && !rulesStr.isEmpty()) {
				rulesArray = new ArrayList<String>();
				for (int i = 0; i < 50; i++) {
					String tmp = PbSTD.GetValue(rulesStr, i + 1, ',');
					if (tmp.isEmpty()) {
						break;
					}
					rulesArray.add(tmp);
				}
				marketCodeRuleMap.put(market, rulesArray);
			}
		}
		return rulesArray;
	}

	/**
	 * Only the text "true" in any case enables the check; "true" is also the default when the key
	 * is missing.
	 */
	public boolean getWTPriceOutCheck() {
		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}
		String check = "";
		check = tradeConfigIni != null ? tradeConfigIni.ReadString("option",
				"wtPriceOutCheck", "true") : check;
		if (check.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}

	}

	public boolean getWTTransactionFeeCheck() {

		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}
		String check = "";
		check = tradeConfigIni != null ? tradeConfigIni.ReadString("option",
				"wtTransactionFeeCheck", "true") : check;
		if (check.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads wtTransactionFee, defaulting to 20, on every call with no caching.
	 */
	public int getWTTransactionFee() {
		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}
		int check = 20;
		check = tradeConfigIni != null ? tradeConfigIni.ReadInt("option",
				"wtTransactionFee", 20) : check;
		return check;
	}
	
	/**
	 * Scans every search item for the first whose code matches, ignoring case, and whose market
	 * and group pass the PbDataTools group check. It converts that market to a trade market, and
	 * returns "" when no item matches or the wait is interrupted.
	 */
	public String getGPTradeMarketFromHQCode(String itemID) {
		String resultStr = "";
		ArrayList<PbStockSearchDataItem> items = null;
		try {
			PbSearchManager tool = PbSearchManager.getInstance();
			items = tool.loadAllItems();
			if (items == null || items.isEmpty()) {
				return "";
			}
			PbStockSearchDataItem item = null;
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				boolean isGP = PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag);
				if (isGP && item.code.equalsIgnoreCase(itemID)) {
					resultStr = PbTradeData.GetTradeMarketFromHQMarket(
							item.market, item.groupFlag);
					break;
				}

			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			resultStr = "";
		}
		return resultStr;
	}

	/**
	 * Unlike the other trade-config getters, this one does not open the file, so it returns ""
	 * until another call has created tradeConfigIni.
	 */
	public String getQhTradeMarkets(String key) {
		String markets = tradeConfigIni != null ? tradeConfigIni.ReadString(
				"trademarket", key, "") : "";
		return markets;
	}

	public PbIniFile getTradeCfgIni() {
		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}
		return tradeConfigIni;
	}

	/**
	 * Returns "" until initCashTradeConfig has opened the cash trade config.
	 */
	public String getXHOrderKPSegmentTitiles() {
		String titles = cashTradeConfigIni != null ? cashTradeConfigIni
				.ReadString("cash_order_KPSegment_titles", "titles", "") : "";
		return titles;
	}

	public String getXHOrderMenuSegmentTitiles() {
		String titles = cashTradeConfigIni != null ? cashTradeConfigIni
				.ReadString("cash_order_MenuSegment_item", "items", "") : "";
		return titles;
	}

	/**
	 * Converts each '|' field of GRPATTR_STOCK with PbSTD.StringToInt. Without the cash config it
	 * returns an empty list.
	 */
	public ArrayList<Integer> getXHGPRuluesMarkets() {
		ArrayList<Integer> marketArray = new ArrayList<Integer>();
		String rulesMarkets = null;

		rulesMarkets = cashTradeConfigIni != null ? cashTradeConfigIni
				.ReadString("group_attribute", "GRPATTR_STOCK", "") : rulesMarkets;
		if (rulesMarkets != null) {
			String[] markets = rulesMarkets.split("\\|");
			for (int i = 0; i < markets.length; i++) {
				int market = PbSTD.StringToInt(markets[i]);
				marketArray.add(market);
			}
		}
		return marketArray;
	}

	/**
	 * The clear methods share this instance's lock with the synchronized save and read, and they
	 * fail on a group whose list was never built.
	 */
	public synchronized void clearQHDZMyTitleSettings() {
		qhTitleSettings.clear();
	}

	public synchronized void clearSELFDZMyTitleSettings() {
		selfTitleSettings.clear();
	}

	public synchronized void clearWPDZMyTitleSettings() {
		wpTitleSettings.clear();
	}

	public synchronized void clearQQDZMyTitleSettings() {
		qqTitleSettings.clear();
	}

	public synchronized void clearGPDZMyTitleSettings() {
		gpTitleSettings.clear();
	}

	public synchronized void clearXHDZMyTitleSettings() {
		xhTitleSettings.clear();
	}

	public synchronized void clearGJSDZMyTitleSettings() {
		gjsTitleSettings.clear();
	}

    public synchronized void clearGPZSDZMyTitleSettings() {
        gpzsTitleSettings.clear();
    }

    public synchronized void clearQHQQDZMyTitleSettings() {
        qhqqTitleSettings.clear();
    }

	public synchronized void clearHomeScanLists() {
		homeScanArray.clear();
	}

	/**
	 * Replaces one group's user list with field-by-field copies of the given items, then saves it
	 * at once. Only the fields listed are copied: subID only for the self group and market only
	 * for the cash group. An unknown name changes nothing.
	 */
	public synchronized void updateAllDZMyTitleSettings(String fileName,
			ArrayList<PbMyTitleSetting> myTitleSettingArray) {
		if (fileName.equals("PbQHTitleSetting.xml")) {
			clearQHDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				qhTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbQHTitleSetting.xml");
		} else if (fileName.equals("PbSelfTitleSetting.xml")) {
			clearSELFDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.subID = myTitleSettingArray.get(i).subID;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				selfTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbSelfTitleSetting.xml");
		} else if (fileName.equals("PbGoldTitleSetting.xml")) {
			clearGJSDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				gjsTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbGoldTitleSetting.xml");
		} else if (fileName.equals("PbQQTitleSetting.xml")) {
			clearQQDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				qqTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbQQTitleSetting.xml");
		} else if (fileName.equals("PbWaiPanTitleSetting.xml")) {
			clearWPDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				wpTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbWaiPanTitleSetting.xml");
		} else if (fileName.equals("PbStockAloneTitleSetting.xml")) {
			clearGPDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;

				gpTitleSettings.add(item);
			}

			startSaveDZMyTitleSettingImmediately("PbStockAloneTitleSetting.xml");
		} else if (fileName.equals("PbCashTitleSetting.xml")) {
			clearXHDZMyTitleSettings();
			for (int i = 0; i < myTitleSettingArray.size(); i++) {
				PbMyTitleSetting item = new PbMyTitleSetting();
				item.name = myTitleSettingArray.get(i).name;
				item.id = myTitleSettingArray.get(i).id;
				item.isFixed = myTitleSettingArray.get(i).isFixed;
				item.isChecked = myTitleSettingArray.get(i).isChecked;
				item.sortType = myTitleSettingArray.get(i).sortType;
				item.market = myTitleSettingArray.get(i).market;

				xhTitleSettings.add(item);
			}
			startSaveDZMyTitleSettingImmediately("PbCashTitleSetting.xml");
		} else if (fileName.equals("PbStockZSTitleSetting.xml")) {
            clearGPZSDZMyTitleSettings();
            for (int i = 0; i < myTitleSettingArray.size(); i++) {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = myTitleSettingArray.get(i).name;
                item.id = myTitleSettingArray.get(i).id;
                item.isFixed = myTitleSettingArray.get(i).isFixed;
                item.isChecked = myTitleSettingArray.get(i).isChecked;
                item.sortType = myTitleSettingArray.get(i).sortType;

				gpzsTitleSettings.add(item);
            }

            startSaveDZMyTitleSettingImmediately("PbStockZSTitleSetting.xml");
        } else if (fileName.equals("PbQHQiQuanTitleSetting.xml")) {
            clearQHQQDZMyTitleSettings();
            for (int i = 0; i < myTitleSettingArray.size(); i++) {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = myTitleSettingArray.get(i).name;
                item.id = myTitleSettingArray.get(i).id;
                item.isFixed = myTitleSettingArray.get(i).isFixed;
                item.isChecked = myTitleSettingArray.get(i).isChecked;
                item.sortType = myTitleSettingArray.get(i).sortType;

                qhqqTitleSettings.add(item);
            }

            startSaveDZMyTitleSettingImmediately("PbQHQiQuanTitleSetting.xml");
        }
	}

	/**
	 * A missing or empty token counts as expired. Otherwise the expiry is rebuilt from the packed
	 * begin time and the active minutes, and compared with the current time.
	 */
	public boolean isCloudCertifyTokenExpired() {
		String token = this.getCloudCertifyToken();
		if (token == null || token.isEmpty()) {
			return true;
		}
		int year, month, day, hour, minute, second;

		// The begin time is read as a 17-digit number: four year digits, then two each for month,
		// day, hour, minute and second, then three digits that are dropped. Dividing by 10^13
		// keeps the year, dividing by 10^11 and taking % 100 gives the month, and so on.
		year = (int) (this.cloudTokenBeginTime / 1000000 / 10000000);
		month = (int) (this.cloudTokenBeginTime / 1000000 / 100000 % 100);
		day = (int) (this.cloudTokenBeginTime / 1000000000 % 100);
		hour = (int) (this.cloudTokenBeginTime / 10000000 % 100);
		minute = (int) (this.cloudTokenBeginTime / 100000 % 100);
		second = (int) (this.cloudTokenBeginTime / 1000 % 100);

		Calendar naiveDate = Calendar.getInstance();
		naiveDate.set(year, month - 1, day, hour, minute, second);
		long tokenExpiredTime = naiveDate.getTimeInMillis();

		// Expiry is the begin time plus (active − 30) minutes, in ms. An active time of 120 gives
		// 90 × 60 × 1000 = 5,400,000 ms after the begin time, and an active time under 30 puts the
		// expiry before the begin time.
		tokenExpiredTime = tokenExpiredTime
				+ 60
				* (this.cloudTokenActiveTime - tokenRenewMinutes)
				* 1000;
		long nowtime = System.currentTimeMillis();

		return (nowtime > tokenExpiredTime);
	}

	/**
	 * Replaces homeScanArray only when the file parses to a JSON array. It returns 0 even when
	 * parsing gives nothing, and -1 for a missing file or an exception.
	 */
	public synchronized int Read_Home_Browse_The_Lastly() {
		PbLog.d(LOG_TAG, "Start readFile");
		String FileName2 = "PbHomeThreeContracts.json";

		int fileLength = 0;
		PbFileService fileService = new PbFileService(this.context);

		fileLength = fileService.getFileSize(FileName2);
		if (fileLength < 0)
			return -1;

		++fileLength; // add tail(0x00)

		byte[] buffer = new byte[fileLength];

		int readlength = 0;
		readlength = fileService.readFile(FileName2, buffer);

		if (readlength == -1)
			return -1;

		String jsonStr = EncodingUtils.getString(buffer, "UTF-8");

		try {
			JSONArray myGroupsJsonArray = (JSONArray) JSONValue.parse(jsonStr);

			if (myGroupsJsonArray != null) {
				homeScanArray = myGroupsJsonArray;
			}

			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
	/**
	 * The in-memory array is replaced before the write, so it changes even when saving fails,
	 * which is only logged.
	 */
	public void Save_Home_Browse_The_Lastly(JSONArray thisArray) {

		PbLog.d(LOG_TAG, "Start writeToFile");

		String s = thisArray.toString();

		this.homeScanArray = thisArray;

		byte[] buffer = s.getBytes();
		int length = buffer.length;

		PbFileService fileService = new PbFileService(this.context);
		String FileName = "PbHomeThreeContracts.json";

		try {
			fileService.saveToFile(FileName, buffer, length);
			PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
		} catch (Exception e) {
			PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
		}
	}

	public void setNetWorkStatus(boolean isAvailable) {
		this.networkAvailable = isAvailable;
	}

	public boolean getNetWorkStatus() {
		return this.networkAvailable;
	}

	/**
	 * A cid is kept only when its trade data exists and reports being logged in; a cid already in
	 * the list is never added again.
	 */
	public synchronized void keepCidForJY(int cid) {
		if (!jyCidList.contains(cid)) {
			PbTradeData tradeData = PbJYDataManager.getInstance()
					.getCurrentTradeData(cid);
			if (tradeData != null && tradeData.mTradeLoginFlag) {
				jyCidList.add(cid);
			}
		}
	}

	public synchronized boolean cidIncluded(int cid) {
		return jyCidList.contains(cid);
	}

	/**
	 * Removes one occurrence, searching from the end.
	 */
	public synchronized void removeCid(int cid) {
		for (int i = jyCidList.size() - 1; i >= 0; i--) {
			if (jyCidList.get(i) == cid) {
				jyCidList.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns a copy, so callers can iterate it while other threads change the list under the
	 * lock.
	 */
	public synchronized ArrayList<Integer> getJYCidArray() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < jyCidList.size(); i++) {
			array.add(jyCidList.get(i));
		}
		return array;
	}

	/**
	 * Starts one thread per kept cid. A negative reconnect result is reported through
	 * notifyModulCurStatus with code 90002, and success is followed by a FUNC_GDZH list query. The
	 * page ids are read once, before any thread starts.
	 */
	public synchronized void jyReconnect() {
		final int topPageId = PbUIManager.getInstance().getTopPageId();
		final int secondPageId = PbUIManager.getInstance().getTopPageId();
		for (int i = 0; i < jyCidList.size(); i++) {
			final int cid = jyCidList.get(i);
			new Thread(new Runnable() {
				@Override
				public void run() {
					int result = PbJYDataManager.getInstance()
							.reconnectConnect(topPageId,
									secondPageId, cid);
					if (result < 0) {
						JSONObject result_params = new JSONObject();
						PbUIManager.getInstance().notifyModulCurStatus(
								90002, cid, result,
								result_params.size(),
								result_params);
					} else {
						PbJYDataManager.getInstance().Request_ListQuery(
								PbJYDataManager.FUNC_GDZH, topPageId,
								secondPageId, cid, "");
					}
				}
			}).start();
		}

	}

	/**
	 * Builds a JSON object keyed by numeric field ids from the device and app facts below, leaving
	 * out values that come back null. extraInfo entries go in last, so they overwrite any field
	 * with the same key.
	 */
	public String getDeviceJsonInfo(String market, String authAcnt, HashMap<String, String> extraInfo) {
		JSONObject myJson = new JSONObject();
		myJson.put("281", authAcnt);
		String version = PbLocalDataAccess.getInstance().getAppVersion();
		if (version != null) {
			myJson.put("73", version);
		}
		String product = getProduct(market);
		myJson.put("254", product);
		myJson.put("255", "3");
		String localIpAddress = getLocalIpAddress();
		if (localIpAddress != null) {
			myJson.put("71", localIpAddress);
		}

		String MacAddress = getMacAddr();
		if (MacAddress != null) {
			myJson.put("72", MacAddress);
		}

		String imei = getIMEI();
		if (imei != null) {
			myJson.put("70", imei);
		}

		String uniqueID = getUniqueID();
		if (!TextUtils.isEmpty(uniqueID)) {
			myJson.put("445", uniqueID);
		}

		String imsi = getIMSI();
		if (imsi != null) {
			myJson.put("1000", imsi);
		}

		if (extraInfo != null && extraInfo.size() > 0) {
			Iterator iterator = extraInfo.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
				String value = entry.getValue();
				String key = entry.getKey();
				myJson.put(key, value);
			}
		}
		return myJson.toJSONString();
	}

	/**
	 * Maps the login type text to a product code, for example "8" to "4". Any other value, null or
	 * empty included, gives "".
	 */
	public String getProduct(String product) {
		String ret = "";
		if (!TextUtils.isEmpty(product)) {
            if (product.equalsIgnoreCase("8")) {
            	ret = "4";
            } else if (product.equalsIgnoreCase("6")) {
            	ret = "7";
            } else if (product.equalsIgnoreCase("0")) {
            	ret = "5";
            } else if (product.equalsIgnoreCase("10")) {
            	ret = "8";
            }
		}
		return ret;
	}

	/**
	 * Returns the first non-loopback IPv4 address in the order the interfaces are listed, or null
	 * when there is none or the lookup throws.
	 */
	public String getLocalIpAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (isIPv4) {
							return sAddr;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Strips the colons from the WiFi MAC, so "01:02:03:04:05:06" becomes "010203040506". A null
	 * MAC gives "".
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAdd = info.getMacAddress();
		macAdd = macAdd == null ? "" : macAdd;
		try {
			macAdd = macAdd.replaceAll(":", "");
		} catch (Exception ex) {
			macAdd = info.getMacAddress();
		}
		return macAdd;
	}

	/**
	 * Never returns null: a missing id becomes "". getDeviceId needs the phone-state permission,
	 * and a SecurityException is not caught here.
	 */
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = telephonyManager.getDeviceId();
		id = id == null ? "" : id;
		return id;
	}

	public String getIMSI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		imsi = imsi == null ? "" : imsi;
		return imsi;
	}

	/**
	 * Reads the unique id from the login section of the trade config, with "pbmobileapp" as the
	 * default, and keeps it once it is non-empty.
	 */
	public String getUniqueID() {
		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}
		if (TextUtils.isEmpty(uniqueId)) {
			uniqueId = tradeConfigIni.ReadString("login", "\u552f\u4e00\u8bc6\u522b\u7801", "pbmobileapp");
		}
		return uniqueId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * Joins model and release with no separator and turns spaces into underscores; model "AB 1"
	 * with release "12" gives "AB_112".
	 */
	public String getAndroidInfo() {
		String text = Build.MODEL + Build.VERSION.RELEASE;
		text = text.isEmpty() ? "Android" : text;
		text = text.replace(" ", "_");
		return text;
	}

	/**
	 * Returns the login name, or "" when none is set.
	 */
	public String getPhoneNum() {
		String phoneNum = getLoginName();
		phoneNum = phoneNum == null ? "" : phoneNum;
		return phoneNum;
	}
	
	public void initH5QHLocalData(String version, boolean tradeConfirm)
	{
		PbLocalDataAccess.getInstance().setAppVersionInfo(version);
		PbLocalDataAccess.getInstance().setQHTradeConfirm(tradeConfirm);
	}
	
	public void initH5QQLocalData(String version, boolean tradeConfirm)
	{
		PbLocalDataAccess.getInstance().setAppVersionInfo(version);
		PbLocalDataAccess.getInstance().setQQTradeConfirm(tradeConfirm);
	}
	
	public void initH5GJSLocalData(String version, boolean tradeConfirm)
	{
		PbLocalDataAccess.getInstance().setAppVersionInfo(version);
		PbLocalDataAccess.getInstance().setGJSTradeConfirm(tradeConfirm);
	}
	
	public void initH5XHLocalData(String version, boolean tradeConfirm)
	{
		PbLocalDataAccess.getInstance().setAppVersionInfo(version);
		PbLocalDataAccess.getInstance().setXHTradeConfirm(tradeConfirm);
	}
	
	/**
	 * True only after getQHQQHQMarketFromMainCfg has filled a non-empty list; before that it is
	 * false.
	 */
	public boolean isHqSupportQHQQ(){
		return mQHQQHMarketList != null && !mQHQQHMarketList.isEmpty();
    }
	
	/**
	 * Runs during loadMainConfig, so this call also builds and caches supportLoginTypes.
	 */
	private void initTradeSupport() {
		
			tradeSupportGPQQ = isTradeSupport("6");
		
	}
	
	public boolean isTradeSupportGPQQ() {
		return tradeSupportGPQQ;
	}
	
	/**
	 * Searches the support list for type "6". An empty list skips the loop, leaving the value at
	 * true.
	 */
	public boolean isHQSupportGPQQ() {
		hqSupportGPQQ = true;
		ArrayList<PbLogintMarkets> supportLoginTypes = this
				.getSupportLoginType();
		int i;
		for (i = 0; i < supportLoginTypes.size(); i++) {
			PbLogintMarkets item = supportLoginTypes.get(i);

			if (item.type.equalsIgnoreCase("6")) {
				hqSupportGPQQ = true;
				break;
			}

			if (i == supportLoginTypes.size() - 1) {
				hqSupportGPQQ = false;
				break;
			}
		}
		return hqSupportGPQQ;
    }
	
	/**
	 * Lists the supported types whose trade flag is set, in support-list order.
	 */
	public ArrayList<String> getJYSupportTypeArray(){
		ArrayList<String> array = new ArrayList<>();
		ArrayList<PbLogintMarkets> supporttypes = this.getSupportLoginType();
		for(int i = 0; i < supporttypes.size(); i++){
			if (supporttypes.get(i).tradeSupported) {
				array.add(supporttypes.get(i).type);
			}

		}
		return array;
	}
	/**
	 * True when any entry's type equals the argument, ignoring case; the check inside the loop
	 * stops the search at the last entry.
	 */
	public boolean isHQSupport(String type) {
		boolean result = false;
		ArrayList<PbLogintMarkets> supportLoginTypes = this
				.getSupportLoginType();
		int i;
		for (i = 0; i < supportLoginTypes.size(); i++) {
			PbLogintMarkets item = supportLoginTypes.get(i);
			if (!item.type.equalsIgnoreCase(type)) {
				if (i == supportLoginTypes.size() - 1) {
					break;
				}
			} else {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Uses only the first entry whose type matches and returns its trade flag; with no match the
	 * result is false.
	 */
	public boolean isTradeSupport(String type) {
		boolean result = false;
		ArrayList<PbLogintMarkets> supportLoginTypes = this
				.getSupportLoginType();
		int i;
		for (i = 0; i < supportLoginTypes.size(); i++) {
			PbLogintMarkets item = supportLoginTypes.get(i);

			if (!item.type.equalsIgnoreCase(type)) {
				if (i == supportLoginTypes.size() - 1) {
					break;
				}
			} else {
				if (item.tradeSupported) {
					result = true;
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Needs ProcessCloseDay set to 1 in the cash config. An empty CloseDayMarket list then allows
	 * every market; otherwise the market must be listed. For example, with "3|5", market 5 gives
	 * true and 4 gives false.
	 */
	public boolean isXHMarketSuppportJZ(int market) {
		boolean result = false;
		int jzSupport = 0;
		if (cashTradeConfigIni != null) {
			jzSupport = cashTradeConfigIni.ReadInt("base", "ProcessCloseDay", 0);
		}
		if (jzSupport == 1) {
			result = true;
			String jzMarkets = cashTradeConfigIni.ReadString("base",
					"CloseDayMarket", "");
			if (!jzMarkets.isEmpty()) {
				result = false;
				String[] array = jzMarkets.split("\\|");
				for (int i = 0; i < array.length; i++) {
					if (market == PbSTD.StringToInt(array[i])) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Caches a positive wtTimeOut, and falls back to 10 when the configured value is zero or less.
	 */
	public int getWtTimeout() {
		if (wtTimeout <= 0) {
			if (tradeConfigIni == null) {
				tradeConfigIni = new PbIniFile();
				String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
				tradeConfigIni.setFilePathAndName(context, settingKey);
			}
			wtTimeout = tradeConfigIni.ReadInt("trade", "wtTimeOut", 10);
		}
		return wtTimeout > 0 ? wtTimeout : 10;
	}

	public ArrayList<PbMainNavigator> getAppNavigator() {
		return mNavigatorList;
	}

	/**
	 * Matches on mLevel and not on list position, since navigators without items are left out of
	 * the list.
	 */
	public PbMainNavigator getAppNavigatorByLevel(int level) {
		PbMainNavigator tmp = null;
		if (mNavigatorList == null || mNavigatorList.isEmpty()) {
			return tmp;
		}
		for (int i = 0; i < mNavigatorList.size(); i++) {
			if (level == mNavigatorList.get(i).mLevel) {
				tmp = mNavigatorList.get(i);
				break;
			}
		}
		return tmp;

	}

	/**
	 * Only the text "1" in any case turns support on.
	 */
	private void loadGesturesSupport() {
		supportGesturesMima = false;
		if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile(context, "PbMain.cfg");
		}
		String supportGesture = mainConfigIni.ReadString("app",
				"supportgestures", "");
		if (supportGesture != null && supportGesture.equalsIgnoreCase("1")) {
			supportGesturesMima = true;
		} else {
			supportGesturesMima = false;
		}
	}

	public boolean isSupportGesturesMima() {
		return supportGesturesMima;
	}
	
	/**
	 * Compares the numeric value of getSoftVersionInfo with the value last stored under the
	 * preference key given here. The first run stores it and returns true, and a higher current
	 * value is stored and returns true; stored "30020100" against current "30030000" returns true.
	 */
	public boolean isNewVersion(){
		boolean result = false;
		String curVesion = getSoftVersionInfo();
		String version = PbPreferenceEngine
								.getInstance()
								.getString(
										"com.galrero.preference.application",
										"", "");
		if (version.isEmpty()) {
			PbPreferenceEngine
					.getInstance()
					.saveString(
							"com.galrero.preference.application",
							"", curVesion);
			result = true;
		}else{
			double newVersion = PbSTD.StringToValue(curVesion);
			double oldVersion = PbSTD.StringToValue(version);
			if (newVersion > oldVersion) {
				PbPreferenceEngine
				.getInstance()
				.saveString(
						"com.galrero.preference.application",
						"", curVesion);
				result = true;
			}
		}
		
		return result;
		
	}
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public int getVersionCode() {
		int version = -1;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * True when the current versionCode is above the stored one (default -1), which is then saved.
	 * A failed lookup also gives -1, and -1 > -1 is false.
	 */
	public boolean isFirstInstalled(){
		boolean isFirstIntalled = false;
		int versionCode = getVersionCode();
		int oldCode = PbPreferenceEngine.getInstance().getInt("com.galrero.preference.application",
				"VersionCode", -1);
		if (versionCode > oldCode) {
			isFirstIntalled = true;
			PbPreferenceEngine.getInstance().saveInt("com.galrero.preference.application",
					"VersionCode", versionCode);
		}else{
			isFirstIntalled = false;
		}
		return isFirstIntalled;
	}


	public String getSoftVersionInfo() {
		String versionNmae = "";
		try {
			versionNmae = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String[] versionArray = versionNmae.split("\\.");
		int n = versionArray.length;
		int major = 0;
		int minor = 0;
		int korea = 0;
		int build = 0;
		if (n > 3) {
			major = PbSTD.StringToInt(versionArray[0]);
			minor = PbSTD.StringToInt(versionArray[1]);
			korea = PbSTD.StringToInt(versionArray[2]);
			build = PbSTD.StringToInt(versionArray[3]);
		} else if (n == 3) {
			major = PbSTD.StringToInt(versionArray[0]);
			minor = PbSTD.StringToInt(versionArray[1]);
			korea = PbSTD.StringToInt(versionArray[2]);

		} else if (n == 2) {
			major = PbSTD.StringToInt(versionArray[0]);
			minor = PbSTD.StringToInt(versionArray[1]);
		} else if (n == 1) {
			major = PbSTD.StringToInt(versionArray[0]);
		}
		String result = String.format("%d%03d%02d%02d", major, minor, korea,
				build);
		return result;
	}

	/**
	 * Appends without checking, so a name logged twice is stored twice.
	 */
	public void saveUserLogined(String loginName) {
		if (loggedInUsers == null) {
			loggedInUsers = new ArrayList<String>();
		}
		loggedInUsers.add(loginName);
	}

	public boolean isUserLogined(String loginName) {
		if (loggedInUsers == null) {
			loggedInUsers = new ArrayList<String>();
		}
		return loggedInUsers.contains(loginName);
	}
	
    /**
     * Never leaves brokerId null; it opens the main config by bare name if loadMainConfig has not
     * run.
     */
    private void loadBrokerId(){
    	if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile(context, "PbMain.cfg");
		}
    	brokerId = mainConfigIni.ReadString("trade", "brokerId", "");
    	if(brokerId == null){
    		brokerId = "";
    	}
    }
    private void loadYingYeBu(){
    	if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile(context, "PbMain.cfg");
		}
    	kaiHuYyb = mainConfigIni.ReadString("trade", "yingyebu", "");
    	if(kaiHuYyb == null){
    		kaiHuYyb = "";
    	}
    }
    
    private void loadChannel(){
    	if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile(context, "PbMain.cfg");
		}
    	kaiHuChannel = mainConfigIni.ReadString("trade", "qudao", "");
    	if(kaiHuChannel == null){
    		kaiHuChannel = "";
    	}
    }
    
    public String getKaiHuBrokerId() {
		return brokerId;
	}
    
    public String getKaiHuQudao(){
    	return kaiHuChannel;
    }
    public String getKaiHuYYB(){
    	return kaiHuYyb;
    }
    
	/**
	 * Clears the in-memory login and token and the stored account string. The token file stays;
	 * deleteTokenFile removes it.
	 */
	public void clearCloudCertifyTokenInfo() {
		this.loginName = "";
		this.loginPwd = "";
		this.loginType = 0;

		this.cloudCertifyToken = "";
		this.cloudCertifyUserId = 0;

		this.cloudTokenBeginTime = 0;
		this.cloudTokenActiveTime = 0;

		PbPreferenceEngine.getInstance().saveString(
				"com.galrero.preference.uimanager",
				"PbKey_UserDfaults_Cloud_Certify_Account", "");

	}

	/**
	 * Cached once non-empty, with every space removed. If the main config is not open, it is
	 * opened through the jgId path, not by bare name as in loadMainConfig.
	 */
	public String getWXAppID() {
		if (!TextUtils.isEmpty(wxAppId)) {
			return wxAppId;
		}
		if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile();
			String mainKey = getPbresConfPathWithFileName("PbMain.cfg");
			mainConfigIni.setFilePathAndName(this.context, mainKey);
		}
		wxAppId = mainConfigIni.ReadString("sharemanagerid", "wx_appid", "");
		wxAppId = wxAppId.replaceAll(" ", "");
		return wxAppId;
	}

	/**
	 * Same caching and space removal as getWXAppID, for the weibo_appid key.
	 */
	public String getWBAppID() {
		if (!TextUtils.isEmpty(wbAppId)) {
			return wbAppId;
		}
		if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile();
			String mainKey = getPbresConfPathWithFileName("PbMain.cfg");
			mainConfigIni.setFilePathAndName(this.context, mainKey);
		}
		wbAppId = mainConfigIni.ReadString("sharemanagerid", "weibo_appid", "");
		wbAppId = wbAppId.replaceAll(" ", "");
		return wbAppId;
	}

	/**
	 * Same caching and space removal as getWXAppID, for the qq_appid key.
	 */
	public String getQQAppID() {
		if (!TextUtils.isEmpty(qqAppId)) {
			return qqAppId;
		}
		if (mainConfigIni == null) {
			mainConfigIni = new PbIniFile();
			String mainKey = getPbresConfPathWithFileName("PbMain.cfg");
			mainConfigIni.setFilePathAndName(this.context, mainKey);
		}
		qqAppId = mainConfigIni.ReadString("sharemanagerid", "qq_appid", "");
		qqAppId = qqAppId.replaceAll(" ", "");
		return qqAppId;

	}
	
	/**
	 * Returns the wlan0 hardware address as two uppercase hex digits per byte. The fixed fallback
	 * string is returned when wlan0 is missing, has no address, or the lookup throws.
	 */
	public String getMacAddr() {
	    String macSerial = "020000000000";
	    try {
	        List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : nifs) {
	            if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return macSerial;
					}else {
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("%02X",b));
						}
						return res1.toString();
					}

				}
	        }
	    } catch (Exception ex) {
	    }
	    return macSerial;
	}
	
	/**
	 * Reads the server entry from the common config on every call, with no caching.
	 */
	public String getPrideRexServer(){
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		return commConfigIni.ReadString("PrideRex","server", "");
	}

	/**
	 * Cached after the first read even when empty; the three getters that follow read other keys
	 * of the same section the same way.
	 */
	public String getQualeRexServer(){
		if(qualeRexServer != null){
			return qualeRexServer;
		}
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		qualeRexServer = commConfigIni.ReadString("QualeRex","server", "");
		return qualeRexServer;
	}
	
	public String getCloudUser(){
		if(qualeRexUser != null){
			return qualeRexUser;
		}
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		qualeRexUser = commConfigIni.ReadString("QualeRex","authAcnt", "");
		return qualeRexUser;
	}
	
	public String getCloudMM(){
		if(qualeRexPassword != null){
			return qualeRexPassword;
		}
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		qualeRexPassword = commConfigIni.ReadString("QualeRex","authPswd", "");
		return qualeRexPassword;
	}
	
	public String getQualeRexOEMID(){
		if(qualeRexOemId != null){
			return qualeRexOemId;
		}
		if (commConfigIni == null) {
			commConfigIni = new PbIniFile();
			String commonKey = getPbresConfPathWithFileName("PbCommConfig.ini");
			commConfigIni.setFilePathAndName(this.context, commonKey);
		}

		qualeRexOemId = commConfigIni.ReadString("QualeRex","oemid", "");
		return qualeRexOemId;
	}

	//获取风险测评链接
	public String getRiskTestUrl(){
		// Cached after the first call, even when empty, so later config changes are not picked up.
		if(this.riskTestUrl != null){
			return riskTestUrl;
		}

		String url = "";

		if (tradeConfigIni == null) {
			tradeConfigIni = new PbIniFile();
			String settingKey = getPbresConfPathWithFileName("PbTradeConfig.ini");
			tradeConfigIni.setFilePathAndName(context, settingKey);
		}

		// Only RiskQuestionSource 1 yields a URL. Then any text before the first "http" in
		// RiskQuestionUrl is dropped, and a value without "http" gives "".
		int source = tradeConfigIni != null?tradeConfigIni.ReadInt("Appropriate", "RiskQuestionSource", 0):0;

		if (1 == source){
			String data = tradeConfigIni.ReadString("Appropriate", "RiskQuestionUrl", "");

			if (TextUtils.isEmpty(data)) {
				url = "";
			}
			else {
				if (data.contains("http")){
					url = data.substring(data.indexOf("http"), data.length());
				}else {
					url = "";
				}
			}
		}

		riskTestUrl = url;

		return url;
	}
}
