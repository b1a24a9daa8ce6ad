/*
 * Builds StateListDrawables that switch a background between a normal drawable and a selected or
 * pressed one, given resource ids.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class PbSelectorUtils {

    /**
     * States are matched in the order added, and the first match wins. Enabled and selected shows
     * the selected drawable, enabled alone shows normal, and the empty set catches the rest, such
     * as disabled. An id of -1 skips the lookup and passes null. Any exception, such as an unknown
     * id, makes the method return null, so callers must check.
     */
    public static StateListDrawable createSelectedDrawable(Context context, int commonBgResID, int selectedBgResID) {

        StateListDrawable stateListDrawable;
        try {
            stateListDrawable = new StateListDrawable();
            Drawable normal = (commonBgResID == -1) ? null : context.getResources().getDrawable(
                    commonBgResID);
            Drawable selected = (selectedBgResID == -1) ? null : context.getResources().getDrawable(
                    selectedBgResID);
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_selected, android.R.attr.state_enabled},
                    selected);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateListDrawable.addState(new int[]{}, normal);
        } catch (Exception e) {
            stateListDrawable = null;
        }

        return stateListDrawable;
    }

    /**
     * Same ordering as createSelectedDrawable, with state_pressed in place of state_selected. A
     * pressed but disabled view falls through to the empty set and shows the normal drawable.
     */
    public static StateListDrawable createPressedDrawable(Context context, int commonBgResID, int pressedBgResID) {
        StateListDrawable stateListDrawable;
        try {
            stateListDrawable = new StateListDrawable();
            Drawable normal = (commonBgResID == -1) ? null : context.getResources().getDrawable(
                    commonBgResID);
            Drawable pressed = (pressedBgResID == -1) ? null : context.getResources().getDrawable(
                    pressedBgResID);
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateListDrawable.addState(new int[]{}, normal);
        } catch (Exception e) {
            stateListDrawable = null;
        }
        return stateListDrawable;
    }
}
