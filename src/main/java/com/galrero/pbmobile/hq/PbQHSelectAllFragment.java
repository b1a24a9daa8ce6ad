/*
 * Lets the user filter futures contracts by exchange and then by product menu, and shows the
 * matching name-table entries in a list. createContentView must run first: it inflates the layout,
 * wires the two selector rows and builds the adapter over nameTableItems. Each selector opens a
 * bottom list dialog whose callback stores the choice in selectedMarketIndex or selectedCode. Then
 * refresh rebuilds nameTableItems from the menu rules of the chosen markets and notifies the
 * adapter; onResume does the same through a message to handler3. Tapping a row records it in
 * search history and then either opens the quote page or, in select-only mode, stores the contract
 * and finishes the activity.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQHTradeSearchOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQHSelectAllFragment extends PbBaseFragment implements View.OnClickListener, ListView.OnItemClickListener{

    private View view;
    private Context context;
    private LinearLayout marketLayout;
    private LinearLayout dateLayout;
    private TextView marketText;
    private TextView dateText;
    private ArrayList<PbCodeInfo> codeInfoList;
    private ListView listView;
    private ArrayList<PbNameTableItem> nameTableItems;

    private PbQHTradeSearchOptionListAdapter adapter;

    private PbSheetDialogSelectAdapter dialogAdapter;

    private PbBottomTargetListDialog dialog;

    /**
     * Starts as an empty list rather than null, so the first rebuild finds it empty and loads the
     * settings list; onClick and rebuildStockList may later replace it with that list.
     */
    private ArrayList<PbCUserMarket> markets = new ArrayList<>();
    private ArrayList<String> marketNames;

    private String lastQuery = null;
    private int itemCount=0;
    private ArrayList<PbCUserMarketMenu> marketMenus;

    /**
     * Position chosen in the exchange dialog, and also an index into markets, because that dialog
     * shows the all-markets label at position 0 in place of markets.get(0). For example, with
     * three markets, position 2 means markets.get(2), while 0 means all markets.
     */
    public int selectedMarketIndex=0;
    /**
     * Product filter: either a menu title, or the all-products label, which makes rebuildStockList
     * accept every menu.
     */
    public String selectedCode="";

    private short shortState = 0;
    private int intState = 0;
    private byte tradeType = 0;

    private boolean selectOnly = false;

    /**
     * What-code handled by handler3; onResume sends it to rebuild the list.
     */
    protected static final int MSG_REFRESH = 1;

    @Override
    public View createContentView(){
        // Every view field below is looked up in this layout, so inflation must come before the
        // init calls.
        view = LayoutInflater.from(activity).inflate(R.layout.pb_trade_qh_select_all_fragment,null);
        context = activity;

        // Creates the empty marketNames list that the exchange dialog fills, so it must run before
        // any click.
        startPageMonitor();
        initMarketViews();
        initDateViews();

        openDefaultAccount();

        // Starts with the all-products filter, so the first rebuild keeps every menu of the
        // markets in view.
        selectedCode = activity.getResources().getString(R.string.IDS_Qhquicksearch_all_code);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread only posts MSG_REFRESH; the rebuild itself runs in
        // handler3.handleMessage, not on this thread.
        new Thread() {
            public void run() {
                handler3.sendEmptyMessage(MSG_REFRESH);
            }
        }.start();
    }

    public void setSelectOnly(boolean selectOnly){
        this.selectOnly = selectOnly;
    }

    public PbHandler handler3 = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages rejected by preHandleMessage are dropped with no rebuild.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void startPageMonitor() {
        marketNames = new ArrayList<String>();
        codeInfoList = new ArrayList<PbCodeInfo>();
    }

    private void openDefaultAccount() {
        // Guard so the adapter and the search preload are set up only once; the list view of each
        // new layout is always wired up.
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if (adapter == null) {

            try {
                // An interrupted preload is only logged; the adapter is still created afterwards.
                PbSearchManager.getInstance().preload();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nameTableItems = new ArrayList<>();
            adapter = new PbQHTradeSearchOptionListAdapter(context,nameTableItems,true,true);
        }
        listView.setAdapter(adapter);

    }

    private void initMarketViews() {

        marketText = (TextView)view.findViewById(R.id.tv_biaodiname);

        marketLayout = (LinearLayout)view.findViewById(R.id.llayout_biaodi);
        marketLayout.setOnClickListener(this);
    }

    private void initDateViews(){
        dateText = (TextView)view.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout)view.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * Builds the product titles for the product dialog. In all-markets mode, entry 0 is the
     * all-products label, followed by the titles of markets 1 onward; otherwise the list holds
     * only the titles of markets.get(index). Menus with a null title are left out, so dialog
     * positions match this list, not the menu list. For example, if market 1 has menus X and Y,
     * the positions are 0 all, 1 X, 2 Y.
     */
    private ArrayList<String> getTitleList(int index){

        ArrayList<String> arrayList = new ArrayList<>();

        if(marketText.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market))){
            arrayList.add(context.getResources().getString(R.string.IDS_Qhquicksearch_all_code));
            // Starts at 1, matching the exchange dialog, which also leaves market 0 out of its
            // names.
            for(int i = 1;i<markets.size();i++){
                PbCUserMarket market = markets.get(i);
                ArrayList<PbCUserMarketMenu> marketMenuList = market.getMarketMenuList();
                for(int j = 0;j<marketMenuList.size();j++){
                    PbCUserMarketMenu marketMenu = marketMenuList.get(j);
                    if(marketMenu.mTitle!=null)
                        arrayList.add(marketMenu.mTitle);
                }
            }
        }else{
            ArrayList<PbCUserMarketMenu> marketMenuList = markets.get(index).getMarketMenuList();
            for(int i = 0;i<marketMenuList.size();i++){
                PbCUserMarketMenu marketMenu = marketMenuList.get(i);
                if(marketMenu.mTitle!=null)
                    arrayList.add(marketMenu.mTitle);
            }
        }
        return arrayList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_biaodi:
                // A new dialog and adapter are made on each click, so the names reflect the
                // settings list as it is read now.
                dialog = new PbBottomTargetListDialog(context);
                markets = PbGlobalData.getInstance().getQHsettingList();
                if(markets!=null){
                    marketNames.clear();
                    marketNames.add(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
                    for(int i = 0;i<markets.size();i++) {
                        // Position 0 already holds the all-markets label and market 0 is skipped,
                        // so dialog positions line up with markets indexes for marketCallback.
                        if(i!=0){
                            marketNames.add(markets.get(i).mName);
                        }

                    }
                }
                dialogAdapter = new PbSheetDialogSelectAdapter(context, marketNames,marketText.getText());
                dialog.setAdapter(dialogAdapter);
                dialog.setCallback(marketCallback);
                dialog.setTitle("交易所:");
                dialog.show();
                break;
            case R.id.llayout_date:
                dialog = new PbBottomTargetListDialog(context);
                // The titles depend on selectedMarketIndex and the exchange label, so they follow
                // the current exchange choice; dateText marks the current product.
                dialogAdapter = new PbSheetDialogSelectAdapter(context,getTitleList(selectedMarketIndex),dateText.getText());
                dialog.setAdapter(dialogAdapter);
                dialog.setCallback(dateCallback);
                dialog.setTitle("品种:");
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //点击输入框列表，保存历史记录
        PbNameTableItem item = nameTableItems.get(position);
        ArrayList<PbStockSearchDataItem> searchCodeArray = null;
        try {
            searchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (searchCodeArray != null){

            for (int index = 0; index < searchCodeArray.size(); index ++) {
                PbStockSearchDataItem stockItem = searchCodeArray.get(index);
                // A search entry matches on its code, or on its extended code together with the
                // same market. Only the first match is added to history, and only when the host is
                // the search activity.
                if ((stockItem.code.equals(item.ContractID))
                        || (stockItem.extcode.equals(item.ContractID) && stockItem.market == item.MarketID)) {
                    if (activity instanceof PbStockSearchActivity) {
                        ((PbStockSearchActivity)activity).addToHistory(stockItem);
                        break;
                    }
                }
            }
        }
        if(!selectOnly){
            // Command 801001 needs a registered login: if the cloud token is missing and that
            // check applies, the registration page opens instead of the quote page.
            if (PbRegisterManager.getInstance().isCloudTokenMissing()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                // Clears the shared stock array, then opens the page for this contract with its
                // market, code and group flag.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent intent = new Intent();
                intent.putExtra("market", item.MarketID);
                intent.putExtra("code", item.ContractID);
                intent.putExtra("groupflag",item.GroupFlag);
                PbUICommand rCommand = new PbUICommand(801001, activity, intent,false);
                PbUIManager.getInstance().execUICommand(rCommand);
            }
        }else{
            // In select-only mode no page opens; only the contract and market are stored as the
            // current option, and the host activity closes.
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.ContractID=item.ContractID;
            codeInfo.MarketID=item.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            activity.finish();
        }

    }

    /**
     * Radio listener for two trade types: stores 0 or 1 in tradeType and rebuilds the list.
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_rengou:
                    tradeType = 0;
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.rb_rengu:
                    tradeType = 1;
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private void refresh(){
        rebuildStockList();
    }

    /**
     * Rebuilds nameTableItems from scratch in three steps: pick menus by exchange, keep those that
     * match selectedCode, then expand each rule of the kept menus into name-table entries.
     */
    private void rebuildStockList() {

        itemCount =0;

        // Loads the settings list lazily when none is held yet.
        if (markets == null || markets.isEmpty()) {
            markets = PbGlobalData.getInstance().getQHsettingList();
        }
        if (nameTableItems == null) {
            nameTableItems = new ArrayList<PbNameTableItem>();
        } else {
            // Cleared in place, so the list object passed to the adapter constructor stays the
            // same one.
            nameTableItems.clear();
        }
        // All-markets mode is detected from the label text, not from selectedMarketIndex. In this
        // mode the menus of every market are collected, index 0 included.
        if(marketText.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market))){

            if(marketMenus==null){
                marketMenus = new ArrayList<PbCUserMarketMenu>();
            }
            marketMenus.clear();
            if (markets == null) {
                return;
            }
            for(int i = 0;i<markets.size();i++) {
                PbCUserMarket market = markets.get(i);
                marketMenus.addAll(market.getMarketMenuList());
            }
        }else{
            // Single exchange: only the menus of markets.get(selectedMarketIndex) are used.
            ArrayList<PbCUserMarketMenu> marketMenuList = markets.get(selectedMarketIndex).getMarketMenuList();
            marketMenus.clear();
            for(int i = 0;i<marketMenuList.size();i++) {
                marketMenus.add(marketMenuList.get(i));
            }
        }
        for (int j = 0; j < marketMenus.size(); j++) {
            PbCUserMarketMenu userMarketMenu = marketMenus.get(j);
            // The match ignores case, and the all-products label selects every collected menu.
            if(selectedCode.equalsIgnoreCase(userMarketMenu.mTitle) ||
                    selectedCode.equalsIgnoreCase(context.getResources().getString(R.string.IDS_Qhquicksearch_all_code))){
                ArrayList<PbCUserMarketMenuRule> userMarketMenuRules = userMarketMenu.mRules;
                for(PbCUserMarketMenuRule userMarketMenuRule:userMarketMenuRules){
                    // Rule market IDs are strings cast to short, so values above 32767 wrap; for
                    // example, 40000 becomes -25536. Only positive IDs that have a name table add
                    // entries.
                    int iMarketID = PbSTD.StringToInt(userMarketMenuRule.mMarketID);
                    Short marketID = (short)iMarketID;
                    if(marketID>0){
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                        if(nameTable!=null) {
                            String mCategory = userMarketMenuRule.mCategory;
                            // The category picks the lookup: one code, one group, or the whole
                            // market; any other category adds nothing. Results are appended, so
                            // overlapping rules can list a contract twice.
                            if(mCategory.equalsIgnoreCase("MarketAndCode")){
                                String mCode = userMarketMenuRule.mCode;

                                ArrayList<PbNameTableItem> itemsByTitle = nameTable.getDataByCode(marketID.shortValue(),mCode);
                                nameTableItems.addAll(itemsByTitle);
                            }else if(mCategory.equalsIgnoreCase("MarketAndGroup")){
                                String mGroup = userMarketMenuRule.mGroupCode;
                                ArrayList<PbNameTableItem> itemsByTitle = nameTable.getDataByGroup(marketID.shortValue(), mGroup);
                                nameTableItems.addAll(itemsByTitle);
                            }else if(mCategory.equalsIgnoreCase("Market")){
                                ArrayList<PbNameTableItem> itemsByTitle = nameTable.getData(marketID.shortValue());
                                nameTableItems.addAll(itemsByTitle);
                            }
                        }
                    }
                }
            }
        }
    }


    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index) {


            // Stores the dialog position: 0 selects all markets, and any other value indexes
            // markets directly.
            selectedMarketIndex = index;

            if (markets == null) {
                markets = PbGlobalData.getInstance().getQHsettingList();
            }
            if (nameTableItems == null) {
                nameTableItems = new ArrayList<PbNameTableItem>();
            } else {
                nameTableItems.clear();
            }

            if(index==0){
                // rebuildStockList and getTitleList compare against the label set here to detect
                // all-markets mode.
                marketText.setText(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
            }else{
                PbCUserMarket mMarket = markets.get(selectedMarketIndex);
                marketText.setText(mMarket.mName);
            }
            // Changing the exchange resets the product filter to all products, since the old title
            // may not exist in the new market.
            selectedCode = context.getResources().getString(R.string.IDS_Qhquicksearch_all_code);
            dateText.setText(selectedCode);


            refresh();
            adapter.notifyDataSetChanged();

        }

    };

    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index) {

            // The index is a position in the list the dialog showed; getTitleList is rebuilt from
            // the same inputs to resolve it.
            dateText.setText(getTitleList(selectedMarketIndex).get(index));
            selectedCode = getTitleList(selectedMarketIndex).get(index);

            refresh();
            adapter.notifyDataSetChanged();

        }

    };

    @Override
    public void onPause() {
        // Stops the search manager before the fragment pauses.
        PbSearchManager.getInstance().cancel();
        super.onPause();
    }
}
