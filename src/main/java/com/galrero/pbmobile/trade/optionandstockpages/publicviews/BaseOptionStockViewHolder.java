/*
 * Base for a list page with a header row above a ListView. onInit reads the config and adds one
 * weighted header TextView per entry not flagged isExtra or isMoneyInfo. That is the same filter
 * the row cells use, so headers and row cells come out in the same order. Subclasses supply
 * getConfigs and may reshape header text through formatCellText.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseOptionStockViewHolder<T extends Context> extends BaseViewHolder<T> {

    protected ListView listView;
    private LinearLayout headerContainer;
    /**
     * The config array read by onInit. addHeaderCells iterates it, so onInit must assign it before
     * the headers are built.
     */
    JSONArray rowConfigs;

    protected BaseOptionStockViewHolder(T context) {
        super(context);
    }

    @Override
    protected void bindViews(View contentView) {
        listView = (ListView) findViewById(R.id.lv_content);
        headerContainer = (LinearLayout) findViewById(R.id.ll_header_container);
    }

    protected ListView getListView(){
        return listView;
    }

    @Override
    protected void onInit() {
        rowConfigs = getConfigs();
        addHeaderCells();
    }

    private void addHeaderCells() {
        // Headers are added in config order, matching the order of the row cells.
        for (int i = 0; i < rowConfigs.size(); i++) {
            JSONObject object = (JSONObject) rowConfigs.get(i);
            if (!"true".equalsIgnoreCase(object.getAsString("isExtra"))) {
                if (!"true".equalsIgnoreCase(object.getAsString("isMoneyInfo"))) {
                    CharSequence content = formatCellText(object.getAsString("cellName"));
                    String widthStr = object.getAsString("cellWidth");
                    // An empty cellWidth defaults to a weight of 1 for the header only; the row
                    // cells in addCell read cellWidth as given.
                    if(TextUtils.isEmpty(widthStr)){
                        widthStr = "1";
                    }
                    float weight = PbSTD.StringToValue(widthStr);
                    addHeaderCell(content, OptionStockUtils.getGravityForAlign(object.getAsString("pos")), weight);
                }
            }
        }
    }

    public void setAdapter(BaseTradeAdapter adapter) {
        listView.setAdapter(adapter);
    }

    protected CharSequence formatCellText(String name) {
        // Null or empty names become "", so a header cell is still added and keeps its column
        // slot.
        return TextUtils.isEmpty(name) ? "" : name;
    }


    protected void addHeaderCell(CharSequence text, int position, float weight) {
        TextView textView = new TextView(context);
        // The view is added before its layout params are read, which makes them
        // container-generated LinearLayout params that the cast accepts.
        headerContainer.addView(textView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textView.setTextColor(context.getResources().getColor(R.color.pb_color17));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pb_xxh_font33));
        // Width 0 with a weight shares the header row by weight. For example, weights 1 and 3 give
        // 25% and 75%.
        layoutParams.width = 0;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.weight = weight;
        textView.setGravity(position);
        textView.setText(text);
        textView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_pulic_layout;
    }

    protected abstract JSONArray getConfigs();
}
