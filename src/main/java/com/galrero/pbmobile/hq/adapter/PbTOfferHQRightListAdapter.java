/*
 * Feeds a horizontally scrollable quote list in which each row shows a contract name and code in a
 * fixed-width left block, followed by one right-aligned cell per configured title ID. The list
 * type passed to the constructor picks the title set from PbGlobalData and decides whether limit
 * colouring runs, and reloadTitleSettings re-reads that set later. getView inflates a row once,
 * registers its scroll view with the matching host, and creates the cells. On every bind it then
 * pulls fresh quote and base-info records from PbHQDataManager and formats each cell through
 * PbViewTools. A tap on a row runs UI command 801001, unless a registration check sends the user
 * to the register page first.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbShrinkTextView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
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

public class PbTOfferHQRightListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PbNameTableItem> items;
    /**
     * The default of 5 is always replaced by the constructor argument, which is read only for list
     * type 801107, where it chooses between two title sets.
     */
    private int columnCount = 5;
    private LayoutInflater inflater;
    private PbStockRecord stockRecord;
    private Context context;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Numeric IDs parsed from titleSettings, in the same order; cell i of a row shows field
     * titleIds.get(i).
     */
    private ArrayList<Integer> titleIds;
    /**
     * Number of cells created for each newly inflated row; if no settings are found it stays at
     * its default of 0, and then getView leaves name, code and cells unset.
     */
    private int titleCount;
    private int currentIndex;
    private int listType;
    /**
     * At most one of these is set, the one matching the runtime type of the fragment given to the
     * constructor; the others stay null.
     */
    private PbHQBaseFragment qiHuoFragment, waiPanFragment, xianHuoFragment, guPiaoFragment, guiJinShuFragment;
    /**
     * Read in getView to size the name block and the value cells from the screen width.
     */
    private DisplayMetrics metrics;

    public PbTOfferHQRightListAdapter(PbMobileApplication pbApp, Context context,
                                      PbHQBaseFragment pbBaseFragment, ArrayList<PbNameTableItem> items, boolean bCheckAll,
                                      int columnCount, int listType, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.listType = listType;
        this.columnCount = columnCount;
        if (pbBaseFragment instanceof PbQiHuoFragment)
            qiHuoFragment = (PbQiHuoFragment) pbBaseFragment;
        else if (pbBaseFragment instanceof PbWaiPanFragment)
            waiPanFragment = (PbWaiPanFragment) pbBaseFragment;
        else if (pbBaseFragment instanceof PbXianHuoFragment)
            xianHuoFragment = (PbXianHuoFragment) pbBaseFragment;
        else if (pbBaseFragment instanceof PbGuPiaoFragment)
            guPiaoFragment = (PbGuPiaoFragment) pbBaseFragment;
        else if (pbBaseFragment instanceof PbGuiJinShuFragment)
            guiJinShuFragment = (PbGuiJinShuFragment) pbBaseFragment;
        // The activity must already be stored, because the inflater is built from it.
        inflater = LayoutInflater.from(this.activity);
        // A list type outside these six cases leaves titleSettings null, so titleIds stays empty
        // and no cells are created.
        switch (this.listType) {
            case 10:
                // gpMode is true only for types 10 and 801107, and it stops bindCell from calling
                // applyLimitColor.
                this.gpMode = true;
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                break;
            case 801107:
                this.gpMode = true;
                // The full set is used only when its size equals columnCount; for example, with 8
                // entries in the full set and columnCount 6, the other set is taken.
                if (this.columnCount == PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size())
                    titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                else
                    titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
                break;
            case 11:
                titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
                break;
            case 14:
                titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
                break;
            case 18:
                titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
                break;
            case 13:
                titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
                break;
        }
        titleIds = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException on a non-numeric id, which aborts
        // construction.
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting stock : titleSettings) {
                titleIds.add(Integer.parseInt(stock.id));
            }
            // titleCount is assigned only inside this branch, so with an empty or missing list it
            // keeps 0.
            titleCount = titleIds.size();
        }
        metrics = PbViewTools.getDisplayMetrics(context);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Rebuilds titleIds from the current global settings. Unlike the constructor, 801107 always
     * takes the full title set. titleCount always follows titleIds.size(), and is 0 when the new
     * list is empty. Cells already created for recycled rows are not re-added,
     * so a change in column count only reaches newly inflated rows.
     */
    public void reloadTitleSettings() {
        switch (this.listType) {
            case 10:
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                break;
            case 801107:
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                break;
            case 11:
                titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
                break;
            case 14:
                titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
                break;
            case 18:
                titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
                break;
            case 13:
                titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
                break;
        }
        titleIds = new ArrayList<>();
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting stock : titleSettings) {
                titleIds.add(Integer.parseInt(stock.id));
            }
        }
        titleCount = titleIds.size();
    }

    public ArrayList<PbNameTableItem> getItems() {
        return items;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setItems(ArrayList<PbNameTableItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns null only when the list itself is null; an out-of-range position throws
        // IndexOutOfBoundsException from ArrayList.
        return items == null ? null : items.get(item);
    }

    @Override
    public long getItemId(int item) {
        return item;
    }

    /**
     * Views of one inflated row, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        LinearLayout rightLayout;
        PbObserverCHScrollView scrollView;
        TextView nameText;
        TextView codeText;
    }

    /**
     * Built anew on every bind with that bind's position, because a recycled row view may show a
     * different item each time.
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
            // Only taps on this row's own layouts open the quote page.
            if (((v == holder.rightLayout) || (v == holder.itemLayout) || (v == holder.nameLayout))) {
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                PbGlobalData globalData = PbGlobalData.getInstance();

                // 入口判断
                boolean bEnterReg = false;
                String enquiryID = PbSTD.IntToString(801001);
                // The register page opens instead only when the cloud token is missing and the
                // global data reports that command 801001 needs a registration login; the pressed
                // background set above is kept.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && globalData.isNeedCheckRegLogin(enquiryID, false)) {
                    bEnterReg = true;
                }
                if (bEnterReg) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbNameTableItem nti = items.get(position);
                // Clearing before addAll makes the global array hold exactly this list in order,
                // so the stockindex extra below points at the tapped item in it.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(items);
                Intent it = new Intent();
                it.putExtra("market", nti.MarketID);
                it.putExtra("code", nti.ContractID);
                it.putExtra("groupflag", nti.GroupFlag);
                it.putExtra("stockindex", position);
                PbUICommand uiCommand = new PbUICommand(801001, activity, it, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While a finger is down the fragment's handler is cleared, and it is registered again
            // on release; this reads qiHuoFragment, the field set for that fragment type.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                qiHuoFragment.clearHandler();
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                qiHuoFragment.registerHandler();
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            return false;
        }
    }

    /**
     * Java runs field initializers before the constructor body, so this false does not overwrite
     * the true set in the constructor for types 10 and 801107.
     */
    private boolean gpMode = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.pb_hq_qq_right_listview_item, null);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) view.findViewById(R.id.ll_right);
                PbObserverCHScrollView hsv = (PbObserverCHScrollView) view.findViewById(R.id.item_scroll);
                // A host is chosen only when its fragment field is set and listType matches it;
                // otherwise the scroll view is not registered anywhere.
                if (qiHuoFragment != null && listType == 11) {
                    qiHuoFragment.addCHScrollView(hsv);
                } else if (waiPanFragment != null && listType == 18) {
                    waiPanFragment.addCHScrollView(hsv);
                } else if (guiJinShuFragment != null && listType == 14) {
                    guiJinShuFragment.addCHScrollView(hsv);
                } else if (xianHuoFragment != null && listType == 13) {
                    xianHuoFragment.addCHScrollView(hsv);
                } else if (guPiaoFragment != null && listType == 10) {
                    guPiaoFragment.addCHScrollView(hsv);
                } else if (activity != null && listType == 801107) {
                    // For type 801107 the activity must be a PbBaseActivity, or this cast throws
                    // ClassCastException.
                    PbBaseActivity activity = (PbBaseActivity) this.activity;
                    activity.addHViews(hsv);
                }
                holder.scrollView = hsv;
                // Integer math on the screen width; for example, 1080 px gives a 360 px name block
                // and 240 px value cells.
                int nameWidth = metrics.widthPixels * 3 / 9;
                int itemWidth = metrics.widthPixels * 2 / 9;
                ViewGroup.LayoutParams param = holder.nameLayout.getLayoutParams();
                param.width = nameWidth;
                holder.nameLayout.setLayoutParams(param);
                holder.nameText = (TextView) view.findViewById(R.id.item1);
                holder.codeText = (TextView) view.findViewById(R.id.item1_code);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // All cells share this one LayoutParams instance, itemWidth wide and centred.
                addCells(0, this.titleCount, holder.itemLayout, layoutParams);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are replaced on every bind, so a recycled row reports its current position on
        // click.
        holder.nameLayout.setOnClickListener(new clickListener(position, holder));
        holder.itemLayout.setOnClickListener(new clickListener(position, holder));
        PbNameTableItem ti = (PbNameTableItem) getItem(position);
        if (ti == null) {
            return null;
        }
        // Fresh records are filled on each bind, so values from an earlier item shown in the same
        // row view cannot carry over.
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, ti.MarketID, ti.ContractID, false);
        PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfoRecord, ti.MarketID, ti.ContractID);
        // With no titles the row keeps whatever name, code and cell text it showed before.
        if (this.titleCount > 0) {
            holder.nameText.setText(ti.ContractName);
            String contractID = ti.ContractID;
            // The exchange contract ID is shown when it is present; otherwise the code falls back
            // to ContractID.
            if (!TextUtils.isEmpty(ti.ExchContractID)) {
                contractID = ti.ExchContractID;
            }
            holder.codeText.setText(contractID);
            // For list type 13 the code line is hidden and long names are wrapped with wrapText at
            // width 12; a 9-character name wraps at normal size, and a 15-character name also
            // drops to text size 12 sp.
            if (listType == 13) {
                holder.codeText.setVisibility(View.GONE);
                if ((ti.ContractName.length() > 6) && (ti.ContractName.length() < 12)) {
                    holder.nameText.setSingleLine(false);
                    holder.nameText.setText(wrapText(ti.ContractName, 12));
                }
                // A name of exactly 12 characters matches neither test and is shown as set above.
                if (ti.ContractName.length() > 12) {
                    holder.nameText.setSingleLine(false);
                    holder.nameText.setText(wrapText(ti.ContractName, 12));
                    holder.nameText.setTextSize(12);
                }
            }
            // Child i is bound to titleIds.get(i); cells beyond titleIds.size() are not
            // bound.
            for (int i = 0; i < holder.itemLayout.getChildCount() && i < titleIds.size(); i++) {
                View cell = holder.itemLayout.getChildAt(i);
                if (cell instanceof TextView) {
                    TextView labelTextView = (TextView) cell;
                    bindCell(labelTextView, titleIds.get(i), stockRecord, null, stockBaseInfoRecord, view);
                }
            }
        }
        return view;
    }

    /**
     * 根据换行宽度自动换行，实现多行排布，排布写入字符串
     *
     * @param str     原字符串
     * @param lineNum 一行字符换行宽度
     * @return 新字符串
     */
    private String wrapText(String str, int lineNum) {
        // Counts characters below 255 as width 1 and all others as width 2, adding a line break
        // once the running width reaches lineNum and then restarting the count. For example, with
        // lineNum 12, seven width-2 characters give six characters, a break, and the seventh.
        char[] strChar = str.toCharArray();
        int chLength = 0;

        StringBuffer retStr = new StringBuffer();
        for (int i = 0; i < strChar.length; i++) {
            if (strChar[i] < 255) {
                chLength = chLength + 1;
            } else {
                chLength = chLength + 2;
            }
            retStr.append(strChar[i]);
            // The test uses >=, so a mixed string can pass lineNum by one before breaking, and
            // text that exactly fills its last line ends with a trailing "\n".
            if (chLength >= lineNum) {
                retStr.append("\n");
                chLength = 0;
            }
        }
        return retStr.toString();
    }


    /**
     * 创建单元格
     */

    private PbShrinkTextView createCell(ViewGroup.LayoutParams params) {
        // Text size is in raw pixels from pb_xxh_font25, with 20 px right padding. The text starts
        // empty, so the first non-empty value bindCell produces is always written together with
        // its colour.
        PbShrinkTextView rightTextView = new PbShrinkTextView(this.context);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setSingleLine(true);
        rightTextView.setTextColor(this.context.getResources().getColor(R.color.pb_color18));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) this.context.getResources().getDimension(R.dimen.pb_xxh_font25));
        rightTextView.setText("");
        rightTextView.setPadding(0, 0, 20, 0);
        rightTextView.setLayoutParams(params);
        return rightTextView;
    }

    private void addCells(int startIndex, int count, LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        // A count below startIndex adds nothing; otherwise count - startIndex cells are appended,
        // so (0, 5) adds five.
        if (count >= startIndex) {
            for (int i = startIndex; i < count; i++) {
                PbShrinkTextView rightTextView = createCell(layoutParams);
                layout.addView(rightTextView);
            }
        }
    }

    private void bindCell(TextView cell, int titleID, PbStockRecord stockRecord, PbStockRecord opt1StockRecord, PbStockBaseInfoRecord stockBaseInfoRecord, View view) {
        // Text and colour are rewritten only when the formatted value differs from what the cell
        // already shows.
        String oldValue = cell.getText().toString();
        String temp = PbViewTools.getStringByFieldID(stockRecord, titleID, opt1StockRecord, stockBaseInfoRecord);
        if (!oldValue.equals(temp)) {
            cell.setText(temp);
            cell.setTextColor(PbViewTools.getColorByFieldID(stockRecord, titleID));
        }
        if (!gpMode) {
            applyLimitColor(titleID, cell, stockBaseInfoRecord, stockRecord);
        }
    }

    private void applyLimitColor(int titleID, TextView cell, PbStockBaseInfoRecord stockBaseInfoRecord, PbStockRecord stockRecord) {
        int ContractStatus;
        int nzdj = 0;
        // Only the field-5 cell gets limit colouring; other fields keep the colour from bindCell.
        if (titleID == 5) {
            String zxj = PbViewTools.getBaseInfoFieldString(stockRecord, stockBaseInfoRecord, titleID);
            String zdj = PbViewTools.getStringByFieldID(stockRecord, 71, null);
            String ztj = PbViewTools.getStringByFieldID(stockRecord, 70, null);
            // The "----" placeholder is excluded, so a cell without data never matches the
            // field-70 or field-71 text.
            if (!"----".equals(zxj) && zxj.equals(ztj)) {
                cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                cell.setBackgroundResource(R.drawable.pb_new_zhang_ting);
            } else if (!"----".equals(zxj) && zxj.equals(zdj)) {
                cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                cell.setBackgroundResource(R.drawable.pb_new_diet_ting);
            } else {
                // In all other cases the colour comes from getColorByChange on nLastPrice minus
                // getLastClearOrClose, with nLastPrice taken as 0 when no quote record is loaded;
                // for example, 1050 against 1000 passes 50.
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    nzdj = stockRecord.HQRecord.nLastPrice;
                }
                ContractStatus = nzdj - PbDataTools.getLastClearOrClose(stockRecord);
                cell.setTextColor(PbViewTools.getColorByChange(ContractStatus));
                // Resetting to transparent clears a limit background left on a recycled cell.
                cell.setBackgroundResource(R.color.pb_transparent);
            }
        }
    }
}
