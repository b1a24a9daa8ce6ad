/*
 * Holder for one held-position row, including an optional due section with due date, days left and
 * deposit. Setters format and colour each field, and setFloating also recolours the gain/loss
 * strip through setGainLossColor. The due section depends on call order: setHasDueDate records
 * whether the item has a due date and toggles its text views. setDueSectionExpanded then reads
 * that flag to show or hide the container and set the strip height to 110 or 80 dp.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 包含清仓添加的3个字段
 */
public class StockListItem extends BaseViewHolder<FragmentActivity> {

    private ImageView gainLossIcon;
    private ImageView directionIcon;
    private PbAutoScaleTextView nameText;
    private TextView floatingText;
    private TextView avgPriceText;
    private TextView quantityText;
    private TextView currentPriceText;
    private TextView availableAmountText;
    // 清仓需要的字段
    private TextView dueDateText;
    private TextView daysLeftText;
    private TextView depositText;
    private RelativeLayout dueContainer;
    /**
     * Starts false and is read by setDueSectionExpanded, so setHasDueDate has to run first for
     * each bound item or the previous item's value is used.
     */
    public boolean hasDueDate = false;


    public StockListItem(FragmentActivity activity) {
        super( activity );
    }

    @Override
    protected void bindViews(View view) {
        gainLossIcon = (ImageView) findViewById(R.id.iv_gain_loss_indicator);
        directionIcon = (ImageView) findViewById(R.id.iv_long_short_indicator_drawable);
        nameText = (PbAutoScaleTextView) findViewById(R.id.tv_stock_name);
        floatingText = (TextView) findViewById(R.id.tv_floating);
        avgPriceText = (TextView) findViewById(R.id.tv_open_average_price);
        quantityText = (TextView) findViewById(R.id.tv_stock_quantity);
        currentPriceText = (TextView) findViewById(R.id.tv_current_price);
        availableAmountText = (TextView) findViewById(R.id.tv_avaliable_amount);
        // 清仓需要的字段
        dueContainer = (RelativeLayout) findViewById(R.id.rl_due_and_deposit_container);
        dueDateText = (TextView) findViewById(R.id.tv_due_date);
        depositText = (TextView) findViewById(R.id.tv_deposit);
        daysLeftText = (TextView) findViewById(R.id.tv_due_days_left);
    }


    public void setDeposit(String deposit) {
       this.depositText.setText(PbTradeDetailUtils.formatNumber(deposit,2));
    }

    public void setDueDate(String dueDate) {
        this.dueDateText.setText(dueDate);
    }

    /**
     * Colour and text are chosen separately. Below 7 days uses pb_color1_red, otherwise
     * pb_color_black, and zero or a negative count replaces the text with a fixed two-line message
     * split by \r\n. So 10 shows "剩余10天" in black, 3 shows "剩余3天" in red, and 0 shows the fixed
     * message in red.
     */
    public void setDaysLeft(int daysLeft) {
        if (daysLeft < 7) {
            daysLeftText.setTextColor(getContext().getResources().getColor(R.color.pb_color1_red));
        } else {
            daysLeftText.setTextColor(getContext().getResources().getColor(R.color.pb_color_black));
        }
        String daysLeftStr = "剩余" + daysLeft + "天";
        if (daysLeft <= 0) {
            daysLeftStr = "等待权利方\r\n行权";
        }
        this.daysLeftText.setText(daysLeftStr);
    }

    /**
     * Only the due-date and days-left views are toggled here; the container, and with it the
     * deposit, is left to setDueSectionExpanded.
     */
    public void setHasDueDate(boolean hasDueDate) {
        this.hasDueDate = hasDueDate;
        if(!hasDueDate) {
            dueDateText.setVisibility(View.GONE);
            daysLeftText.setVisibility(View.GONE);
        } else {
            dueDateText.setVisibility(View.VISIBLE);
            daysLeftText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The container shows only when the item has a due date and expanded is true, and the strip is
     * then 110 dp tall. In every other case the container is hidden and the strip is 80 dp. Both
     * heights go through PbViewTools.dip2px with the holder's context.
     */
    public void setDueSectionExpanded(boolean expanded) {
        ViewGroup.LayoutParams lp = gainLossIcon.getLayoutParams();
        if(hasDueDate && expanded) {
            dueContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
            lp.height = PbViewTools.dip2px(getContext(), 110.0F);
            gainLossIcon.setLayoutParams(lp);
        } else {
            lp.height = PbViewTools.dip2px(getContext(), 80.0F);
            gainLossIcon.setLayoutParams(lp);
            dueContainer.setVisibility(View.GONE);
        }
        gainLossIcon.setLayoutParams(lp);
    }

    public void setGainLossColor(boolean isLoss) {
        // Forced visible before colouring, in case an earlier state hid it.
        if(gainLossIcon.getVisibility() != View.VISIBLE) {
            gainLossIcon.setVisibility(View.VISIBLE);
        }
        // isLoss selects pb_color21, otherwise pb_color20, applied as the strip's background
        // colour.
        int id = isLoss ? R.color.pb_color21 : R.color.pb_color20;
        gainLossIcon.setBackgroundColor(getContext().getResources().getColor(id));
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    /**
     * true picks pb_position_quanli and false pb_position_yiwu. directionIcon is shared with
     * setPositionIcon, so whichever runs last decides the icon.
     */
    public void setRightsIcon(boolean isLoss) {
        if(directionIcon.getVisibility() != View.VISIBLE) {
            directionIcon.setVisibility(View.VISIBLE);
        }
        int id = isLoss ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu;
        directionIcon.setImageResource(id);
    }

    /**
     * Chooses one of six drawables. With isLongShare, isOpt and isBS pick among four: isOpt true
     * with isBS false gives pb_kongzuo_qh, and both true give pb_kongjin_qh. Without isLongShare
     * only isOpt matters, choosing pb_kongcang_qh or pb_duocang_qh.
     */
    public void setPositionIcon(boolean isLongShare, boolean isOpt, boolean isBS) {
        if(directionIcon.getVisibility() != View.VISIBLE) {
            directionIcon.setVisibility(View.VISIBLE);
        }
        int resource;
        if(isLongShare) {
            if(isOpt && isBS) {
                resource = R.drawable.pb_kongjin_qh;
            } else if(isOpt){
                resource = R.drawable.pb_kongzuo_qh;
            } else if(isBS){
                resource = R.drawable.pb_duojin_qh;
            } else {
                resource = R.drawable.pb_duozuo_qh;
            }

        } else {
            resource = isOpt ? R.drawable.pb_kongcang_qh : R.drawable.pb_duocang_qh;
        }
        directionIcon.setImageResource(resource);
    }

    /**
     * Positive values get a leading plus on the original text, so "12.5" shows "+12.5", while zero
     * and negatives keep their text. Negatives use pb_color2_blue and the loss strip colour; all
     * other values use pb_color20. If anything in the block throws, the raw text is shown.
     */
    public void setFloating(String floating) {
        try {
            Double dFloating = PbSTD.StringToDouble(floating);
            floatingText.setTextColor(dFloating < 0 ? getContext().getResources().getColor(R.color.pb_color2_blue) : getContext().getResources().getColor(R.color.pb_color20));
            floatingText.setText(dFloating > 0 ? "+" + floating : floating);
            setGainLossColor(dFloating < 0);
        } catch (Exception e) {
            e.printStackTrace();
            floatingText.setText(floating);
        }
    }

    public void setAvgPrice(String avgPrice) {
        double aDouble = PbSTD.StringToDouble(avgPrice);
        DecimalFormat df1 = (DecimalFormat) NumberFormat.getInstance();
        df1.setMaximumFractionDigits(3);
        df1.format(aDouble);
        // The text is the parsed double's default string form, for example "12" is shown as
        // "12.0".
        avgPriceText.setText(String.valueOf(aDouble));
    }

    public void setQuantity(String matchQty) {
        quantityText.setText(matchQty);
    }

    public void setCurrentPrice(String currentPriceStr) {
        String convertedPrice = "--";
        // 如果价格是空, 那么显示"--", 不然的话显示成人类能看得懂的样子:
        if (!TextUtils.isEmpty(currentPriceStr)) {
            convertedPrice = PbTradeDetailUtils.formatNumber(currentPriceStr,2);
        }
        currentPriceText.setText(convertedPrice);
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmountText.setText(availableAmount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_qh_cc_listview_item;
    }


}
