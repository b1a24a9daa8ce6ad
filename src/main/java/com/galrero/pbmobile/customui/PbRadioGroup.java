/*
 * Builds a horizontal row of tab-style radio buttons whose labels depend on the flag string passed
 * to setupTabs. setupTabs picks a fixed label set and, for flag "8", drops the "条件单" tab unless
 * cloud trading is supported and the cloud token is present. It then creates one equally weighted
 * button per label and locks itself against a second call. updateConditionTabEnabled works only
 * after that, enabling or disabling the "条件单" tab for a given market.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

public class PbRadioGroup extends RadioGroup
{
    public static final int TAB_TYPE_1 = 1;
    public static final int TAB_TYPE_2 = 2;
    public static final int TAB_TYPE_3 = 3;
    public static final int TAB_TYPE_4 = 4;

    private int itemCount = 4;

    private String[] tradeTabs =
    { "下单", "委托", "成交", "持仓" };
    private String[] conditionTabs =
    { "下单", "委托", "成交", "持仓", "条件单" };
    private String[] buySellTabs =
    { "买入", "卖出", "委托", "成交", "持仓" };
    private String[] tradeTabsAlt =
    { "下单", "委托", "成交", "持仓" };
    private String[] tradeTabsAlt2 =
    { "下单", "委托", "成交", "持仓" };

    private boolean initialized = false;
    private int backgroundColor = Color.rgb(243, 243, 243);

    public PbRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public PbRadioGroup(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setupTabs(Context context, String flagType)
    {
        // Runs once; later calls, even with another flagType, keep the tabs already built.
        if (initialized)
        {
            return;
        }
        // Flags "6", "7" and "10" give the same four trade tabs, "0" gives five buy/sell tabs and
        // "8" gives up to five; any other flag yields no tabs, yet the group is still marked
        // initialized.
        ArrayList<String> strIdArraty = new ArrayList<String>();
        if (flagType.equals("6"))
        {
            for (int i = 0; i < tradeTabs.length; i++)
            {
                strIdArraty.add(tradeTabs[i]);
            }
        }
        else if (flagType.equals("8"))
        {
            for (int i = 0; i < conditionTabs.length; i++)
            {
                // 当前条件单交易是否支持
                boolean condOrderTradeSupport = false;
                if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1) && !PbRegisterManager.getInstance().isCloudTokenMissing())
                {
                    condOrderTradeSupport = true;
                }
                // Reduces to: keep the label unless it is "条件单" and support is missing, so flag
                // "8" ends with either five or four tabs.
                if (condOrderTradeSupport || (!condOrderTradeSupport && !"条件单".equals(conditionTabs[i])))
                {
                    strIdArraty.add(conditionTabs[i]);
                }
            }
        }
        else if (flagType.equals("0"))
        {
            for (int i = 0; i < buySellTabs.length; i++)
            {
                strIdArraty.add(buySellTabs[i]);
            }
        }
        else if (flagType.equals("7"))
        {
            for (int i = 0; i < tradeTabsAlt.length; i++)
            {
                strIdArraty.add(tradeTabsAlt[i]);
            }
        }
        else if (flagType.equals("10"))
        {
            for (int i = 0; i < tradeTabsAlt2.length; i++)
            {
                strIdArraty.add(tradeTabsAlt2[i]);
            }
        }

        itemCount = strIdArraty.size();
        for (int i = 0; i < itemCount; i++)
        {

            RadioButton button = new RadioButton(context);
            Drawable nav_up = getContext().getResources().getDrawable(R.drawable.pb_newtrade_radiogroup_bottomview_selector);
            // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, draws with the drawable's current bounds.
            nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
            button.setCompoundDrawables(null, null, null, nav_up);
            button.setText(strIdArraty.get(i));
            button.setGravity(Gravity.CENTER);
            // A transparent button drawable hides the radio circle, leaving only the text and the
            // bottom indicator.
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setTextColor(getResources().getColorStateList(R.drawable.pb_newtrade_bottom_view_type_text_selector));

            // IDs are tab positions starting at 0, so the group's checked ID equals the tab index;
            // with flag "0", ID 1 is "卖出".
            button.setId(i);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
            addView(button, layoutParams);
        }

        setBackgroundColor(context.getResources().getColor(R.color.pb_color23));
        initialized = true;
    }

    public void updateConditionTabEnabled(short marketNo, short subMarketNo)
    {
        // Does nothing before setupTabs. Tabs are found by label, so only a "条件单" tab is affected,
        // and its enabled state follows PbYTZUtils.canTradeByMarketCode.
        if (initialized)
        {
            int count = getChildCount();
            for (int i = 0; i < count; i++)
            {
                View v = getChildAt(i);
                if (v instanceof RadioButton)
                {
                    RadioButton rb = (RadioButton) v;
                    CharSequence lable = rb.getText();
                    if (lable.equals("条件单"))
                    {
                        boolean support = PbYTZUtils.canTradeByMarketCode(marketNo, subMarketNo);
                        v.setEnabled(support);
                    }
                }
            }
        }
    }
}
