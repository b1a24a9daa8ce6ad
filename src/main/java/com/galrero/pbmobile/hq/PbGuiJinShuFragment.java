/*
 * Shows a scrollable quote list for a set of markets, with one tab per configured market menu and
 * sortable header columns. initData loads the market menus and HQ module, and onResume builds the
 * header columns and list adapter. rebuildGroupData fills the shared static groupedStocks map from
 * each market's menu rules, and stockList holds the rows on screen. stockList is the same list
 * object the adapter draws, so callers clear and refill it in place, then call refreshList.
 * Visible rows are subscribed through the HQ service, column sorts go out as query function 30,
 * and both replies come back through handler. A long press opens a quick menu to add or delete a
 * self-selected contract, or to buy or sell it.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Takes list scroll, long-press, horizontal-scroll edge, quick-menu and title-click callbacks
 * itself, so every callback lands on this instance's state.
 */
public class PbGuiJinShuFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener{
	private static final String TAG = "PbGuiJinShuFragment";

	private DisplayMetrics displayMetrics;//分辨率

	// 分时分页功能的变量
	private static final int PAGE_STEP = 15;

	/**
	 * Start index of the subscription window into stockList. onScroll updates it, and market
	 * switches reset it to 0.
	 */
	int firstVisible = 0;

	/**
	 * Exclusive end of the subscription window. subscribeVisible stretches it to at least
	 * firstVisible + PAGE_STEP.
	 */
	int lastVisible = 20;

	/**
	 * Sum of group sizes added by rebuildGroupData. onScroll uses it as the upper cap for
	 * lastVisible.
	 */
	private int totalCount = (0);

	/**
	 * Index into marketMenus and into the tab adapter. rebuildGroupData needs it to be below
	 * marketMenus.size().
	 */
	public int currentMarketIndex = 0;

	/**
	 * Rows currently shown. initListAdapter hands this object to the adapter, so its contents must
	 * change in place for the list to follow.
	 */
	public ArrayList<PbNameTableItem> stockList;

	// 全部分类
	public static final String ALL_LABEL = "全部";

	private View rootView3;

	private PbHorizontalListView marketTabs;
	private ArrayList<String> marketNames;
	PbHLVAdapter marketAdapter;
	private View headLayout;

	/**
	 * Row positions carry one leading header row. onItemLongClick and the 1002 redraw both shift
	 * by one to reach stockList indexes.
	 */
	PbTListView listView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private PbCHScrollView horizontalScroll;

	/**
	 * Passed to subscribeVisible as a ready request string; when it is null, subscribeVisible
	 * builds the request from the visible rows.
	 */
	String currentGroupName;

	/**
	 * Market menu settings, fetched once in initData and kept for later initData calls.
	 */
	private ArrayList<PbCUserMarket> marketMenus;

	/**
	 * Group title to rows, kept in menu order because it is a LinkedHashMap. It is static, so
	 * every instance of this fragment shares it, and getMenuData hands it to the sliding menu.
	 */
	public static LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedStocks;

	private ArrayList<PbNameTableItem> currentGroup;

	/**
	 * Filled by queryModule in initData. Each request path checks mModuleObj for null before
	 * casting it to PbHQService.
	 */
	private PbModuleObject moduleObject;

	/**
	 * Slot 0 holds the last subscription request number and slot 1 the last sort query number; the
	 * handler matches slot 1 to route sort replies.
	 */
	public int[] requestNos;

	protected List<PbCHScrollView> hScrollViews = null;

	/**
	 * Column settings the header was last built from, compared by isTitleSettingChanged on each
	 * resume.
	 */
	private ArrayList<PbMyTitleSetting> titleSettings;// 设置项

	/**
	 * One reused object whose fields each long press overwrites; the quick-menu actions read it
	 * afterwards.
	 */
	private PbCodeInfo selectedCode;
	private ArrayList<PbQuickTradeMenuItem> menuItems2;
	private PbQuickTradeMenuWindow menuWindow;
	/**
	 * Set by market switches and consumed once by refreshList, which jumps the list back to the
	 * top.
	 */
	boolean needScrollTop = false;

	/**
	 * Views are wired before the root is added to contentLayout. initTitleWidths needs
	 * hqFragmentListener to be set already, because it registers the header scroll view there.
	 */
	@Override
	public void initContent() {
		rootView3 = View.inflate(hostActivity, R.layout.pb_hq_cash_fragment, null);

		marketTabs = (PbHorizontalListView) rootView3.findViewById(R.id.hlv_listview);
		displayMetrics = PbViewTools.getDisplayMetrics(hostActivity);
		listView = (PbTListView) rootView3.findViewById(R.id.listView_right);
		leftArrow = (ImageView) rootView3.findViewById(R.id.pb_market_left_arrow);
		rightArrow = (ImageView) rootView3.findViewById(R.id.pb_market_right_arrow);
		headLayout = (LinearLayout) rootView3.findViewById(R.id.hv_head);

		listView.setOnScrollListener(this);
		listView.setonRefreshListener(refreshListener);
		listView.initRefreshView();

		initViews();
		initTitleWidths();
		listView.setOnItemLongClickListener(this);
		contentLayout.addView(rootView3);
	}

	/**
	 * The quick-menu items pair MENU_LABELS with MENU_IDS by index, and the loop stops at the
	 * shorter array. onItemLongClick later rewrites the labels for each row.
	 */
	private void initViews(){
		selectedCode = new PbCodeInfo();
		menuItems2 = new ArrayList<PbQuickTradeMenuItem>(MENU_LABELS.length);
		for (int i = 0; i < MENU_LABELS.length && i < MENU_IDS.length; i++) {
			PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
			item.title = MENU_LABELS[i];
			item.iconId = R.drawable.pb_quick_trade_btn_selector;
			item.menuId = MENU_IDS[i];
			item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
			item.textSize = PbViewTools.pxToSp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_13));
			menuItems2.add(item);
		}
		menuWindow = new PbQuickTradeMenuWindow(hostActivity, menuItems2);
		menuWindow.setMenuClickCallback(this);
	}

	/**
	 * The first header cell takes 3/9 of the screen width and item2 to item17 take 2/9 each. On a
	 * 1080 px screen that gives 360 px plus 240 px cells, so the first cell and three data columns
	 * fill the screen exactly.
	 */
	private void initTitleWidths() {
		horizontalScroll = (PbCHScrollView) rootView3.findViewById(R.id.horizontalScrollView_qh);
		headScrollContent = rootView3.findViewById(R.id.hv_head);
		int widthPixels = PbViewTools.getDisplayMetrics(hostActivity).widthPixels;
		View view = rootView3.findViewById(R.id.item1);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = widthPixels * 3 / 9;

		view.setLayoutParams(params);
		for (int i = 0; i < 16; i++) {
			String titleId = String.format("item%d", i + 2);
			int resId = getResources().getIdentifier(titleId,
					"id", hostActivity.getPackageName());

			view = headScrollContent.findViewById(resId);
			params = view.getLayoutParams();
			params.width = widthPixels * 2 / 9;
			view.setLayoutParams(params);
		}

		// The listener's scroll-view list is cleared before this header is added, so the row
		// scroll views sync only with the current header.
		hqFragmentListener.clearHScrollView();
		hqFragmentListener.addHScrollView(horizontalScroll);
	}

	/**
	 * Each row's horizontal scroller is linked to the list. Observer scrollers also report edge
	 * events, which drive the arrow callbacks below.
	 */
	@Override
	public void addCHScrollView(PbCHScrollView horizontalScrollView) {
		hqFragmentListener.addHViews(horizontalScrollView, listView);
		if (horizontalScrollView instanceof PbObserverCHScrollView) {
			((PbObserverCHScrollView) horizontalScrollView).setOnScrollStopListner(this);
		}

	}

	/**
	 * Page id 801500 is used both as the UI page and as the id on every HQ request. Setting
	 * uiHandler to handler lets the base class route replies to this fragment.
	 */
	@Override
	public void initData() {
		uiPageId = 801500;
		uiHandler = handler;

		requestNos = new int[2];
		moduleObject = new PbModuleObject();

		PbPlatMainController.getInstance().queryModule("PbModuleHQ",
				0, moduleObject);

		stockList = new ArrayList<PbNameTableItem>();
		// Loaded only when still null, so a second initData keeps the menus already loaded.
		if (marketMenus == null) {
			marketMenus = PbGlobalData.getInstance().getGJSsettingList();
		}
		initMarketTabs();
	}

	/**
	 * marketNames runs parallel to marketMenus, so a tab position is also a menu index. The
	 * adapter is created only once, and nothing is built if marketMenus is null.
	 */
	private void initMarketTabs()
	{
		marketNames = new ArrayList<String>();

		if (marketMenus != null ) {
			for (int i = 0; i < marketMenus.size(); i++) {
				marketNames.add(marketMenus.get(i).mName);
			}

			if (marketAdapter == null) {
				marketAdapter = new PbHLVAdapter(hostActivity, marketNames, marketTabs, 2);
			}

			marketTabs.setAdapter(marketAdapter);
			marketTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The sliding group menu is hidden only when a different tab is chosen.
					// Tapping the current tab still rebuilds the list and resets its sort.
					if (currentMarketIndex != position) {
						slidingMenuList.setVisibility(View.GONE);
					}

					hqFragmentListener.resetToPos();
					marketAdapter.setSelectedIndex(position);
					marketAdapter.notifyDataSetChanged();

					currentMarketIndex = position;
					currentFilter = ALL_LABEL;
					selectedMenuItem = ALL_LABEL;
					// Every column goes back to unsorted with the plain icon, because a new
					// market's rows arrive in menu order.
					for (int i = 0; i < titleViews.length; i++) {
						sortStates[i] = SORT_STATE_NONE;
						Drawable drawableTemp = getActivity().getResources()
								.getDrawable(R.drawable.pb_self_xiala);
						drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
								drawableTemp.getMinimumHeight());
						titleViews[i].setCompoundDrawables(null, null, drawableTemp, null);

					}
					rebuildGroupData(currentMarketIndex);
					firstVisible = 0;
					needScrollTop = true;
					// With one group or none there is nothing to filter, so the group label is
					// hidden. Otherwise it shows the all view, and stockList receives every group
					// in menu order.
					if (groupedStocks.size() <= 1) {
						leftTitleView.setVisibility(View.INVISIBLE);
					} else {
						leftTitleView.setVisibility(View.VISIBLE);
						leftTitleView.setText(ALL_LABEL);
						stockList.clear();
						Set<Entry<String, ArrayList<PbNameTableItem>>> entrySet = groupedStocks
								.entrySet();
						for (Entry<String, ArrayList<PbNameTableItem>> objEntry : entrySet) {
							stockList.addAll(objEntry.getValue());
						}
					}

					subscribeVisible(null);
					refreshList();

				}
			});
		}

	}


	/**
	 * Rebuilds groupedStocks from the rules of the selected market menu, in menu order. The index
	 * argument is not read; the method always uses currentMarketIndex. On return stockList holds
	 * every group, the "全部" view.
	 */
	private void rebuildGroupData(int index) {
		if (stockList == null) {
			stockList = new ArrayList<PbNameTableItem>();
		} else {
			stockList.clear();
		}

		if (groupedStocks == null) {
			groupedStocks = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
		} else {
			groupedStocks.clear();
		}

		if (marketMenus != null) {
			// Only the menu at currentMarketIndex is read, whatever index was passed in.
			ArrayList<PbCUserMarketMenu> groups = marketMenus.get(currentMarketIndex).getMarketMenuList();
			for (int i = 0; i < groups.size(); i++) {
				PbCUserMarketMenu group = groups.get(i);

				String groupName = group.mTitle;

				// stockList is used as scratch space for one group at a time; each group gets its
				// own copy, and the loop's end refills stockList with every group.
				stockList.clear();
				// A group without a title is skipped and adds no rows.
				if (groupName != null) {
					ArrayList<PbCUserMarketMenuRule> rules = group.mRules;

					for (PbCUserMarketMenuRule rule : rules) {
						// Market ids are cut down to short, and values of 0 or less skip the rule.
						// A market with no loaded name table also adds nothing.
						short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
						if (marketID <= 0) {
							continue;
						}
						PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
						if (nameTable == null) {
							continue;
						}
						String strCategory = rule.mCategory;
						// The category is matched without regard to case: MarketAndCode selects by
						// contract code, MarketAndGroup by group code, and Market takes the whole
						// market. Any other category adds no rows, and a null category would throw
						// here.
						if (strCategory.equalsIgnoreCase("MarketAndCode"))
						{
							ArrayList<PbNameTableItem> mNameTableItemList = nameTable.getDataByCode(marketID, rule.mCode);
							stockList.addAll(mNameTableItemList);
						}
						else if (strCategory.equalsIgnoreCase("MarketAndGroup"))
						{
							ArrayList<PbNameTableItem> mNameTableItemList = nameTable.getDataByGroup(marketID, rule.mGroupCode);
							stockList.addAll(mNameTableItemList);
						}
						else if(strCategory.equalsIgnoreCase("Market"))
						{
							ArrayList<PbNameTableItem> mNameTableItemList = nameTable.getData(marketID);
							stockList.addAll(mNameTableItemList);
						}
					}

					// When two groups share a title, the first one wins and the later group's rows
					// are dropped.
					if (!groupedStocks.containsKey(groupName)) {
						currentGroup = new ArrayList<PbNameTableItem>();
						currentGroup.addAll(stockList);
						groupedStocks.put(groupName, currentGroup);
						totalCount += currentGroup.size();
					}
				}
			}
			stockList.clear();
			for (ArrayList<PbNameTableItem> group : groupedStocks.values()) {
				stockList.addAll(group);
			}
		}
	}

	/**
	 * Needs rightListAdapter, which initListAdapter creates on the first resume.
	 */
	final void refreshList() {
		if (needScrollTop) {
			listView.setSelection(0);
			needScrollTop = false;
		}
		rightListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiPageId = 801500;
		// 每次重新可见的时候， 要判断数据和titleSetting, 是否改变，是不是要重新创建
		if (stockList == null || stockList.size() <= 0) {
			rebuildGroupData(currentMarketIndex);
		}

		ArrayList<PbNameTableItem> tempList = null;
		// If the rebuild still gives no rows, the rows of the currentFilter group are tried next.
		// A group found but empty makes it retry under the ALL_LABEL key, which returns rows only
		// when a menu group has that title.
		if (stockList.size() <= 0) {
			if (currentFilter == null) {
				currentFilter = ALL_LABEL;
			}
			tempList = groupedStocks.get(currentFilter);
			if (tempList != null) {
				if (tempList.size() <= 0) {
					currentFilter = ALL_LABEL;
					tempList = groupedStocks.get(currentFilter);
				}
			}
			if (tempList != null && tempList.size() > 0) {
				stockList.addAll(tempList);
			}
		}

		// Headers and adapter are rebuilt together so the adapter reloads the same columns.
		// titleSettings is null on the first resume, so this branch always runs then.
		if (isTitleSettingChanged()) {
			buildTitleViews();
			initListAdapter();
		}

		if (hqFragmentListener != null) {
			hqFragmentListener.resetToPos();
		}

		subscribeVisible(currentGroupName);
		refreshList();

		// When refreshing is enabled, the title bar and market tabs are hidden.
		if (refreshEnabled) {
			startMonitor();
		}
	}

	/**
	 * The flag is true when the fragment becomes hidden, and then nothing is done. Being shown
	 * again resubscribes, redraws and applies any market switch deferred by onSecondTitleClick.
	 */
	@Override
	public void onHiddenChanged(boolean performRefresh) {
		super.onHiddenChanged(performRefresh);

		if (performRefresh) {
			return;
		}
		subscribeVisible(currentGroupName);
		refreshList();
		if (refreshEnabled) {
			startMonitor();

			hqFragmentListener.addHScrollView(horizontalScroll);

			hqFragmentListener.resetToPos();
		}

		if (pendingMarketSwitch) {
			pendingMarketSwitch = false;
			switchMarket(currentMarketIndex);
		}
	}

	/**
	 * Only records the index; it takes effect at the next rebuild.
	 */
	@Override
	public void onFirstTitleClick(int index) {
		currentMarketIndex = index;
	}

	/**
	 * Defers the switch until onHiddenChanged next shows this fragment.
	 */
	@Override
	public void onSecondTitleClick(int index) {
		currentMarketIndex = index;
		pendingMarketSwitch = true;
	}

	/**
	 * Switches right away, but only while the fragment is shown and refreshing is enabled.
	 */
	@Override
	public void onThirdTitleClick(int index) {
		// Ignored when isHidden() is true or while refreshing is disabled.
		if (isHidden() || (!refreshEnabled)) {
			return;
		}

		currentMarketIndex = index;
		switchMarket(currentMarketIndex);
	}

	private boolean refreshEnabled = false;

	public void setRefreshEnabled(boolean enable) {
		refreshEnabled = enable;
	}

	public void startMonitor() {
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}
		if (marketTabs != null) {
			marketTabs.setVisibility(View.GONE);
		}
	}

	private boolean pendingMarketSwitch=false;
	/**
	 * Same steps as a tab tap, but also scrolls the tab strip to the market. Needs marketAdapter,
	 * which exists only if marketMenus was non-null in initMarketTabs.
	 */
	public void switchMarket(int marketIndex) {
		marketAdapter.setSelectedIndex(marketIndex);
		marketTabs.scrollToItem(marketIndex);
		if (refreshEnabled) {
			if (hqFragmentListener != null) {
				hqFragmentListener.resetToPos();
			}
		}
		currentMarketIndex = marketIndex;
		currentFilter = ALL_LABEL;
		selectedMenuItem = ALL_LABEL;

		for (int i = 0; i < titleViews.length; i++) {
			sortStates[i] = SORT_STATE_NONE;
			Drawable drawableTemp = getActivity().getResources()
					.getDrawable(R.drawable.pb_zx_img_xiala);
			drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
					drawableTemp.getMinimumHeight());
			titleViews[i].setCompoundDrawables(null, null, drawableTemp, null);

		}
		rebuildGroupData(currentMarketIndex);

		firstVisible = 0;
		needScrollTop = true;
		if (groupedStocks.size() <= 1) {
			leftTitleView.setVisibility(View.INVISIBLE);
		} else {
			leftTitleView.setVisibility(View.VISIBLE);
			leftTitleView.setText(ALL_LABEL);
			stockList.clear();
			Entry<String, ArrayList<PbNameTableItem>> temp;
			for (Entry<String, ArrayList<PbNameTableItem>> objEntry : groupedStocks
					.entrySet()) {
				temp = objEntry;
				stockList.addAll(temp.getValue());
			}
		}

		subscribeVisible(null);
		refreshList();
	}

	/**
	 * Compares the current settings with the last-built settings one position at a time using
	 * isEQuqla. For example, old [A, B, C] against new [A, C, B] differs at index 1 and reports a
	 * change.
	 */
	private boolean isTitleSettingChanged() {
		ArrayList<PbMyTitleSetting> modifiedTitleSettings = PbGlobalData.getInstance()
				.getGJSTitleSettingArray_DZ();

		boolean isChanged = false;

		if (titleSettings == null
				|| titleSettings.size() != modifiedTitleSettings.size()) {
			isChanged = true;
		} else {
			for (int i = 0; i < modifiedTitleSettings.size(); i++) {
				PbMyTitleSetting newSetting = modifiedTitleSettings.get(i);
				PbMyTitleSetting oldSetting = titleSettings.get(i);
				if (!newSetting.isEQuqla(oldSetting)) {
					isChanged = true;
					break;
				}
			}
		}

		return isChanged;
	}

	private int[] columnIds = new int[] { 29, 61, 62, 47, 40, 42, 41,
			43, 35, 39, 63, 33, 26, 27, 28, 24};

	/**
	 * Sort type of each visible column, taken from its setting and sent as field 3 of a sort
	 * request. buildTitleViews resizes this array to the title count.
	 */
	private int[] sortTypes = new int[17];

	int[] sortStates = new int[17];
	int SORT_STATE_NONE = 0;

	private int SORT_STATE_DESC = 2;
	private int SORT_STATE_ASC = 1;

	/**
	 * States move by right shift: NONE becomes TOGGLE (4) and is shifted at once to DESC (2).
	 * Later clicks give 2 >> 1 = 1 (ASC) and then 1 >> 1 = 0 (NONE).
	 */
	private int SORT_STATE_TOGGLE = 4;

	PbTOfferHQRightListAdapter rightListAdapter;

	TextView[] titleViews;
	private View headScrollContent;


	/**
	 * Each click searches the header views item2 to item17 for the one clicked, so cell itemK maps
	 * to column K-2. For example, tapping item5 stops at i = 4 and sorts column 3.
	 */
	class OnNeedSortFieldClickListener implements View.OnClickListener {

		TextView[] headViews = new TextView[17];

		@Override
		public void onClick(View v) {
			for (int i = 1; i < 17; i++) {
				String titleId = String.format("item%d", i + 2 - 1);
				headViews[i - 1] = (TextView) rootView3
						.findViewById(hostActivity
								.getResources().getIdentifier(titleId, "id",
										hostActivity.getPackageName()));

				if (v.getId() != (headViews[i - 1]).getId()) {
					continue;
				}
				onSortColumnClick(i - 1, headViews[i - 1]);
				break;
			}

		}
	}

	/**
	 * Every other column is reset to unsorted first, so only one column sorts at a time. The DESC
	 * state sends direction 0 and ASC sends 1, and the new order arrives later through handler.
	 */
	public void onSortColumnClick(int columnIndex, TextView pbTextView) {

		for (int i = 0; i < titleViews.length; i++) {
			if (columnIndex != i) {
				sortStates[i] = SORT_STATE_NONE;
				Drawable drawableTemp = getActivity().getResources()
						.getDrawable(R.drawable.pb_self_xiala);
				drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
						drawableTemp.getMinimumHeight());
				titleViews[i].setCompoundDrawables(null, null, drawableTemp,
						null);
			}
		}
		// A column that starts unsorted is set to TOGGLE here, so the shift below lands it on
		// DESC.
		if (sortStates[columnIndex] == SORT_STATE_NONE) {
			sortStates[columnIndex] = SORT_STATE_TOGGLE;
			setCompoundIcon(R.drawable.pb_self_xiala, pbTextView);
		}
		// 状态循环: 无 -> 降序 -> 升序 -> 无
		sortStates[columnIndex] = sortStates[columnIndex] >> 1;
		if (sortStates[columnIndex] == SORT_STATE_DESC) {
			setCompoundIcon(R.drawable.pb_zx_img_zdf, pbTextView);
			requestSortData(0, sortTypes[columnIndex]);
		} else if (sortStates[columnIndex] == SORT_STATE_ASC) {
			setCompoundIcon(R.drawable.pb_zx_img_zdf_jiangxu, pbTextView);
			requestSortData(1, sortTypes[columnIndex]);
		} else if (sortStates[columnIndex] == SORT_STATE_NONE) {
			setCompoundIcon(R.drawable.pb_self_xiala, pbTextView);
			rebuildGroupData(currentMarketIndex);
			// Going back to unsorted rebuilds menu order. With one group selected, only that
			// group's rows are restored; if the group is gone after the rebuild, the method
			// returns without redrawing.
			if (selectedMenuItem != ALL_LABEL) {
				ArrayList<PbNameTableItem> currentStocks = groupedStocks
						.get(selectedMenuItem);
				if (currentStocks != null) {
					stockList.clear();
					stockList.addAll(currentStocks);
				} else {
					if (currentStocks == null) {
						return;
					}
				}
			} else {
				stockList.clear();
				Set<Entry<String, ArrayList<PbNameTableItem>>> entrySet = groupedStocks.entrySet();
				for (Entry<String, ArrayList<PbNameTableItem>> objEntry : entrySet) {
					stockList.addAll(objEntry.getValue());
				}
			}
			refreshList();
			subscribeVisible(null);
		}
	}

	/**
	 * setCompoundDrawables does not size the drawable, so bounds are set first to its minimum
	 * size.
	 */
	public void setCompoundIcon(int resIcon, TextView pbTextView) {
		Drawable drawableTemp = getActivity().getResources().getDrawable(resIcon);
		drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
				drawableTemp.getMinimumHeight());
		pbTextView.setCompoundDrawables(null, null, drawableTemp, null);

	}

	/**
	 * Settings fill header cells from item2 upward in order, so at most 16 columns can show.
	 * titleViews, sortTypes and sortStates are all resized to the setting count.
	 */
	private void buildTitleViews() {
		titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();

		int titleCount = titleSettings.size();
		titleViews = new TextView[titleCount];
		sortTypes = new int[titleCount];
		sortStates = new int[titleCount];

		leftArrow.setVisibility(View.INVISIBLE);
		// Three data columns fit beside the first column, as set in initTitleWidths, so the right
		// arrow appears only when more than three exist.
		if (titleCount > 3) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.INVISIBLE);
		}

		// All 16 cells are hidden first, so cells left over from a longer earlier setting do not
		// stay visible.
		for (int i = 0; i < 16; i++) {
			String titleId = String.format("item%d", i + 2);
			TextView titleView = ((TextView) headLayout.findViewById(getResources()
					.getIdentifier(titleId, "id", hostActivity.getPackageName())));
			titleView.setVisibility(View.GONE);
		}

		int idx = 2;
		for (PbMyTitleSetting titleSetting : titleSettings) {
			String titleId = String.format("item%d", idx);
			TextView titleView = (TextView) headLayout.findViewById(getResources()
					.getIdentifier(titleId, "id", hostActivity.getPackageName()));
			String titleName = titleSetting.name;
			// A setting with an empty name leaves its cell hidden but still takes a column slot.
			if (titleName != null && !titleName.isEmpty()) {
				titleView.setText(titleName);
				titleView.setVisibility(View.VISIBLE);
			}

			ViewGroup.LayoutParams params = titleView
					.getLayoutParams();
			params.width = displayMetrics.widthPixels * 2 / 9;
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			titleView.setPadding(0, 0, 20, 0);
			Drawable drawableTemp = getActivity().getResources()
					.getDrawable(R.drawable.pb_self_xiala);
			drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
					drawableTemp.getMinimumHeight());
			titleView.setCompoundDrawables(null, null, drawableTemp, null);

			sortTypes[idx
					- 2] = Integer.valueOf(titleSetting.sortType);

			sortStates[idx
					- 2] = SORT_STATE_NONE;
			titleViews[idx
					- 2] = titleView;
			idx++;
		}

		// Each visible title gets its own listener, which finds its column by view id.
		for (TextView tv : titleViews) {
			tv.setOnClickListener(new OnNeedSortFieldClickListener());
		}

		rebuildGroupData(currentMarketIndex);
		if (currentMarketIndex != 0) {
			stockList.clear();
			Set<Entry<String, ArrayList<PbNameTableItem>>> entrySet = groupedStocks.entrySet();
			for (Entry<String, ArrayList<PbNameTableItem>> objEntry : entrySet) {
				stockList.addAll(objEntry.getValue());
			}
		}
	}

	private void initListAdapter() {
		if (stockList == null) {
			stockList = new ArrayList<PbNameTableItem>();
		}

		// The adapter keeps a reference to stockList. Its column settings are reloaded after it is
		// attached.
		rightListAdapter = new PbTOfferHQRightListAdapter(
				PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), this, stockList, false,
				16, 14, hostActivity);
		listView.setAdapter(rightListAdapter);
		rightListAdapter.reloadTitleSettings();
	}

	/**
	 * Sends one subscription for the rows in the window. An empty list sends nothing, and a
	 * non-null argument is sent as the request as-is.
	 */
	private void subscribeVisible(String strHQArray) {
		if (stockList == null || stockList.size() <= 0) {
			return;
		}
		ArrayList<PbNameTableItem> visibleList = new ArrayList<PbNameTableItem>();
		// The window always spans at least PAGE_STEP rows. For example, firstVisible 30 and
		// lastVisible 38 become 30 to 45, so rows 30 to 44 are subscribed, limited by the list
		// size.
		if (lastVisible < firstVisible + PAGE_STEP) {
			lastVisible = firstVisible + PAGE_STEP;
		}

		for (int i = firstVisible; i < stockList.size()
				&& i < lastVisible; i++) {
			visibleList.add(stockList.get(i));
		}

		// Each entry carries field 2 for the market id and field 3 for the contract id, and the
		// whole array is placed under field 1.
		PbJSONArray cnameArray = new PbJSONArray();
		for (int i = 0; i < visibleList.size(); i++) {
			PbNameTableItem item = visibleList.get(i);
			PbJSONObject cnameObj = new PbJSONObject();
			cnameObj.put("2", PbSTD.IntToString(item.MarketID),
					false);
			cnameObj.put("3", item.ContractID, false);
			cnameArray.add(cnameObj.getString());
		}

		PbJSONObject requestReport = new PbJSONObject();
		requestReport.put("1", cnameArray.getString(), true);
		if (strHQArray == null) {
			strHQArray = requestReport.toJSONString();
		}
		if (moduleObject.mModuleObj != null) {
			requestNos[0] = ((PbHQService) (moduleObject.mModuleObj))
					.HQSubscribe(801500, 801500,
							0, strHQArray);
		}
		PbLog.i(TAG, strHQArray);
	}

	/**
	 * Returns the static map itself, so the caller sees later rebuilds.
	 */
	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
		return groupedStocks;
	}

	/**
	 * Sort icons and states are always reset. The list changes only when strMenu is a different
	 * object from currentFilter; ALL_LABEL joins every group, and another name shows that group
	 * alone.
	 */
	@Override
	public void onSlidingMenuItemClick(String strMenu) {
		super.onSlidingMenuItemClick(strMenu);

		for (int i = 0; i < titleViews.length; i++) {
			sortStates[i] = SORT_STATE_NONE;
			Drawable drawableTemp = getActivity().getResources()
					.getDrawable(R.drawable.pb_self_xiala);
			drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(),
					drawableTemp.getMinimumHeight());
			titleViews[i].setCompoundDrawables(null, null, drawableTemp, null);

		}

		if (this.currentFilter != strMenu) {
			this.currentFilter = strMenu;
			if (strMenu.equals(ALL_LABEL)) {
				stockList.clear();
				Set<Entry<String, ArrayList<PbNameTableItem>>> entrySet = groupedStocks.entrySet();
				for (Entry<String, ArrayList<PbNameTableItem>> objEntry : entrySet) {
					stockList.addAll(objEntry.getValue());
				}
			} else {
				ArrayList<PbNameTableItem> currentStocks = groupedStocks
						.get(strMenu);
				if (currentStocks != null) {
					stockList.clear();
					stockList.addAll(currentStocks);
				} else {
					if (currentStocks == null) {
						return;
					}
				}
			}
			leftTitleView.setText(strMenu);

			subscribeVisible(null);
			refreshList();
		}
	}

	/**
	 * Redraws and resubscription wait until the list is idle. A touch drag clears the handler so
	 * updates do not redraw rows during the drag, and a fling changes nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			super.registerHandler();

			subscribeVisible(null);

		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			super.clearHandler();
		}
	}

	/**
	 * Records the visible range for the next subscription. For example, first 10 with 8 visible
	 * gives lastVisible 18, capped at totalCount - 1.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		firstVisible = firstVisibleItem;
		lastVisible = firstVisibleItem + visibleItemCount;
		if (lastVisible >= totalCount) {
			lastVisible = totalCount - 1;
		}

	}

	@Override
	public void onScrollStoped() {

	}

	/**
	 * The arrows show which way more columns can be scrolled.
	 */
	@Override
	public void onScrollToLeftEdge() {
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScrollToRightEdge() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onScrollToMiddle() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

	}

	/**
	 * Same pause rule as vertical scrolling: handler updates stop while the header scrolls
	 * horizontally.
	 */
	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType state) {
		if (state == PbObserverCHScrollView.ScrollType.IDLE) {
			super.registerHandler();
		} else {
			super.clearHandler();
		}

	}

	/**
	 * Returns null when the reply, its Data array or every Rank array is missing. Otherwise the
	 * items keep the server's rank order.
	 */
	public ArrayList<PbNameTableItem> parseSortResult(JSONObject jResult) {
		PbLog.i(TAG, "Start parseSortStockData");

		if (jResult == null) {
			PbLog.e(TAG, "Start parseSortStockData no data recieved");
			return null;
		}

		ArrayList<PbNameTableItem> sortedStock = null;

		JSONArray dataArray = (JSONArray) jResult.get("Data");
		JSONArray rankArray;
		if (dataArray == null) {
			PbLog.e(TAG, "end parseSortStockData no data recieved");
			return null;
		}

		JSONObject objData;
		// Only the first Data entry that has a Rank array is used; the break stops after it.
		for (int index = 0; index < dataArray.size(); index++) {


			objData = (JSONObject) dataArray.get(index);
			rankArray = (JSONArray) objData.get("Rank");
			if (rankArray == null) {
				continue;
			}
			// Each rank entry gives field 11 for the market id and field 10 for the contract id.
			// Names and other fields are filled in only when that market's name table is loaded.
			sortedStock = new ArrayList<PbNameTableItem>(rankArray
					.size());
			JSONObject contractObj;
			for (int i = 0; i < rankArray.size(); i++) {
				contractObj = (JSONObject) rankArray.get(i);
				short marketId = (short) PbSTD.StringToInt(contractObj.getAsString("11"));
				String contractId = contractObj.getAsString("10");

				PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
				PbNameTableItem stockObj = new PbNameTableItem();
				stockObj.MarketID = marketId;
				stockObj.ContractID = contractId;
				if (nameTable != null) {
					nameTable.getItemData(stockObj, marketId, contractId);
				}

				sortedStock.add(stockObj);
			}

			break;
		}

		PbLog.i(TAG, "end parseSortStockData");

		return sortedStock;
	}

	/**
	 * Sends every row in stockList, not just the visible window. Field 2 is the direction, field 3
	 * the sort type, and field 4 holds pairs of field 5 (market) and field 6 (contract); the
	 * request number goes to requestNos[1].
	 */
	public void requestSortData(int sort, int sortType) {


		PbJSONArray cnameArray = new PbJSONArray();
		PbJSONObject cnameObj;
		PbNameTableItem item;

		PbJSONObject requestReport = new PbJSONObject();
		requestReport.put("2", PbSTD.IntToString(sort), false);// 排序方向
		requestReport.put("3", PbSTD.IntToString(sortType), false);// 排序类型

		for (int i = 0; i < stockList.size(); i++) {
			item = stockList.get(i);
			cnameObj = new PbJSONObject();
			cnameObj.put("5", PbSTD.IntToString(item.MarketID),
					false);
			cnameObj.put("6", item.ContractID, false);
			cnameArray.add(cnameObj.getString());
		}

		requestReport.put("4", cnameArray.getString(), true);

		String param = requestReport.toJSONString();

		if (moduleObject.mModuleObj != null) {
			requestNos[1] = ((PbHQService) (moduleObject.mModuleObj))
					.HQQueryGeneralData(801500, 801500, 30, param);
		}
	}

	/**
	 * Runs only messages that preHandleMessage lets through. Case 1000 handles request replies,
	 * and case 1002 handles pushed quote updates.
	 */
	public PbHandler handler = new PbHandler() {

		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)) {
				return;
			}
			switch (msg.what) {
			case 1000: {
				Bundle b = msg.getData();
				if (b != null) {
					int requestNo = b.getInt("requestNO");
					int functionNO = b.getInt("functionNO");
					Long errorCode = b.getLong("errorCode");
					JSONObject jData = (JSONObject) b.getSerializable("jData");

					if (jData == null || jData.isEmpty()) {
						break;
					}

					PbLog.e("handleMessage", jData.toJSONString());

					ArrayList<PbNameTableItem> sortedStock;
					// A reply counts as a sort result only when both the request number and
					// function 30 match. Its rows replace stockList's contents in place so the
					// adapter sees them.
					if (requestNos[1] == requestNo && functionNO == 30) {
						sortedStock = parseSortResult(jData);
						if (sortedStock != null) {
							stockList.clear();
							stockList.addAll(sortedStock);
						}

						if (rightListAdapter == null) {
							rightListAdapter = new PbTOfferHQRightListAdapter(
									PbMobileApplication.getInstance(), hostActivity.getApplicationContext(),
									PbGuiJinShuFragment.this, stockList,
									false, 16, 14, hostActivity);
							listView.setAdapter(rightListAdapter);
						}
						rightListAdapter.notifyDataSetChanged();
						subscribeVisible(null);
					} else {
						// Order replies are handled only for requests PbQuickTradeManager still
						// tracks, and removing the request means each reply is handled at most
						// once.
						if (functionNO == PbJYDataManager.FUNC_WT) {
							if (!PbQuickTradeManager.getInstance().hasRequest(requestNo)) {
								break;
							}
							PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeRequestItem(requestNo);
							if (requestItem == null) {
								break;
							}

							String mLoginType = requestItem.mLoginType;
							// A negative error code shows the message from field 2. A missing
							// errorCode reads as 0 and counts as success.
							if (errorCode < 0) {
								String errorMessage = jData.getAsString("2");
								String btnConfirm = "确认";
								new PbAlertDialog(hostActivity).build()
										.setTitle("委托")
										.setMessage(errorMessage)
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setPositiveButton(btnConfirm, new View.OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
							} else {
								// The order number comes from field 65 of the first data entry; if
								// there is none it stays empty, and it is still handed to the
								// auto-cancel scheduler.
								JSONArray jDataArray = (JSONArray) jData.get("data");
								String localNo = "";
								if (jDataArray != null && jDataArray.size() > 0) {
									JSONObject obj = (JSONObject) jDataArray.get(0);
									if (obj != null) {
										localNo = obj.getAsString("65");
									}
								}
								Toast toast = Toast.makeText(hostActivity, "委托已发送", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								// 自动撤单处理
								PbEntrustNum entrustNumber = new PbEntrustNum();
								entrustNumber.entrustNo = localNo;
								entrustNumber.time = 0;
								entrustNumber.contractCode = mLoginType;

								PbAutoCancelTransactionManager.getInstance().setRequestParams(uiPageId, uiPageId);
								PbAutoCancelTransactionManager.getInstance().scheduleCancel(entrustNumber);
							}
						}
					}
				}
			}
			break;
			case 1002: {

				Bundle bSuccess = msg.getData();
				if (bSuccess != null) {
					int functionNO = bSuccess.getInt("functionNO");
					int requestNO = bSuccess.getInt("reservId");
					// Reply 56005 carries pop-up content for the host activity to show.
					if (functionNO == 56005) {
						JSONObject jData = (JSONObject) bSuccess.get("jData");
						((PbBaseActivity) hostActivity).processPopWindow(jData, requestNO);
					}

					dismissLoadingDialog();

					// Checks the union of the list's visible range and the tracked window, then
					// redraws only rows whose record is flagged as newly updated.
					int cFirst = Math.min(
							listView.getFirstVisiblePosition(), firstVisible);
					int cLast = Math.max(listView.getLastVisiblePosition(),
							lastVisible);
					for (int i = cFirst; i < stockList.size() && i < cLast; i++) {
						PbNameTableItem nameTableNew = stockList.get(i);
						if (nameTableNew != null) {
							PbStockRecord stockRecord = new PbStockRecord();
							PbHQDataManager.getInstance().getHQData_Other().getData(
									stockRecord, nameTableNew.MarketID, nameTableNew.ContractID, false);
							boolean isUpdate = stockRecord.HQRecord.isbNewUpdated();
							if (isUpdate) {
								// The child index shifts by one for the header row. For example,
								// first visible position 5 and stock index 7 give child 3, which
								// getView rebinds in place.
								View view = listView.getChildAt(i + 1
										- listView.getFirstVisiblePosition());
								rightListAdapter.getView(i, view,
										listView);
							}

						}
					}
				}
			}
			break;
			// These message types are ignored.
			case 1001:
			case 1003:
			case 1004:
				break;
			// Any other message ends the loading dialog and redraws the list.
			default:
				dismissLoadingDialog();
				refreshList();
				break;
			}
		}

	};

	/**
	 * Pull-to-refresh waits one second on a worker thread and resubscribes from there. The list is
	 * then notified and the refresh indicator closed on the UI thread.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			new AsyncTask<Void, Integer, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					subscribeVisible(currentGroupName);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					rightListAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}

			}.execute(null, null, null);
		}
	};

	/**
	 * The menu is dismissed before any action. selfStockFlag, set by the last long press, decides
	 * whether the first item deletes or adds.
	 */
	@Override
	public void onMenuItemClick(int menuId) {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}

		PbStockRecord stockRecord;
		switch (menuId) {
		case MENU_SELF_SELECTED:
			if (selfStockFlag) {
				// The self list is searched by market id and by contract id without regard to
				// case, and the match index selects the entry to delete.
				int codeIndex = -1;
				int size = PbSelfStockManager.getInstance().getSelfStockList().size();
				for (int i = 0; i < size; i++) {
					PbCodeInfo tempCode = PbSelfStockManager.getInstance().getSelfStockList().get(i);

					if (selectedCode.ContractID.equalsIgnoreCase(tempCode.ContractID)
							&& selectedCode.MarketID == PbSelfStockManager.getInstance().getSelfStockList().get(i).MarketID) {
						codeIndex = i;
						break;
					}
				}
				PbCodeInfo contractInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(codeIndex);
				int ret = PbSelfStockManager.getInstance().delSelfStock(
						uiPageId, uiPageId, "3", contractInfo);
				if (ret >= 0) {
					selfStockFlag = false;
					Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
			} else {
				ArrayList<PbCodeInfo> codeInfoList = new ArrayList<PbCodeInfo>(1);
				codeInfoList.add(selectedCode);
				int ret = PbSelfStockManager.getInstance().addSelfStock(uiPageId,
						uiPageId, "3", codeInfoList);
				// A non-negative return means the contract was added. -1 means it already exists
				// and -2 means the limit is reached; other negative values show nothing.
				if (ret >= 0) {
					selfStockFlag = true;
					Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
				} else {
					if (ret == -1) {
						Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
					} else if (ret == -2) {
						Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case MENU_BUY:
			// When the cloud token is missing and page 802000 needs a registered login, the
			// register page opens instead of trading.
			if (PbRegisterManager.getInstance().isCloudTokenMissing()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin(
					"802000",
					false)) {
				PbRegisterManager
						.getInstance()
						.openRegisterPage(false);
			} else {
				stockRecord = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData(
						stockRecord, selectedCode.MarketID,
						selectedCode.ContractID, false);
				// Group 201 contracts open a trade dialog whose dismissal re-registers this page.
				// Group 100 contracts open page 802601, and other groups do nothing.
				if (PbDataTools.isMarket3000Group201(selectedCode.MarketID, selectedCode.GroupFlag)) {
					if (checkTradable(selectedCode)) {
						// 弹窗
						PbQuickTradeManager.getInstance()
								.setDismissListener(new reOnDismissListener());
						PbQuickTradeManager.getInstance().showTradeDialog(true,
								stockRecord, uiPageId);

						subscribeVisible(null);
					}
				}  else if (PbDataTools.isMarket3000Group100(selectedCode.MarketID, selectedCode.GroupFlag)) {
					// 跳页面
					if (checkTradable(selectedCode)) {
						PbQuickTradeManager.getInstance().showTradeDialogWithPage(
								true, stockRecord, 802601);
					}
				}
			}
			break;
		case MENU_SELL:
			if (PbRegisterManager.getInstance().isCloudTokenMissing()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin(
					"802000",
					false)) {
				PbRegisterManager
						.getInstance()
						.openRegisterPage(false);
			} else {
				stockRecord = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData(
						stockRecord, selectedCode.MarketID,
						selectedCode.ContractID, false);
				if (PbDataTools.isMarket3000Group201(
						selectedCode.MarketID, selectedCode.GroupFlag)) {
					if (checkTradable(selectedCode)) {
						PbQuickTradeManager.getInstance()
								.setDismissListener(new reOnDismissListener());
						PbQuickTradeManager.getInstance().showTradeDialog(false,
								stockRecord, uiPageId);
						subscribeVisible(null);
					}
				} else if (PbDataTools.isMarket3000Group100(
						selectedCode.MarketID, selectedCode.GroupFlag)) {
					// 跳页面
					if (checkTradable(selectedCode)) {
						PbQuickTradeManager.getInstance().showTradeDialogWithPage(
								false, stockRecord, 802601);
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * The trade dialog takes over page registration, so on dismissal this page id and handler are
	 * put back as the top listener.
	 */
	class reOnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			uiPageId = 801500;
			uiHandler = handler;
			PbUIManager.getInstance().registerTop(uiPageId);
			PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
			if (uiListener != null) {
				uiListener.regHandler(uiHandler);
			}
		}
	}

	/**
	 * A contract is tradable only when the gold contract list holds the same market id and a
	 * contract id equal without regard to case. Otherwise a notice dialog is shown and false is
	 * returned.
	 */
	private boolean checkTradable(PbCodeInfo code) {
		boolean isTradable = false;

		ArrayList<PbCodeInfo> goldList = PbGlobalData.getInstance().getGoldHY();
		for (int i = 0; i < goldList.size(); i++) {
			PbCodeInfo curCode = goldList.get(i);
			if (curCode.MarketID != code.MarketID) {
				continue;
			}

			if (curCode.ContractID.equalsIgnoreCase(code.ContractID)) {
				isTradable = true;
				break;
			}
		}

		if (!isTradable) {
			String content = "该合约暂时不支持交易!";
			String confirm = "确定";

			new PbAlertDialog(hostActivity).build()
					.setTitle("提示")
					.setMessage(content).setPositiveButton(confirm,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		}
		return isTradable;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (stockList == null || stockList.isEmpty()){
			return false;
		}
		// The list is non-empty here, so this is always 1, and list position 1 maps to stockList
		// index 0.
		int visibleStart = stockList.size() >= 1 ? 1 : 0;
		int index = position - visibleStart;
		PbNameTableItem item = stockList.get(index);
		if (item == null) {
			return false;
		}

		selectedCode.ContractID = item.ContractID;
		selectedCode.ContractName = item.ContractName;
		selectedCode.MarketID = item.MarketID;
		selectedCode.GroupFlag = item.GroupFlag;
		selectedCode.GroupOffset = item.GroupOffset;

		if(menuWindow == null){
			menuWindow = new PbQuickTradeMenuWindow(hostActivity, menuItems2);
			menuWindow.setMenuClickCallback(this);
		}

		menuWindow.setOutsideTouchable(true);
		// Group 100 contracts get plain buy and sell labels, and others get the quick labels.
		if (PbDataTools.isMarket3000Group100(selectedCode.MarketID, selectedCode.GroupFlag)) {
			menuWindow.setItemText(BTN_INDEX_BUY, "买入");
			menuWindow.setItemText(BTN_INDEX_SELL, "卖出");
		} else {
			menuWindow.setItemText(BTN_INDEX_BUY, "快买");
			menuWindow.setItemText(BTN_INDEX_SELL, "快卖");
		}
		// Buy and sell are disabled for trade-type-7 markets unless the contract is in group 100.
		if(PbDataTools.isTradeType7Market(selectedCode.MarketID, selectedCode.GroupFlag) && (!PbDataTools.isMarket3000Group100(selectedCode.MarketID, selectedCode.GroupFlag))) {
			menuWindow.setItemEnabled(MENU_BUY, false);
			menuWindow.setItemEnabled(MENU_SELL, false);
		} else {
			menuWindow.setItemEnabled(MENU_BUY, true);
			menuWindow.setItemEnabled(MENU_SELL, true);
		}

		// The label and selfStockFlag follow current membership, and onMenuItemClick depends on
		// both.
		boolean isSelfStock = PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID);
		if (isSelfStock) {
			selfStockFlag = true;
			menuWindow.setItemText(BTN_INDEX_SELF_SELECTED, "删自选");
		} else {
			selfStockFlag = false;
			menuWindow.setItemText(BTN_INDEX_SELF_SELECTED, "加自选");
		}
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		// The menu is raised by the row height less 5 px. For example, a row top of 600 with
		// height 120 places it at y = 485.
		int y = locations[1];
		// 控制提示框的高度
		y = y - view.getHeight() + 5;
		menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y);
		return true;
	}

	/**
	 * Positions of the items in menuItems2, in the same order as MENU_LABELS, used to relabel
	 * them.
	 */
	private static final int BTN_INDEX_SELF_SELECTED = 0;
	private static final int BTN_INDEX_BUY = 1;
	private static final int BTN_INDEX_SELL = 2;
	private static final int MENU_SELF_SELECTED = 100;
	private static final int MENU_BUY = 101;
	private static final int MENU_SELL = 102;

	// 弹窗的Item和点击事件响应
	private static final String[] MENU_LABELS = { "删自选", "快买", "快卖" };
	/**
	 * Ids given back through onMenuItemClick, paired by index with MENU_LABELS.
	 */
	private static final int[] MENU_IDS = { MENU_SELF_SELECTED,
			MENU_BUY, MENU_SELL };
	/**
	 * True when the long-pressed contract is already self-selected.
	 */
	private boolean selfStockFlag = false;

}
