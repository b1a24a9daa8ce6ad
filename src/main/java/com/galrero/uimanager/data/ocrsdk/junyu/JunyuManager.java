/*
 * Provides an OCR manager on top of the shared base class whose recognize and release overrides
 * are empty, so calling either one does nothing.
 */
package com.galrero.uimanager.data.ocrsdk.junyu;

import android.app.Activity;
import android.os.Handler;

import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;

public class JunyuManager extends BaseOCRManager {
    public JunyuManager(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void recognize() {

    }

    @Override
    public void release() {

    }
}
