package cn.priderex.authsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.priderex.authsdk.callback.AuthenticationCallBack;

import java.security.MessageDigest;

/**
 * 认证入口: built with the app's key and secret, given the transaction token and the result
 * callback, then start() opens BeginAuthenticationActivity. The screens and requests of the check
 * read the settings and the images of the check from the statics here.
 */
public class PriderexAuthSDK {
    public static int titleBarColor = 0xff217be3;
    public static int titleTextColor = 0xffffffff;
    public static int buttonColor = 0xff217be3;
    public static int buttonTextColor = 0xffffffff;

    public static byte[] idCardFrontImage;
    public static byte[] idCardBackImage;
    public static byte[] faceImage;
    public static byte[] capturedImage;
    public static String videoPath;

    public static AuthenticationCallBack authCallback;

    private static Context appContext;
    private static String appKey;
    private static String appSecret;
    private static String token;

    private final Context context;

    public PriderexAuthSDK(Context context, String appKey, String appSecret) {
        this.context = context;
        appContext = context.getApplicationContext();
        PriderexAuthSDK.appKey = appKey;
        PriderexAuthSDK.appSecret = appSecret;
    }

    /** The token of the transaction the check belongs to. */
    public PriderexAuthSDK setToken(String token) {
        PriderexAuthSDK.token = token;
        return this;
    }

    /** Told when the check has passed or failed. */
    public PriderexAuthSDK setCallBack(AuthenticationCallBack callBack) {
        authCallback = callBack;
        return this;
    }

    /** Opens the first screen of the check. */
    public void start() {
        context.startActivity(new Intent(context, BeginAuthenticationActivity.class));
    }

    public static String getToken() {
        return token;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * MD5 of the app's signing certificate, in hex; "" when the package shows none.
     */
    public static String getSign() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
