/*
 * Colours the status bar of one activity and derives related header colours from the rise/fall
 * colour of a quote field. Each public setter stores tintColor and/or tintEnabled and then calls
 * applyTint, so the bar always reflects the last stored pair. The colour helpers don't touch the
 * window; they darken or lighten the colour returned by PbViewTools.getColorByFieldID.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Colours the status bar of an activity: with the app's head colour, or on quote pages with the
 * rise/fall colour of a quote field, which the header panels below it share.
 */
public class PbSystemBarEngine {
    private final Activity activity;
    private int tintColor;
    private boolean tintEnabled = true;

    public PbSystemBarEngine(Activity activity) {
        this.activity = activity;
        // This resource colour is the tint only until updateSystemBarTint or setStatusBarStyle
        // overwrites tintColor. After that, applySystemBarTint reapplies whatever colour was
        // stored last.
        this.tintColor = activity.getResources().getColor(R.color.pb_color_statusbar);
    }

    /**
     * Tints the status bar with the app's head colour.
     */
    public void applySystemBarTint() {
        applyTint();
    }

    /**
     * Tints the status bar with the colour of field fieldId of record (rise, fall or flat).
     */
    public void updateSystemBarTint(PbStockRecord record, int fieldId) {
        tintColor = getHeaderBackgroundColor(record, fieldId);
        applyTint();
    }

    /**
     * The rise, fall or flat colour of the field, darkened to 60% so that the white texts on the header read.
     */
    public int getHeaderBackgroundColor(PbStockRecord record, int fieldId) {
        int color = PbViewTools.getColorByFieldID(record, fieldId);
        // Integer arithmetic: for UP_COLOR (red 254) the result is rgb(152, 0, 0). Color.rgb
        // always returns an opaque colour.
        return Color.rgb(Color.red(color) * 60 / 100, Color.green(color) * 60 / 100, Color.blue(color) * 60 / 100);
    }

    /**
     * The header colour a shade darker, for the panel that drops down below the header.
     */
    public int getDropdownBackgroundColor(PbStockRecord record, int fieldId) {
        int color = getHeaderBackgroundColor(record, fieldId);
        // Continuing the same example, 152 × 85 / 100 gives rgb(129, 0, 0).
        return Color.rgb(Color.red(color) * 85 / 100, Color.green(color) * 85 / 100, Color.blue(color) * 85 / 100);
    }

    /**
     * The header colour blended three quarters of the way to white, for the labels drawn on the header panels.
     */
    public int getLabelTextColor(PbStockRecord record, int fieldId) {
        int color = getHeaderBackgroundColor(record, fieldId);
        // Each channel moves three quarters of the way to 255. From rgb(152, 0, 0) this gives
        // rgb(229, 191, 191).
        return Color.rgb((Color.red(color) + 255 * 3) / 4, (Color.green(color) + 255 * 3) / 4, (Color.blue(color) + 255 * 3) / 4);
    }

    /**
     * Off: the status bar is left transparent (full-screen pages); on: the last tint comes back.
     */
    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        applyTint();
    }

    /**
     * For pages that draw their own head: tinted with colorString (the head colour when null) when
     * enabled, and with dark icons when darkIcons is set.
     */
    public void setStatusBarStyle(boolean enabled, String colorString, boolean darkIcons) {
        if (colorString != null) {
            // A null colorString keeps the previous tint. An unparsable string makes
            // Color.parseColor throw IllegalArgumentException before any state changes.
            tintColor = Color.parseColor(colorString);
        }
        tintEnabled = enabled;
        applyTint();
        View decor = activity.getWindow().getDecorView();
        // The visibility flags are read, changed and written back, so other system UI flags
        // already set on the decor view are kept.
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private void applyTint() {
        Window window = activity.getWindow();
        // A translucent status bar flag would make the bar ignore the colour set below. Drawing
        // system bar backgrounds must be enabled for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tintEnabled ? tintColor : Color.TRANSPARENT);
    }
}
