/*
 * Holds values for one customised build: a package name for another app, a base server address, a
 * prompt about an app that is not installed, a default version string, a login address, and
 * several fixed strings and ints.
 */
package com.galrero.pbmobile.constants;

public class PbCustomConstants
{
    //定制版行情版本包名
    public static final String preferenceAppPackage = "com.zhongxinzhengquan.preference.application";
    /**
     * Starts as a zero-length array, so a loop over it runs no times. The field is not final, so
     * code can replace it with a filled array later.
     */
    public static String[] extraLoginUrls = new String[0];
    //行情连接地址
    public static final String serverBaseUrl = "http://203.0.113.10:13188/?/";
    public static final String emptyStringC = "";
    public static final String emptyStringD = "";
    public static final String emptyStringE = "";
    public static final String emptyStringF = "";
    public static final String emptyStringG = "";
    public static final String emptyStringH = "";
    public static final String emptyStringI = "";
    public static final String emptyStringK = "";
    public static final String emptyStringO = "";

    public static final int defaultIntZero = 0;

    public static final String appNotInstalledPrompt = "APP未安装，是否前往下载！";

    public static final String defaultVersionZero = "0";

    public static final String cfmmcLoginUrl = "https://investorservice.cfmmc.com/loginByKey.do";
}
