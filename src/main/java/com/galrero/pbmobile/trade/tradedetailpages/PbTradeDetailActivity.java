/*
 * Hosts the trade detail screen: a header with back, account-switch and refresh buttons, one of
 * five tab bars, and a frame that shows one trading fragment at a time, chosen by the current
 * user's login type ("6", "8", "0", "5", "7" or "10"). applyPageIdFromIntent and readIntent first
 * turn intent extras into a remembered page, a pending page id and a contract. onStart then shows
 * the matching bar and title and calls a select method, which passes the one-shot values to the
 * fragment through prepareFragmentArgs. Tab clicks reach onCheckedChanged, and page changes go
 * through showFragment or switchFragment, which keep currentFragment up to date.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbGJSTradeCJFragment;
import com.galrero.pbmobile.trade.PbGJSTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbGJSTradeWTFragment;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbXHTradeCJFragment;
import com.galrero.pbmobile.trade.PbXHTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.PbXHTradeWTFragment;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.pbmobile.trade.PbZQTradeSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQBuyFragment;
import com.galrero.pbmobile.trade.PbZqRZRQSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCCFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCJFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbTradeDetailActivity extends PbBaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Page ids in six families of consecutive values: 0-3 for login type "6", 4-7 for "8", 8-12
	 * for "0", 13-17 for "5", 18-21 for "7" and 22-25 for "10". Each family is stored in its own
	 * current*Page field and matched by its own select method. A value from another family falls
	 * to that method's default branch and shows nothing.
	 */
	public static final int TRADE_JY = 0;
	public static final int TRADE_WT = 1;
	public static final int TRADE_CJ = 2;
	public static final int TRADE_CC = 3;
	/**
	 * 期货交易
	 */
	public static final int TRADE_QHJY = 4;
	public static final int TRADE_QHWT = 5;
	public static final int TRADE_QHCJ = 6;
	public static final int TRADE_QHCC = 7;
	/**
	 * 股票交易
	 */
	public static final int TRADE_GP_BUY = 8;// 买入
	public static final int TRADE_GP_SELL = 9;// 卖出
	public static final int TRADE_GP_WT = 10;// 委托
	public static final int TRADE_GP_CJ = 11;// 成交
	public static final int TRADE_GP_CC = 12;// 持仓

	/**
	 * 融资融券
	 */
	public static final int TRADE_GPRZRQ_BUY = 13;// 买入
	public static final int TRADE_GPRZRQ_SELL = 14;// 卖出
	public static final int TRADE_GPRZRQ_WT = 15;// 委托
	public static final int TRADE_GPRZRQ_CJ = 16;// 成交
	public static final int TRADE_GPRZRQ_CC = 17;// 持仓

	public static final int TRADE_GJSJY = 18;
	public static final int TRADE_GJSWT = 19;
	public static final int TRADE_GJSCJ = 20;
	public static final int TRADE_GJSCC = 21;

	public static final int TRADE_XHJY = 22;
	public static final int TRADE_XHWT = 23;
	public static final int TRADE_XHCJ = 24;
	public static final int TRADE_XHCC = 25;


	/**
	 * Last page chosen for each family, starting on the first tab of its bar. These fields outlive
	 * onStop, so when onStart calls a select method the user sees the page they last picked.
	 * applyPageIdFromIntent can preset them before onStart runs.
	 */
	private int currentQQPage = TRADE_JY;
	private int currentQHPage = TRADE_QHJY;
	private int currentGPPage = TRADE_GP_BUY;
	private int currentRZRQPage = TRADE_GPRZRQ_BUY;
	private int currentGJSPage = TRADE_GJSJY;
	private int currentXHPage = TRADE_XHJY;

	/**
	 * Market and contract from the launching intent. readIntent sets it only when both values are
	 * present, and prepareFragmentArgs clears it after the first fragment receives it.
	 */
	private PbCodeInfo codeInfo;
	/**
	 * Value of the "mmlb" extra, true when the extra is absent; forwarded with codeInfo as the
	 * fragment argument "mmlb".
	 */
	private boolean isMmlb;
	/**
	 * Passed on to PbTradeAccountSwitchActivity as "IsFromHQDetail"; false unless the intent sets
	 * it.
	 */
	private boolean isFromHQDetail;
	/**
	 * Page id waiting to be handed to the next prepared fragment as "PageId"; -1 means nothing is
	 * pending.
	 */
	private int pendingPageId = -1;

	/**
	 * Fetched lazily from getSupportFragmentManager by showFragment or switchFragment, whichever
	 * runs first.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Fragment now shown in the frame, null until the first page appears. switchFragment hides it
	 * when switching, and the refresh button dispatches on its type.
	 */
	private Fragment currentFragment;

	/**
	 * Spin animation for the refresh icon, built once in initViews and reused on every click.
	 */
	private RotateAnimation refreshAnimation;

	//导航条
	private RelativeLayout navTabLayout;
	/**
	 * Each of navTab to navTab5 hosts one PbRadioGroup built in initViews: navTab holds qqTabs,
	 * navTab2 qhTabs, navTab3 gpTabs (shared by login types "0" and "5"), navTab4 gjsTabs and
	 * navTab5 xhTabs. onStart shows at most one of these containers.
	 */
	private LinearLayout navTab;
	private PbRadioGroup qqTabs;
	private LinearLayout navTab2;
	private PbRadioGroup qhTabs;
	private LinearLayout navTab3;
	private PbRadioGroup gpTabs;
	private LinearLayout navTab4;
    private PbRadioGroup gjsTabs;
    private LinearLayout navTab5;
    private PbRadioGroup xhTabs;
	private TextView titleText;
	/**
	 * Header block that holds the tab bar; hidden together with navTabLayout for login type "8".
	 */
	private View headView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on every start, including the return from PbTradeAccountSwitchActivity, so the bar,
	 * page and title follow whichever user is current at that moment. It dereferences the view
	 * fields, so initViews must already have run.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		PbUser user = PbJYDataManager.getInstance().getCurrentUser();
		// With no current user nothing is changed, and the screen keeps whatever it showed before.
		if (user != null) {
			// For each known login type exactly one tab bar is made visible and its tabs are
			// rebuilt with setupTabs; type "8" hides the whole header instead. An unlisted login
			// type leaves all visibility as it was.
			if ("6".equals(user.getLoginType())) {
				headView.setVisibility(View.VISIBLE);
				navTabLayout.setVisibility(View.VISIBLE);
				navTab2.setVisibility(View.GONE);
				navTab.setVisibility(View.VISIBLE);
				navTab3.setVisibility(View.GONE);
				navTab4.setVisibility(View.GONE);
				navTab5.setVisibility(View.GONE);
				qqTabs.setupTabs(PbTradeDetailActivity.this, "6");
			} else if ("8".equals(user.getLoginType())) {
				headView.setVisibility(View.GONE);
				navTabLayout.setVisibility(View.GONE);
				navTab.setVisibility(View.GONE);
				navTab2.setVisibility(View.GONE);
				navTab3.setVisibility(View.GONE);
				navTab4.setVisibility(View.GONE);
				navTab5.setVisibility(View.GONE);
				qhTabs.setupTabs(PbTradeDetailActivity.this, "8");
			} else if ("0".equals(user.getLoginType())) {
				headView.setVisibility(View.VISIBLE);
				navTabLayout.setVisibility(View.VISIBLE);
				navTab.setVisibility(View.GONE);
				navTab2.setVisibility(View.GONE);
				navTab3.setVisibility(View.VISIBLE);
				navTab4.setVisibility(View.GONE);
				navTab5.setVisibility(View.GONE);
				gpTabs.setupTabs(PbTradeDetailActivity.this, "0");
			} else if ("5".equals(user.getLoginType())) {
				headView.setVisibility(View.VISIBLE);
				navTabLayout.setVisibility(View.VISIBLE);
				navTab.setVisibility(View.GONE);
				navTab2.setVisibility(View.GONE);
				navTab3.setVisibility(View.VISIBLE);
				navTab4.setVisibility(View.GONE);
				navTab5.setVisibility(View.GONE);
				gpTabs.setupTabs(PbTradeDetailActivity.this, "0");
			} else if ("7".equals(user.getLoginType())) {
				headView.setVisibility(View.VISIBLE);
				navTabLayout.setVisibility(View.VISIBLE);
				navTab.setVisibility(View.GONE);
				navTab2.setVisibility(View.GONE);
				navTab3.setVisibility(View.GONE);
				navTab4.setVisibility(View.VISIBLE);
				navTab5.setVisibility(View.GONE);
				gjsTabs.setupTabs(PbTradeDetailActivity.this, "7");
			} else if ("10".equals(user.getLoginType())) {
				headView.setVisibility(View.VISIBLE);
				navTabLayout.setVisibility(View.VISIBLE);
				navTab.setVisibility(View.GONE);
				navTab2.setVisibility(View.GONE);
				navTab3.setVisibility(View.GONE);
				navTab4.setVisibility(View.GONE);
				navTab5.setVisibility(View.VISIBLE);
				xhTabs.setupTabs(PbTradeDetailActivity.this, "10");
			}

			//显示Fragment
			if ("6".equals(user.getLoginType())) {
				selectQQPage();
			} else if ("8".equals(user.getLoginType())) {
				// Type "8" always shows newTradeOrderFragment here; selectNewOrder does not
				// consult currentQHPage.
				selectNewOrder();
			} else if ("0".equals(user.getLoginType())) {
				selectGPPage();
			} else if ("5".equals(user.getLoginType())) {
				selectRZRQPage();
			} else if ("7".equals(user.getLoginType())) {
				selectGJSPage();
			} else if ("10".equals(user.getLoginType())) {
				selectXHPage();
			}

			// Titles come from string resources chosen by login type. An unlisted type keeps the
			// title that was set before.
			if ("6".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_QiQuanJY));
			}
			if ("8".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
			} else if ("0".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
			} else if ("5".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
			} else if ("7".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
			} else if ("10".equals(user.getLoginType())) {
				titleText.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The order matters. The layout must be set before initViews looks up views. The intent is
	 * parsed after the views exist but before onStart selects a page, so the pending page id and
	 * contract reach the first fragment shown.
	 */
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState) {
		super.onSuccessfulCreate(savedInstanceState);
		setContentView(R.layout.pb_jy_detail_activity);

		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();

		initWindow();
		initViews();
		applyPageIdFromIntent();
		readIntent();
	}

	/**
	 * Takes a new intent for this existing instance. The new pageId and contract take effect only
	 * when a select method next runs, as it does in onStart.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in applyPageIdFromIntent and readIntent would still return
		// the intent that first created the activity.
		setIntent(intent);
		applyPageIdFromIntent();
		readIntent();
	}

	private void initWindow() {
	}

	/**
	 * Builds all five tab bars in code, adds each to its container filling it, and wires the
	 * header buttons. All bars exist from the start, and onStart later chooses which one is
	 * visible.
	 */
	private void initViews() {
		headView = findViewById(R.id.pb_qq_trade_head);
		navTabLayout = (RelativeLayout) findViewById(R.id.pb_head_navigation_tab_lay);

		navTab = (LinearLayout) findViewById(R.id.pb_head_navigation_tab);
		qqTabs = new PbRadioGroup(this);
		// onStart calls setupTabs again for the bar it shows, so this first build is refreshed on
		// every start.
		qqTabs.setupTabs(this, "6");
		navTab.addView(qqTabs,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Every bar reports to the same onCheckedChanged. That method tells the bars apart by the
		// current login type, not by the group argument.
		qqTabs.setOnCheckedChangeListener(this);

		navTab2 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab2);
		qhTabs = new PbRadioGroup(this);
		qhTabs.setupTabs(this, "8");
		navTab2.addView(qhTabs,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		qhTabs.setOnCheckedChangeListener(this);

		navTab3 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab3);
		gpTabs = new PbRadioGroup(this);
		gpTabs.setupTabs(this, "0");
		navTab3.addView(gpTabs,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gpTabs.setOnCheckedChangeListener(this);

		navTab4 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab4);
		gjsTabs = new PbRadioGroup(this);
		gjsTabs.setupTabs(this, "7");
		navTab4.addView(gjsTabs,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gjsTabs.setOnCheckedChangeListener(this);

		navTab5 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab5);
		xhTabs = new PbRadioGroup(this);
		xhTabs.setupTabs(this, "10");
		navTab5.addView(xhTabs,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		xhTabs.setOnCheckedChangeListener(this);



		View backImg = findViewById(R.id.img_public_head_left_back);
		backImg.setVisibility(View.VISIBLE);
		// Back arrow calls finish directly, so it skips the drawer check in onBackPressed.
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View userImg = findViewById(R.id.img_public_head_right_user);
		userImg.setVisibility(View.VISIBLE);
		// Opens the account switch screen. When the user returns, onStart rebuilds the bar, page
		// and title for whichever user is current then.
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent accountSwitchIntent = new Intent(PbTradeDetailActivity.this,
						PbTradeAccountSwitchActivity.class);
				// Forwards the flag that readIntent took from the launching intent.
				accountSwitchIntent.putExtra("IsFromHQDetail", isFromHQDetail);
				startActivity(accountSwitchIntent);
			}
		});

		//刷新按钮
		refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn about the icon's centre, over 320 ms at constant speed. setFillAfter keeps
		// the final angle, and at 360 degrees that looks the same as the start.
		LinearInterpolator lir = new LinearInterpolator();
		refreshAnimation.setInterpolator(lir);
		refreshAnimation.setDuration(320);
		refreshAnimation.setFillAfter(true);
		final View updateImg = findViewById(R.id.img_public_head_right_update);
		updateImg.setVisibility(View.VISIBLE);
		updateImg.setOnClickListener(new View.OnClickListener() {
			// Time of the last accepted refresh, in uptime milliseconds, held by this listener; 0
			// means no refresh yet.
			long lastRefreshTime = 0;
			@Override
			public void onClick(View v) {
				// The spin starts before the throttle check, so it plays even when the click is
				// then rejected.
				updateImg.startAnimation(refreshAnimation);

				// 两次刷新至少间隔5秒
				if (lastRefreshTime == 0) {
					// The first click is always accepted and just records the time. Example: a
					// refresh accepted at 10000 ms, then a click at 13000 gives 3000 < 5000, so
					// the dialog shows and the mark stays at 10000. A click at 15500 gives 5500,
					// is accepted, and moves the mark to 15500.
					lastRefreshTime = SystemClock.uptimeMillis();
				} else if (SystemClock.uptimeMillis() - lastRefreshTime < 5000) {
					// A rejected click shows a dialog that back and outside touches cannot cancel,
					// with an empty confirm handler, and returns before any refresh call.
					new PbAlertDialog(PbTradeDetailActivity.this).build().setTitle("\u63d0\u793a")
							.setMessage("\u5237\u65b0\u8fc7\u4e8e\u9891\u7e41\uff0c\u4e24\u6b21\u67e5\u8be2\u9700\u95f4\u96945\u79d2")
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
					return;
				} else {
					lastRefreshTime = SystemClock.uptimeMillis();
				}

				// Dispatches on the type of currentFragment and calls the refresh entry point of
				// the cached field for that page. Only these fields are ever passed to
				// showFragment or switchFragment, so the matching field is the fragment on screen.
				if (currentFragment instanceof PbNewTradeOrderFragment) {
					newTradeOrderFragment.refreshTradeData();
				} else if (currentFragment instanceof PbQHTradeEntrustFragment) {
					qhEntrustFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbQHTradeDealingsFragment) {
					qhDealingsFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbQHTradeStockFragment) {
					qhStockFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbQQTradeOrderFragment) {
					qqOrderFragment.refreshOrders();
				} else if (currentFragment instanceof PbQQTradeWTFragment) {
					qqWtFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbQQTradeChengJiaoFragment) {
					qqChengJiaoFragment.refreshDealings();
				} else if (currentFragment instanceof PbQQTradeChiCangFragment) {
					qqChiCangFragment.startPageMonitor();
				} else if (currentFragment instanceof PbZQTradeSellFragment) {
					// In the sell, buy, WT, ChengJiao and ChiCang branches, the nested check sends
					// a PbZqRZRQ instance to its rzrq field and any other instance to the zq
					// field.
					if (currentFragment instanceof PbZqRZRQSellFragment) {
						if (rzrqSellFragment != null) {
							rzrqSellFragment.requestTodayOrdersWithLoading();
						}
					} else {
						if (zqSellFragment != null) {
							zqSellFragment.requestTodayOrdersWithLoading();
						}
					}
				} else if (currentFragment instanceof PbZQTradeBuyFragment) {
					if (currentFragment instanceof PbZqRZRQBuyFragment) {
						if (rzrqBuyFragment != null) {
							rzrqBuyFragment.requestTodayOrdersWithLoading();
						}
					} else {
						if (zqBuyFragment != null) {
							zqBuyFragment.requestTodayOrdersWithLoading();
						}
					}
				} else if (currentFragment instanceof PbZQTradeWTFragment) {
					if (currentFragment instanceof PbZqRZRQTradeWTFragment) {
						rzrqWtFragment.startPageMonitor();
					} else {
						zqWtFragment.startPageMonitor();
					}
				} else if (currentFragment instanceof PbZQTradeChengJiaoFragment) {
					if (currentFragment instanceof PbZqRZRQTradeCJFragment) {
						rzrqCjFragment.openDefaultAccount();
					} else {
						zqChengJiaoFragment.openDefaultAccount();
					}
				} else if (currentFragment instanceof PbZQTradeChiCangFragment) {
					if (currentFragment instanceof PbZqRZRQTradeCCFragment) {
						rzrqCcFragment.openDefaultAccount();
					} else {
						zqChiCangFragment.openDefaultAccount();
					}
				} else if (currentFragment instanceof PbGJSTradeOrderFragment) {
					gjsOrderFragment.refreshOrders();
				} else if (currentFragment instanceof PbGJSTradeWTFragment) {
					gjsWtFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbGJSTradeCJFragment) {
					gjsCjFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbGJSTradeChiCangFragment) {
					gjsChiCangFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbXHTradeOrderFragment) {
					xhOrderFragment.startPageMonitor();
				} else if (currentFragment instanceof PbXHTradeWTFragment) {
					xhWtFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbXHTradeCJFragment) {
					xhCjFragment.openDefaultAccount();
				} else if (currentFragment instanceof PbXHTradeChiCangFragment) {
					xhChiCangFragment.openDefaultAccount();
				}

			}
		});


		// The title view starts with no text here; onStart fills it according to login type.
		titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleText.setVisibility(View.VISIBLE);

	}

	/**
	 * Copies the extras into fields. MarketID defaults to 0, which doubles as the absent marker,
	 * so a market id of 0 never produces codeInfo. When either value is missing, codeInfo keeps
	 * whatever it held before instead of being cleared.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		short marketId = intent.getShortExtra("MarketID", (short) 0);
		String contractId = intent.getStringExtra("ContractID");
		isMmlb = intent.getBooleanExtra("mmlb", true);
		isFromHQDetail = intent.getBooleanExtra("IsFromHQDetail", false);
		if (marketId != 0 && contractId != null) {
			codeInfo = new PbCodeInfo(marketId, contractId);
		}
	}


	/**
	 * 选项卡切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Treats checkedId as a tab position. Positions are 0 to 3 for most bars and 0 to 4 for
		// the "0"/"5" bar and for "8", where 4 opens the condition list. Each case creates its
		// fragment on first use, switches to it and records the page so onStart can restore it.
		// Other ids are ignored.
		if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("6")) {
			switch (checkedId) {
				case 0://下单
					if (qqOrderFragment == null) {
						qqOrderFragment = new PbQQTradeOrderFragment();
					}
					// switchFragment returns early when the target's class is already on screen.
					// So re-checking the current tab, as the select methods do, does not reload
					// the page.
					switchFragment(currentFragment, qqOrderFragment, null);
					setCurrentQQPage(TRADE_JY);
					break;
				case 1://委托
					if (qqWtFragment == null) {
						qqWtFragment = new PbQQTradeWTFragment();
					}
					switchFragment(currentFragment, qqWtFragment, null);
					setCurrentQQPage(TRADE_WT);
					break;
				case 2://成交
					if (qqChengJiaoFragment == null) {
						qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
					}
					switchFragment(currentFragment, qqChengJiaoFragment, null);
					setCurrentQQPage(TRADE_CJ);
					break;
				case 3://持仓
					if (qqChiCangFragment == null) {
						qqChiCangFragment = new PbQQTradeChiCangFragment();
					}
					switchFragment(currentFragment, qqChiCangFragment, null);
					setCurrentQQPage(TRADE_CC);
					break;
				default:
					break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("8")) {
			switch (checkedId) {
				case 0://下单
					if (newTradeOrderFragment == null) {
						newTradeOrderFragment = new PbNewTradeOrderFragment();
					}
					switchFragment(currentFragment, newTradeOrderFragment, null);
					setCurrentQHPage(TRADE_QHJY);
					break;
				case 1://委托
					if (qhEntrustFragment == null) {
						qhEntrustFragment = new PbQHTradeEntrustFragment();
					}
					switchFragment(currentFragment, qhEntrustFragment, null);
					setCurrentQHPage(TRADE_QHWT);
					break;
				case 2://成交
					if (qhDealingsFragment == null) {
						qhDealingsFragment = new PbQHTradeDealingsFragment();
					}
					switchFragment(currentFragment, qhDealingsFragment, null);
					setCurrentQHPage(TRADE_QHCJ);
					break;
				case 3://持仓
					if (qhStockFragment == null) {
						qhStockFragment = new PbQHTradeStockFragment();
					}
					switchFragment(currentFragment, qhStockFragment, null);
					setCurrentQHPage(TRADE_QHCC);
					break;
				case 4://条件单
					// Opens the condition list through PbYTZUtils instead of a fragment.
					// currentFragment and currentQHPage stay as they were, so the previous page
					// remains in the frame.
					PbYTZUtils.openConditionList(this, "condition/index.html#/mobileList/1");
					break;
				default:
					break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("0")) {
			switch (checkedId) {
				case 0://买入
					if (zqBuyFragment == null) {
						zqBuyFragment = new PbZQTradeBuyFragment();
					}
					switchFragment(currentFragment, zqBuyFragment, null);
					setCurrentGPPage(TRADE_GP_BUY);
					break;
				case 1://卖出
					if (zqSellFragment == null) {
						zqSellFragment = new PbZQTradeSellFragment();
					}
					switchFragment(currentFragment, zqSellFragment, null);
					setCurrentGPPage(TRADE_GP_SELL);
					break;
				case 2://委托
					if (zqWtFragment == null) {
						zqWtFragment = new PbZQTradeWTFragment();
					}
					switchFragment(currentFragment, zqWtFragment, null);
					setCurrentGPPage(TRADE_GP_WT);
					break;
				case 3://成交
					if (zqChengJiaoFragment == null) {
						zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
					}
					switchFragment(currentFragment, zqChengJiaoFragment, null);
					setCurrentGPPage(TRADE_GP_CJ);
					break;
				case 4://持仓
					if (zqChiCangFragment == null) {
						zqChiCangFragment = new PbZQTradeChiCangFragment();
					}
					switchFragment(currentFragment, zqChiCangFragment, null);
					setCurrentGPPage(TRADE_GP_CC);
					break;
				default:
					break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("5")) {
			// Login type "5" uses the same tab positions as type "0" but fills them with the RZRQ
			// fragments.
			switch (checkedId) {
				case 0://买入
					if (rzrqBuyFragment == null) {
						rzrqBuyFragment = new PbZqRZRQBuyFragment();
					}
					switchFragment(currentFragment, rzrqBuyFragment, null);
					setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
					break;
				case 1://卖出
					if (rzrqSellFragment == null) {
						rzrqSellFragment = new PbZqRZRQSellFragment();
					}
					switchFragment(currentFragment, rzrqSellFragment, null);
					setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
					break;
				case 2://委托
					if (rzrqWtFragment == null) {
						rzrqWtFragment = new PbZqRZRQTradeWTFragment();
					}
					switchFragment(currentFragment, rzrqWtFragment, null);
					setCurrentRZRQPage(TRADE_GPRZRQ_WT);
					break;
				case 3://成交
					if (rzrqCjFragment == null) {
						rzrqCjFragment = new PbZqRZRQTradeCJFragment();
					}
					switchFragment(currentFragment, rzrqCjFragment, null);
					setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
					break;
				case 4://持仓
					if (rzrqCcFragment == null) {
						rzrqCcFragment = new PbZqRZRQTradeCCFragment();
					}
					switchFragment(currentFragment, rzrqCcFragment, null);
					setCurrentRZRQPage(TRADE_GPRZRQ_CC);
					break;
				default:
					break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("7")) {
			switch (checkedId) {
				case 0://下单
					if (gjsOrderFragment == null) {
						gjsOrderFragment = new PbGJSTradeOrderFragment();
					}
					switchFragment(currentFragment, gjsOrderFragment, null);
					setCurrentGJSPage(TRADE_GJSJY);
					break;
				case 1://委托
					if (gjsWtFragment == null) {
						gjsWtFragment = new PbGJSTradeWTFragment();
					}
					switchFragment(currentFragment, gjsWtFragment, null);
					setCurrentGJSPage(TRADE_GJSWT);
					break;
				case 2://成交
					if (gjsCjFragment == null) {
						gjsCjFragment = new PbGJSTradeCJFragment();
					}
					switchFragment(currentFragment, gjsCjFragment, null);
					setCurrentGJSPage(TRADE_GJSCJ);
					break;
				case 3://持仓
					if (gjsChiCangFragment == null) {
						gjsChiCangFragment = new PbGJSTradeChiCangFragment();
					}
					switchFragment(currentFragment, gjsChiCangFragment, null);
					setCurrentGJSPage(TRADE_GJSCC);
					break;
				default:
					break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("10")) {
			switch (checkedId) {
				case 0://下单
					if (xhOrderFragment == null) {
						xhOrderFragment = new PbXHTradeOrderFragment();
					}
					switchFragment(currentFragment, xhOrderFragment, null);
					setCurrentXHPage(TRADE_XHJY);
					break;
				case 1://委托
					if (xhWtFragment == null) {
						xhWtFragment = new PbXHTradeWTFragment();
					}
					switchFragment(currentFragment, xhWtFragment, null);
					setCurrentXHPage(TRADE_XHWT);
					break;
				case 2://成交
					if (xhCjFragment == null) {
						xhCjFragment = new PbXHTradeCJFragment();
					}
					switchFragment(currentFragment, xhCjFragment, null);
					setCurrentXHPage(TRADE_XHCJ);
					break;
				case 3://持仓
					if (xhChiCangFragment == null) {
						xhChiCangFragment = new PbXHTradeChiCangFragment();
					}
					switchFragment(currentFragment, xhChiCangFragment, null);
					setCurrentXHPage(TRADE_XHCC);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * One lazily created fragment per page, kept for the life of the activity. Switching hides
	 * pages rather than removing them, so each fragment keeps its state and is reused when the
	 * user returns.
	 */
	private PbQQTradeOrderFragment qqOrderFragment;
	private PbQQTradeWTFragment qqWtFragment;
	private PbQQTradeChengJiaoFragment qqChengJiaoFragment;
	private PbQQTradeChiCangFragment qqChiCangFragment;
	private PbNewTradeOrderFragment newTradeOrderFragment;
	private PbQHTradeEntrustFragment qhEntrustFragment;
	private PbQHTradeDealingsFragment qhDealingsFragment;
	private PbQHTradeStockFragment qhStockFragment;
	private PbZQTradeBuyFragment zqBuyFragment;
	private PbZQTradeSellFragment zqSellFragment;
	private PbZQTradeWTFragment zqWtFragment;
	private PbZQTradeChiCangFragment zqChiCangFragment;
	private PbZQTradeChengJiaoFragment zqChengJiaoFragment;
	private PbZqRZRQBuyFragment rzrqBuyFragment;
	private PbZqRZRQSellFragment rzrqSellFragment;
	private PbZqRZRQTradeWTFragment rzrqWtFragment;
	private PbZqRZRQTradeCCFragment rzrqCcFragment;
	private PbZqRZRQTradeCJFragment rzrqCjFragment;
	private PbGJSTradeOrderFragment gjsOrderFragment;
	private PbGJSTradeWTFragment gjsWtFragment;
	private PbGJSTradeCJFragment gjsCjFragment;
	private PbGJSTradeChiCangFragment gjsChiCangFragment;
	private PbXHTradeOrderFragment xhOrderFragment;
	private PbXHTradeWTFragment xhWtFragment;
	private PbXHTradeCJFragment xhCjFragment;
	private PbXHTradeChiCangFragment xhChiCangFragment;

	/**
	 * Hands the one-shot intent values to the fragment about to be shown. Example: an intent with
	 * MarketID 1, ContractID "A" and pageId 902203 gives one bundle with STOCK_MARKET 1,
	 * STOCK_CODE "A", mmlb and PageId 902203. Both sources are cleared afterwards, even when
	 * fragment is null, so later pages get nothing.
	 */
	private void prepareFragmentArgs(Fragment fragment) {
		if (codeInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putShort("STOCK_MARKET", codeInfo.MarketID);
			bundle.putString("STOCK_CODE", codeInfo.ContractID);
			bundle.putBoolean("mmlb", isMmlb);

			if (fragment != null) {
				// setArguments replaces any arguments this fragment received earlier with the new
				// bundle.
				fragment.setArguments(bundle);
			}

			codeInfo = null;    //使用过以后改为null
		}
		if (pendingPageId != -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("PageId", pendingPageId);

			if (fragment != null) {
				// PageId is merged into an existing bundle, such as the one set just above, so it
				// joins the stock values instead of replacing them.
				if (fragment.getArguments() != null) {
					fragment.getArguments().putAll(bundle);
				} else {
					fragment.setArguments(bundle);
				}
			}
			pendingPageId = -1;
		}
	}

	/**
	 * Shows the page named by currentQQPage. It creates the fragment if needed, gives it pending
	 * arguments, then switches from currentFragment, or adds it when nothing is shown yet.
	 * Checking the matching radio button keeps the bar in step, and any listener call this causes
	 * targets the page already shown, so switchFragment returns early.
	 */
	private void selectQQPage() {
		switch (currentQQPage) {
			case TRADE_JY://下单
				if (qqOrderFragment == null) {
					qqOrderFragment = new PbQQTradeOrderFragment();
				}
				prepareFragmentArgs(qqOrderFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, qqOrderFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, qqOrderFragment);
				}

				((RadioButton)qqTabs.getChildAt(0)).setChecked(true);
				break;
			case TRADE_WT://委托
				if (qqWtFragment == null) {
					qqWtFragment = new PbQQTradeWTFragment();
				}
				prepareFragmentArgs(qqWtFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, qqWtFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, qqWtFragment);
				}
				((RadioButton)qqTabs.getChildAt(1)).setChecked(true);
				break;
			case TRADE_CJ://成交
				if (qqChengJiaoFragment == null) {
					qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
				}
				prepareFragmentArgs(qqChengJiaoFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, qqChengJiaoFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, qqChengJiaoFragment);
				}
				((RadioButton)qqTabs.getChildAt(2)).setChecked(true);
				break;
			case TRADE_CC://持仓
				if (qqChiCangFragment == null) {
					qqChiCangFragment = new PbQQTradeChiCangFragment();
				}
				prepareFragmentArgs(qqChiCangFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, qqChiCangFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, qqChiCangFragment);
				}
				((RadioButton)qqTabs.getChildAt(3)).setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Login type "8" has a single entry page here. Its other pages are created only in
	 * onCheckedChanged.
	 */
	private void selectNewOrder() {
		if (newTradeOrderFragment == null) {
			newTradeOrderFragment = new PbNewTradeOrderFragment();
		}
		prepareFragmentArgs(newTradeOrderFragment);
		if (currentFragment != null) {
			switchFragment(currentFragment, newTradeOrderFragment, null);
		} else {
			showFragment(R.id.pb_framelayout_trade_detail_activity, newTradeOrderFragment);
		}

	}

	/**
	 * Same steps as selectQQPage for login type "5", using positions 0 to 4 of gpTabs, the bar
	 * shared with type "0".
	 */
	private void selectRZRQPage() {
		switch (currentRZRQPage) {
			case TRADE_GPRZRQ_BUY://买入
				if (rzrqBuyFragment == null) {
					rzrqBuyFragment = new PbZqRZRQBuyFragment();
				}
				prepareFragmentArgs(rzrqBuyFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, rzrqBuyFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqBuyFragment);
				}
				((RadioButton) gpTabs.getChildAt(0)).setChecked(true);
				break;
			case TRADE_GPRZRQ_SELL://卖出
				if (rzrqSellFragment == null) {
					rzrqSellFragment = new PbZqRZRQSellFragment();
				}
				prepareFragmentArgs(rzrqSellFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, rzrqSellFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqSellFragment);
				}
				((RadioButton) gpTabs.getChildAt(1)).setChecked(true);
				break;
			case TRADE_GPRZRQ_WT://委托
				if (rzrqWtFragment == null) {
					rzrqWtFragment = new PbZqRZRQTradeWTFragment();
				}
				prepareFragmentArgs(rzrqWtFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, rzrqWtFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqWtFragment);
				}
				((RadioButton) gpTabs.getChildAt(2)).setChecked(true);
				break;
			case TRADE_GPRZRQ_CJ://成交
				if (rzrqCjFragment == null) {
					rzrqCjFragment = new PbZqRZRQTradeCJFragment();
				}
				prepareFragmentArgs(rzrqCjFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, rzrqCjFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCjFragment);
				}
				((RadioButton) gpTabs.getChildAt(3)).setChecked(true);
				break;
			case TRADE_GPRZRQ_CC://持仓
				if (rzrqCcFragment == null) {
					rzrqCcFragment = new PbZqRZRQTradeCCFragment();
				}
				prepareFragmentArgs(rzrqCcFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, rzrqCcFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCcFragment);
				}
				((RadioButton) gpTabs.getChildAt(4)).setChecked(true);
				break;
			default:
				break;

		}
	}


	/**
	 * Same steps for login type "0". Position 3 is ChengJiao and 4 is ChiCang, the same order as
	 * in onCheckedChanged.
	 */
	private void selectGPPage() {
		switch (currentGPPage) {
			case TRADE_GP_BUY://买入
				if (zqBuyFragment == null) {
					zqBuyFragment = new PbZQTradeBuyFragment();
				}
				prepareFragmentArgs(zqBuyFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, zqBuyFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, zqBuyFragment);
				}
				((RadioButton) gpTabs.getChildAt(0)).setChecked(true);
				break;
			case TRADE_GP_SELL://卖出
				if (zqSellFragment == null) {
					zqSellFragment = new PbZQTradeSellFragment();
				}
				prepareFragmentArgs(zqSellFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, zqSellFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, zqSellFragment);
				}
				((RadioButton) gpTabs.getChildAt(1)).setChecked(true);
				break;
			case TRADE_GP_WT://委托
				if (zqWtFragment == null) {
					zqWtFragment = new PbZQTradeWTFragment();
				}
				prepareFragmentArgs(zqWtFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, zqWtFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, zqWtFragment);
				}
				((RadioButton) gpTabs.getChildAt(2)).setChecked(true);
				break;
			case TRADE_GP_CJ://成交
				if (zqChengJiaoFragment == null) {
					zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
				}
				prepareFragmentArgs(zqChengJiaoFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, zqChengJiaoFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, zqChengJiaoFragment);
				}
				((RadioButton) gpTabs.getChildAt(3)).setChecked(true);
				break;
			case TRADE_GP_CC://持仓
				if (zqChiCangFragment == null) {
					zqChiCangFragment = new PbZQTradeChiCangFragment();
				}
				prepareFragmentArgs(zqChiCangFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, zqChiCangFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, zqChiCangFragment);
				}
				((RadioButton) gpTabs.getChildAt(4)).setChecked(true);
				break;
			default:
				break;

		}
	}

	/**
	 * Same steps for login type "7", over positions 0 to 3 of gjsTabs.
	 */
	private void selectGJSPage() {
		switch (currentGJSPage) {
			case TRADE_GJSJY://下单
				if (gjsOrderFragment == null) {
					gjsOrderFragment = new PbGJSTradeOrderFragment();
				}
				prepareFragmentArgs(gjsOrderFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, gjsOrderFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, gjsOrderFragment);
				}
				((RadioButton) gjsTabs.getChildAt(0)).setChecked(true);
				break;
			case TRADE_GJSWT://委托
				if (gjsWtFragment == null) {
					gjsWtFragment = new PbGJSTradeWTFragment();
				}
				prepareFragmentArgs(gjsWtFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, gjsWtFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, gjsWtFragment);
				}
				((RadioButton) gjsTabs.getChildAt(1)).setChecked(true);
				break;
			case TRADE_GJSCJ://成交
				if (gjsCjFragment == null) {
					gjsCjFragment = new PbGJSTradeCJFragment();
				}
				prepareFragmentArgs(gjsCjFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, gjsCjFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, gjsCjFragment);
				}
				((RadioButton) gjsTabs.getChildAt(2)).setChecked(true);
				break;
			case TRADE_GJSCC://持仓
				if (gjsChiCangFragment == null) {
					gjsChiCangFragment = new PbGJSTradeChiCangFragment();
				}
				prepareFragmentArgs(gjsChiCangFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, gjsChiCangFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, gjsChiCangFragment);
				}
				((RadioButton) gjsTabs.getChildAt(3)).setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Same steps for login type "10", over positions 0 to 3 of xhTabs.
	 */
	private void selectXHPage() {
		switch (currentXHPage) {
			case TRADE_XHJY://下单
				if (xhOrderFragment == null) {
					xhOrderFragment = new PbXHTradeOrderFragment();
				}
				prepareFragmentArgs(xhOrderFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, xhOrderFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhOrderFragment);
				}
				((RadioButton) xhTabs.getChildAt(0)).setChecked(true);
				break;
			case TRADE_XHWT://委托
				if (xhWtFragment == null) {
					xhWtFragment = new PbXHTradeWTFragment();
				}
				prepareFragmentArgs(xhWtFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, xhWtFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhWtFragment);
				}
				((RadioButton) xhTabs.getChildAt(1)).setChecked(true);
				break;
			case TRADE_XHCJ://成交
				if (xhCjFragment == null) {
					xhCjFragment = new PbXHTradeCJFragment();
				}
				prepareFragmentArgs(xhCjFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, xhCjFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhCjFragment);
				}
				((RadioButton) xhTabs.getChildAt(2)).setChecked(true);
				break;
			case TRADE_XHCC://持仓
				if (xhChiCangFragment == null) {
					xhChiCangFragment = new PbXHTradeChiCangFragment();
				}
				prepareFragmentArgs(xhChiCangFragment);
				if (currentFragment != null) {
					switchFragment(currentFragment, xhChiCangFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhChiCangFragment);
				}
				((RadioButton) xhTabs.getChildAt(3)).setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the intent's pageId onto the remembered page of the current login type, and stores the
	 * raw id in pendingPageId for prepareFragmentArgs. getInt yields 0 when the key is absent, so
	 * any intent with extras replaces the -1 marker. An unknown id leaves the remembered page
	 * unchanged.
	 */
	private void applyPageIdFromIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int pageId = extras.getInt("pageId");
			pendingPageId = pageId;
			if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				switch (pageId) {
					case 802201:
						setCurrentQQPage(TRADE_JY);
						break;
					case 902202:
						setCurrentQQPage(TRADE_CJ);    //成交
						break;
					case 902203:
						setCurrentQQPage(TRADE_WT);
						break;
					case 902206:
						setCurrentQQPage(TRADE_CC);
						break;
					default:
						break;
				}
			} else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				switch (pageId) {
					case 802301:
						setCurrentQHPage(TRADE_QHJY);
						break;
					case 902302:
						setCurrentQHPage(TRADE_QHWT);
						break;
					case 902303:
						setCurrentQHPage(TRADE_QHCJ);
						break;
					case 902305:
						setCurrentQHPage(TRADE_QHCC);
						break;
					default:
						break;
				}
			} else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				switch (pageId) {
					case 802101:
						setCurrentGPPage(TRADE_GP_BUY);
						break;
					case 802102:
						setCurrentGPPage(TRADE_GP_SELL);
						break;
					case 902103:
						setCurrentGPPage(TRADE_GP_WT);
						break;
					case 902104:
						setCurrentGPPage(TRADE_GP_CC);
						break;
					case 902106:
						setCurrentGPPage(TRADE_GP_CJ);
						break;
					default:
						break;
				}
			} else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				// Ids are matched only against the current login type's family, so 802101 means
				// buy for both "0" and "5". Here several ids lead to the same buy or sell page;
				// for example, 802503 selects TRADE_GPRZRQ_BUY.
				switch (pageId) {
					//买入
					case 802101:
					case 802501:
					case 802503:
					case 802504:
						setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
						break;
					//卖出
					case 802102:
					case 802502:
					case 802505:
					case 802506:
						setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
						break;
					//委托
					case 902509:
						setCurrentRZRQPage(TRADE_GPRZRQ_WT);
						break;
					//持仓
					case 902510:
						setCurrentRZRQPage(TRADE_GPRZRQ_CC);
						break;
					//成交
					case 902512:
						setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
						break;
					default:
						break;

				}
			} else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				switch (pageId) {
					case 802601:
						setCurrentGJSPage(TRADE_GJSJY);
						break;
					case 902602:
						setCurrentGJSPage(TRADE_GJSWT);
						break;
					case 902603:
						setCurrentGJSPage(TRADE_GJSCJ);
						break;
					case 902604:
						setCurrentGJSPage(TRADE_GJSCC);
						break;
					default:
						break;
				}
			} else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
				switch (pageId) {
					case 802701:
						setCurrentXHPage(TRADE_XHJY);
						break;
					case 902702:
						setCurrentXHPage(TRADE_XHWT);
						break;
					case 902703:
						setCurrentXHPage(TRADE_XHCJ);
						break;
					case 902704:
						setCurrentXHPage(TRADE_XHCC);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Shows fragment in container id without hiding anything else, so it fits the case where
	 * nothing is shown yet. Tags are the class name, which is also how switchFragment finds and
	 * compares fragments.
	 */
	private void showFragment(int id, Fragment fragment) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		String tag = fragment.getClass().getName();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			// A fragment under this tag that is not the cached instance, such as one the
			// FragmentManager restored after recreation, is removed first. Otherwise the container
			// would hold two copies of the page.
			Fragment restoredFrag = fragmentManager.findFragmentByTag(tag);
			if (restoredFrag != null && restoredFrag != fragment) {
				ft.remove(restoredFrag);
			}
			ft.add(id, fragment, tag);
		}

        // Set before the commit runs, so callers see the new page at once even though the
        // transaction executes later.
        currentFragment = fragment;
		// commitAllowingStateLoss also works after state has been saved. In that case the change
		// can be lost if the activity is recreated, and the restored copy is removed on the next
		// add as above.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Fragment切换
	 * 
	 * @param fromFragment
	 *            当前的 Fragment
	 * @param toFragment
	 *            要切换到的 Fragment
	 * @param args
	 *            提供给要切换到的 Fragment 的参数，保存为 Bundle 格式
	 */
	private void switchFragment(Fragment fromFragment, Fragment toFragment,
								Bundle args) {
		// With nothing shown there is nothing to hide, so this falls back to showFragment.
		if (fromFragment == null) {
			showFragment(R.id.pb_framelayout_trade_detail_activity, toFragment);
			currentFragment = toFragment;
			return;
		}
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		String fromFragmentTag = fromFragment.getClass().getName();
		String toFragmentTag = toFragment.getClass().getName();
		// Same class means the page is already on screen. Returning here also skips merging args.
		if (fromFragmentTag.equalsIgnoreCase(toFragmentTag)) {
			return;
		}

		// Non-empty args are copied into a new bundle, or merged over existing arguments, with
		// args winning on equal keys.
		if (args != null && !args.isEmpty()) {
			Bundle fragmentArgs = toFragment.getArguments();
			if (fragmentArgs == null) {
				toFragment.setArguments(new Bundle(args));
			} else {
				fragmentArgs.putAll(args);
			}
		}

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Fades apply to both forward and back-stack transitions. No back stack entry is added, so
		// Back does not undo a switch.
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
				android.R.anim.fade_in, android.R.anim.fade_out);
		// Commits run asynchronously. Executing pending ones first makes isAdded and
		// findFragmentByTag reflect earlier switches; otherwise a fragment committed a moment ago
		// could be added a second time.
		fragmentManager.executePendingTransactions();
		if (!toFragment.isAdded()) {
			// A stale fragment under the target's tag, such as one the framework restored, is
			// removed before the cached instance is added.
			Fragment regFromFrag = fragmentManager.findFragmentByTag(toFragmentTag);
			if (regFromFrag != null) {
				ft.remove(regFromFrag);
			}
			// The old page is hidden, not removed, so its view and state survive for when the user
			// comes back.
			ft.hide(fromFragment).add(R.id.pb_framelayout_trade_detail_activity,
					toFragment, toFragmentTag);
		} else {
			ft.hide(fromFragment).show(toFragment);
		}

		currentFragment = toFragment;
		ft.commitAllowingStateLoss();
	}

	/**
	 * 保存当前是那一页
	 * @param currentQQPage
	 */
	public void setCurrentQQPage(int currentQQPage) {
		// The check only skips storing an equal value, so the effect is the same as a plain
		// assignment; the other page setters follow the same pattern.
		if (this.currentQQPage != currentQQPage)
			this.currentQQPage = currentQQPage;
	}

	/**
	 * 保存当前是那一页
	 * @param currentPage
	 */
	public void setCurrentQHPage(int currentPage) {
		if (this.currentQHPage != currentPage)
			this.currentQHPage = currentPage;
	}

	public void setCurrentGPPage(int currentGPPage) {
		if (this.currentGPPage != currentGPPage)
			this.currentGPPage = currentGPPage;
	}

	public void setCurrentRZRQPage(int currentRZRQPage) {
		if (this.currentRZRQPage != currentRZRQPage) {
			this.currentRZRQPage = currentRZRQPage;
		}
	}

	public void setCurrentGJSPage(int currentGJSPage) {
		if (this.currentGJSPage != currentGJSPage)
			this.currentGJSPage = currentGJSPage;
	}

	public void setCurrentXHPage(int currentXHPage) {
		if (this.currentXHPage != currentXHPage)
			this.currentXHPage = currentXHPage;
	}


	/**
	 * 设置导航条选中的下单
	 */
	public void setOrderPageChecked(int tradeId) {
		// Checks the first tab of the current login type's bar; for "0" and "5" it checks position
		// 0 when tradeId is 0 and position 1 for any other tradeId. If the group passes the change
		// to its listener, onCheckedChanged switches to that page.
		String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
		if (loginType.equals("6")) {
			((RadioButton) qqTabs.getChildAt(0)).setChecked(true);
		} else if (loginType.equals("8")) {
			((RadioButton) qhTabs.getChildAt(0)).setChecked(true);
		} else if (loginType.equals("0")) {
			if (tradeId == 0) {
				((RadioButton) gpTabs.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) gpTabs.getChildAt(1)).setChecked(true);
			}
		} else if (loginType.equals("5")) {
			if (tradeId == 0) {
				((RadioButton) gpTabs.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) gpTabs.getChildAt(1)).setChecked(true);
			}
		} else if (loginType.equals("7")) {
			((RadioButton) gjsTabs.getChildAt(0)).setChecked(true);
		} else if (loginType.equals("10")) {
			((RadioButton) xhTabs.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * Asks PbJYDataManager whether the current user is valid. If not, it executes UI command
	 * 802002 through PbUIManager, with an intent that carries the same pageId. Either way it
	 * returns the result of the check.
	 */
	private boolean checkUserValid() {
		boolean userValid = PbJYDataManager.getInstance().checkCurrentUserValid();
		if (!userValid) {
			Intent intent = new Intent();
			intent.putExtra("pageId", 802002);
			PbUICommand command = new PbUICommand(802002, this, intent, true);
			PbUIManager.getInstance().execUICommand(command);
		}

		return userValid;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the end-side drawer inside newTradeOrderFragment's view when that
		// drawer is open, and only otherwise leaves through the default handling. The drawer is
		// looked up whenever the fragment exists, even when another page is on screen.
		DrawerLayout drawerLayout = null;
		if (newTradeOrderFragment != null) {
			drawerLayout = (DrawerLayout)newTradeOrderFragment.viewHolder.findViewById(R.id.drawer_layout);
		}
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
			return;
		}
		super.onBackPressed();
	}
}
