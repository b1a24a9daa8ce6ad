/*
 * Presents a stock quote screen as a row of menu tabs, selected by page id: overview 801100, stock
 * list 801101, index 801102, and three sector pages 801111 to 801113. Each tab's content pager is
 * swapped into one container. buildMenuData turns the global stock menu settings into tab names
 * and records each page's tab position. switchPage reads the selected tab's page id, attaches the
 * matching pager and sends that page's subscriptions and queries through the PbHQService module.
 * Replies reach messageHandler, which matches the request number against the ids saved in
 * requestIds and fills the shared lists the pagers were built around; marketGroupMap groups
 * name-table items by user market, feeds stockList and is returned by getMenuData. initData must
 * run before any request, since it allocates requestIds and looks up the quote module.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.hq.pager.PbBangKuaiPager;
import com.galrero.pbmobile.hq.pager.PbGaiLanPager;
import com.galrero.pbmobile.hq.pager.PbGeGuPager;
import com.galrero.pbmobile.hq.pager.PbZhiShuPager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockMenuPlateData;
import com.galrero.uimanager.data.PbStockMenuSettingData;
import com.galrero.uimanager.data.PbTopRankData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGuPiaoFragment extends PbHQBaseFragment implements OnMineHQTitleClickListener {
    public static final String LOG_TAG = "PbGuPiaoFragment";
    /**
     * Bundle key of a jump request: a JSON text whose TOP_FIELD_ID picks the sort applied to the
     * stock list page.
     */
    public static final String JUMP_TO_PAGE_KEY = "PBKEY_NATIVE_JUMPTOPAGE";
    public static final String TOP_FIELD_ID_KEY = "TOP_FIELD_ID";
    private View contentView;
    /**
     * Receives quote replies and jump requests; initData installs it as uiHandler.
     */
    public PbHandler messageHandler;
    private PbHorizontalListView menuListView;
    PbHLVAdapter menuAdapter;
    private ArrayList<String> menuNames;
    private ArrayList<PbStockMenuSettingData> menuSettings;
    private FrameLayout contentContainer;
    private PbBasePager overviewPager;
    public boolean hasPlateOne;
    /**
     * Latest request number for each kind of request, allocated with ten slots in initData. Slot 0
     * is overwritten by every subscription and base-data query, 2 holds the contract rank query, 3
     * and 4 the sector rank queries for groups "1" and "2", 6 the user market rules query, and 7
     * the sector list sort query. The handler compares replies against slots 2, 3, 4, 6 and 7.
     */
    public int[] requestIds;
    private PbModuleObject hqModule;
    private ArrayList<PbCodeInfo> hsIndexCodes;
    private ArrayList<PbCodeInfo> allIndexCodes;
    private ArrayList<PbCodeInfo> gzIndexCodes;
    private ArrayList<PbCodeInfo> gnIndexCodes;
    private ArrayList<PbCodeInfo> gnGzQhCodes;
    private ArrayList<PbCodeInfo> guZhiQqCodes;
    private ArrayList<PbCodeInfo> extraCodes;
    public ArrayList<PbNameTableItem> primaryRankList;
    public ArrayList<PbNameTableItem> secondaryRankList;
    public ArrayList<PbNameTableItem> overviewList;
    private ArrayList<PbTopRankData> topRankMenus;
    private ArrayList<PbTopRankData> topRankSource;
    /**
     * Rank rows per rank id or sort field; rebuildTopRankData gives each menu id an empty list and
     * parseRankData refills them.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> topRankDataMap;
    /**
     * Market name to its name-table items, in user market order; rebuilt by rebuildMarketGroups
     * and cleared at the start of every switchPage.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> marketGroupMap;
    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<PbCUserMarketMenu> marketMenus;
    public ArrayList<PbNameTableItem> stockList;
    public ArrayList<PbNameTableItem> sectorList;
    public PbTListView listView;
    /**
     * Window of items sent in one subscription or query: indices from startIndex up to but not
     * including pageLimit. Each paging method first raises pageLimit to at least startIndex +
     * PAGE_SIZE. With the defaults 0 and 20 the limit stays 20, so a 50-item list sends items 0 to
     * 19.
     */
    public int startIndex = 0;
    public int pageLimit = 20;
    private static final int PAGE_SIZE = 15;
    /**
     * Tab positions of the pages, filled by buildMenuData; a page that is not enabled in the
     * settings keeps its earlier value, which is -1 at first.
     */
    public int overviewPos = -1;
    public int gePos = -1;
    public int zhiShuPos = -1;
    public int hangyePos = -1;
    public int diyuPos = -1;
    public int zhutiPos = -1;
    /**
     * Last tab chosen through selectPageById, so the same intent page is applied only once in a
     * row.
     */
    private int lastSelectedPos = -1;
    /**
     * Tab position of the page now shown; the sector cases of switchPage compare against it to
     * skip reloading when the same page is shown again.
     */
    public int currentPos = 0;
    public int totalCount = 0;
    /**
     * Group type codes for loadSectorByGroup: "0" maps to group DIYU, "1" to HANGYE and "2" to
     * ZHUTI.
     */
    private static final String TYPE_REGION_CODE = "0";
    private static final String TYPE_INDUSTRY_CODE = "1";
    private static final String TYPE_THEME_CODE = "2";
    /**
     * Default tabs used when no stock menu settings exist; titles and page ids pair by index.
     */
    private static String[] MENU_TITLES = new String[]{"概览", "个股", "指数", "行业", "地区", "主题"};
    private static int[] MENU_PAGE_IDS = new int[]{801100, 801101, 801102, 801111, 801112, 801113};
    /**
     * Index into menuSettings of the tab to show; switchPage reads the page id from that entry.
     */
    public int menuSelectedPos = 0;
    private PbBasePager zhiShuPager;
    private PbBasePager bangKuaiPager;
    private PbBasePager geGuPager;
    private int requestPageId;
    private int requestSubId;
    private boolean isMyHqMode;
    private PbWoDeHangQingFragment myHqFragment;
    /**
     * Set by onSecondTitleClick, so the next time the fragment is shown switchPage runs without
     * keeping list state.
     */
    private boolean pendingMenuSwitch;
    // 板块列表是否处于静止状态(未在滑动)
    private boolean scrollIdle = true;

    public PbGuPiaoFragment() {
        this.messageHandler = new PbHandler() {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                if (data != null) {
                    // Handling goes on only when the message carries data and preHandleMessage
                    // returns true.
                    if (preHandleMessage(message)) {
                        String jumpParams = data.getString("PBKEY_NATIVE_JUMPTOPAGE");
                        JSONObject jsonObject;
                        int top_field_id;
                        if (jumpParams != null && !jumpParams.isEmpty()) {
                            // jump request: switch to the stock list page sorted by the given field
                            jsonObject = (JSONObject) JSONValue.parse(jumpParams);
                            top_field_id = (int) jsonObject.get("TOP_FIELD_ID");
                            // Moves to the stock list tab the same way a tap on it does, and
                            // clears stockList before switchPage refills it.
                            hqFragmentListener.resetToPos();
                            menuAdapter.setSelectedIndex(gePos);
                            menuAdapter.notifyDataSetChanged();

                            menuSelectedPos = gePos;
                            stockList.clear();
                            switchPage(false);
                            // The filter is reset after switchPage, so the refill inside
                            // switchPage still uses the filter that was active before; only the
                            // sort call below comes after the reset.
                            currentFilter = "全部";
                            selectedMenuItem = "全部";
                            leftTitleView.setText(currentFilter);

                            // Maps the jump field id to the sort key and flag for onSortSelected.
                            // For example, 101 sends key "23" with false, while 0 sends the same
                            // key with true. Any other id leaves the sort untouched, but the pager
                            // is still rebound.
                            if (top_field_id == 0) {
                                ((PbGeGuPager) geGuPager).onSortSelected("23", true, top_field_id);
                            } else if (top_field_id == 101) {
                                ((PbGeGuPager) geGuPager).onSortSelected("23", false, top_field_id);
                            } else if (top_field_id == 6) {
                                ((PbGeGuPager) geGuPager).onSortSelected("15", true, top_field_id);
                            } else if (top_field_id == 3) {
                                ((PbGeGuPager) geGuPager).onSortSelected("25", true, top_field_id);
                            }

                            geGuPager.bindEvents();
                            // A jump message is consumed here and never reaches the reply switch
                            // below.
                            return;
                        }

                        // requestNO identifies which earlier request this reply answers; the
                        // general-data branches also require functionNO 30.
                        int requestNo = data.getInt("requestNO");
                        data.getInt("functionNO");
                        int functionNo = data.getInt("functionNO");
                        switch (message.what) {
                            case 1000:
                                JSONObject jData = (JSONObject) data.getSerializable("jData");
                                // A reply with a JSON body; each branch is chosen by matching
                                // requestNo against the slot saved when its request was sent.
                                if (jData != null && !jData.isEmpty()) {
                                    ArrayList<PbNameTableItem> result;
                                    // Contract rank reply from selectHQPageRank. It replaces
                                    // overviewList when parsing yields a list, hands that list to
                                    // the overview pager, adds its items to the subscription with
                                    // flag 1 and asks for their base data. This branch runs
                                    // whatever tab is shown.
                                    if (requestIds[2] == requestNo) {
                                        result = parseRankData(jData);
                                        if (result != null) {
                                            overviewList.clear();
                                            overviewList.addAll(result);
                                        }

                                        ((PbGaiLanPager) overviewPager).setCurrentStockList(overviewList);
                                        ((PbGaiLanPager) overviewPager).refreshAdapter();
                                        subscribeStocks(overviewList, null, false);
                                        queryStockBaseData(overviewList, null);
                                    } else if (requestNo == requestIds[3] && currentPos == overviewPos) {
                                        // Sector rank replies are taken only while the overview
                                        // tab is shown, and each list keeps at most three items.
                                        parseRankIntoList(jData, primaryRankList, 3);
                                    } else if (requestNo == requestIds[4] && currentPos == overviewPos) {
                                        parseRankIntoList(jData, secondaryRankList, 3);
                                    } else if (requestNo == requestIds[6] && functionNo == 30) {
                                        // Sorted stock query from queryMarketRules. A null parse
                                        // result keeps the previous stockList, which is still
                                        // resubscribed with replace set.
                                        result = parseSortResult(jData);
                                        if (result != null) {
                                            stockList.clear();
                                            stockList.addAll(result);
                                        }

                                        subscribeStocks(stockList, null, true);
                                        queryStockBaseData(stockList, null);
                                    } else if (requestNo == requestIds[7] && functionNo == 30) {
                                        // Sorted sector query from queryContractsOfList, handled
                                        // like the stock case but filling sectorList.
                                        result = parseSortResult(jData);
                                        if (result != null) {
                                            sectorList.clear();
                                            sectorList.addAll(result);
                                        }

                                        subscribeStocks(sectorList, null, true);
                                        queryStockBaseData(sectorList, null);
                                    }
                                }
                                break;
                            case 1001:
                            default:
                                break;
                            case 1002:
                                // With functionNo 17 the group "2" sector rank is requested again
                                // and the overview pager is rebound even when another tab is
                                // shown; after that only the shown page's pager is rebound.
                                if (functionNo == 17) {
                                    requestIds[4] = requestSectorRankData("2");
                                    overviewPager.bindEvents();
                                }

                                if (currentPos == overviewPos) {
                                    overviewPager.bindEvents();
                                }

                                if (currentPos == zhiShuPos) {
                                    zhiShuPager.bindEvents();
                                }

                                if (currentPos == hangyePos || currentPos == diyuPos || currentPos == zhutiPos) {
                                    bangKuaiPager.bindEvents();
                                }

                                if (currentPos == gePos) {
                                    geGuPager.bindEvents();
                                }
                        }
                    }
                }
            }
        };
        this.isMyHqMode = false;
        this.myHqFragment = null;
        this.pendingMenuSwitch = false;
    }

    public void startMonitor() {
        // Loads the sector list for the current tab from the name table. currentPos must already
        // point at a sector tab; any other position does nothing.
        if (currentPos == hangyePos) {
            loadSectorByGroup(TYPE_INDUSTRY_CODE);
        } else if (currentPos == diyuPos) {
            loadSectorByGroup(TYPE_REGION_CODE);
        } else if (currentPos == zhutiPos) {
            loadSectorByGroup(TYPE_THEME_CODE);
        }

    }

    /**
     * Asks for general data (function 30) over market 20000, filtered by group type under key "7",
     * with keys "2" and "3" set to "1" and "62". Returns the request number, or -1 when the quote
     * module is not available, so a caller that stores the result gets -1 in its slot.
     */
    private int requestSectorRankData(String groupType) {
        PbJSONObject request = new PbJSONObject();
        request.put("2", "1", false);
        request.put("3", "62", false);
        PbJSONArray conditions = new PbJSONArray();
        PbJSONObject condition = new PbJSONObject();
        condition.put("5", "20000", false);
        condition.put("7", groupType, false);
        conditions.add(condition.getString());
        request.put("4", conditions.getString(), true);
        String requestJson = request.toJSONString();
        int requestId = -1;
        if (this.hqModule.mModuleObj != null) {
            requestId = ((PbHQService) this.hqModule.mModuleObj).HQQueryGeneralData(this.requestPageId, this.requestSubId, 30, requestJson);
        }

        return requestId;
    }

    /**
     * Maps the group type to a group code of market 20000 and copies that group's items into
     * sectorList; an unrecognised type leaves the code empty. sectorList is cleared even when the
     * name table is missing, but the pager is rebound only when items were loaded.
     */
    private void loadSectorByGroup(String groupType) {
        String groupCode = "";
        if (groupType.equals(TYPE_REGION_CODE)) {
            groupCode = "DIYU";
        } else if (groupType.equals(TYPE_INDUSTRY_CODE)) {
            groupCode = "HANGYE";
        } else if (groupType.equalsIgnoreCase(TYPE_THEME_CODE)) {
            groupCode = "ZHUTI";
        }

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) 20000);
        this.sectorList.clear();
        if (nameTable != null) {
            ArrayList<PbNameTableItem> groupItems = nameTable.getDataByGroup(20000, groupCode);
            this.sectorList.addAll(groupItems);
            this.bangKuaiPager.bindEvents();
        }
    }

    /**
     * Subscribes with flag 0 to the current window of sectorList. With startIndex 0, pageLimit 20
     * and 35 sectors, totalCount becomes 35 and items 0 to 19 are sent. An empty list still sends
     * a subscription with an empty contract array.
     */
    public void initViews() {
        PbJSONArray contracts = new PbJSONArray();
        // Keeps the window at least PAGE_SIZE long. With startIndex 10 and pageLimit 20, 20 < 25,
        // so the limit becomes 25 and items 10 to 24 are sent.
        if (this.pageLimit < this.startIndex + PAGE_SIZE) {
            this.pageLimit = this.startIndex + PAGE_SIZE;
        }

        ArrayList<PbNameTableItem> pageItems = new ArrayList<>();
        this.totalCount = this.sectorList.size();

        for (int index = this.startIndex; index < this.totalCount && index < this.pageLimit; ++index) {
            PbNameTableItem item = this.sectorList.get(index);
            pageItems.add(item);
        }

        for (PbNameTableItem item : pageItems) {
            PbJSONObject contract = new PbJSONObject();
            String marketId = PbSTD.IntToString(item.MarketID);
            contract.put("2", marketId, false);
            String contractId = item.ContractID;
            contract.put("3", contractId, false);
            contracts.add(contract.getString());
        }

        PbJSONObject request = new PbJSONObject();
        String contractsJson = contracts.getString();
        request.put("1", contractsJson, true);
        String requestJson = request.toJSONString();

        if (this.hqModule.mModuleObj != null) {
            this.requestIds[0] = ((PbHQService) this.hqModule.mModuleObj).HQSubscribe(this.requestPageId, this.requestSubId, 0, requestJson);
        }

    }

    /**
     * Subscribes with flag 0 to every code given, without paging; a null list sends nothing.
     */
    private void subscribeIndexCodes(ArrayList<PbCodeInfo> codes) {
        PbJSONArray contracts = new PbJSONArray();
        String requestJson = null;
        if (codes != null) {
            for (PbCodeInfo code : codes) {
                PbJSONObject contract = new PbJSONObject();
                String marketId = PbSTD.IntToString(code.MarketID);
                contract.put("2", marketId, false);
                String contractId = code.ContractID;
                contract.put("3", contractId, false);
                contracts.add(contract.getString());
            }

            PbJSONObject request = new PbJSONObject();
            String contractsJson = contracts.getString();
            request.put("1", contractsJson, true);
            requestJson = request.toJSONString();

            if (this.hqModule.mModuleObj != null) {
                this.requestIds[0] = ((PbHQService) this.hqModule.mModuleObj).HQSubscribe(this.requestPageId, this.requestSubId, 0, requestJson);
            }

        }
    }

    /**
     * Requests base data (function 2) for the current window of items. Contracts here use keys "3"
     * and "4" inside request key "2", unlike the subscription body with "2", "3" and "1". A
     * non-null requestJson is sent as it is instead of the built body, though the window and
     * totalCount are still updated. Null or empty items send nothing.
     */
    public void queryStockBaseData(ArrayList<PbNameTableItem> items, String requestJson) {
        if (items != null && items.size() > 0) {
            if (this.hqModule == null) {
                this.hqModule = new PbModuleObject();
            }

            // The module is looked up again on demand, so a lookup that failed in initData can
            // still succeed here; if it stays null, nothing is sent.
            if (this.hqModule.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.hqModule);
            }

            if (this.hqModule.mModuleObj != null) {
                ArrayList<PbNameTableItem> pageItems = new ArrayList<>();
                if (this.pageLimit < this.startIndex + PAGE_SIZE) {
                    this.pageLimit = this.startIndex + PAGE_SIZE;
                }

                this.totalCount = items.size();

                for (int index = this.startIndex; index < this.totalCount && index < this.pageLimit; ++index) {
                    pageItems.add(items.get(index));
                }

                PbJSONArray contracts = new PbJSONArray();
                int size = pageItems.size();

                for (int index = 0; index < size; ++index) {
                    PbNameTableItem item = pageItems.get(index);
                    PbJSONObject contract = new PbJSONObject();
                    String marketId = PbSTD.IntToString(item.MarketID);
                    contract.put("3", marketId, false);
                    String contractId = item.ContractID;
                    contract.put("4", contractId, false);
                    contracts.add(contract.getString());
                }

                PbJSONObject request = new PbJSONObject();
                String contractsJson = contracts.getString();
                request.put("2", contractsJson, true);
                if (requestJson == null) {
                    requestJson = request.toJSONString();
                }

                PbLog.d("HQPush request");
                if (this.hqModule.mModuleObj != null) {
                    this.requestIds[0] = ((PbHQService) this.hqModule.mModuleObj).HQQueryBaseData(this.requestPageId, this.requestSubId, 2, requestJson);
                }

                PbLog.i("PbGuPiaoFragment", requestJson);
            }
        }

    }

    @Override
    public void initContent() {
        // Uses hostActivity and contentLayout from the base class, so both must be set before
        // initContent runs; the tabs are filled once the strip and container exist.
        this.contentView = View.inflate(this.hostActivity, com.galrero.pbmobile.R.layout.pb_hq_gupiao_fragment, null);
        this.menuListView = (PbHorizontalListView) this.contentView.findViewById(com.galrero.pbmobile.R.id.hlv_listview);
        this.contentContainer = (FrameLayout) this.contentView.findViewById(com.galrero.pbmobile.R.id.fl_content);
        this.contentLayout.addView(this.contentView);
        this.setupMenuAdapter();
    }

    /**
     * Keeps only checked menus, in settings order, and each tab position is that menu's index in
     * menuSettings. For example, if only the stock list and industry menus are checked, gePos is 0
     * and hangyePos is 1, while the other positions keep their previous values. hasPlateOne is set
     * when the overview menu has plate 1 checked and is never cleared here.
     */
    private void buildMenuData() {
        this.menuNames = new ArrayList<>();
        this.menuSettings = new ArrayList<>();
        ArrayList<PbStockMenuSettingData> menuList = PbGlobalData.getInstance().getStockMenus();
        if (menuList != null && !menuList.isEmpty()) {
            int size = menuList.size();

            for (int index = 0; index < size; ++index) {
                PbStockMenuSettingData menu = menuList.get(index);
                if (menu.checked) {
                    this.menuSettings.add(menu);
                    this.menuNames.add(menu.name);
                    if (menu.pageId == 801100) {
                        for (PbStockMenuPlateData plate : menu.list) {
                            if (plate.plateChecked && plate.plateId == 1) {
                                this.hasPlateOne = true;
                            }
                        }
                        // The index recorded here is the position in menuSettings, which matches
                        // the adapter index that switchPage uses.
                        this.overviewPos = this.menuSettings.size() - 1;
                    } else if (menu.pageId == 801101) {
                        this.gePos = this.menuSettings.size() - 1;
                    } else if (menu.pageId == 801102) {
                        this.zhiShuPos = this.menuSettings.size() - 1;
                    } else if (menu.pageId == 801111) {
                        this.hangyePos = this.menuSettings.size() - 1;
                    } else if (menu.pageId == 801112) {
                        this.diyuPos = this.menuSettings.size() - 1;
                    } else if (menu.pageId == 801113) {
                        this.zhutiPos = this.menuSettings.size() - 1;
                    }
                }
            }
        } else {
            // Without stored settings, all six default tabs are used in MENU_TITLES order, with
            // positions 0 to 5 and plate 1 shown.
            int length = MENU_TITLES.length;

            for (int index = 0; index < length; ++index) {
                PbStockMenuSettingData menu = new PbStockMenuSettingData();
                menu.checked = true;
                menu.name = MENU_TITLES[index];
                menu.hqType = 0;
                menu.pageId = MENU_PAGE_IDS[index];
                this.menuSettings.add(menu);
                this.menuNames.add(menu.name);
            }

            this.overviewPos = 0;
            this.gePos = 1;
            this.zhiShuPos = 2;
            this.hangyePos = 3;
            this.diyuPos = 4;
            this.zhutiPos = 5;
            this.hasPlateOne = true;
        }

    }

    private void setupMenuAdapter() {
        // Resets the filter to 全部 and makes fresh sector and overview lists before the tabs are
        // built. The adapter is created only on the first call, with that call's menuNames list.
        this.currentFilter = "全部";
        this.selectedMenuItem = "全部";
        this.sectorList = new ArrayList<>();
        this.overviewList = new ArrayList<>();
        this.buildMenuData();
        if (this.menuAdapter == null) {
            this.menuAdapter = new PbHLVAdapter(this.hostActivity, this.menuNames, this.menuListView, this.menuNames.size() - 1);
        }

        this.menuListView.setAdapter(this.menuAdapter);
        this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tab tap resets the host position, marks the tab and rebuilds the page without
                // keeping list state.
                hqFragmentListener.resetToPos();
                menuAdapter.setSelectedIndex(position);
                menuAdapter.notifyDataSetChanged();
                menuSelectedPos = position;
                switchPage(false);
            }
        });
    }

    /**
     * Clears marketGroupMap and the container, then attaches the pager for the selected tab's page
     * id and sends its requests. keepState true keeps the list position and, on the stock page,
     * the current stockList; false resets them. Pagers are created on first use and then reused,
     * and the three sector page ids share one PbBangKuaiPager and one sectorList.
     */
    private void switchPage(boolean keepState) {
        if (this.marketGroupMap != null) {
            this.marketGroupMap.clear();
        }

        if (this.contentContainer != null) {
            this.contentContainer.removeAllViews();
        }

        // menuSelectedPos must be a valid index into menuSettings.
        switch (this.menuSettings.get(this.menuSelectedPos).pageId) {
            case 801100:
                if (this.overviewPager == null) {
                    this.overviewPager = new PbGaiLanPager(this.hostActivity, this.topRankMenus, this.topRankDataMap, this.messageHandler, this, this.overviewList);
                    ((PbGaiLanPager) this.overviewPager).showLzBlock = this.hasPlateOne;
                    this.overviewPager.initData();
                }

                this.contentContainer.addView(this.overviewPager.getRootView());
                this.drawerLayout.setDrawerLockMode(1);
                this.leftTitleView.setVisibility(View.INVISIBLE);
                // The overview subscribes to the HS index codes, asks for both sector rank groups
                // and asks for the base data of overviewList.
                this.currentPos = this.overviewPos;
                this.subscribeIndexCodes(hsIndexCodes);
                this.requestIds[3] = this.requestSectorRankData("1");
                this.requestIds[4] = this.requestSectorRankData("2");
                this.queryStockBaseData(overviewList, null);
                break;
            case 801101:
                if (this.geGuPager == null) {
                    this.geGuPager = new PbGeGuPager(this.hostActivity, this, this.stockList);
                    this.geGuPager.initData();
                }

                // marketGroupMap was cleared above, so it is rebuilt before the list refresh reads
                // it.
                this.rebuildMarketGroups();
                ((PbGeGuPager) this.geGuPager).refreshList();
                this.contentContainer.addView(this.geGuPager.getRootView());
                // Drawer lock mode 0 is set only for the stock list page; every other page sets
                // mode 1.
                this.drawerLayout.setDrawerLockMode(0);
                this.leftTitleView.setVisibility(View.VISIBLE);
                this.currentPos = this.gePos;
                // Only a full switch refills stockList from the current filter; with keepState the
                // old list is resubscribed as it is.
                if (!keepState) {
                    this.refreshSelectedList();
                    ((PbGeGuPager) this.geGuPager).resetListPosition();
                }

                this.subscribeStocks(this.stockList, null, true);
                this.queryStockBaseData(this.stockList, null);
                break;
            case 801102:
                if (this.zhiShuPager == null) {
                    this.zhiShuPager = new PbZhiShuPager(this.hostActivity, this);
                    this.zhiShuPager.initData();
                }

                this.drawerLayout.setDrawerLockMode(1);
                this.contentContainer.addView(this.zhiShuPager.getRootView());
                this.leftTitleView.setVisibility(View.INVISIBLE);
                this.currentPos = this.zhiShuPos;
                // The index page subscribes to the combined index list. If any of its four source
                // lists was missing in initData, allIndexCodes is null and nothing is sent.
                this.subscribeIndexCodes(this.allIndexCodes);
                break;
            case 801111:
                if (this.bangKuaiPager == null) {
                    this.bangKuaiPager = new PbBangKuaiPager(this.hostActivity, this, this.sectorList);
                    this.bangKuaiPager.initData();
                }

                this.drawerLayout.setDrawerLockMode(1);
                this.contentContainer.addView(this.bangKuaiPager.getRootView());
                // The list is reloaded only when arriving from another tab. currentPos is assigned
                // before startMonitor because startMonitor picks the group from it; startMonitor
                // fills sectorList, and initViews then subscribes its first window. Returning to
                // the same sector tab, for example from onResume, keeps the shown list.
                if (this.currentPos != this.hangyePos) {
                    this.sectorList.clear();
                    ((PbBangKuaiPager) this.bangKuaiPager).resetSortStates();
                    this.leftTitleView.setVisibility(View.INVISIBLE);
                    this.currentPos = this.hangyePos;
                    if (!keepState) {
                        ((PbBangKuaiPager) this.bangKuaiPager).resetListPosition();
                    }

                    this.startMonitor();
                    this.initViews();
                }
                break;
            case 801112:
                if (this.bangKuaiPager == null) {
                    this.bangKuaiPager = new PbBangKuaiPager(this.hostActivity, this, this.sectorList);
                    this.bangKuaiPager.initData();
                }

                this.drawerLayout.setDrawerLockMode(1);
                this.contentContainer.addView(this.bangKuaiPager.getRootView());
                // Same flow as the industry tab, loading the region group.
                if (this.currentPos != this.diyuPos) {
                    this.sectorList.clear();
                    ((PbBangKuaiPager) this.bangKuaiPager).resetSortStates();
                    this.leftTitleView.setVisibility(View.INVISIBLE);
                    this.currentPos = this.diyuPos;
                    if (!keepState) {
                        ((PbBangKuaiPager) this.bangKuaiPager).resetListPosition();
                    }

                    this.startMonitor();
                    this.initViews();
                }
                break;
            case 801113:
                if (this.bangKuaiPager == null) {
                    this.bangKuaiPager = new PbBangKuaiPager(this.hostActivity, this, this.sectorList);
                    this.bangKuaiPager.initData();
                }

                this.drawerLayout.setDrawerLockMode(1);
                this.contentContainer.addView(this.bangKuaiPager.getRootView());
                // Same flow as the industry tab, loading the theme group.
                if (this.currentPos != this.zhutiPos) {
                    this.sectorList.clear();
                    ((PbBangKuaiPager) this.bangKuaiPager).resetSortStates();
                    this.leftTitleView.setVisibility(View.INVISIBLE);
                    this.currentPos = this.zhutiPos;
                    if (!keepState) {
                        ((PbBangKuaiPager) this.bangKuaiPager).resetListPosition();
                    }

                    this.startMonitor();
                    this.initViews();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, a switch queued by onSecondTitleClick rebuilds the page from scratch;
        // otherwise the page is reattached and keeps its state. When isMyHqMode is set, the menu
        // views are hidden and the current filter is passed on.
        if (!hidden) {
            if (this.pendingMenuSwitch) {
                this.pendingMenuSwitch = false;
                this.switchPage(false);
            } else {
                this.switchPage(true);
            }

            if (this.isMyHqMode) {
                this.hideMenuViews();
                this.onSelectedMenuChanged(this.selectedMenuItem);
                this.hqFragmentListener.resetToPos();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment refreshes. When isMyHqMode is set, the intent page is applied
        // without clearing the intent, and lastSelectedPos is what stops it from switching to the
        // same page twice in a row; otherwise applyIntentPage clears the intent after use.
        if (!this.isHidden()) {
            this.switchPage(true);
            if (this.isMyHqMode) {
                this.reapplyIntentPage();
                this.hideMenuViews();
                this.onSelectedMenuChanged(this.selectedMenuItem);
            } else {
                this.applyIntentPage();
            }

        }
    }

    @Override
    public void initData() {
        // Must run before any request. It allocates requestIds, registers messageHandler as
        // uiHandler, fixes the page and sub ids at 801100 and looks up the quote module. Cached
        // code lists are fetched only while they are null.
        super.initData();
        if (this.userMarkets == null) {
            this.userMarkets = PbGlobalData.getInstance().getGPsettingList();
        }

        this.stockList = new ArrayList<>();
        this.uiPageId = 801100;
        this.uiHandler = this.messageHandler;
        this.requestPageId = 801100;
        this.requestSubId = 801100;
        this.requestIds = new int[10];
        this.hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.hqModule);
        if (this.hsIndexCodes == null) {
            this.hsIndexCodes = PbGlobalData.getInstance().getHSZhiShuArray();
        }

        if (this.gzIndexCodes == null) {
            this.gzIndexCodes = PbGlobalData.getInstance().getGZZhiSZArray();
        }

        if (this.gnIndexCodes == null) {
            this.gnIndexCodes = PbGlobalData.getInstance().getGNZhiShengZArray();
        }

        if (this.gnGzQhCodes == null) {
            this.gnGzQhCodes = PbGlobalData.getInstance().getGNZhiGZQHArray();
        }

        if (this.guZhiQqCodes == null) {
            this.guZhiQqCodes = PbGlobalData.getInstance().getGuZhiQQArray();
        }

        // The combined index list is built only when all four source lists exist, appended in the
        // order gzIndexCodes, gnIndexCodes, gnGzQhCodes, guZhiQqCodes.
        if (this.allIndexCodes == null) {
            if (this.gzIndexCodes != null && this.gnIndexCodes != null && this.gnGzQhCodes != null && this.guZhiQqCodes != null) {
                this.allIndexCodes = new ArrayList<>();
                this.allIndexCodes.addAll(this.gzIndexCodes);
                this.allIndexCodes.addAll(this.gnIndexCodes);
                this.allIndexCodes.addAll(this.gnGzQhCodes);
                this.allIndexCodes.addAll(this.guZhiQqCodes);
            }
        }

        if (this.extraCodes == null) {
            this.extraCodes = new ArrayList<>();
        }

        this.primaryRankList = new ArrayList<>();
        this.secondaryRankList = new ArrayList<>();
        // rebuildTopRankData also rebuilds marketGroupMap, which the filter lookup below needs.
        this.rebuildTopRankData();
        if (this.overviewPager == null) {
            this.overviewPager = new PbGaiLanPager(this.hostActivity, this.topRankMenus, this.topRankDataMap, this.messageHandler, this, this.stockList);
            ((PbGaiLanPager) this.overviewPager).showLzBlock = this.hasPlateOne;
            this.overviewPager.initData();
        }

        // The first filter is the first user market's name. If that market's group exists but is
        // empty, the filter falls back to 全部 and that key is looked up in the same map; stockList
        // is filled only from a non-empty group.
        if (this.userMarkets != null) {
            if (this.userMarkets.size() >= 1) {
                this.currentFilter = this.userMarkets.get(0).mName;
                ArrayList<PbNameTableItem> list = this.marketGroupMap.get(this.currentFilter);
                if (list != null && list.size() <= 0) {
                    this.currentFilter = "全部";
                    list = this.marketGroupMap.get(this.currentFilter);
                }

                if (list != null && list.size() > 0) {
                    this.stockList.clear();
                    this.stockList.addAll(list);
                }
            }

            this.drawerLayout.setDrawerLockMode(1);
        }

    }

    public void setScrollIdle(boolean idle) {
        this.scrollIdle = idle;
    }

    /**
     * Links this fragment to the hosting PbWoDeHangQingFragment; onSelectedMenuChanged forwards
     * only while both the flag and the fragment are set.
     */
    public void setMyHqMode(boolean myHqMode, PbWoDeHangQingFragment fragment) {
        this.isMyHqMode = myHqMode;
        this.myHqFragment = fragment;
    }

    @Override
    protected void onSelectedMenuChanged(String menuItem) {
        if (this.myHqFragment != null && this.isMyHqMode) {
            this.myHqFragment.onSelectedMenuChanged(menuItem);
        }

    }

    /**
     * Only records the tab; the page does not change until something calls switchPage.
     */
    @Override
    public void onFirstTitleClick(int position) {
        this.menuSelectedPos = position;
    }

    /**
     * Records the tab and queues a full switch for when onHiddenChanged shows the fragment again.
     */
    @Override
    public void onSecondTitleClick(int position) {
        this.menuSelectedPos = position;
        this.pendingMenuSwitch = true;
    }

    /**
     * Switches at once, but only while visible and in isMyHqMode; otherwise the call is ignored
     * and the position is not even recorded.
     */
    @Override
    public void onThirdTitleClick(int position) {
        if (!this.isHidden() && this.isMyHqMode) {
            this.menuSelectedPos = position;
            this.switchPage(false);
            this.onSelectedMenuChanged(this.selectedMenuItem);
        }

    }

    /**
     * Hides the title bar and tab strip so only the page content remains; called on the isMyHqMode
     * paths.
     */
    public void hideMenuViews() {
        if (this.titleBar != null) {
            this.titleBar.setVisibility(View.GONE);
        }

        if (this.menuListView != null) {
            this.menuListView.setVisibility(View.GONE);
        }

    }

    /**
     * Copies topRankSource into topRankMenus and gives each menu id a fresh empty list in
     * topRankDataMap, dropping rows stored for that id; ids no longer in the menu keep their old
     * lists. The method ends by rebuilding marketGroupMap.
     */
    private void rebuildTopRankData() {
        if (this.topRankMenus == null) {
            this.topRankMenus = new ArrayList<>();
        }

        this.topRankMenus.clear();
        if (this.topRankSource != null) {
            for (PbTopRankData rankData : this.topRankSource) {
                this.topRankMenus.add(rankData);
            }
        }

        if (this.topRankDataMap == null) {
            this.topRankDataMap = new HashMap<>();
        }

        for (int index = 0; index < this.topRankMenus.size(); ++index) {
            ArrayList<PbTopRankData> rankList = new ArrayList<>();
            this.topRankDataMap.put(this.topRankMenus.get(index).id, rankList);
        }

        this.rebuildMarketGroups();
    }

    /**
     * Groups name-table items under each user market name, in userMarkets order. Each rule adds
     * items by exact code, by group or by whole market, depending on its category compared
     * ignoring case. Rules whose market id parses to 0 or less, or whose name table is missing,
     * add nothing.
     */
    public void rebuildMarketGroups() {
        if (this.marketGroupMap == null) {
            this.marketGroupMap = new LinkedHashMap<>();
        } else {
            this.marketGroupMap.clear();
        }

        if (this.userMarkets != null) {
            int marketCount = this.userMarkets.size();

            for (int marketIndex = 0; marketIndex < marketCount; ++marketIndex) {
                PbCUserMarket market = this.userMarkets.get(marketIndex);
                String marketName = market.mName;
                // marketMenus is a field shared with queryUserMarketRules and is left pointing at
                // the last market's menus.
                this.marketMenus = market.getMarketMenuList();
                ArrayList<PbNameTableItem> items = new ArrayList<>();

                for (int menuIndex = 0; menuIndex < this.marketMenus.size(); ++menuIndex) {
                    PbCUserMarketMenu menu = this.marketMenus.get(menuIndex);

                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        Short marketId = (short) PbSTD.StringToInt(rule.mMarketID);
                        if (marketId > 0) {
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                            if (nameTable != null) {
                                String category = rule.mCategory;
                                if (category.equalsIgnoreCase("MarketAndCode")) {
                                    ArrayList<PbNameTableItem> codeItems = nameTable.getDataByCode(marketId, rule.mCode);
                                    items.addAll(codeItems);
                                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                    ArrayList<PbNameTableItem> groupItems = nameTable.getDataByGroup(marketId, rule.mGroupCode);
                                    items.addAll(groupItems);
                                } else if (category.equalsIgnoreCase("Market")) {
                                    ArrayList<PbNameTableItem> marketItems = nameTable.getData(marketId);
                                    items.addAll(marketItems);
                                }
                            }
                        }
                    }

                    // The items list is put on the first menu, and later menus keep adding to the
                    // same list object, so the entry holds the items of all the market's menus. A
                    // market with no menus gets no entry, and a later market whose name is already
                    // a key is dropped.
                    if (!this.marketGroupMap.containsKey(marketName)) {
                        this.marketGroupMap.put(marketName, items);
                    }
                }
            }
        }

    }

    public LinkedHashMap<String, ArrayList<PbNameTableItem>> getMarketGroupMap() {
        return this.marketGroupMap;
    }

    /**
     * Uses the same paging window as queryStockBaseData but subscribes, with contracts under keys
     * "2" and "3" in request key "1". replace true sends flag 0 and false sends flag 1. A non-null
     * requestJson replaces the built body.
     */
    public void subscribeStocks(ArrayList<PbNameTableItem> items, String requestJson, boolean replace) {
        if (items != null && items.size() > 0) {
            if (this.hqModule == null) {
                this.hqModule = new PbModuleObject();
            }

            if (this.hqModule.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.hqModule);
            }

            if (this.hqModule.mModuleObj != null) {
                ArrayList<PbNameTableItem> pageItems = new ArrayList<>();
                if (this.pageLimit < this.startIndex + PAGE_SIZE) {
                    this.pageLimit = this.startIndex + PAGE_SIZE;
                }

                this.totalCount = items.size();

                for (int index = this.startIndex; index < this.totalCount && index < this.pageLimit; ++index) {
                    pageItems.add(items.get(index));
                }

                PbJSONArray contracts = new PbJSONArray();
                int size = pageItems.size();

                for (int index = 0; index < size; ++index) {
                    PbNameTableItem item = pageItems.get(index);
                    PbJSONObject contract = new PbJSONObject();
                    String marketId = PbSTD.IntToString(item.MarketID);
                    contract.put("2", marketId, false);
                    String contractId = item.ContractID;
                    contract.put("3", contractId, false);
                    contracts.add(contract.getString());
                }

                PbJSONObject request = new PbJSONObject();
                String contractsJson = contracts.getString();
                request.put("1", contractsJson, true);
                if (requestJson == null) {
                    requestJson = request.toJSONString();
                }

                int subscribeFlag = replace ? 0 : 1;
                PbLog.d("HQPush request");
                if (this.hqModule.mModuleObj != null) {
                    this.requestIds[0] = ((PbHQService) this.hqModule.mModuleObj).HQSubscribe(this.requestPageId, this.requestSubId, subscribeFlag, requestJson);
                }

                PbLog.i("PbGuPiaoFragment", requestJson);
            }
        }

    }

    /**
     * Hands the base class the same marketGroupMap object, so later rebuilds show through it.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        return this.marketGroupMap;
    }

    /**
     * Fills target with up to maxCount items from each Data entry's Rank array, reading the market
     * id from key "11" and the code from "10"; maxCount 0 means the whole first array. Items whose
     * market has no name table are dropped. A Data entry without Rank ends the parse without
     * subscribing; otherwise the collected items are subscribed with flag 1.
     */
    private void parseRankIntoList(JSONObject response, ArrayList<PbNameTableItem> target, int maxCount) {
        target.clear();
        if (response == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            JSONArray dataArray = (JSONArray) response.get("Data");
            if (dataArray != null) {
                for (int dataIndex = 0; dataIndex < dataArray.size(); ++dataIndex) {
                    JSONObject dataObject = (JSONObject) dataArray.get(dataIndex);
                    JSONArray rankArray = (JSONArray) dataObject.get("Rank");
                    if (rankArray == null) {
                        return;
                    }

                    if (maxCount == 0) {
                        maxCount = rankArray.size();
                    }

                    int rankSize = rankArray.size();

                    for (int rankIndex = 0; rankIndex < rankSize && rankIndex < maxCount; ++rankIndex) {
                        JSONObject rankObject = (JSONObject) rankArray.get(rankIndex);
                        // Short.valueOf throws NumberFormatException on a missing or non-numeric
                        // market id.
                        short marketId = Short.valueOf(rankObject.getAsString("11"));
                        String code = rankObject.getAsString("10");
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                        PbNameTableItem item = new PbNameTableItem();
                        if (nameTable != null) {
                            nameTable.getItemData(item, marketId, code);
                            target.add(item);
                        }
                    }
                }

                this.subscribeRankList(target);
            }
        }

    }

    /**
     * Subscribes with flag 1 to all the given items, without paging and without recording a
     * request number.
     */
    private void subscribeRankList(ArrayList<PbNameTableItem> items) {
        PbJSONArray contracts = new PbJSONArray();

        for (int index = 0; index < items.size(); ++index) {
            PbNameTableItem item = items.get(index);
            PbJSONObject contract = new PbJSONObject();
            String marketId = PbSTD.IntToString(item.MarketID);
            contract.put("2", marketId, false);
            String contractId = item.ContractID;
            contract.put("3", contractId, false);
            contracts.add(contract.getString());
        }

        PbJSONObject request = new PbJSONObject();
        String contractsJson = contracts.getString();
        request.put("1", contractsJson, true);
        String requestJson = request.toJSONString();
        if (this.hqModule.mModuleObj != null) {
            ((PbHQService) this.hqModule.mModuleObj).HQSubscribe(this.requestPageId, this.requestSubId, 1, requestJson);
        }

    }

    /**
     * Collects the rules of the market named by currentFilter, or of every market when the label is
     * "全部". It then sends one sorted query whose reply lands in requestIds[6]. userMarkets must
     * not be null.
     */
    public void queryUserMarketRules(int sortField, int sortOrder) {
        ArrayList<PbCUserMarketMenuRule> rules = new ArrayList<>();
        int marketCount = this.userMarkets.size();

        for (int marketIndex = 0; marketIndex < marketCount; ++marketIndex) {
            PbCUserMarket market = this.userMarkets.get(marketIndex);
            // The market name is matched ignoring case, while the 全部 check is exact.
            if (market.mName.equalsIgnoreCase(this.currentFilter) || this.currentFilter.equals("全部")) {
                this.marketMenus = market.getMarketMenuList();
                int menuCount = this.marketMenus.size();

                for (int menuIndex = 0; menuIndex < menuCount; ++menuIndex) {
                    PbCUserMarketMenu menu = this.marketMenus.get(menuIndex);
                    rules.addAll(menu.mRules);
                }
            }
        }

        this.queryMarketRules(rules, sortField, sortOrder);
    }

    /**
     * Builds one condition per rule, with the market id under "5" and the offset of the rule's
     * group in that market under "7"; sort field and order go under "2" and "3". An empty rule
     * list still sends a query with no conditions.
     */
    public void queryMarketRules(ArrayList<PbCUserMarketMenuRule> rules, int sortField, int sortOrder) {
        PbJSONArray conditions = new PbJSONArray();
        PbJSONObject request = new PbJSONObject();
        request.put("2", PbSTD.IntToString(sortField), false);
        request.put("3", PbSTD.IntToString(sortOrder), false);
        int size = rules.size();

        for (int index = 0; index < size; ++index) {
            PbCUserMarketMenuRule rule = rules.get(index);
            PbJSONObject condition = new PbJSONObject();
            condition.put("5", rule.mMarketID, false);
            // The offset is looked up with the rule's market id parsed and cast to short.
            String groupOffset = "" + PbHQDataManager.getInstance().getMarketGroupOffset((short) PbSTD.StringToInt(rule.mMarketID), rule.mGroupCode);
            condition.put("7", groupOffset, false);
            conditions.add(condition.getString());
        }

        request.put("4", conditions.getString(), true);
        String requestJson = request.toJSONString();
        if (this.hqModule.mModuleObj != null) {
            this.requestIds[6] = ((PbHQService) this.hqModule.mModuleObj).HQQueryGeneralData(this.requestPageId, this.requestSubId, 30, requestJson);
        }

    }

    /**
     * Like queryMarketRules, but each condition names a contract in sectorList directly, market
     * under "5" and contract under "6". It covers the whole list rather than the paging window,
     * and the reply lands in requestIds[7].
     */
    public void queryContractsOfList(int sortField, int sortOrder) {
        PbJSONArray conditions = new PbJSONArray();
        PbJSONObject request = new PbJSONObject();
        request.put("2", PbSTD.IntToString(sortField), false);
        request.put("3", PbSTD.IntToString(sortOrder), false);
        int size = this.sectorList.size();

        for (int index = 0; index < size; ++index) {
            PbNameTableItem item = this.sectorList.get(index);
            PbJSONObject condition = new PbJSONObject();
            condition.put("5", PbSTD.IntToString(item.MarketID), false);
            condition.put("6", item.ContractID, false);
            conditions.add(condition.getString());
        }

        request.put("4", conditions.getString(), true);
        String requestJson = request.toJSONString();
        if (this.hqModule.mModuleObj != null) {
            this.requestIds[7] = ((PbHQService) this.hqModule.mModuleObj).HQQueryGeneralData(this.requestPageId, this.requestSubId, 30, requestJson);
        }

    }

    /**
     * Parses the overview rank reply. Each Data entry's sort field (key "801") and range ("800")
     * tag its rows, and the rows replace that field's list in topRankDataMap. The returned list is
     * made anew for each entry, so with several entries only the last entry's items are returned.
     * Items keep market and code even without a name table, and null is returned when Data is
     * missing.
     */
    private ArrayList<PbNameTableItem> parseRankData(JSONObject response) {
        ArrayList<PbNameTableItem> result = null;
        if (response == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            JSONArray dataArray = (JSONArray) response.get("Data");
            if (dataArray != null) {
                int dataSize = dataArray.size();

                for (int dataIndex = 0; dataIndex < dataSize; ++dataIndex) {
                    JSONObject dataObject = (JSONObject) dataArray.get(dataIndex);
                    // The rows are read from key RankSize; an entry without it ends parsing and
                    // returns whatever was built so far.
                    JSONArray rankArray = (JSONArray) dataObject.get("RankSize");
                    if (rankArray == null) {
                        return result;
                    }

                    int rankSize = rankArray.size();
                    result = new ArrayList<>(rankSize);
                    short sortField = (short) PbSTD.StringToInt(dataObject.getAsString("801"));
                    short range = (short) PbSTD.StringToInt(dataObject.getAsString("800"));
                    if (this.topRankDataMap.get(sortField) == null) {
                        ArrayList<PbTopRankData> rankList = new ArrayList<>();
                        this.topRankDataMap.put(sortField, rankList);
                    }

                    this.topRankDataMap.get(sortField).clear();

                    for (int rankIndex = 0; rankIndex < rankSize; ++rankIndex) {
                        PbTopRankData rankData = new PbTopRankData();
                        JSONObject rankObject = (JSONObject) rankArray.get(rankIndex);
                        rankData.sortField = sortField;
                        rankData.range = range;
                        rankData.code = rankObject.getAsString("10");
                        rankData.market = (short) PbSTD.StringToInt(rankObject.getAsString("11"));
                        rankData.fSortValue = PbSTD.StringToValue(rankObject.getAsString("802"));
                        rankData.nLastClear = PbSTD.StringToInt(rankObject.getAsString("24"));
                        rankData.nLastClose = PbSTD.StringToInt(rankObject.getAsString("23"));
                        rankData.nLastPrice = PbSTD.StringToInt(rankObject.getAsString("29"));
                        this.topRankDataMap.get(rankData.sortField).add(rankData);
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(rankData.market);
                        PbNameTableItem item = new PbNameTableItem();
                        item.MarketID = rankData.market;
                        item.ContractID = rankData.code;
                        if (nameTable != null) {
                            nameTable.getItemData(item, rankData.market, rankData.code);
                        }

                        result.add(item);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends a contract rank query for the menu at position, and only if that menu is expanded,
     * asking for its configured count under key "5" with its range and id. Out-of-range positions
     * and an empty menu list send nothing.
     */
    public void selectHQPageRank(int position) {
        int size = this.topRankMenus.size();
        if (size > 0) {
            if (position < size) {
                for (int index = 0; index < size; ++index) {
                    if (index == position && this.topRankMenus.get(index).isExpand) {
                        short rankId = this.topRankMenus.get(index).id;
                        int count = this.topRankMenus.get(index).count;
                        short range = this.topRankMenus.get(index).range;
                        PbJSONObject request = new PbJSONObject();
                        String countText = String.valueOf(count);
                        request.put("5", countText, false);
                        String requestJson = request.toJSONString();
                        this.requestIds[2] = ((PbHQService) this.hqModule.mModuleObj).HQQueryContractRank(this.requestPageId, this.requestSubId, range, rankId, requestJson);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns {width, height} of the default display in pixels. Display.getSize needs API level
     * 13, so older releases use the deprecated getWidth and getHeight.
     */
    @SuppressWarnings("deprecation")
    public static int[] getScreenSize(Context context) {
        int w = 0;
        int h = 0;
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            w = size.x;
            h = size.y;
        } else {
            // 过时的方法
            Display d = wm.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();
        }
        return new int[]{w, h};
    }

    /**
     * Builds items from the first Data entry that has a Rank array and ignores the rest. The
     * market id comes from "11" and the code from "10", and items without a name table keep just
     * those two values. Returns null when the reply, Data or every Rank is missing, and the
     * handler then keeps its old list.
     */
    public ArrayList<PbNameTableItem> parseSortResult(JSONObject response) {
        ArrayList<PbNameTableItem> result = null;
        PbLog.i("PbGuPiaoFragment", "Start parseSortStockData");
        if (response == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            JSONArray dataArray = (JSONArray) response.get("Data");
            if (dataArray != null) {
                int dataSize = dataArray.size();

                for (int dataIndex = 0; dataIndex < dataSize; ++dataIndex) {
                    JSONObject dataObject = (JSONObject) dataArray.get(dataIndex);
                    JSONArray rankArray = (JSONArray) dataObject.get("Rank");
                    if (rankArray != null) {
                        int rankSize = rankArray.size();
                        result = new ArrayList<>(rankSize);

                        for (int rankIndex = 0; rankIndex < rankSize; ++rankIndex) {
                            JSONObject rankObject = (JSONObject) rankArray.get(rankIndex);
                            short marketId = (short) PbSTD.StringToInt(rankObject.getAsString("11"));
                            String code = rankObject.getAsString("10");
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                            PbNameTableItem item = new PbNameTableItem();
                            item.MarketID = marketId;
                            item.ContractID = code;
                            if (nameTable != null) {
                                nameTable.getItemData(item, marketId, code);
                            }

                            result.add(item);
                        }
                        break;
                    }
                }

                PbLog.i("PbGuPiaoFragment", "end parseSortStockData");
            } else {
                PbLog.e("PbGuPiaoFragment", "end parseSortStockData no data recieved");
            }
        }

        return result;
    }

    /**
     * Reads stocksort/sortmenu from PbHQConfig.ini as up to 20 entries split by '|', each entry
     * holding name, range, rank id and count split by ','. For example, a value with two entries
     * separated by '|' gives two menus, and parsing stops at the first empty entry. topRankMenus
     * is cleared first, so it must not be null.
     */
    public void loadTopRankMenuConfig() {
        PbIniFile iniFile = new PbIniFile();
        String configPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbHQConfig.ini");
        iniFile.setFilePathAndName(this.hostActivity, configPath);
        this.topRankMenus.clear();
        String sortMenu = iniFile.ReadString("stocksort", "sortmenu", "");
        if (!sortMenu.isEmpty()) {
            for (int index = 0; index < 20; ++index) {
                String entry = PbSTD.GetValue(sortMenu, index + 1, '|');
                if (entry.isEmpty()) {
                    return;
                }

                String name = PbSTD.GetValue(entry, 1, ',');
                String range = PbSTD.GetValue(entry, 2, ',');
                String rankId = PbSTD.GetValue(entry, 3, ',');
                String count = PbSTD.GetValue(entry, 4, ',');
                PbTopRankData rankData = new PbTopRankData();
                rankData.name = name;
                rankData.range = (short) PbSTD.StringToInt(range);
                rankData.id = (short) PbSTD.StringToInt(rankId);
                rankData.count = PbSTD.StringToInt(count);
                this.topRankMenus.add(rankData);
            }
        }

    }

    /**
     * Registers a row's horizontal scroll view with the host together with listView; observer
     * views also report scroll stops to the stock list pager.
     */
    @Override
    public void addCHScrollView(PbCHScrollView scrollView) {
        this.hqFragmentListener.addHViews(scrollView, this.listView);
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner((PbGeGuPager) this.geGuPager);
        }

    }

    public void registerHScrollView(PbCHScrollView scrollView) {
        this.hqFragmentListener.addHScrollView(scrollView);
    }

    /**
     * Stores the list view used by addCHScrollView and returns it.
     */
    public ListView setListView(PbTListView tListView) {
        this.listView = tListView;
        return this.listView;
    }

    @Override
    public void onSlidingMenuItemClick(String name) {
        super.onSlidingMenuItemClick(name);
        if (this.currentPos == this.gePos && this.geGuPager != null) {
            ((PbGeGuPager) this.geGuPager).resetListPosition();
        }

        this.currentFilter = name;
        this.selectedMenuItem = name;
        this.refreshSelectedList();
        this.subscribeStocks(this.stockList, null, true);
        this.queryStockBaseData(this.stockList, null);
        this.leftTitleView.setText(name);
    }

    /**
     * With 全部, the lists of all market groups are joined in map order, so an item in two groups
     * appears twice; otherwise only the named group is copied. An unknown name returns without
     * touching stockList or rebinding. geGuPager must already exist.
     */
    public void refreshSelectedList() {
        if (this.currentFilter.equals("全部")) {
            this.stockList.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : this.marketGroupMap.entrySet()) {
                ArrayList<PbNameTableItem> items = entry.getValue();
                this.stockList.addAll(items);
            }
        } else {
            ArrayList<PbNameTableItem> items = this.marketGroupMap.get(this.currentFilter);
            if (items == null) {
                return;
            }

            this.stockList.clear();
            this.stockList.addAll(items);
        }

        this.geGuPager.bindEvents();
    }

    /**
     * Registers or clears the message handler through the base class.
     */
    public void setActionVisible(boolean visible) {
        if (visible) {
            super.registerHandler();
        } else {
            super.clearHandler();
        }

    }

    /**
     * Switches to the page named by the intent's pageId extra, then installs an empty intent so
     * that a later resume doesn't repeat it. A missing pageId reads as 0 and selects nothing.
     */
    public void applyIntentPage() {
        Intent intent = this.hostActivity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int pageId = extras.getInt("pageId");
            this.selectPageById(pageId);
            if (pageId > 0) {
                intent = new Intent();
                this.hostActivity.setIntent(intent);
            }
        }

    }

    /**
     * Same selection as applyIntentPage, but the intent is kept.
     */
    public void reapplyIntentPage() {
        Intent intent = this.hostActivity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int pageId = extras.getInt("pageId");
            this.selectPageById(pageId);
        }

    }

    /**
     * Maps a page id to its tab position; the overview, index and unknown ids give -1 and change
     * nothing. A position is applied only if it differs from lastSelectedPos, and the
     * state-keeping switch runs only if it also differs from the tab already chosen. For example,
     * pageId 801111 with hangyePos 3 and menuSelectedPos 0 selects, scrolls to and shows tab 3;
     * the same id again is ignored.
     */
    public void selectPageById(int pageId) {
        int position = -1;
        switch (pageId) {
            case 801100:
            case 801102:
            default:
                break;
            case 801101:
                position = this.gePos;
                break;
            case 801111:
                position = this.hangyePos;
                break;
            case 801112:
                position = this.diyuPos;
                break;
            case 801113:
                position = this.zhutiPos;
        }

        if (position >= 0 && this.lastSelectedPos != position) {
            this.lastSelectedPos = position;
            if (this.menuSelectedPos != position) {
                this.menuSelectedPos = position;
                this.menuAdapter.setSelectedIndex(this.menuSelectedPos);
                this.menuListView.scrollToItem(this.menuSelectedPos);
                this.switchPage(true);
            }
        }

    }

}
