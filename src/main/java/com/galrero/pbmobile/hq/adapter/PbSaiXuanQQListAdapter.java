/*
 * Feeds a list view with one row per PbCodeInfo, each row showing a two-part name cell and
 * eighteen value columns read from quote records. getView inflates and sizes a row once, caches
 * its views in a ViewHolder stored as the view's tag, and on every bind asks PbHQDataManager's
 * getHQData_QQ store for the row's record and then, through searchBiaoDi, for the record its
 * OptionRecord points to. When either lookup yields nothing, every value cell shows "--" and the
 * row gets no click handler. Otherwise the cells are filled through PbViewTools, item2 is
 * recoloured by applyChangeColor, and a click executes UI command 801001 for the row's contract or
 * opens the register page.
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
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbSaiXuanQQListAdapter extends BaseAdapter {
    /**
     * Backing list, which may be null; getCount turns null into zero rows. After construction it
     * is replaced through setCodeList, which also triggers a rebind.
     */
    private List<PbCodeInfo> codeList;

    private LayoutInflater inflater;
    private PbMobileApplication application;


    /**
     * One record pair is reused for every row. Both are created on the first getView and
     * overwritten on each bind, so after a layout pass they hold the data of whichever row was
     * bound last. mainRecord holds the row's own contract, and biaoDiRecord holds the record found
     * through mainRecord.OptionRecord.
     */
    private PbStockRecord mainRecord;
    private PbStockRecord biaoDiRecord;
    /**
     * Gets every holder created in getView, one per inflated row; a recycled convertView reuses
     * its holder and adds no second entry.
     */
    public List<PbSaiXuanQQListAdapter.ViewHolder> viewHolders = new ArrayList<PbSaiXuanQQListAdapter.ViewHolder>();

    /**
     * Holder of the row being bound. getView reassigns it at its start, either to a fresh holder
     * or to the recycled view's tag, and the rest of getView works through it.
     */
    private PbSaiXuanQQListAdapter.ViewHolder currentHolder = null;


    private DisplayMetrics displayMetrics;
    private Context context;
    /**
     * When non-null, each new row's scroll view is registered with this fragment instead of the
     * activity.
     */
    private PbHQBaseFragment hqFragment = null;

    private View anchorView;
    private PbBaseActivity activity;

    /**
     * cxt must be a PbBaseActivity, because it is cast to one here and any other Context throws
     * ClassCastException. Screen metrics are read once, so column widths follow the screen width
     * at construction time.
     */
    public PbSaiXuanQQListAdapter(Context cxt, List<PbCodeInfo> dataArray, View anchor) {
        codeList = dataArray;
        inflater = LayoutInflater.from(cxt);
        anchorView = anchor;
        context = cxt;
        displayMetrics = PbViewTools.getDisplayMetrics(context);
        activity = (PbBaseActivity) cxt;

    }

    public List<PbCodeInfo> getCodeList() {
        return codeList;
    }

    /**
     * Stores the given reference as is and calls notifyDataSetChanged, so visible rows rebind
     * against the new entries.
     */
    public void setCodeList(List<PbCodeInfo> mCodeList) {
        this.codeList = mCodeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return codeList == null ? 0 : codeList.size();
    }

    @Override
    public Object getItem(int position) {
        return codeList == null ? null : codeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when entries are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and sized here. A recycled convertView already carries its
        // holder as tag and keeps the widths set below.
        if (convertView == null) {
            synchronized (this) {
                currentHolder = new ViewHolder();

                // With a null root, the row's top-level layout_ attributes from the XML are not
                // applied; the per-column widths below are set in code either way.
                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);


                // The row's scroll view goes to the fragment when one is set, or else to the
                // activity. The activity branch skips a layout that has no item_scroll.
                PbObserverCHScrollView item_scroll = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                if (hqFragment != null) {
                    hqFragment.addCHScrollView(item_scroll);
                } else {
                    if (item_scroll != null)
                        activity.addHViews(item_scroll);
                }

                currentHolder.scrollView = item_scroll;
                currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                currentHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);

                currentHolder.item1Text = (TextView) convertView.findViewById(R.id.item1);
                currentHolder.item1SubText = (TextView) convertView.findViewById(R.id.item1_xqj);

                // The name column gets 3/7 of the screen width and items 2 to 19 get 2/7 each,
                // multiplying before the integer division. On a 1080 px screen, 1080*3/7 = 462 and
                // 1080*2/7 = 308, so a row is 462 + 18*308 = 6006 px wide, several screens across.
                ViewGroup.LayoutParams params_item1 = currentHolder.item1Text.getLayoutParams();
                params_item1.width = displayMetrics.widthPixels * 3 / 7;
                currentHolder.item1Text.setLayoutParams(params_item1);

                currentHolder.item2Text = (TextView) convertView.findViewById(R.id.item2);
                ViewGroup.LayoutParams params_item2 = currentHolder.item2Text.getLayoutParams();
                params_item2.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item2Text.setLayoutParams(params_item2);

                currentHolder.item3Text = (TextView) convertView.findViewById(R.id.item3);
                ViewGroup.LayoutParams params_item3 = currentHolder.item3Text.getLayoutParams();
                params_item3.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item3Text.setLayoutParams(params_item3);

                currentHolder.item4Text = (TextView) convertView.findViewById(R.id.item4);
                ViewGroup.LayoutParams params_item4 = currentHolder.item4Text.getLayoutParams();
                params_item4.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item4Text.setLayoutParams(params_item4);


                currentHolder.item5Text = (TextView) convertView.findViewById(R.id.item5);
                ViewGroup.LayoutParams params_item5 = currentHolder.item5Text.getLayoutParams();
                params_item5.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item5Text.setLayoutParams(params_item5);

                currentHolder.item6Text = (TextView) convertView.findViewById(R.id.item6);
                ViewGroup.LayoutParams params_item6 = currentHolder.item6Text.getLayoutParams();
                params_item6.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item6Text.setLayoutParams(params_item6);

                currentHolder.item7Text = (TextView) convertView.findViewById(R.id.item7);
                ViewGroup.LayoutParams params_item7 = currentHolder.item7Text.getLayoutParams();
                params_item7.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item7Text.setLayoutParams(params_item7);

                currentHolder.item8Text = (TextView) convertView.findViewById(R.id.item8);
                ViewGroup.LayoutParams params_item8 = currentHolder.item8Text.getLayoutParams();
                params_item8.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item8Text.setLayoutParams(params_item8);

                currentHolder.item9Text = (TextView) convertView.findViewById(R.id.item9);
                ViewGroup.LayoutParams params_item9 = currentHolder.item9Text.getLayoutParams();
                params_item9.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item9Text.setLayoutParams(params_item9);

                currentHolder.item10Text = (TextView) convertView.findViewById(R.id.item10);
                ViewGroup.LayoutParams params_item10 = currentHolder.item10Text.getLayoutParams();
                params_item10.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item10Text.setLayoutParams(params_item10);

                currentHolder.item11Text = (TextView) convertView.findViewById(R.id.item11);
                ViewGroup.LayoutParams params_item11 = currentHolder.item11Text.getLayoutParams();
                params_item11.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item11Text.setLayoutParams(params_item11);

                currentHolder.item12Text = (TextView) convertView.findViewById(R.id.item12);
                ViewGroup.LayoutParams params_item12 = currentHolder.item12Text.getLayoutParams();
                params_item12.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item12Text.setLayoutParams(params_item12);

                currentHolder.item13Text = (TextView) convertView.findViewById(R.id.item13);
                ViewGroup.LayoutParams params_item13 = currentHolder.item13Text.getLayoutParams();
                params_item13.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item13Text.setLayoutParams(params_item13);

                currentHolder.item14Text = (TextView) convertView.findViewById(R.id.item14);
                ViewGroup.LayoutParams params_item14 = currentHolder.item14Text.getLayoutParams();
                params_item14.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item14Text.setLayoutParams(params_item14);

                currentHolder.item15Text = (TextView) convertView.findViewById(R.id.item15);
                ViewGroup.LayoutParams params_item15 = currentHolder.item15Text.getLayoutParams();
                params_item15.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item15Text.setLayoutParams(params_item15);

                currentHolder.item16Text = (TextView) convertView.findViewById(R.id.item16);
                ViewGroup.LayoutParams params_item16 = currentHolder.item16Text.getLayoutParams();
                params_item16.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item16Text.setLayoutParams(params_item16);

                currentHolder.item17Text = (TextView) convertView.findViewById(R.id.item17);
                ViewGroup.LayoutParams params_item17 = currentHolder.item17Text.getLayoutParams();
                params_item17.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item17Text.setLayoutParams(params_item17);

                currentHolder.item18Text = (TextView) convertView.findViewById(R.id.item18);
                ViewGroup.LayoutParams params_item18 = currentHolder.item18Text.getLayoutParams();
                params_item18.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item18Text.setLayoutParams(params_item18);

                currentHolder.item19Text = (TextView) convertView.findViewById(R.id.item19);
                ViewGroup.LayoutParams params_item19 = currentHolder.item19Text.getLayoutParams();
                params_item19.width = displayMetrics.widthPixels * 2 / 7;
                currentHolder.item19Text.setLayoutParams(params_item19);


                // The tag is how a recycled convertView finds its holder in the else branch below.
                convertView.setTag(currentHolder);

                viewHolders.add(currentHolder);
            }
        } else {
            currentHolder = (PbSaiXuanQQListAdapter.ViewHolder) convertView.getTag();
        }


        // No null check is needed on codeList here: the list view asks only for positions below
        // getCount, which is zero for a null list.
        PbCodeInfo stock = codeList.get(position);

        if (mainRecord == null) {
            mainRecord = new PbStockRecord();
        }
        if (biaoDiRecord == null) {
            biaoDiRecord = new PbStockRecord();
        }

        // mainRecord is passed to getData with the row's market and contract IDs, and is then read
        // for OptionRecord and for every column.
        PbHQDataManager.getInstance().getHQData_QQ().getData(mainRecord, stock.MarketID, stock.ContractID, false);
        // Everything a previous row could have left on a recycled view is reset first: both name
        // cells, item2's colour and background, and both click listeners. fillPlaceholders does
        // not touch the name cells, and the placeholder branches set no listener. Without this
        // reset, a row with no data would show another row's name and, when clicked, open another
        // row's position.
        currentHolder.item1Text.setText("--");
        currentHolder.item1SubText.setText("--");
        currentHolder.item2Text.setTextColor(PbViewTools.getColorByFieldID(mainRecord, 5));
        currentHolder.item2Text.setBackgroundResource(R.color.pb_transparent);
        currentHolder.layout.setOnClickListener(null);
        currentHolder.contentLayout.setOnClickListener(null);
        // Without an OptionRecord the second lookup cannot be made, so all value cells show "--".
        if (mainRecord.OptionRecord == null) {
            fillPlaceholders(currentHolder);
        } else {
            // biaoDiRecord is looked up by the StockMarket and StockCode held in
            // mainRecord.OptionRecord. Items 10 to 19 need both records, so a missing HQRecord on
            // it also sends the row to placeholders.
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, mainRecord.OptionRecord.StockMarket, mainRecord.OptionRecord.StockCode);
            if (mainRecord.OptionRecord == null || biaoDiRecord.HQRecord == null) {
                fillPlaceholders(currentHolder);
            } else {
                // splitContractName writes parts into todata and reports success. On true, entries
                // 0 and 1 fill the two name cells; a null field string or a false return leaves
                // both at "--".
                String result = PbViewTools.getStringByFieldID(mainRecord, 22);
                if (result == null)
                {
                    currentHolder.item1Text.setText("--");
                    currentHolder.item1SubText.setText("--");
                }
                else
                {
                    // split the combined text into the two name cells
                    ArrayList<String> todata = new ArrayList<String>();
                    boolean bSee = PbDataTools.splitContractName(result,
                            todata);
                    if (bSee)
                    {
                        currentHolder.item1Text.setText(todata.get(0));
                        currentHolder.item1SubText.setText(todata.get(1));
                    }
                    else
                    {
                        currentHolder.item1Text.setText("--");
                        currentHolder.item1SubText.setText("--");
                    }
                }

                // Items 2 to 9 are read from mainRecord alone. Items 2 to 6 also take their colour
                // from the same field ID, while items 7 to 9 keep whatever text colour they
                // already have.
                currentHolder.item2Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 5));
                currentHolder.item2Text.setTextColor(PbViewTools
                        .getColorByFieldID(mainRecord, 5));
                currentHolder.item3Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 17));
                currentHolder.item3Text.setTextColor(PbViewTools
                        .getColorByFieldID(mainRecord, 17));
                currentHolder.item4Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 23));
                currentHolder.item4Text.setTextColor(PbViewTools
                        .getColorByFieldID(mainRecord, 23));

                currentHolder.item5Text.setText(PbViewTools.getStringByFieldID(mainRecord,
                        72));
                currentHolder.item5Text.setTextColor(PbViewTools
                        .getColorByFieldID(mainRecord, 72));
                currentHolder.item6Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 73));
                currentHolder.item6Text.setTextColor(PbViewTools
                        .getColorByFieldID(mainRecord, 73));

                currentHolder.item7Text.setText(PbViewTools.getStringByFieldID(mainRecord,
                        6));

                currentHolder.item8Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 305));
                currentHolder.item9Text.setText(PbViewTools
                        .getStringByFieldID(mainRecord, 306));

                // Items 10 to 19 use the three-argument getStringByFieldID, passing biaoDiRecord
                // along with mainRecord. Their field IDs do not follow column order: for example
                // item17 shows 317 and item18 shows 316.
                currentHolder.item10Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 320,
                        biaoDiRecord));
                currentHolder.item11Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 319,
                        biaoDiRecord));
                currentHolder.item12Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 300,
                        biaoDiRecord));
                currentHolder.item13Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 301,
                        biaoDiRecord));
                currentHolder.item14Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 304,
                        biaoDiRecord));
                currentHolder.item15Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 314,
                        biaoDiRecord));
                currentHolder.item16Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 315,
                        biaoDiRecord));
                currentHolder.item17Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 317,
                        biaoDiRecord));
                currentHolder.item18Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 316,
                        biaoDiRecord));
                currentHolder.item19Text.setText(PbViewTools.getStringByFieldID(
                        mainRecord, 318,
                        biaoDiRecord));
                // Listeners are attached only here, so only rows whose two lookups both succeeded
                // respond to clicks. Each row gets two separate listener instances bound to this
                // position and holder.
                currentHolder.layout.setOnClickListener(new clickListener(position,
                        currentHolder));
                currentHolder.contentLayout.setOnClickListener(new clickListener(position,
                        currentHolder));
                // Runs after item2's colour was set from field 5 above and replaces that colour
                // and the background in every branch it takes. Moved before those setTextColor
                // calls, its result would be overwritten.
                applyChangeColor(5,
                        currentHolder.item2Text, biaoDiRecord, mainRecord);
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one inflated row, kept as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        PbCHScrollView scrollView;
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
    }

    /**
     * Keeps the position and holder of the bind that created it. A fresh pair is made on each bind
     * that fills data, and every other bind clears the listeners, so no listener from an earlier
     * bind stays on a rebound row.
     */
    class clickListener implements View.OnClickListener,
            View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Acts only on the two layouts of its own holder; a click reported for any other view
            // does nothing.
            if (v == holder.layout
                    || v == holder.contentLayout) {
                // The row is marked pressed and its background switched before the branch, so both
                // outcomes show the same feedback.
                holder.layout.setPressed(true);
                holder.layout
                        .setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                // Both tests must pass for the register page to open: isCloudTokenMissing must be
                // true and isNeedCheckRegLogin must accept command ID 801001 given as a string.
                // Otherwise the command is executed.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                }else {
                    // The entry is read from codeList at click time by the stored position.
                    // mCurrentStockArray is cleared before the command runs, and the intent
                    // carries market, code and groupflag for command 801001, with context cast to
                    // Activity.
                    PbCodeInfo stock = codeList.get(position);

                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    Intent intent = new Intent();
                    intent.putExtra("market", stock.MarketID);
                    intent.putExtra("code", stock.ContractID);
                    intent.putExtra("groupflag", stock.GroupFlag);
                    PbUICommand pbUiCommand = new PbUICommand(801001, (Activity) context, intent, false);
                    PbUIManager.getInstance().execUICommand(pbUiCommand);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Puts "--" in items 2 to 19. Name cells, colours and listeners are left alone, since getView
     * resets those before taking this path.
     */
    private void fillPlaceholders(PbSaiXuanQQListAdapter.ViewHolder holder) {
        holder.item2Text.setText("--");

        holder.item3Text.setText("--");
        holder.item4Text.setText("--");
        holder.item5Text.setText("--");
        holder.item6Text.setText("--");
        holder.item7Text.setText("--");
        holder.item8Text.setText("--");
        holder.item9Text.setText("--");
        holder.item10Text.setText("--");
        holder.item11Text.setText("--");
        holder.item12Text.setText("--");
        holder.item13Text.setText("--");
        holder.item14Text.setText("--");
        holder.item15Text.setText("--");
        holder.item16Text.setText("--");
        holder.item17Text.setText("--");
        holder.item18Text.setText("--");
        holder.item19Text.setText("--");


    }

    /**
     * Only columnID 5 is handled, and any other ID leaves view unchanged. get is passed as the
     * extra record when reading re's field columnID, while fields 70 and 71 are read from re with
     * no extra record.
     */
    private void applyChangeColor(int columnID, TextView view,
                                  PbStockRecord get, PbStockRecord re) {
        // 设置涨跌颜色
        if (columnID == 5) {
            String up = PbViewTools.getStringByFieldID(re,
                    columnID, get);
            String zhangTing = PbViewTools.getStringByFieldID(re,
                    70, null);
            String dieTing = PbViewTools.getStringByFieldID(re,
                    71, null);
            // The "----" guard keeps a missing value from matching a limit field that prints the
            // same way, so such a cell falls through to the change colour. Field 70 is tested
            // before 71, so if both strings equal up, pb_new_zhang_ting is used.
            if (!"----".equals(up) && up.equals(zhangTing)) {
                view.setTextColor(context.getResources()
                        .getColor(R.color.pb_color15));
                view.setBackgroundResource(R.drawable.pb_new_zhang_ting);
            } else if (!"----".equals(up) && up.equals(dieTing)) {
                view.setTextColor(context.getResources()
                        .getColor(R.color.pb_color15));
                view.setBackgroundResource(R.drawable.pb_new_diet_ting);
            } else {
                // The colour follows the sign of last price minus the value PbDataTools.getLastClearOrClose gives
                // for re. A missing record or quote uses 0 as the last price.
                view.setTextColor(PbViewTools.getColorByChange((re != null && re.HQRecord != null
                        ? re.HQRecord.nLastPrice : 0) - PbDataTools.getLastClearOrClose(re)));
                view.setBackgroundResource(R.color.pb_transparent);
            }
        }
    }
}
