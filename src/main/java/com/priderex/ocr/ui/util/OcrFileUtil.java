/*
 * Returns pic.jpg in the app's private files directory. Every call names the same file, so each
 * capture overwrites the previous one.
 */
package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Where the OCR camera saves its picture.
 */
public class OcrFileUtil {
    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
