/*
 * Shows the self-selected contracts in option-type-A markets that currently have option quote
 * data, and lets the user pick one as the current option. On each resume, startPageMonitor
 * rebuilds selfStockList from PbSelfStockManager and subscribes those contracts through the HQ
 * module. openDefaultAccount then checks each contract on a background thread and posts the
 * survivors to handler11, which copies them into validStockList and binds or refreshes the
 * adapter. Tapping a row stores that contract as the current option and finishes the activity.
 */
package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * 期权交易自选列表
 */
public class PbQQTradeSelectSelfStockFragment extends PbBaseFragment implements AdapterView.OnItemClickListener {

    protected static final int MSG_REFRESH_LIST = 0;
    private ArrayList<PbCodeInfo> validStockList;
    private PbQQTradeSearchOptionListAdapter listAdapter;
    private ListView selfStockListView;
    private PbModuleObject hqModuleObject;
    private ArrayList<PbCodeInfo> selfStockList;
    @Override
    public View createContentView()
    {
        View fragmentView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_qq_select_selfstock_fragment, null);
        // Created here because handler11 clears and refills this list, so it must exist before the
        // first refresh message arrives.
        validStockList =new ArrayList<>();

        selfStockListView = fragmentView.findViewById(R.id.listView);
        selfStockListView.setOnItemClickListener(this);


        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Must run first: it fills selfStockList, which openDefaultAccount copies; on the first
        // resume selfStockList would otherwise still be null.
        startPageMonitor();
        openDefaultAccount();
    }

    private void startPageMonitor()
    {
        if (selfStockList == null) {
            selfStockList = new ArrayList<PbCodeInfo>();
        }
        // The list object is reused across resumes and emptied so contracts from an earlier visit
        // are not kept.
        selfStockList.clear();

        int iStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
        // With no self stocks nothing is subscribed and selfStockList stays empty, so the
        // background check later posts an empty list.
        if (iStockNum > 0) {
            ArrayList<PbCodeInfo> ztList = PbSelfStockManager.getInstance().getSelfStockList();
            // Walks the first iStockNum entries, so this relies on getSelfStockList holding at
            // least that many items.
            for (int i = 0; i < iStockNum; i++) {
                PbCodeInfo realCodeInfo = ztList.get(i);
                // Only contracts whose market passes isOptionTypeA are shown on this page; all
                // others are dropped.
                if (PbDataTools.isOptionTypeA(realCodeInfo.MarketID)) {
                    selfStockList.add(realCodeInfo);
                }
            }
            {
                PbJSONArray contractArray = new PbJSONArray();
                for (int indexStock = 0; indexStock < selfStockList.size(); indexStock++) {
                    PbCodeInfo curCodeInfo = selfStockList.get(indexStock);

                    PbJSONObject contractObj = new PbJSONObject();
                    // Each contract becomes one JSON object holding its market ID as a string and
                    // its contract ID, and the objects are gathered into one array.
                    contractObj.put("2", PbSTD.IntToString(curCodeInfo.MarketID), false);
                    contractObj.put("3", curCodeInfo.ContractID, false);
                    contractArray.add(contractObj.getString());
                }

                PbJSONObject msgDataObj = new PbJSONObject();
                msgDataObj.put("1", contractArray.getString(), true);
                String ctrContract = msgDataObj.toJSONString();

                hqModuleObject = new PbModuleObject();
                // The subscription is sent only when the platform returns a HQ module object;
                // otherwise this step is silently skipped.
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
                if (null != hqModuleObject.mModuleObj) {
                    ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(0, 0, 0, ctrContract);
                }
            }
        }
    }

    private void openDefaultAccount()
    {
        // The background thread works on this snapshot, so a later resume that clears
        // selfStockList does not change what the thread is iterating.
        final ArrayList<PbCodeInfo> stocks = new ArrayList<PbCodeInfo>(selfStockList);
        new Thread()
        {
            @Override
            public void run() {
                // The result is collected in a separate list and copied into the adapter's list on
                // the main thread before notifyDataSetChanged.
                ArrayList<PbCodeInfo> newList = new ArrayList<PbCodeInfo>();
                for (int i = 0; i < stocks.size(); i++) {
                    PbCodeInfo curCodeInfo = stocks.get(i);
                    PbStockRecord optionData2 = new PbStockRecord();
                    // A contract is kept only when getData returns true for its market and
                    // contract ID; the filled record itself is not used.
                    if (PbHQDataManager.getInstance().getHQData_QQ().getData(optionData2, curCodeInfo.MarketID, curCodeInfo.ContractID, false)) {

                        newList.add(curCodeInfo);
                    }
                }
                handler11.obtainMessage(MSG_REFRESH_LIST, newList).sendToTarget();
            }
        }.start();
    }



    public PbHandler handler11 = new PbHandler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Processing continues only when preHandleMessage accepts the message.
            if (!preHandleMessage(msg))
            {
                return;
            }
            switch (msg.what)
            {
                case MSG_REFRESH_LIST:
                {
                    // The list in validStockList is replaced in place rather than reassigned, so
                    // the object handed to the adapter stays the same.
                    if (msg.obj instanceof ArrayList) {
                        validStockList.clear();
                        validStockList.addAll((ArrayList<PbCodeInfo>) msg.obj);
                    }
                    // The adapter is built on the first refresh; later messages only call
                    // notifyDataSetChanged after refilling validStockList.
                    if (listAdapter == null) {
                        listAdapter = new PbQQTradeSearchOptionListAdapter(activity.getApplicationContext(), validStockList, false, true);
                        selfStockListView.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // the list shows validStockList, so positions refer to it
        PbCodeInfo codeInfo = validStockList.get(position);
        // After storing the choice the host activity is closed, returning to whichever screen
        // reads the current option.
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        activity.finish();

    }
}
