/*
 * Lists option contracts and lets the user narrow them by biaoDi, by date and by the 认购/认沽 radio
 * group. Tapping a row stores that contract as the current option in PbGlobalData and finishes the
 * host activity. The filters live in contractId, marketId, contractDate and typeFilter. Every
 * change goes through reloadOptions, which queries PbHQDataManager with all four and refills the
 * adapter's list in place; the caller then notifies the adapter. onResume triggers the same reload
 * through the handler.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

public class PbQQTradeSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    protected static final int MSG_REFRESH = 1;
    private View rootView;
    private Context context;
    private ArrayList<PbCodeInfo> optionList;
    private ArrayList<PbCodeInfo> fetchedOptions;
    private ListView listView;
    private PbQQTradeSearchOptionListAdapter optionAdapter;
    private ArrayList<String> biaoDiNames ;
    private RadioGroup refreshGroup;
    private PbBottomTargetListDialog dialog;
    private PbSheetDialogSelectAdapter dialogAdapter;
    private TextView biaoDiText;
    private TextView dateText;
    private LinearLayout biaoDiLayout;
    private LinearLayout dateLayout;
    /**
     * Filter state. It starts as a null contract, market 0, date 0 for all dates, and typeFilter
     * 0, the value rb_rengou sets.
     */
    private String contractId = null;
    private short marketId = 0;
    private int contractDate = 0;
    private byte typeFilter = 0;

    /**
     * Messages are acted on only when preHandleMessage returns true. MSG_REFRESH reloads with the
     * current filters and redraws the list.
     */
    public PbHandler handler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg)){
                switch (msg.what){
                    case MSG_REFRESH:
                        reloadOptions();
                        optionAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public View createContentView() {
        // The order keeps fields ready before use: startPageMonitor makes biaoDiNames and
        // fetchedOptions first, and openDefaultAccount runs last so the list view of this new root
        // gets the adapter.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
        context = activity;
        startPageMonitor();
        initBiaoDiViews();
        initDateViews();
        openDefaultAccount();
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload and the adapter refresh run on the handler's thread when MSG_REFRESH is
        // handled, not on the worker.
        new Thread(){
            @Override
            public void run() {
                // Each resume re-queries with the filters already chosen, so returning to the page
                // keeps them.
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        }.start();
    }

    /**
     * 初始化页面
     */
    private void startPageMonitor() {
        biaoDiNames = new ArrayList<>();
        fetchedOptions = new ArrayList<>();
        //认购/认沽类型
        refreshGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        refreshGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());

    }


    /**
     * 初始化期权列表
     */
    private void openDefaultAccount() {
        // The adapter is made once per fragment instance; the list view of each new layout is
        // always wired up. optionList is the list given to the adapter, and later reloads refill it
        // in place without reassigning it.
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if(optionAdapter == null){
            optionList = new ArrayList<>();
            optionAdapter = new PbQQTradeSearchOptionListAdapter(context, optionList, false, true);
        }
        listView.setAdapter(optionAdapter);
    }

    /**
     * 初始化标底筛选视图
     */
    private void initBiaoDiViews() {
        biaoDiText = (TextView)rootView.findViewById(R.id.tv_biaodiname);
        biaoDiLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        biaoDiLayout.setOnClickListener(this);
    }

    /**
     * 初始化日期筛选视图
     */
    private void initDateViews() {
        dateText = (TextView)rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * 获取标底列表
     */
    private ArrayList<PbCodeInfo> getBiaoDiList() {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();

        // size() is called on the returned list, so the data manager must not return null.
        ArrayList<PbCodeInfo> biaodiList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        PbCodeInfo pbCodeInfo = new PbCodeInfo();
        pbCodeInfo.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        pbCodeInfo.ContractID = null;
        pbCodeInfo.GroupOffset = 0;
        pbCodeInfo.MarketID = 0;
        list.add(pbCodeInfo);

        for (int i = 0; i < biaodiList.size(); i++) {
            list.add(biaodiList.get(i));
        }
        return list;
    }

    /**
     * 获取日期列表
     */
    private ArrayList<String> getDateList(String contractId, short marketId) {
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> dateList = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(contractId,marketId);
        list.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for (int i = 0; i < dateList.size(); i++) {
            list.add(dateList.get(i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llayout_biaodi) {
            dialog = new PbBottomTargetListDialog(context);
            ArrayList<PbCodeInfo> tempBiaode = getBiaoDiList();
            if (tempBiaode != null) {
                // The names list is cleared and refilled in place before the dialog adapter is
                // built from it together with the current label text.
                biaoDiNames.clear();
                for (int i = 0; i < tempBiaode.size(); i++) {
                    biaoDiNames.add(tempBiaode.get(i).ContractName);
                }
            }
            dialogAdapter = new PbSheetDialogSelectAdapter(context, biaoDiNames, biaoDiText.getText());
            dialog.setAdapter(dialogAdapter);
            dialog.setCallback(biaoDiCallback);
            dialog.show();
        } else if (id == R.id.llayout_date) {
            dialog = new PbBottomTargetListDialog(context);
            // The dates are requested with an empty contract id and market 0, whatever biaoDi is
            // chosen. dateCallback asks with the same arguments, so its positions line up with
            // this list.
            dialogAdapter = new PbSheetDialogSelectAdapter(context, getDateList("",(short)0), dateText.getText());
            dialog.setAdapter(dialogAdapter);
            dialog.setCallback(dateCallback);
            dialog.show();
        }
    }

    /**
     * 标地选择回调
     */
    PbBottomTargetListDialog.DialogcallbackTarget biaoDiCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int position) {
            // Choosing position 0 picks the built all-biaoDi entry, so contractId becomes null and
            // marketId 0. The else branch runs only when the entry at that position is null.
            PbCodeInfo pbCodeInfo = null;
            ArrayList<PbCodeInfo> temp = getBiaoDiList();
            if (temp != null) {
                pbCodeInfo = temp.get(position);
            }
            if(pbCodeInfo != null) {
                biaoDiText.setText(pbCodeInfo.ContractName);
                contractId = pbCodeInfo.ContractID;
                marketId = pbCodeInfo.MarketID;
            } else {
                biaoDiText.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
                contractId = "";
                marketId = 0;
            }
            reloadOptions();
            optionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 日期选择回调
     */
    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int position) {
            dateText.setText(getDateList("",(short)0).get(position));
            // The all-dates label maps to 0. Any other entry is parsed to an int with
            // PbSTD.StringToInt and passed to the query as the date filter.
            if(getDateList("",(short)0).get(position).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))) {
                contractDate = 0;
            } else {
                contractDate = PbSTD.StringToInt(getDateList("",(short)0).get(position));
            }
            reloadOptions();
            optionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes optionList, the list handed to the adapter. The choice goes back
        // through PbGlobalData, not through a result intent.
        PbCodeInfo code = optionList.get(position);
        PbGlobalData.getInstance().setCurrentOption(code);
        activity.finish();
    }
    /**
     * 重新读取查询数据
     */
    private void reloadOptions() {
        fetchedOptions = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, contractDate, typeFilter);
        if(fetchedOptions != null) {
            optionList.clear();
            optionList.addAll(fetchedOptions);
        }
    }

    //认购/认沽选择监听
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {

        /**
         * Only rb_rengou (typeFilter 0) and rb_rengu (typeFilter 1) cause a reload; any other id
         * is ignored.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_rengou) {
                typeFilter = 0;
                reloadOptions();
                optionAdapter.notifyDataSetChanged();
            } else if(checkedId == R.id.rb_rengu) {
                typeFilter = 1;
                reloadOptions();
                optionAdapter.notifyDataSetChanged();
            }
        }
    }
}
