/*
 * Binds option quote records to rows with a contract name column and eighteen value columns, sized
 * as fractions of the screen width. Each new row's horizontal scroll view is registered with the
 * fragment when one was given, otherwise with the activity, and every holder created is kept in
 * the public holders list. getView refreshes the record from the option quote data and looks up
 * its underlying record into the shared marketRecord. It then fills the columns from numbered
 * fields, several of which take that underlying record as a base. applyPriceColor styles the price
 * column by comparing it with fields 70 and 71 or with the change against
 * PbDataTools.getLastClearOrClose. Tapping a row opens the register page when the login check asks
 * for it, otherwise it issues UI command 801001 with the contract's market, code and group flag.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbCustomOptionListAdapter extends BaseAdapter {
    /**
     * Every holder inflated by this adapter is appended here and never removed, so the list grows
     * with the number of distinct row views the list creates.
     */
    public List<ViewHolder> holders = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Scratch state shared across getView calls: it points at the row being bound and is replaced
     * on each call.
     */
    private PbStockRecord currentRecord;
    /**
     * Created lazily on the first bind that has option data. It is then reused as the target of
     * every underlying lookup, so its contents belong to the most recently bound row.
     */
    private PbStockRecord marketRecord;
    /**
     * Last holder created or recycled, shared across calls like the records above.
     */
    private ViewHolder currentHolder = null;

    private List<PbStockRecord> records;
    private Context context;
    private DisplayMetrics displayMetrics;
    private View headerView;

    private PbHQBaseFragment fragment;
    private PbBaseActivity activity;
    private PbMobileApplication application;

    /**
     * Context must be an Activity whose application is a PbMobileApplication, and the fragment
     * must be a PbQiQuanFragment or null; otherwise the casts throw ClassCastException. The
     * activity field stays null with this constructor.
     */
    public PbCustomOptionListAdapter(Context context,  PbHQBaseFragment fragment, List<PbStockRecord> records, View headerView) {
        this.records = records;
        this.headerView = headerView;
        inflater = LayoutInflater.from(context);
        this.context = context;
        application = (PbMobileApplication) ((Activity) context).getApplication();
        displayMetrics = PbViewTools.getDisplayMetrics(this.context);

        this.fragment = (PbQiQuanFragment)fragment;
    }

    /**
     * With no fragment, scroll views are registered with the activity, so context must be a
     * PbBaseActivity or the cast throws.
     */
    public PbCustomOptionListAdapter(Context context, List<PbStockRecord> records, View headerView) {
        fragment = null;
        this.records = records;
        inflater = LayoutInflater.from(context);
        this.headerView = headerView;
        this.context = context;
        displayMetrics = PbViewTools.getDisplayMetrics(this.context);
        activity = (PbBaseActivity) context;
    }

    public List<PbStockRecord> getRecords() {
        return records;
    }

    public void setRecords(List<PbStockRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // Null records count as empty, so getView is not asked for rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Building the holder and appending it to holders happen under the adapter's lock, so
            // appends from concurrent callers do not interleave within this block.
            synchronized (this) {
                currentHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);

                // The fragment takes priority; the activity path is used only when the adapter was
                // built without a fragment.
                if (fragment != null) {
                    fragment.addCHScrollView(scrollView);
                } else {

                    if (scrollView != null) {
                        // register the row's scroll view with the activity
                        activity.addHViews(scrollView);
                    }
                }

                currentHolder.scrollView = scrollView;

                currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                currentHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);

                currentHolder.item1Text = (TextView) convertView.findViewById(R.id.item1);
                currentHolder.item1SubText = (TextView) convertView.findViewById(R.id.item1_xqj);
                ViewGroup.LayoutParams item1LayoutParams = currentHolder.item1Text.getLayoutParams();
                // The first column gets 3/7 of the screen width and each of the other eighteen
                // columns 2/7. On a 1080 px screen that is 3240/7 = 462 px and 2160/7 = 308 px
                // after integer truncation, so together the columns are far wider than the screen.
                item1LayoutParams.width = displayMetrics.widthPixels * 3 / 7;
                currentHolder.item1Text.setLayoutParams(item1LayoutParams);

                currentHolder.item2Text = (TextView) convertView.findViewById(R.id.item2);
                ViewGroup.LayoutParams item2LayoutParams = currentHolder.item2Text.getLayoutParams();
                item2LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item2Text.setLayoutParams(item2LayoutParams);

                currentHolder.item3Text = (TextView) convertView.findViewById(R.id.item3);
                ViewGroup.LayoutParams item3LayoutParams = currentHolder.item3Text.getLayoutParams();
                item3LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item3Text.setLayoutParams(item3LayoutParams);

                currentHolder.item4Text = (TextView) convertView.findViewById(R.id.item4);
                ViewGroup.LayoutParams item4LayoutParams = currentHolder.item4Text.getLayoutParams();
                item4LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item4Text.setLayoutParams(item4LayoutParams);

                currentHolder.item5Text = (TextView) convertView.findViewById(R.id.item5);
                ViewGroup.LayoutParams item5LayoutParams = currentHolder.item5Text.getLayoutParams();
                item5LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item5Text.setLayoutParams(item5LayoutParams);

                currentHolder.item6Text = (TextView) convertView.findViewById(R.id.item6);
                ViewGroup.LayoutParams item6LayoutParams = currentHolder.item6Text.getLayoutParams();
                item6LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item6Text.setLayoutParams(item6LayoutParams);

                currentHolder.item7Text = (TextView) convertView.findViewById(R.id.item7);
                ViewGroup.LayoutParams item7LayoutParams = currentHolder.item7Text.getLayoutParams();
                item7LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item7Text.setLayoutParams(item7LayoutParams);

                currentHolder.item8Text = (TextView) convertView.findViewById(R.id.item8);
                ViewGroup.LayoutParams item8LayoutParams = currentHolder.item8Text.getLayoutParams();
                item8LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item8Text.setLayoutParams(item8LayoutParams);

                currentHolder.item9Text = (TextView) convertView.findViewById(R.id.item9);
                ViewGroup.LayoutParams item9LayoutParams = currentHolder.item9Text.getLayoutParams();
                item9LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item9Text.setLayoutParams(item9LayoutParams);

                currentHolder.item10Text = (TextView) convertView.findViewById(R.id.item10);
                ViewGroup.LayoutParams item10LayoutParams = currentHolder.item10Text.getLayoutParams();
                item10LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item10Text.setLayoutParams(item10LayoutParams);

                currentHolder.item11Text = (TextView) convertView.findViewById(R.id.item11);
                ViewGroup.LayoutParams item11LayoutParams = currentHolder.item11Text.getLayoutParams();
                item11LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item11Text.setLayoutParams(item11LayoutParams);

                currentHolder.item12Text = (TextView) convertView.findViewById(R.id.item12);
                ViewGroup.LayoutParams item12LayoutParams = currentHolder.item12Text.getLayoutParams();
                item12LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item12Text.setLayoutParams(item12LayoutParams);

                currentHolder.item13Text = (TextView) convertView.findViewById(R.id.item13);
                ViewGroup.LayoutParams item13LayoutParams = currentHolder.item13Text.getLayoutParams();
                item13LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item13Text.setLayoutParams(item13LayoutParams);

                currentHolder.item14Text = (TextView) convertView.findViewById(R.id.item14);
                ViewGroup.LayoutParams item14LayoutParams = currentHolder.item14Text.getLayoutParams();
                item14LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item14Text.setLayoutParams(item14LayoutParams);

                currentHolder.item15Text = (TextView) convertView.findViewById(R.id.item15);
                ViewGroup.LayoutParams item15LayoutParams = currentHolder.item15Text.getLayoutParams();
                item15LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item15Text.setLayoutParams(item15LayoutParams);

                currentHolder.item16Text = (TextView) convertView.findViewById(R.id.item16);
                ViewGroup.LayoutParams item16LayoutParams = currentHolder.item16Text.getLayoutParams();
                item16LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item16Text.setLayoutParams(item16LayoutParams);

                currentHolder.item17Text = (TextView) convertView.findViewById(R.id.item17);
                ViewGroup.LayoutParams item17LayoutParams = currentHolder.item17Text.getLayoutParams();
                item17LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item17Text.setLayoutParams(item17LayoutParams);

                currentHolder.item18Text = (TextView) convertView.findViewById(R.id.item18);
                ViewGroup.LayoutParams item18LayoutParams = currentHolder.item18Text.getLayoutParams();
                item18LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item18Text.setLayoutParams(item18LayoutParams);

                currentHolder.item19Text = (TextView) convertView.findViewById(R.id.item19);
                ViewGroup.LayoutParams item19LayoutParams = currentHolder.item19Text.getLayoutParams();
                item19LayoutParams.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item19Text.setLayoutParams(item19LayoutParams);

                // The tag lets a recycled view hand this holder back in the else branch below.
                convertView.setTag(currentHolder);

                holders.add(currentHolder);
            }
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // Resetting comes before filling because a recycled view may still show the previous row's
        // name and price background. Its old click listeners are dropped too, and they are
        // restored only when full data is available.
        currentRecord = records.get(position);
        currentHolder.item1Text.setText("--");
        currentHolder.item1SubText.setText("--");
        // Field 5's color is applied here, so rows that end up showing placeholders still carry
        // it.
        currentHolder.item2Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
        // applyPriceColor may have set a drawable background on this view for an earlier row.
        currentHolder.item2Text.setBackgroundResource(R.color.pb_transparent);
        currentHolder.layout.setOnClickListener(null);
        currentHolder.contentLayout.setOnClickListener(null);
        // Without option data the row keeps "--" in every column and has no click listeners.
        if (currentRecord.OptionRecord == null) {
            fillPlaceholders(currentHolder);
        } else {
            if (marketRecord == null) {
                marketRecord = new PbStockRecord();
            }
            // getData refreshes currentRecord in place for its market and code. searchBiaoDi then
            // fills marketRecord from the option's StockMarket and StockCode, which the
            // base-dependent columns below read.
            PbHQDataManager.getInstance().getHQData_QQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(marketRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode);
            if (marketRecord.HQRecord == null) {
                // Without underlying quote data, the value columns are reset as well.
                fillPlaceholders(currentHolder);
            } else {
                // Field 22 is split into a name and a sub name; if the string is null or cannot be
                // split, both views keep "--".
                String itemContract = PbViewTools.getStringByFieldID(currentRecord, 22);
                if (itemContract == null) {
                    currentHolder.item1Text.setText("--");
                    currentHolder.item1SubText.setText("--");
                } else {
                    ArrayList<String> names = new ArrayList<>();
                    if (PbDataTools.splitContractName(itemContract, names)) {
                        // A true result from splitContractName is taken to mean names holds at
                        // least two entries.
                        currentHolder.item1Text.setText(names.get(0));
                        currentHolder.item1SubText.setText(names.get(1));
                    } else {
                        currentHolder.item1Text.setText("--");
                        currentHolder.item1SubText.setText("--");
                    }
                }
                currentHolder.item2Text.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
                currentHolder.item2Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
                currentHolder.item3Text.setText(PbViewTools.getStringByFieldID(currentRecord, 17));
                currentHolder.item3Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
                currentHolder.item4Text.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
                currentHolder.item4Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));
                currentHolder.item5Text.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
                currentHolder.item5Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
                currentHolder.item6Text.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
                currentHolder.item6Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
                // Fields 6, 305 and 306 are formatted from the option record alone.
                currentHolder.item7Text.setText(PbViewTools.getStringByFieldID(currentRecord, 6));
                currentHolder.item8Text.setText(PbViewTools.getStringByFieldID(currentRecord, 305));
                currentHolder.item9Text.setText(PbViewTools.getStringByFieldID(currentRecord, 306));
                // From here each field is formatted with marketRecord as its base, so these
                // columns depend on the underlying lookup above.
                currentHolder.item10Text.setText(PbViewTools.getStringByFieldID(currentRecord, 320, marketRecord));
                currentHolder.item11Text.setText(PbViewTools.getStringByFieldID(currentRecord, 319, marketRecord));
                currentHolder.item12Text.setText(PbViewTools.getStringByFieldID(currentRecord, 300, marketRecord));
                currentHolder.item13Text.setText(PbViewTools.getStringByFieldID(currentRecord, 301, marketRecord));
                currentHolder.item14Text.setText(PbViewTools.getStringByFieldID(currentRecord, 304, marketRecord));
                currentHolder.item15Text.setText(PbViewTools.getStringByFieldID(currentRecord, 314, marketRecord));
                currentHolder.item16Text.setText(PbViewTools.getStringByFieldID(currentRecord, 315, marketRecord));
                currentHolder.item17Text.setText(PbViewTools.getStringByFieldID(currentRecord, 317, marketRecord));
                currentHolder.item18Text.setText(PbViewTools.getStringByFieldID(currentRecord, 316, marketRecord));
                currentHolder.item19Text.setText(PbViewTools.getStringByFieldID(currentRecord, 318, marketRecord));




                // 设置事件监听
                currentHolder.layout.setOnClickListener(new clickListener(position, currentHolder));

                // Both layouts get their own listener for the same position, and a tap on either
                // leads to the same action.
                currentHolder.contentLayout.setOnClickListener(new clickListener(position, currentHolder));

                // Runs after item2's text and color are set, so it overrides that color and may
                // add a background.
                applyPriceColor(5, currentHolder.item2Text, marketRecord, currentRecord);
            }
        }

        return convertView;
    }

    /**
     * Item1 and its sub text are not touched here; getView already set them to "--" before calling
     * this.
     */
    private void fillPlaceholders(ViewHolder currentHolder) {
        currentHolder.item2Text.setText("--");
        currentHolder.item3Text.setText("--");
        currentHolder.item4Text.setText("--");
        currentHolder.item5Text.setText("--");
        currentHolder.item6Text.setText("--");
        currentHolder.item7Text.setText("--");
        currentHolder.item8Text.setText("--");
        currentHolder.item9Text.setText("--");
        currentHolder.item10Text.setText("--");
        currentHolder.item11Text.setText("--");
        currentHolder.item12Text.setText("--");
        currentHolder.item13Text.setText("--");
        currentHolder.item14Text.setText("--");
        currentHolder.item15Text.setText("--");
        currentHolder.item16Text.setText("--");
        currentHolder.item17Text.setText("--");
        currentHolder.item18Text.setText("--");
        currentHolder.item19Text.setText("--");
    }

    /**
     * Apply price color and background by price ID.
     * @param priceID data field ID; only the latest price (5) is handled
     * @param priceTextView text view of the price
     * @param baseRecord base reference record
     * @param record current record
     */
    private void applyPriceColor(int priceID, TextView priceTextView, PbStockRecord baseRecord, PbStockRecord record) {
        // Any priceID other than 5 leaves the view unchanged.
        switch (priceID) {
            case 5:
            {
                String priceStr = PbViewTools.getStringByFieldID(record, priceID, baseRecord);
                // Fields 70 and 71 are read without a base record and compared as formatted
                // strings with the price read against the base.
                String zhangTing = PbViewTools.getStringByFieldID(record, 70, null);
                String dieTing = PbViewTools.getStringByFieldID(record, 71, null);
                // "----" is excluded so that a blank price is not styled as matching a blank field
                // 70 or 71. Both matching cases use pb_color15 text with a drawable background.
                if (!"----".equals(priceStr) && priceStr.equals(zhangTing)) {
                    priceTextView.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    priceTextView.setBackgroundResource(R.drawable.pb_new_zhang_ting);
                } else if (!"----".equals(priceStr) && priceStr.equals(dieTing)) {
                    priceTextView.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    priceTextView.setBackgroundResource(R.drawable.pb_new_diet_ting);
                } else {
                    // With no record or no quote record the price counts as 0.
                    int jiaGe = 0;
                    if (record != null && record.HQRecord != null) {
                        jiaGe = record.HQRecord.nLastPrice;
                    }

                    int zhuangTai = PbDataTools.getLastClearOrClose(record);
                    // The color comes from the difference between the last price and
                    // getLastClearOrClose: for example, nLastPrice 1050 against 1000 gives 50,
                    // which is passed to getColorByChange. The background is then cleared to
                    // transparent.
                    int zhangDie = jiaGe - zhuangTai;

                    int priceTextColor = PbViewTools.getColorByChange(zhangDie);
                    priceTextView.setTextColor(priceTextColor);
                    priceTextView.setBackgroundResource(R.color.pb_transparent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The scroll view kept here is the same one registered with the fragment or activity when the
     * row was created.
     */
    class ViewHolder {
        LinearLayout layout;
        LinearLayout contentLayout;
        TextView item1Text;
        TextView item1SubText;
        TextView item2Text;
        TextView item3Text;
        TextView item4Text;
        TextView item5Text;
        TextView item6Text;
        TextView item7Text;
        TextView item8Text;
        TextView item9Text;
        TextView item10Text;
        TextView item11Text;
        TextView item12Text;
        TextView item13Text;
        TextView item14Text;
        TextView item15Text;
        TextView item16Text;
        TextView item17Text;
        TextView item18Text;
        TextView item19Text;

        PbCHScrollView scrollView;
    }

    /**
     * Captures the position at bind time; a fresh instance per bind keeps it in step with recycled
     * views.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;


        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v) {
            // layout is marked pressed and restyled even when the tap came from contentLayout.
            if (v == holder.layout || v == holder.contentLayout) {
                holder.layout.setPressed(true);
                holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // The register page opens instead of the detail command only when the cloud token
                // is missing and the global data says command 801001 needs a login check. The
                // command ID is passed to that check as a string.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    //打开登录
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    // The global mCurrentStockArray is emptied before the command is issued.
                    PbStockRecord currentRecord = records.get(position);
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    Intent intent = new Intent();
                    intent.putExtra("market", currentRecord.MarketID);
                    intent.putExtra("code", currentRecord.ContractID);
                    intent.putExtra("groupflag", currentRecord.GroupFlag);
                    // context is cast to Activity here, so this path needs an Activity context as
                    // well. The command carries the market, code and group flag placed in the
                    // intent.
                    PbUICommand uiCmd = new PbUICommand(801001, (Activity) context, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCmd);
                }

            }
        }

        /**
         * Returning false leaves touch events unconsumed; in getView this class is attached only
         * as a click listener.
         */
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

}
