/*
 * Displays a quote panel for one contract: a fixed grid of labelled values filled from a stock
 * record, plus a two-column list of configurable titles. Construction first loads the title
 * settings from global data, keeps the non-fixed ones with their numeric field IDs and builds the
 * adapter, and only then inflates the layout and hands that adapter to the list. Callers push data
 * through updateRecords, which stores the record pair, refills the fixed grid and asks the list to
 * redraw. The adapter rows read the same stockRecord and fieldIds fields of the enclosing view, so
 * both parts always show the same record. setQuickTrade toggles the position and daily-change rows
 * independently of the data.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbXhPanKouView extends LinearLayout{

    /**
     * Holds the four text views of one row so a recycled row is refilled without looking them up
     * again; getView stores it as the row view's tag.
     */
    class ViewHolder{
        TextView leftName, leftValue, rightName, rightValue;
    }

    /**
     * Shows the titles two per row: left and right column.
     */
    class PankouAdapter extends BaseAdapter {
        private Context context;
        /**
         * The same list object as visibleTitles of the enclosing view; entry 2p is the left cell
         * of row p and entry 2p+1 the right cell.
         */
        ArrayList<PbMyTitleSetting> titles;
        public int dataCount;

        public PankouAdapter(Context context, ArrayList<PbMyTitleSetting> titles, int dataCount) {
            this.context = context;
            this.titles = titles;
            this.dataCount = dataCount;
        }
        @Override
        public int getCount() {
            // Rounds up so an odd count gets a last row with only a left cell: 5 titles give
            // (5+1)/2 = 3 rows, the third showing title index 4 on the left and a blank right
            // side.
            return (titles.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row p reads titles 2p and 2p+1; for row 1 these are indexes 2 and 3, and the right
            // one exists only while 2p+1 is below the list size.
            PbMyTitleSetting leftTitle = titles.get(position * 2);
            PbMyTitleSetting rightTitle = null;
            if(position * 2 + 1 < titles.size()){
                rightTitle = titles.get(position * 2 + 1);
            }

            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is passed in; otherwise the holder
            // saved in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_hq_xh_pankou_view_item, null);
                holder.leftName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.leftValue = (TextView) convertView.findViewById(R.id.tv_content);
                holder.rightName = (TextView) convertView.findViewById(R.id.tv_namea);
                holder.rightValue = (TextView) convertView.findViewById(R.id.tv_contenta);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label comes from pickValueForMarket, which depends on stockRecord, so row labels
            // can change after updateRecords sets a record from another market.
            holder.leftName.setText(pickValueForMarket(leftTitle.name,leftTitle.market));
            // fieldIds is built from the non-fixed pankou titles, the same ones titles holds, so
            // the indexes line up.
            holder.leftValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord,null,fieldIds.get(position*2)));
            holder.leftValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord,fieldIds.get(position*2)));

            if(rightTitle != null){
                if ((position * 2 + 1) < titles.size()) {
                    holder.rightName.setText(pickValueForMarket(rightTitle.name, rightTitle.market));
                    holder.rightValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord, null, fieldIds.get(position * 2 + 1)));
                    holder.rightValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldIds.get(position * 2 + 1)));
                }
            }else{
                // Blanking is needed because a recycled row may still show the right cell of an
                // earlier full row.
                holder.rightName.setText("");
                holder.rightValue.setText("");
            }
            return convertView;
        }
    }

    private DisplayMetrics metrics;

    protected Context context;
    private View rootView;

    private boolean enabled = false;

    /**
     * Record shown by bindValues and by the adapter rows; it stays null until updateRecords, and
     * while it is null bindValues fills the grid with "--".
     */
    private PbStockRecord stockRecord;
    /**
     * Passed along to getStringByFieldID for each grid value; the list rows pass null in its
     * place.
     */
    private PbStockRecord refRecord;
    private ArrayList<PbMyTitleSetting> pankouTitles;
    /**
     * Numeric IDs parsed from the non-fixed titles in the same order, so fieldIds.get(i) belongs
     * to visibleTitles.get(i).
     */
    private ArrayList<Integer> fieldIds;
    private ArrayList<PbMyTitleSetting> visibleTitles;
    private int fieldCount;
    private ArrayList<PbMyTitleSetting> dzAllTitles;
    private ArrayList<PbMyTitleSetting> nonFixedTitles;
    private TextView buyPriceContent;
    private PbAutoScaleTextView changeRatioContent;

    private TextView buyVolumeContent;
    private TextView sellPriceContent;
    private TextView sellVolumeContent;
    private TextView openPriceContent;
    private TextView volumeContent;
    private TextView highPriceContent;
    private TextView positionContent;
    private TextView lowPriceContent;
    private TextView dailyChangeContent;
    private TextView averagePriceContent;
    private TextView settlePriceContent;
    private TextView prevSettleContent;
    private TextView prevCloseContent;
    private TextView limitUpContent;
    private TextView outerVolumeContent;
    private TextView limitDownContent;
    private TextView innerVolumeContent;
    private TextView latestPriceContent;

    private TextView buyPrice;
    private TextView buyVolume;
    private TextView sellPrice;
    private TextView sellVolume;
    private TextView openPrice;
    private TextView volume;
    private TextView highPrice;
    private TextView positionVolume;
    private TextView lowPrice;
    private TextView dailyChange;
    private TextView averagePrice;
    private TextView settlePrice;
    private TextView prevSettle;
    private TextView prevClose;
    private TextView limitUp;
    private TextView outerVolume;
    private TextView limitDown;
    private TextView innerVolume;
    private TextView latestLabel;
    private TextView changeLabel;
    private ListView listView;

    private PankouAdapter pankouAdapter;

    /**
     * loadMetrics must run before initView because it builds pankouAdapter, which initView
     * attaches to the list.
     */
    public PbXhPanKouView(Context context,boolean isLandscape) {
        super(context);
        this.context = context;
        this.enabled = isLandscape;
        loadMetrics();
        initView(context);
    }

    private void loadMetrics() {
        metrics = PbViewTools.getDisplayMetrics(context);

        loadTitles();
    }

    private void loadTitles() {

        // Only the null case of the DZ list is replaced with an empty list. pankouTitles is
        // null-checked where it is used.
        dzAllTitles = PbGlobalData.getInstance().getXHTitleSettingArray_DZ_ALL();
        pankouTitles = PbGlobalData.getInstance().getXHPanKouTitleSettingArray();

        if (dzAllTitles == null) {
            dzAllTitles = new ArrayList<PbMyTitleSetting>();
        }
        nonFixedTitles = new ArrayList<PbMyTitleSetting>();
        visibleTitles = new ArrayList<PbMyTitleSetting>();
        // Keeps the settings whose isFixed is false, in their original order; both lists receive
        // the same objects.
        for(int i = 0; pankouTitles != null && i <pankouTitles.size(); i++){
            PbMyTitleSetting titleSetting = pankouTitles.get(i);
            if (!titleSetting.isFixed){
                nonFixedTitles.add(titleSetting);
                visibleTitles.add(titleSetting);
            }
        }

        fieldIds = new ArrayList<Integer>();

        // Each id goes through Integer.parseInt, so a non-numeric id throws NumberFormatException
        // and construction fails; when the pankou list is null or empty, fieldIds stays empty and
        // fieldCount keeps its default 0.
        if(pankouTitles != null && pankouTitles.size() > 0) {
            for (PbMyTitleSetting titleSetting : nonFixedTitles) {
                fieldIds.add(Integer.parseInt(titleSetting.id));
            }
            fieldCount = fieldIds.size();

        }
        // The adapter receives visibleTitles itself, so its row count follows that list.
        pankouAdapter = new PankouAdapter(context,visibleTitles,nonFixedTitles.size());
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the match-parent params are set by hand before addView.
        rootView = inflater.inflate(R.layout.pb_hq_xh_pankou_view, null);

        bindViews();
        listView.setAdapter(pankouAdapter);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(linearParams);

        setFocusable(true);
        setFocusableInTouchMode(true);

        addView(rootView);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * bindValues and setQuickTrade use these fields without null checks, so each id must be
     * present in the inflated layout.
     */
    private void bindViews() {
        buyPrice = (TextView) rootView.findViewById(R.id.tv_buyjia);
        buyVolume = (TextView) rootView.findViewById(R.id.tv_buyliang);
        sellPrice = (TextView) rootView.findViewById(R.id.tv_selljia);
        sellVolume = (TextView) rootView.findViewById(R.id.tv_sellliang);
        openPrice = (TextView) rootView.findViewById(R.id.tv_kaipan);
        volume = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang);
        highPrice = (TextView) rootView.findViewById(R.id.tv_zuigao);
        positionVolume = (TextView) rootView.findViewById(R.id.tv_chicangliang);
        lowPrice = (TextView) rootView.findViewById(R.id.tv_zuidi);
        dailyChange = (TextView) rootView.findViewById(R.id.tv_rizeng);
        averagePrice = (TextView) rootView.findViewById(R.id.tv_junjia);
        settlePrice = (TextView) rootView.findViewById(R.id.tv_jiesuan);
        prevSettle = (TextView) rootView.findViewById(R.id.tv_zuojie);
        prevClose = (TextView) rootView.findViewById(R.id.tv_zuoshou);
        limitUp = (TextView) rootView.findViewById(R.id.tv_zhangting);
        outerVolume = (TextView) rootView.findViewById(R.id.tv_waipan);
        limitDown = (TextView) rootView.findViewById(R.id.tv_dieting);
        innerVolume = (TextView) rootView.findViewById(R.id.tv_neipan);

        buyPriceContent = (TextView) rootView.findViewById(R.id.tv_buyjia_content);
        buyVolumeContent = (TextView) rootView.findViewById(R.id.tv_buyliang_content);
        sellPriceContent = (TextView) rootView.findViewById(R.id.tv_selljia_content);
        sellVolumeContent = (TextView) rootView.findViewById(R.id.tv_sellliang_content);
        openPriceContent = (TextView) rootView.findViewById(R.id.tv_kaipan_content);
        volumeContent = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang_content);
        highPriceContent = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
        positionContent = (TextView) rootView.findViewById(R.id.tv_chicangliang_content);
        lowPriceContent = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
        dailyChangeContent = (TextView) rootView.findViewById(R.id.tv_rizeng_content);
        averagePriceContent = (TextView) rootView.findViewById(R.id.tv_junjia_content);
        settlePriceContent = (TextView) rootView.findViewById(R.id.tv_jiesuan_content);
        prevSettleContent = (TextView) rootView.findViewById(R.id.tv_zuojie_content);
        prevCloseContent = (TextView) rootView.findViewById(R.id.tv_zuoshou_content);
        limitUpContent = (TextView) rootView.findViewById(R.id.tv_zhangting_content);
        outerVolumeContent = (TextView) rootView.findViewById(R.id.tv_waipan_content);
        limitDownContent = (TextView) rootView.findViewById(R.id.tv_dieting_content);
        innerVolumeContent = (TextView) rootView.findViewById(R.id.tv_neipan_content);

        latestLabel = (TextView) rootView.findViewById(R.id.tv_zuixing);
        latestPriceContent = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
        changeLabel = (TextView) rootView.findViewById(R.id.tv_zandie);
        changeRatioContent = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_zhandie_content);

        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    /**
     * Order matters: bindValues refreshes the grid from the new record, then notifyDataSetChanged
     * redraws the list rows, which read stockRecord in getView. Passing null for record resets the
     * grid to "--".
     */
    public void updateRecords(PbStockRecord record, PbStockRecord refRecord) {
        this.stockRecord = record;
        this.refRecord = refRecord;

        bindValues();

        pankouAdapter.notifyDataSetChanged();
    }

    /**
     * Quick-trade markets carry no open interest, so the position and daily-change fields are
     * hidden for them.
     */
    public void setQuickTrade(boolean quickTrade) {
        // Labels and values are hidden together, and GONE also frees the space they took in the
        // layout.
        int visibility = quickTrade ? View.GONE : View.VISIBLE;
        positionVolume.setVisibility(visibility);
        positionContent.setVisibility(visibility);
        dailyChange.setVisibility(visibility);
        dailyChangeContent.setVisibility(visibility);
    }

    /**
     * Each value view gets the string for its field ID, formatted with refRecord, and most also
     * get the color PbViewTools returns for a field ID.
     */
    private void bindValues() {
        if (stockRecord != null) {
            buyPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,72,refRecord));
            buyPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));

            buyVolumeContent.setText(PbViewTools.getStringByFieldID(stockRecord,60,refRecord));

            sellPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,73,refRecord));
            sellPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));

            sellVolumeContent.setText(PbViewTools.getStringByFieldID(stockRecord,61,refRecord));

            openPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,2,refRecord));
            openPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 2));

            volumeContent.setText(PbViewTools.getStringByFieldID(stockRecord,6,refRecord));

            highPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,3,refRecord));
            highPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 3));

            positionContent.setText(PbViewTools.getStringByFieldID(stockRecord,305,refRecord));

            lowPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,4,refRecord));
            lowPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 4));

            dailyChangeContent.setText(PbViewTools.getStringByFieldID(stockRecord, 306, refRecord));
            dailyChangeContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 306));

            averagePriceContent.setText(PbViewTools.getStringByFieldID(stockRecord, 18, refRecord));
            averagePriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 18));

            settlePriceContent.setText(PbViewTools.getStringByFieldID(stockRecord, 31, refRecord));
            settlePriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 31));

            prevSettleContent.setText(PbViewTools.getStringByFieldID(stockRecord,163,refRecord));
            prevSettleContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord,163));

            prevCloseContent.setText(PbViewTools.getStringByFieldID(stockRecord,1,refRecord));
            prevCloseContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));

            limitUpContent.setText(PbViewTools.getStringByFieldID(stockRecord,70,refRecord));
            limitUpContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));

            outerVolumeContent.setText(PbViewTools.getStringByFieldID(stockRecord,75,refRecord));
            outerVolumeContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));

            limitDownContent.setText(PbViewTools.getStringByFieldID(stockRecord,71,refRecord));
            limitDownContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));

            innerVolumeContent.setText(PbViewTools.getStringByFieldID(stockRecord,62,refRecord));
            innerVolumeContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));

            latestPriceContent.setText(PbViewTools.getStringByFieldID(stockRecord,5,refRecord));
            latestPriceContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

            // Joins two field strings with a slash, so values "1.20" and "0.50%" become
            // "1.20/0.50%"; its color comes from field 5, the same as the latest price.
            changeRatioContent.setText(PbViewTools.getStringByFieldID(stockRecord,32,refRecord)+"/"+PbViewTools.getStringByFieldID(stockRecord,24,refRecord));
            changeRatioContent.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
        } else {
            // This branch changes text only, so colors set by an earlier record stay on the "--"
            // placeholders.
            buyPriceContent.setText("--");
            buyVolumeContent.setText("--");
            sellPriceContent.setText("--");
            sellVolumeContent.setText("--");
            openPriceContent.setText("--");
            volumeContent.setText("--");
            highPriceContent.setText("--");
            positionContent.setText("--");
            lowPriceContent.setText("--");
            dailyChangeContent.setText("--");
            averagePriceContent.setText("--");
            settlePriceContent.setText("--");
            prevSettleContent.setText("--");
            prevCloseContent.setText("--");
            limitUpContent.setText("--");
            outerVolumeContent.setText("--");
            limitDownContent.setText("--");
            innerVolumeContent.setText("--");
            latestPriceContent.setText("--");
            changeRatioContent.setText("--");
        }
    }

    /**
     * Picks the title name matching the current record's market from '|'-separated lists;
     * falls back to the first name.
     */
    private String pickValueForMarket(String fieldsContent, String fieldsMarket){
        // Null or empty content returns "" at once; otherwise the first '|' piece becomes the
        // default result before any market matching.
        String ret = "";
        if(fieldsContent != null && !fieldsContent.isEmpty()){
            ret = PbSTD.GetValue(fieldsContent,1,'|');
        }else{
            return ret;
        }
        ArrayList<String>names = new ArrayList<String>();
        ArrayList<String>markets = new ArrayList<String>();

        // Without a market list, including the literal text "null", the default name is returned
        // unchanged.
        if(fieldsMarket == null || fieldsMarket.isEmpty() || fieldsMarket.equalsIgnoreCase("null") ||
                fieldsContent == null || fieldsContent.isEmpty()){
            return ret;
        }
        // Collects up to five pieces and stops at the first empty one, so "1|2" yields two
        // markets.
        for(int i = 0; i < 5; i++){	//最多字段5个
            String market = PbSTD.GetValue(fieldsMarket,i+1,'|');
            if(market.isEmpty()){
                break;
            }
            markets.add(market);
        }

        for(int i = 0; i < 5; i++){	//最多字段5个
            String name = PbSTD.GetValue(fieldsContent,i+1,'|');
            if(name.isEmpty()){
                break;
            }
            names.add(name);
        }

        // names.get(0) is the default and market i maps to names.get(i+1), falling back to the
        // last name past the end. Example: content "A|B|C" with markets "1|2|3": a match on index
        // 0 gives "B", a match on index 2 finds 3 not below 3 and gives the last name "C", and no
        // match keeps "A".
        int count = names.size();
        int marketCount = markets.size();

        if(marketCount > 0){
            // The first matching market wins; the loop breaks as soon as one is found.
            for(int i = 0; i < marketCount; i++){
                String market = markets.get(i);
                // Matches by substring, so a market entry containing the record's MarketID digits
                // anywhere counts. Before updateRecords has set stockRecord, nothing matches and
                // the default name is kept.
                if(stockRecord != null && market.contains(PbSTD.IntToString(stockRecord.MarketID))){
                    if((i+1) < count){
                        ret = names.get(i+1);
                        break;
                    }else{
                        ret  = names.get(count -1);
                        break;
                    }
                }
            }
        }

        return ret;
    }
}
