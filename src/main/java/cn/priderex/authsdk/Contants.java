/*
 * Constants for the camera preview size and quality, two broadcast action names, ID card side
 * codes (front 1, back 0, both 2) and an OCR flag key.
 */
package cn.priderex.authsdk;

/**
 * 常量
 */
public class Contants {

    public final static int previewWidth = 640;
    public final static int previewHeight = 480;
    public final static int previewQuality = 95;

    public final static String LIVE_BROADCAST_ACTION = "action.broadcast.live";
    public final static String SERVER_BROADCAST_ACTION = "action.broadcast.server";

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 0;
    public static final int SIDE_BOTH = 2;

    public static final String OCR_FLAG_KEY = "ocr_flag";
}
