/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform; its native detector isn't here), kept
   under the names the app calls (the licence set-up still under its shortened name a): holds the licence it was
   set up with and the settings of the next liveness check, and makes the check. */
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {
    private static final FaceSDKManager instance = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();
    private String licenseId;
    private String licenseFileName;

    /** The instance. */
    public static FaceSDKManager getInstance() {
        return instance;
    }

    /** Sets the SDK up with the app's licence. */
    public void a(Context context, String licenseId, String licenseFileName) {
        this.licenseId = licenseId;
        this.licenseFileName = licenseFileName;
    }

    /** The settings of the next check. */
    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    /** Replaces the settings of the next check. */
    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /** A liveness check with the actions of the current settings. */
    public LivenessStrategy getLivenessStrategyModule() {
        return new LivenessStrategy(faceConfig.getLivenessTypeList());
    }
}
