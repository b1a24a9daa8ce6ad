/*
 * Static settings whose appId and licenseFileName feed the liveness activity's SDK setup.
 */
package com.priderex.face;

public class Config {
    public static String licenseFileName = "idl-license.face-android";
    public static String licenseKey = "";
    public static String appId = "YOUR_FACE_LICENSE_ID";
}
