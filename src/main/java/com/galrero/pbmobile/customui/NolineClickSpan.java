/*
 * Base class for clickable text spans that look like plain text; subclasses supply onClick.
 */
package com.galrero.pbmobile.customui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text span drawn in the text's own colour and without an underline.
 */
public abstract class NolineClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, because ClickableSpan's default would apply the link colour as well
        // as the underline.
        ds.setUnderlineText(false);
    }
}
