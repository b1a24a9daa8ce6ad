/*
 * Base for configurable list rows. onInit reads a JSON array of cell entries from getConfigs. It
 * builds one weighted TextView per ordinary entry in the container and indexes each view by its
 * space-free subscriptionInfo. It also picks the extraInfo array and sizes the extra grid's
 * columns. bindViews must have set container before onInit runs. Callers then fill cells through
 * getCellView or getCellAt, and show the extra area per row with setExtraVisibleIfEqual.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseListItemViewHolder<T extends Context> extends BaseViewHolder<T> {

    protected LinearLayout container;
    private ViewGroup extraContainer;
    /**
     * The config array read at the start of onInit. Entries flagged isExtra or isMoneyInfo are not
     * turned into cells.
     */
    protected JSONArray cellConfigs;
    private GridView extraGrid;
    private JSONArray extraInfo;
    /**
     * Filled by addCell and looked up by getCellView, with spaces removed from the key on both
     * sides, so "6 4" and "64" find the same cell.
     */
    protected Map<String, TextView> cellViews;
    private View cancelView;

    protected BaseListItemViewHolder(T context) {
        super(context);
    }

    public View getCancelView(){
        return cancelView;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setExtraContainerVisible(boolean visible){
        if(extraContainer != null){
            extraContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelVisible(boolean visible){
        if(cancelView != null) {
            cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public GridView getExtraGrid() {
        return extraGrid;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        setOnClickListener(cancelView,cancelListener);
    }

    public Map<String,TextView> getCellViews(){
        return cellViews;
    }

    @Override
    protected void onInit() {
        cellConfigs = getConfigs();
        // The config must be non-empty, because an empty array makes get(size - 1) fail.
        JSONObject lastObject = (JSONObject) cellConfigs.get(cellConfigs.size() - 1);
        // A last entry flagged isExtra supplies extraInfo directly. Otherwise every entry is
        // scanned, and the last flagged entry wins.
        if ("true".equalsIgnoreCase(lastObject.getAsString("isExtra"))) {
            extraInfo = (JSONArray) lastObject.get("extraInfo");
        } else {
            for (Object item : cellConfigs) {
                JSONObject jb = (JSONObject) item;
                if ("true".equalsIgnoreCase(jb.getAsString("isExtra"))) {
                    extraInfo = (JSONArray) jb.get("extraInfo");
                }
            }
        }
        cellViews = new HashMap<>();
        // Cells are added in config order, which fixes both their left-to-right position and the
        // index that getCellAt uses.
        for (Object item : getConfigs()) {
            JSONObject object = (JSONObject) item;
            if (!"true".equalsIgnoreCase(object.getAsString("isMoneyInfo"))) {
                if (!"true".equalsIgnoreCase(object.getAsString("isExtra"))) {
                    addCell(container,object);
                }
            }
        }
        container.requestLayout();
        // Subclasses that bind no extra grid get null here, so the column setup is skipped.
        if (getExtraGrid() != null){
            getExtraGrid().setSelector(new ColorDrawable(0));
            // Only the last entry is checked. For example, an extraInfo of 4 items gives 2
            // columns, while 2 items, or none, gives 1.
            if (!OptionStockUtils.isEmptyValue(lastObject) && !OptionStockUtils.isEmptyValue((JSONArray) lastObject.get("extraInfo")) && ((JSONArray) lastObject.get("extraInfo")).size() >= 3) {
                getExtraGrid().setNumColumns(2);
            } else {
                getExtraGrid().setNumColumns(1);
            }
        }
    }
    /**
     * 添加普通cell
     *
     * @param jsonObject
     */
    protected void addCell(LinearLayout container, JSONObject jsonObject) {
        // Each entry must carry a subscriptionInfo, because replace below would fail on null.
        // cellWidth becomes the cell's layout weight.
        float cellWidth = PbSTD.StringToValue(jsonObject.getAsString("cellWidth"));
        String subType = jsonObject.getAsString("subscriptionInfo");
        TextView textView = createCellView(context,subType);
        String noEmptySub = subType.replace(" ","");
        cellViews.put(noEmptySub,textView);
        // "pos" sets the text alignment inside the cell, and "position" below sets the cell's
        // layout gravity within the container.
        textView.setGravity(OptionStockUtils.getGravityForAlign(jsonObject.getAsString("pos")) | Gravity.CENTER_VERTICAL);
        // The view is added before its layout params are read. The container then supplies
        // LinearLayout params, which makes the cast below valid and non-null.
        container.addView(textView);
        textView.setTextColor(context.getResources().getColor(R.color.pb_color18));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pb_xxh_font11));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width 0 with a weight splits the row by weights. For example, weights 1, 1 and 2 give
        // 25%, 25% and 50% of the width.
        layoutParams.width = 0;
        layoutParams.weight = cellWidth;
        layoutParams.gravity = OptionStockUtils.getGravityForAlign(jsonObject.getAsString("position"));
        textView.setLayoutParams(layoutParams);
    }

    protected TextView createCellView(T context,String subType) {
        TextView textView;
        // Only an exact "64" gets a plain TextView, which setCellDrawable in the position row then
        // decorates. Every other cell auto-scales its text. All cells start with "----" until data
        // is set.
        if("64".equalsIgnoreCase(subType)){
            textView = new TextView(context);
        }else {
            textView = new PbAutoScaleTextView(context);
        }
        textView.setText("----");
        return textView;
    }

    @Nullable
    public PbAutoScaleTextView getCellAt(int index) {
        // The cast means the cell at this index must not be the plain TextView made for "64". An
        // index out of range gives null from getChildAt.
        return (PbAutoScaleTextView) container.getChildAt(index);
    }

    @Nullable
    public TextView getCellView(String key){
        // This returns null when no cells exist, the key is empty, or no cell matches the
        // space-stripped key.
        TextView textView = null;
        if(cellViews.size() >= 1 && !TextUtils.isEmpty(key)){
            String noEmptyKey = key.replace(" ","");
            textView = cellViews.get(noEmptyKey);
        }
        return textView;
    }

    @Override
    protected void bindViews(View contentView) {
        container = (LinearLayout) findViewById(R.id.ll_public_container);
        extraGrid = (GridView) findViewById(R.id.gv_extrainfos);
        cancelView = findViewById(R.id.tv_public_cancel_trans);
        extraContainer = (ViewGroup) findViewById(R.id.rl_extrainfo_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_public_listitem_layout;
    }

    protected abstract JSONArray getConfigs();

    /**
     * This shows the extra area only for the row whose position equals the selected index, for
     * example position 3 with index 3, and hides it for every other row.
     */
    public void setExtraVisibleIfEqual(int position, int index) {
        if(position == index){
            setExtraContainerVisible(true);
        }else {
            setExtraContainerVisible(false);
        }
    }
}
