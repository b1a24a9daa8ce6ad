/*
 * Lists the reverse repo contracts of the Shanghai or Shenzhen market and keeps their quotes live.
 * loadData reads the chosen market's group from the name table on an io thread, filters or sorts
 * it, and hands the list to the adapter on the main thread. It then queues subscribeHQ on a single
 * worker thread to request quote pushes for every listed contract. Pushes arriving through
 * onDataPush redraw the list, and each row reads its latest quote from the data manager when
 * drawn. Tapping a row opens the quick trade dialog, and the two tabs switch the market and
 * reload.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class PbBondsReverseRepoActivity extends PbBaseActivity implements
        View.OnClickListener, ReferenceHandlerInterface{

    private ListView listView;
    private ImageView backImage;
    PbReverseRepoListAdapter reverseRepoAdapter;
    private PbModuleObject moduleObject;
    /**
     * Set once the first list reaches the adapter; until then quote pushes are ignored, so no
     * redraw runs before items exist.
     */
    boolean dataLoaded = false;
    /**
     * Four decimals for the rate column and three for the amount column; only the adapter's format
     * helpers use these formats.
     */
    DecimalFormat rateFormat = new DecimalFormat("0.0000");

    DecimalFormat amountFormat = new DecimalFormat("0.000");

    TextView szMarketTv;
    TextView shMarketTv;

    /**
     * False selects Shanghai, which is the tab shown on first open; true selects Shenzhen.
     */
    boolean szSelected = false;
    
    /**
     * One worker thread, so subscription requests run off the main thread one after another, in
     * the order they were queued.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_bonds_reverse_repo_pager);
        uiId = 802152;
        uiHandler = new ReferencePbHandler(this);

        updatePageName();
    }

    private void updatePageName() {

        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.pb_bonds_reverse_list);

        reverseRepoAdapter = new PbReverseRepoListAdapter(this, new ArrayList<>());

        listView.setAdapter(reverseRepoAdapter);

        szMarketTv = (TextView) findViewById(R.id.pb_bonds_sz_market_tv);
        shMarketTv = (TextView) findViewById(R.id.pb_bonds_sh_market_tv);
        shMarketTv.setOnClickListener(this);
        szMarketTv.setOnClickListener(this);

        // Paints the tabs for the default Shanghai selection before any data loads.
        updateMarketTabs();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, so the list and the subscription follow the
        // current tab.
        loadData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:{
                this.finish();

            } break;
            case R.id.pb_bonds_sh_market_tv:{
                // Tapping the tab that is already selected still reloads.
                szSelected = false;
                updateMarketTabs();
                loadData();
            }break;
            case R.id.pb_bonds_sz_market_tv:{
                szSelected = true;
                updateMarketTabs();
                loadData();
            }break;
        }
    }

    private void updateMarketTabs() {
        // The selected tab gets pb_color1 and its indicator; indicator1 belongs to Shanghai and
        // indicator2 to Shenzhen.
        if (szSelected) {
            szMarketTv.setTextColor(getResources().getColor(R.color.pb_color1));
            shMarketTv.setTextColor(getResources().getColor(R.color.pb_color18));
            findViewById(R.id.bond_market_indicator1).setVisibility(View.INVISIBLE);
            findViewById(R.id.bond_market_indicator2).setVisibility(View.VISIBLE);
        } else {
            szMarketTv.setTextColor(getResources().getColor(R.color.pb_color18));
            shMarketTv.setTextColor(getResources().getColor(R.color.pb_color1));
            findViewById(R.id.bond_market_indicator1).setVisibility(View.VISIBLE);
            findViewById(R.id.bond_market_indicator2).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDataPush(int iCbID, int iMsgID, int iMsgType,
                           long lSerialNO, int iErrorNo, JSONObject data) {

        // Type 56005 goes to the inherited pop-up handler whether or not data has loaded; other
        // messages count only when they come from callback 90000 after the list exists.
        if (iMsgType == 56005) {
            processPopWindow(data, iErrorNo);
        } else if (dataLoaded && iCbID == 90000) {
            // Type 17 renews the subscription before the redraw; every other type from that
            // callback only redraws.
            if (iMsgType == 17) {
                // 对订阅结果进行处理
                subscribeHQ();
            }
            // 进行页面刷新
            refreshList();
        }
    }

    @Override
    public void onDataAllReturn(int iCbID, int iMsgID, int iMsgType,
                                long lSerialNO, int iErrorNo, JSONObject data) {

    }

    @Override
    public void onDataCurStatus(int iCbID, int iMsgID, int iMsgType,
                                long lSerialNO, int iErrorNo, JSONObject data) {

    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }

    private void refreshList() {
        // Redrawing makes getView read each visible row's quote again from the data manager.
        if (listView != null && reverseRepoAdapter != null) {
            reverseRepoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The code and the symbol must change together, because loadData passes both to pick the
     * group.
     */
    private short getMarketCode() {
        return szSelected ? (short) 1001 : (short) 1000;
    }

    private String getMarketSymbol() {
        return szSelected ? "SZSE14" : "SHSE12";
    }

    private void loadData() {
        final short marketCode = getMarketCode();
        final String marketSymbol = getMarketSymbol();

        // 在线程中进行数据处理
        Observable.create(
                (ObservableOnSubscribe<List<PbNameTableItem>>) e -> {
                    PbNameTable nameTable = PbHQDataManager.getInstance()
                            .getNameTable(marketCode);
                    // With no name table the emitter neither emits nor completes, so the consumer
                    // never runs and the list keeps its old items.
                    if (nameTable == null) {
                        return;
                    }

                    // SHSE12: 上海逆回购 SZSE14: 深圳逆回购
                    ArrayList<PbNameTableItem> reverseRepoList = nameTable
                            .getDataByGroup(marketCode, marketSymbol);

                    // filterByMarket also runs on the io thread, so sorting and filtering stay off
                    // the main thread.
                    e.onNext(filterByMarket(reverseRepoList));
                    e.onComplete();
                }).subscribeOn(Schedulers.io())

                // 需要post到主线程进行界面更新
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Consumer<List<PbNameTableItem>>() {
                    @Override
                    public void accept(List<PbNameTableItem> list) throws Exception {
                        if (list != null) {
                            // The adapter keeps this list object itself and redraws before the
                            // flag opens push handling.
                            reverseRepoAdapter.setItems(list);
                            dataLoaded = true;

                            // An empty result still loads and shows an empty list, but it requests
                            // no subscription.
                            if (list.size() > 0 ) {

                                executor.execute(()->{
                                    subscribeHQ();
                                });

                            }
                        }

                    }
                });

    }

    /**
     * Shenzhen keeps every item and sorts the list in place by contract name. Shanghai keeps, in
     * name-table order and in a new list, only the items that PbDataTools.isFund1000Group205
     * accepts.
     */
    private ArrayList<PbNameTableItem> filterByMarket(ArrayList<PbNameTableItem> list) {
        if (szSelected) {
            Collections.sort(list, new ContraceNameComparator());
        } else {
            ArrayList<PbNameTableItem> finalList = new ArrayList<>();
            for (PbNameTableItem item :list)
            {
                if (PbDataTools.isFund1000Group205(item.MarketID,item.GroupFlag,item.ContractID))
                {
                    finalList.add(item);
                }
            }
            return finalList;
        }
        return list;
    }

    /**
     * Orders items by ContractName using String.compareTo, which compares UTF-16 code units; for
     * example "B" sorts before "a".
     */
    static class ContraceNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            PbNameTableItem item1 = (PbNameTableItem) o1;
            PbNameTableItem item2 = (PbNameTableItem) o2;

            return item1.ContractName.compareTo(item2.ContractName);
        }
    }

    /**
     * The adapter holds its list by reference and setItems swaps in a whole new list. Each row
     * keeps a ViewHolder in its tag.
     */
    class PbReverseRepoListAdapter extends BaseAdapter {
        List<PbNameTableItem> items;
        private LayoutInflater inflater;
        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }


        PbReverseRepoListAdapter(Context context, List<PbNameTableItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }


        public void setItems(List<PbNameTableItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public  List<PbNameTableItem> getItems() {
            return items;
        }

        public PbNameTableItem getItemAt(int position){
            // A null list gives null; a position outside the list throws from List.get.
            return items == null?null:items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows inflate the item layout and store their five text views and their container
            // in a holder; recycled rows reuse the holder from their tag.
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(
                            R.layout.pb_hq_stock_bonds_reverse_list_adatper_item,
                            null);
                    holder.nameText = (TextView) convertView
                            .findViewById(R.id.bondsContractName);
                    holder.codeText = (TextView) convertView
                            .findViewById(R.id.bondsContractCode);
                    holder.priceText = (TextView) convertView
                            .findViewById(R.id.bondsPrice);
                    holder.earningsText = (TextView) convertView
                            .findViewById(R.id.bondsEarnings);
                    holder.dateText = (TextView) convertView
                            .findViewById(R.id.bondsAvaliableDate);
                    holder.container = (LinearLayout) convertView
                            .findViewById(R.id.bonds_reverse_list_layout);

                    convertView.setTag(holder);

                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PbNameTableItem item = getItemAt(position);

            PbStockRecord stockRecord = new PbStockRecord();
            PbStockBaseInfoRecord basicRecord = new PbStockBaseInfoRecord();

            // A fresh record is filled by getHQData_Other().getData for this contract on each
            // draw, so redraws pick up pushed quotes.
            PbHQDataManager.getInstance().getHQData_Other()
                    .getData(stockRecord, item.MarketID, item.ContractID, false);

            String name = item.ContractName;
            String code = item.ContractID;

            holder.nameText.setText(name);
            holder.codeText.setText(code);

            // Field 5 of the record supplies the value shown in all three numeric columns.
            float initPrice = PbViewTools.getFloatByFieldID(5,
                    stockRecord);

            // With no positive value the three text fields are cleared, so a recycled row does not
            // show the previous row's numbers.
            if (initPrice > 0) {

                holder.priceText.setText(formatPrice(initPrice, item.PriceDecimal));
                holder.earningsText.setText(formatRate(initPrice));
                holder.dateText.setText(formatAmount(initPrice));
            } else {
                holder.priceText.setText("");
                holder.earningsText.setText("");
                holder.dateText.setText("");
            }

            // A new listener binds this position on every draw, so a recycled row opens its
            // current item.
            holder.container.setOnClickListener(new clickListener(position));

            return convertView;

        }


        private String formatRate(float preClose) {
            // The quotient is computed in float and passed through its string form into a double.
            // For 2.5, 2.5*100/365 ≈ 0.684931, which shows as "0.6849".
            double rate = PbSTD.StringToDouble(String.valueOf(preClose * 100 / 365));
            return rateFormat.format(rate);

        }


        private String formatAmount(float preClose) {
            // Scales by 1000/365: for 2.5, 1000*2.5/365 ≈ 6.849315, which shows as "6.849".
            double amount = PbSTD.StringToDouble(String.valueOf(1000 * preClose / 365));
            return amountFormat.format(amount);
        }

        private String formatPrice(float price, int decimal) {

            // Passes the item's PriceDecimal to PbViewTools.formatFloat and appends a percent
            // sign.
            return String.format("%s%%", PbViewTools.formatFloat(price,
                    0, decimal));
        }

        class ViewHolder {
            // 名称
            TextView nameText;
            // 代码
            TextView codeText;
            // 价格
            TextView priceText;
            // 收益率
            TextView earningsText;
            // 可用日期
            TextView dateText;

            LinearLayout container;

        }

        class clickListener implements View.OnClickListener,
                View.OnTouchListener {
            private int position;

            public clickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                // Reads items at click time, so the bound position must still be valid in the
                // current list.
                PbNameTableItem item = items.get(position);

                PbStockRecord stockRecord = new PbStockRecord();

                // Looks up the quote record by market and contract, then opens the quick trade
                // dialog with that record.
                PbHQDataManager.getInstance().getHQData_Other()
                        .search(stockRecord, item.MarketID, item.ContractID);

                PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord, 802102);

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so touch events are not consumed; this listener is only ever set
                // as a click listener.
                return false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uiHandler != null) {
            // Clears any messages still queued on the handler and drops the reference to it.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Runs on the worker thread after a load, and also directly from onDataPush on a type-17 push;
     * either way it reads the adapter's current list.
     */
    final void subscribeHQ() {
        if (reverseRepoAdapter == null) {
            return;
        }

        List<PbNameTableItem> contractList = reverseRepoAdapter.getItems();
        if (contractList == null ||contractList.size() == 0) {
            return;
        }

        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            // The HQ module is looked up on first use, and looked up again only while an earlier
            // lookup has left it unset.
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleHQ", 0, moduleObject);
        }

        if (moduleObject.mModuleObj != null) {
            PbJSONObject jsonHqContract = null;
            PbJSONArray jsons = new PbJSONArray();
            // Each contract becomes an object with its market id under "2" and its contract id
            // under "3". For two contracts the array holds two such strings, and the array goes
            // under "1" of the request.
            for (int i = 0; i < contractList.size(); i++) {
                PbNameTableItem item = contractList.get(i);
                jsonHqContract = new PbJSONObject();
                jsonHqContract.put("2",
                        PbSTD.IntToString(item.MarketID), false);
                jsonHqContract.put("3", item.ContractID, false);
                jsons.add(jsonHqContract.getString());
            }
            PbJSONObject jsonHqRequest = new PbJSONObject();
            jsonHqRequest.put("1", jsons.getString(), true);

            String sRequest = jsonHqRequest.toJSONString();
            PbLog.d("HQPush request");

            // The whole list goes in one request, so reloading a tab resubscribes every listed
            // contract at once.
            if (moduleObject.mModuleObj != null) {
                ((PbHQService) moduleObject.mModuleObj).HQSubscribe(
                        801300, 801300, 0, sRequest);
            }
        }
    }

}
