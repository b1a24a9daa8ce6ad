/*
 * Shows a drawer-menu row with two radio buttons for choosing the order-entry style, and checks
 * the one matching an integer stored in the preference engine. Both constructors inflate the
 * layout and apply the stored value; refresh re-reads it. The view writes nothing back itself, so
 * the owner must hook changes through setRadioChangeListener and save them.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

public class Pb_trade_drawer_menu_tradestyle extends RelativeLayout
{
    RadioGroup styleGroup;
    RadioButton traditionalStyleButton;
    RadioButton threeKeyStyleButton;
    public Pb_trade_drawer_menu_tradestyle(Context context)
    {
        super(context);
        initViews();
    }

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_tradestyle, this);
        styleGroup = (RadioGroup) this.findViewById(R.id.style_selection_rg);
        threeKeyStyleButton = (RadioButton) this.findViewById(R.id.three_key_style);
        traditionalStyleButton = (RadioButton) this.findViewById(R.id.traditional_style);

        updateCheckedStyle();
    }

    public void refresh() {
        updateCheckedStyle();
    }

    /**
     * Reads the stored style from the settings group, giving 0 when nothing has been saved.
     */
    private int getQHOrderStyle() {
        int style = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "QHOrderUiStyle", 0);
        return style;
    }
    private void updateCheckedStyle() {
        int style = getQHOrderStyle();
        // 0 checks the traditional button and 1 the three-key one; checking one clears the other
        // through the group. Any other value leaves the current check as it is.
        switch ( style) {
            case 0:
                traditionalStyleButton.setChecked(true);
                break;
            case 1:
                threeKeyStyleButton.setChecked(true);
                break;
        }
    }
    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        styleGroup.setOnCheckedChangeListener(listener);
    }
}
