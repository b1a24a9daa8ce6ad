/*
 * Image view that can sit in a checkable group; checking it copies the flag into the selected
 * state, so the state-list drawable follows the checked flag.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Checkable icon of the bottom navigation panel: a checked item shows the selected state of its
 * state-list drawable.
 */
public class PbImageText extends ImageView implements Checkable {

    private boolean checked;

    public PbImageText(Context context) {
        super(context);
    }

    public PbImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is kept in its own field as well as in setSelected, and both isChecked and
        // toggle read this field.
        this.checked = checked;
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
