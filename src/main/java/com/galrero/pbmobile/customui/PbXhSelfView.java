/*
 * Shows the user's self-selected contracts in a list, keeping only those that appear in the search
 * code list for login type "10". loadItems reads the self-stock list, looks each contract up in
 * its market's name table and adds the resulting item when a search entry has the same market and
 * contract code. It runs before initView, so the adapter is built over the filled list. refresh
 * repeats the load into the same list and notifies the adapter, and item clicks are forwarded to
 * the listener set with setOnItemClickListener.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;

public class PbXhSelfView extends LinearLayout {
    private View rootView;
    private int itemCount = 0;
    protected Context context;
    private ListView listView;
    private ArrayList<PbNameTableItem> nameItems;
    private ArrayList<PbCodeInfo> codeInfos;
    private onSelfItemClickListenner itemClickListener;
    private PbQhSelfListViewAdapter adapter;

    public PbXhSelfView(Context context) {
        super(context);
        this.context = context;
        loadItems();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jy_qh_self_view, null);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(linearParams);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // listView is null on the first call, so the lookup, the adapter and the click handler are
        // set up once.
        if(listView == null){
            listView = (ListView)rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            adapter = new PbQhSelfListViewAdapter(context,nameItems,null);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Clicks are ignored until a listener is set, and the position is checked
                    // against nameItems before it is used as an index.
                    if(listView != null && itemClickListener != null && nameItems != null && i < nameItems.size()){
                        itemClickListener.onSelfItemClick(nameItems.get(i),i);
                    }
                }
            });
        }
        addView(rootView);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Collects the self-selected contracts that are also searchable for this login type.
     */
    private void loadItems(){
        // The list is cleared rather than reassigned, so the instance given to the adapter in
        // initView is the one refilled on refresh.
        if(nameItems == null){
            nameItems = new ArrayList<PbNameTableItem>();
        }else{
            nameItems.clear();
        }
        if(codeInfos == null){
            codeInfos = new ArrayList<PbCodeInfo>();
        }
        codeInfos.clear();
        ArrayList<PbCodeInfo> selfCodes = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfCodes != null && selfCodes.size() > 0) {
            codeInfos.addAll(selfCodes);
        }
        itemCount = codeInfos.size();
        ArrayList<PbStockSearchDataItem> codes = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
        for (int i=0;i < itemCount;i++) {
            PbCodeInfo info = codeInfos.get(i);
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            // Contracts whose market has no name table are skipped.
            if (nameTable != null) {
                PbNameTableItem nameItem = new PbNameTableItem();
                nameTable.getItemData(nameItem,info.MarketID,info.ContractID);
                // An item is added once per matching search entry, so duplicate entries in codes
                // add it more than once; the contract code is compared ignoring case.
                for(PbStockSearchDataItem code:codes){
                    if(nameItem.MarketID == code.market && nameItem.ContractID.equalsIgnoreCase(code.code)){
                        nameItems.add(nameItem);
                    }
                }
            }
        }
    }

    public void refresh(){
        loadItems();
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(@NonNull onSelfItemClickListenner listener){
        this.itemClickListener = listener;
    }

    public interface onSelfItemClickListenner{
        void onSelfItemClick(PbNameTableItem stockData, int itemIndex);
    }
}
