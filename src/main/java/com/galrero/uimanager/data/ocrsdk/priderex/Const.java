/*
 * Groups fixed request codes, bundle keys, credentials and status codes as constants; the private
 * constructor blocks instances, and the first three codes are visible only inside this package.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

/**
 * 常量
 *
 */
public final class Const {
    static final int CODE_BASE = 1000;
    static final int CODE_BASE_NEXT = 1001;
    static final int CODE_NONE = -1;

    public static final String KEY_OCR_DATA = "ocrdata";
    public static final String KEY_FRONT_IMAGE = "cfront";
    public static final String KEY_BACK_IMAGE = "cback";

    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";// 授权码

    public static final int RESULT_OK = 0;

    /**
     * APP_ID and APP_SECRET are passed to the auth SDK constructor, and APP_SECRET also keys the
     * HMAC signature of both requests in PrideRexManager.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final int CODE_FIRST = 101;
    public static final int CODE_SECOND = 102;
    public static final int CODE_THIRD = 103;
    public static final int CODE_TIMEOUT = 80001;

    private Const() {
    }
}
