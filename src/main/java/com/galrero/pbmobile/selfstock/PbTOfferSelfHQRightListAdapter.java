/*
 * Shows the right-hand, horizontally scrolling part of a watch-list quote screen, one row per
 * PbNameTableItem, with a name/code block and one right-aligned text cell per configured column.
 * The constructor loads the column IDs and screen metrics, and getView uses them to build each row
 * once and then refresh it from quote records. Those records come from one of three
 * PbHQDataManager sources, chosen by the item's market. updateSelectedCodes feeds the set that
 * toggles each row's icon, and a row click copies the whole list into PbGlobalData before sending
 * command 801001 with the row index.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 自选x行情界面-右侧滑动内容listview的Adapter
 */

public class PbTOfferSelfHQRightListAdapter extends BaseAdapter {
    /**
     * Number of columns passed in by the caller; the cells actually built per row follow
     * titleCount, not this value.
     */
    private int columnCount = 5;

    private ArrayList<PbNameTableItem> items;
    private int marketType;

    private Activity activity;
    /**
     * Keys are market ID and contract ID concatenated; filled by updateSelectedCodes and read by
     * isSelected, which must build the same key.
     */
    HashMap<String, String> selectedCodes = new HashMap<>();

    private LayoutInflater inflater;
    private Context context;
    private DisplayMetrics OutMetrics;
    private PbStockRecord stockRecord;

    /**
     * Stored and returned for callers only; nothing in this adapter reads it when drawing rows.
     */
    private int selectedIndex;

    private PbSelfStockFragment fragment;

    private ArrayList<PbMyTitleSetting> titleSettings;
    private ArrayList<Integer> titleIds;
    /**
     * Number of column IDs, used as the cell count for each new row; it stays 0 until a non-empty
     * settings list is loaded.
     */
    private int titleCount;

    /**
     * marketType must be set before loadTitleSettings runs, because it picks the settings list;
     * the inflater uses the activity rather than the context argument.
     */
    public PbTOfferSelfHQRightListAdapter(PbMobileApplication application, Context context,
                                          PbSelfStockFragment fragment,
                                          ArrayList<PbNameTableItem> items,
                                          boolean isSecondPage, int columnCount, int marketType, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.marketType = marketType;
        this.columnCount = columnCount;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.activity);
        loadTitleSettings();
        this.OutMetrics = PbViewTools.getDisplayMetrics(this.context);
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Only market type 803000 selects a settings list; for any other type titleSettings stays as
     * it was, which is null on the first call, so rows get no value cells.
     */
    public void loadTitleSettings() {
        switch (marketType) {
            case 803000:
                titleSettings = PbGlobalData.getInstance()
                        .getSELFTitleSettingArray_DZ();
                break;
        }

        titleIds = new ArrayList<Integer>();
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting item : titleSettings) {
                // Each setting's id must be a decimal string, since Integer.parseInt throws
                // NumberFormatException otherwise; list order becomes the left-to-right cell
                // order.
                titleIds.add(Integer.parseInt(item.id));
            }
            // titleCount is only reassigned when the list is non-empty, so an empty reload leaves
            // the previous count in place.
            titleCount = titleIds.size();
        }
    }

    public ArrayList<PbNameTableItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PbNameTableItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position inside the list; get throws for an out-of-range index.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cells start empty with the default colour; updateCellText fills in text and colour later, so
     * a new row shows blank until it is bound.
     */
    private TextView createCell(ViewGroup.LayoutParams layoutParams) {
        TextView view = new TextView(context);

        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);

        view.setTextColor(context.getResources().getColor(R.color.pb_color18));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context
                .getResources().getDimension(R.dimen.pb_xxh_font25));
        view.setText("");
        view.setPadding(0, 0, 20, 0);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Adds rowCount - startIndex cells, for example 5 cells for (0, 5), and adds nothing when
     * rowCount is below startIndex.
     */
    private void addCells(int startIndex, int rowCount, LinearLayout layout,
                          LinearLayout.LayoutParams layoutParams) {
        if (rowCount >= startIndex) {
            for (int i = startIndex; i < rowCount; i++) {
                TextView view = createCell(layoutParams);
                layout.addView(view);
            }
        }
    }

    /**
     * backView is accepted but not used here.
     */
    private void updateCellText(TextView view, int fieldID,
                                PbStockRecord stockRecord,
                                PbStockRecord biaoDiRecord,
                                PbStockBaseInfoRecord stockBaseInfoRecord, View backView) {
        String text = PbViewTools.getStringByFieldID(stockRecord, fieldID, biaoDiRecord,
                stockBaseInfoRecord);

        // Text and colour are rewritten only when the formatted value changes, so an unchanged
        // cell keeps its colour from the last bind.
        if (!view.getText().toString().equals(text)) {
            view.setText(text);
            view.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldID));
        }
        // Runs on every bind, after the check above, so for field 5 it can replace the colour just
        // set.
        applyPriceColor(fieldID, view, stockBaseInfoRecord, stockRecord);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int tempPosition = position;
        View parentView = convertView;

        if (convertView == null) {
            // Holds the adapter's own lock while the row is built, so this block cannot run
            // alongside other code synchronized on the adapter.
            synchronized (PbTOfferSelfHQRightListAdapter.this) {
                holder = new ViewHolder();
                parentView = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);
                holder.itemLayout = (LinearLayout) parentView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) parentView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) parentView.findViewById(R.id.ll_right);
                holder.alarmIcon = (ImageView) parentView.findViewById(R.id.item1_alarm);
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) parentView
                        .findViewById(R.id.item_scroll);
                // Registers the row's horizontal scroll view with the fragment, only for market
                // type 803000 and only when a fragment was given.
                if (fragment != null && marketType == 803000) {
                    fragment.onCHScroll(scrollView);
                }
                holder.scrollView = scrollView;
                // The name block takes 3/9 of the screen width and each cell 2/9; on a
                // 1080-pixel-wide screen that is 360 and 240 pixels.
                int nameWidth = OutMetrics.widthPixels * 3 / 9;
                int scrollWidth = OutMetrics.widthPixels * 2 / 9;
                ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
                layoutParams.width = nameWidth;
                holder.nameLayout.setLayoutParams(layoutParams);
                holder.nameText = (TextView) parentView.findViewById(R.id.item1);
                holder.codeText = (TextView) parentView.findViewById(R.id.item1_code);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(scrollWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.gravity = Gravity.CENTER;
                addCells(0, titleCount, holder.itemLayout, itemLayoutParams);
                parentView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // New listeners are attached on every bind so that a recycled row reports its current
        // position, not the one it was built for.
        holder.nameLayout.setOnClickListener(new clickListener(tempPosition, holder));
        holder.itemLayout.setOnClickListener(new clickListener(tempPosition, holder));
        View backView = parentView;
        PbNameTableItem item = (PbNameTableItem) getItem(tempPosition);
        if (null == item) {
            return null;
        }

        // Fresh records on every bind, filled by the data manager for this market; biaoDiRecord is
        // set to null whenever no related record applies.
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord biaoDiRecord = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
        // Markets for which isOptionTypeA holds use the QQ store. They also look up the related
        // record named by the option's StockMarket and StockCode, if the option record exists.
        if (PbDataTools.isOptionTypeA(item.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(stockRecord, item.MarketID, item.ContractID, false);
            if (stockRecord.OptionRecord == null) {
                biaoDiRecord = null;
            } else {
                PbHQDataManager
                        .getInstance()
                        .getHQData_QQ()
                        .searchBiaoDi(biaoDiRecord,
                                stockRecord.OptionRecord.StockMarket,
                                stockRecord.OptionRecord.StockCode);// 查询标的记录
            }
        } else if (PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData_QHQQ()
                    .getData(stockRecord, item.MarketID, item.ContractID, false);
            if (stockRecord.OptionRecord == null) {
                biaoDiRecord = null;
            } else {
                PbHQDataManager
                        .getInstance()
                        .getHQData_QHQQ()
                        .searchBiaoDi(biaoDiRecord,
                                stockRecord.OptionRecord.StockMarket,
                                stockRecord.OptionRecord.StockCode);// 查询标的记录
            }
        } else {
            // Every other market uses the general store and is the only branch that fills
            // stockBaseInfoRecord; in the other branches it stays freshly constructed.
            PbHQDataManager.getInstance().getHQData_Other()
                    .getData(stockRecord, item.MarketID, item.ContractID, false);
            PbHQDataManager.getInstance().getHQData_Other()
                    .getStockBaseInfo(stockBaseInfoRecord, item.MarketID, item.ContractID);// 查询代码信息
            biaoDiRecord = null;
        }

        // With no column IDs nothing in the row is refreshed, and page monitoring is not started.
        if (titleCount > 0) {
            String codeText;
            String nameText;
            if (PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag) || PbDataTools.isOptionTypeA(item.MarketID)) {
                nameText = item.ContractName;
                codeText = PbViewTools.getStringByFieldID(stockRecord, 10);
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<String> pairList = new ArrayList<>();
                // When splitContractName succeeds, the first part replaces the name and the second
                // replaces the code; otherwise the contract name and field 10 are shown as they
                // are.
                if (PbDataTools.splitContractName(nameText, pairList)) {
                    nameText = pairList.get(0);
                    codeText = pairList.get(1);
                }
            } else {
                nameText = item.ContractName;
                codeText = PbViewTools.getStringByFieldID(stockRecord, 10);
            }
            holder.nameText.setText(nameText);
            holder.codeText.setText(codeText);
            if (isSelected(item)) {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alarmIcon.setVisibility(View.GONE);
            }
            // Child k is paired with titleIds.get(k), so the row's cell count must not exceed the
            // current number of column IDs.
            for (int k = 0; k < holder.itemLayout.getChildCount(); k++) {
                if (holder.itemLayout.getChildAt(k) instanceof TextView) {
                    updateCellText((TextView) holder.itemLayout.getChildAt(k),
                            titleIds.get(k), stockRecord, biaoDiRecord,
                            stockBaseInfoRecord, backView);
                }
            }
            // Any bound row restarts page monitoring while the fragment reports it is not sorted.
            if (!fragment.isSorted) {
                fragment.startPageMonitor();
            }
        }
        return parentView;
    }

    /**
     * Replaces the whole selection set rather than merging; entries that are null or not
     * PbCodeInfo are skipped, and repeated keys are stored once.
     */
    public void updateSelectedCodes(List<Object> selects) {
        selectedCodes.clear();
        for (Object object : selects) {
            if (object != null && object instanceof PbCodeInfo) {
                String key = ((PbCodeInfo) object).MarketID + ((PbCodeInfo) object).ContractID;
                selectedCodes.put(key, ((PbCodeInfo) object).ContractID);
            }
        }
        // Rebinds the visible rows so their icons follow the new selection.
        notifyDataSetChanged();
    }

    private boolean isSelected(PbNameTableItem item) {
        String key = item.MarketID + item.ContractID;
        return selectedCodes.containsKey(key);
    }

    class ViewHolder {
        PbObserverCHScrollView scrollView;
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        LinearLayout rightLayout;
        TextView nameText;
        TextView codeText;
        ImageView alarmIcon;
    }

    /**
     * One instance per bind, holding the row position and holder it was created with.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Any of the three row areas triggers the same handling and the same pressed
            // background.
            if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                // When the cloud token is missing and command 801001 needs a registration check,
                // the register page opens instead of the detail screen.
                if (PbRegisterManager.getInstance().isCloudTokenMissing()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {

                    PbNameTableItem nameItem = items.get(position);
                    // Rows are ignored when the market is option type A but GPQQ quotes are not
                    // supported, and also when the market ID is 0.
                    if ((PbDataTools.isOptionTypeA(nameItem.MarketID) && !PbGlobalData.getInstance()
                            .isHQSupportGPQQ())
                            || (nameItem.MarketID == 0)) {
                        return;
                    }

                    // 在跳转详情界面前设置数据
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    // The whole list is copied, so the "stockindex" extra can point the next
                    // screen at this row and let it move through the other rows.
                    PbGlobalData.getInstance().mCurrentStockArray.addAll(items);

                    Intent intent = new Intent();
                    intent.putExtra("market", nameItem.MarketID);
                    intent.putExtra("code", nameItem.ContractID);
                    intent.putExtra("groupflag", nameItem.GroupFlag);
                    intent.putExtra("stockindex", position);
                    PbUICommand uiCommand = new PbUICommand(801001, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only logs on ACTION_DOWN; the method returns false, so the event is never consumed
            // here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            return false;
        }
    }

    /**
     * Only field 5 is affected. Its value is compared with the strings for fields 70 (zt) and 71
     * (dt), and a match that is not "----" gets colour pb_color15 and a drawable background.
     */
    private void applyPriceColor(int fieldId, TextView textView, PbStockBaseInfoRecord stockBaseInfoRecord, PbStockRecord stockRecord) {
        if (fieldId == 5) {
            String value = PbViewTools.getBaseInfoFieldString(stockRecord, stockBaseInfoRecord, fieldId);
            String zt = PbViewTools.getStringByFieldID(stockRecord, 70, null);
            String dt = PbViewTools.getStringByFieldID(stockRecord, 71, null);
            if (!"----".equals(value) && value.equals(zt)) {
                textView.setTextColor(context.getResources().getColor(R.color.pb_color15));

                textView.setBackgroundResource(R.drawable.pb_new_zhang_ting);
            } else if (!"----".equals(value) && value.equals(dt)) {
                textView.setTextColor(context.getResources().getColor(R.color.pb_color15));

                textView.setBackgroundResource(R.drawable.pb_new_diet_ting);
            } else {
                // Otherwise the colour follows the change between the latest price and
                // PbDataTools.getLastClearOrClose: a latest price of 1050 against 1000 passes 50
                // to getColorByChange. A missing record counts as a latest price of 0.
                int lastPrice = stockRecord != null && stockRecord.HQRecord != null ? stockRecord.HQRecord.nLastPrice : 0;
                int color = PbViewTools.getColorByChange(lastPrice - PbDataTools.getLastClearOrClose(stockRecord));
                textView.setTextColor(color);
                // Resets the background, since a recycled cell may still hold a drawable from an
                // earlier match.
                textView.setBackgroundResource(R.color.pb_transparent);
            }
        }
    }
}
