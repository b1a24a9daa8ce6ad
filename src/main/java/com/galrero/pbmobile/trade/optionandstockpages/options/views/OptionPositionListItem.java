/*
 * Row view for one option position. The base class builds the configured cells in the public
 * container. This class adds expiry date, days-left and guarantee views, plus a hook to put an
 * icon beside the cell keyed "64".
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class OptionPositionListItem extends BaseListItemViewHolder<Context> {

    private TextView dueDateView;
    private TextView daysLeftView;
    private TextView guaranteeView;
    private ImageView bdbzIcon;

    public OptionPositionListItem(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getPosition();
    }

    public void setDueDate(String content) {
        dueDateView.setText(content);
    }

    public void setDaysLeft(int daysLeft, CharSequence content) {
        // More than six days left uses pb_color1, and six or fewer uses pb_color2. For example, 7
        // gives pb_color1 and 6 gives pb_color2.
        int resColor = daysLeft > 6 ? R.color.pb_color1 : R.color.pb_color2;
        daysLeftView.setTextColor(context.getResources().getColor(resColor));
        daysLeftView.setText(content);
    }

    public void setGuarantee(String guarantee, String asset_type, String pre_source, @DrawableRes int resId) {
        // The guarantee icon and text are hidden when asset_type is "0" or pre_source is "1".
        // Because the string literal is the receiver of equals, null arguments simply fall through
        // to the visible branch.
        if("0".equals(asset_type) || "1".equals(pre_source)){
            bdbzIcon.setVisibility(View.GONE);
            guaranteeView.setVisibility(View.GONE);
        }else{
            bdbzIcon.setVisibility(View.VISIBLE);
            guaranteeView.setVisibility(View.VISIBLE);
            // resId is applied as the icon's background, while setIconResource sets the image
            // source of the same view.
            bdbzIcon.setBackgroundResource(resId);
            guaranteeView.setText(guarantee);
        }
    }

    public void setCellDrawable(int drawableId) {
        // The key is the entry's subscriptionInfo with spaces removed. This key's cell is created
        // as a plain TextView, and the config must contain it or cell is null.
        TextView cell = getCellViews().get("64");
        Drawable d = context.getResources().getDrawable(drawableId);
        int padding = PbViewTools.dip2px(context,5);
        // setCompoundDrawables draws a drawable with the bounds it already has. The bounds are set
        // to the drawable's intrinsic size first so it is not drawn empty.
        d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
        cell.setCompoundDrawables(d, null, null, null);
        cell.setCompoundDrawablePadding(padding);
    }

    @Override
    protected void bindViews(View itemView) {
        // This override replaces the base binding. Only container is shared, so the extra grid,
        // extra container and cancel view stay null, and the base null checks skip them.
        container = (LinearLayout) findViewById(R.id.ll_public_container);
        dueDateView = (TextView) findViewById(R.id.tv_due_date);
        daysLeftView = (TextView) findViewById(R.id.tv_due_days_left);
        guaranteeView = (TextView) findViewById(R.id.tv_guarantee);
        bdbzIcon = (ImageView) findViewById(R.id.iv_bdbz);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_position_list_item;
    }
    public void setIconResource(int resId) {
        bdbzIcon.setImageResource(resId);
    }
}
