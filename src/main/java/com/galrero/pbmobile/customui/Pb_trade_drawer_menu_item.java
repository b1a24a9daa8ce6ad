/*
 * A menu row built from an icon and a title inflated into this layout, with both set from XML
 * attributes and the title color switched between an enabled and a disabled color.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class Pb_trade_drawer_menu_item extends RelativeLayout {
    TextView title;
    ImageView thumbnail;

    public Pb_trade_drawer_menu_item(Context context) {
        super(context);
        initView();
    }


    /**
     * initView must run before initAttrs, because title and thumbnail stay null until the layout
     * is inflated. The one-argument constructor skips attributes, so that row keeps whatever the
     * layout defines.
     */
    public Pb_trade_drawer_menu_item(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
        if (typedArray != null) {
            // 获取属性的值设置给控件：0 为标题，1 为图标
            String titleStr = typedArray.getString(0);
            // Without an icon attribute the row falls back to pb_stop_loss; a missing title
            // attribute gives a null string.
            int imageResId = typedArray.getResourceId(1, R.drawable.pb_stop_loss);
            title.setText(titleStr);
            thumbnail.setImageResource(imageResId);
            typedArray.recycle();
        }
    }

    /**
     * Changes only the title color, pb_color18 when enabled and pb_color17 when not; clickability
     * is set separately through setEnabled.
     */
    public void setEnableStyle(boolean enable) {
        if (!enable) {
            title.setTextColor(getResources().getColor(R.color.pb_color17));
        } else {
            title.setTextColor(getResources().getColor(R.color.pb_color18));
        }
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_item, this);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        title = (TextView) findViewById(R.id.title);
    }
}
