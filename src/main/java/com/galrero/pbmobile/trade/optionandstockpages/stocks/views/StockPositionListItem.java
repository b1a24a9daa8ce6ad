/*
 * Builds one stock position row. It takes its data cells from StockConfig's position array and
 * adds a second row holding a spacer plus buy, sell and market buttons. onInit creates the
 * buttons, then walks the same config so each button cell gets the weight of the data column above
 * it. Callers attach click handlers through the three setters, which need onInit to have run
 * first.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockPositionListItem extends BaseListItemViewHolder<Activity>
{
    /**
     * Created in initButtons during onInit; the three button fields are null before that.
     */
    public TextView marketButton;
    public TextView buyButton;
    public TextView sellButton;
    /**
     * Row under the data cells that receives the spacer and buttons; set in bindViews and used in
     * onInit.
     */
    private LinearLayout container2;

    public StockPositionListItem(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        container2 = (LinearLayout) findViewById(R.id.ll_position_btn_container);
    }

    @Override
    protected JSONArray getConfigs()
    {
        return StockConfig.getInstance().getPosition();
    }

    @Override
    protected void onInit()
    {
        // Order matters: base setup first, then the buttons are created, then they are placed into
        // container2, which bindViews must already have set.
        super.onInit();
        setCancelVisible(false);
        // The null check allows a layout without an extra grid; when one exists, position rows do
        // not show it.
        if (null != getExtraGrid())
        {
            getExtraGrid().setVisibility(View.GONE);
        }
        initButtons();
        // The button row follows the column widths: a spacer under the first column, then buy, sell and market
        for (int i = 0; i < getConfigs().size(); i++)
        {
            JSONObject jsonObject = (JSONObject) getConfigs().get(i);
            // Flag entries carry no column, so they are skipped; i still counts every entry, so
            // the checks below match array positions, not visible column numbers.
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isExtra")))
            {
                continue;
            }
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isMoneyInfo")))
            {
                continue;
            }
            // Used as a layout weight. With the default config this gives 0.25 to the spacer, 0.25
            // to buy, 0.248 to sell and 0.25 to market. Each button sits under the data column at
            // the same index.
            float width = PbSTD.StringToValue(jsonObject.getAsString("cellWidth"));
            String pos = jsonObject.getAsString("pos");
            // Index 0 gets an empty spacer aligned like the first column; indexes 1 to 3 get buy,
            // sell and market; any column past index 3 adds nothing to the button row.
            if (i == 0)
            {
                View view = new View(context);
                addCell(view, container2, width, pos);
            }
            else if (i == 1)
            {
                // Buttons are always centred in their cell, whatever pos the column declares.
                addCell(buyButton, container2, width, "middle");

            }
            else if (i == 2)
            {
                addCell(sellButton, container2, width, "middle");
            }
            else if (i == 3)
            {
                addCell(marketButton, container2, width, "middle");
            }
        }

    }

    @Override
    protected TextView createCellView(Activity activity, String cellName)
    {
        TextView view = null;
        // Cells keyed "64" get an auto-scaling view seeded with a two-line dash placeholder; every
        // other key uses the base class's view.
        if ("64".equalsIgnoreCase(cellName))
        {
            PbAutoScaleTextView tv = new PbAutoScaleTextView(activity);
            tv.setText("----\r\n----");
            view = tv;
        }
        else
        {
            view = super.createCellView(activity, cellName);
        }
        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.pb_stock_position_listitem;
    }

    /**
     * Requires onInit to have created sellButton; the same holds for the buy and market setters.
     */
    public void setSellClickListener(View.OnClickListener listener)
    {
        sellButton.setOnClickListener(listener);
    }

    public void setBuyClickListener(View.OnClickListener listener)
    {
        buyButton.setOnClickListener(listener);
    }

    public void setMarketClickListener(View.OnClickListener listener)
    {
        marketButton.setOnClickListener(listener);
    }

    /**
     * Wraps the view in a LinearLayout aligned by pos and gives that wrapper the weight, so the
     * view keeps its natural width inside its share of the row.
     */
    private void addCell(View view, LinearLayout layout, float width, String pos)
    {
        LinearLayout cell = new LinearLayout(context);
        cell.setGravity(OptionStockUtils.getGravityForAlign(pos));
        // The cell is added before its params are read, because addView without params assigns the
        // parent's default LinearLayout.LayoutParams; reading them first would return null.
        layout.addView(cell);
        cell.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
        params.weight = width;
        // Width 0 with a weight makes the row split its width purely by weight. For example, the
        // default weights sum to 0.998, so buy gets 0.25 / 0.998 of the row.
        params.width = 0;
        cell.setLayoutParams(params);

        // The view was added to a LinearLayout cell just above, so its params are also
        // LinearLayout.LayoutParams and the cast holds.
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full height with wrap-content width leaves the cell's gravity to position the view
        // horizontally.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    private void initButtons()
    {
        // The texts read buy, sell and market quotes; each button gets its own colour and left
        // icon.
        buyButton = createButton(R.color.pb_color2, R.drawable.pb_trade_small_buyru);
        buyButton.setTag("buyBtn");
        buyButton.setText("买入");
        sellButton = createButton(R.color.pb_color3, R.drawable.pb_trade_small_maichu);
        sellButton.setTag("sellBtn");
        sellButton.setText("卖出");
        marketButton = createButton(R.color.pb_color1, R.drawable.pb_trade_small_hangqing);
        marketButton.setTag("marketBtn");
        marketButton.setText("行情");

    }

    private TextView createButton(@ColorRes int colorId, @DrawableRes int icon)
    {
        TextView view = new TextView(context);
        view.setTextColor(context.getResources().getColor(colorId));
        // setCompoundDrawables draws using the drawable's own bounds, which is why loadIcon sets
        // them.
        view.setCompoundDrawables(loadIcon(icon), null, null, null);
        // This value is in pixels, not dp.
        view.setCompoundDrawablePadding(10);
        return view;
    }

    private Drawable loadIcon(@DrawableRes int id)
    {
        Drawable drawable = context.getResources().getDrawable(id);
        // Bounds are set to the intrinsic size; a drawable with empty bounds would not show as a
        // compound drawable.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
