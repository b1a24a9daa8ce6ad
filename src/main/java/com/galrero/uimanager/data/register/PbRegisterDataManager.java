/*
 * Keeps one lazily created instance and reports whether the global data lacks a cloud-certify
 * token.
 */
package com.galrero.uimanager.data.register;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

public class PbRegisterDataManager {

    /**
     * Declared volatile so that a thread seeing a non-null instance outside the lock also sees it
     * fully built; the second null check inside the lock stops two threads from each creating one.
     */
    private static volatile PbRegisterDataManager instance;

    private PbRegisterDataManager() {
    }

    public static PbRegisterDataManager getInstance() {
        if (instance == null) {
            synchronized (PbRegisterDataManager.class) {
                if (instance == null) {
                    instance = new PbRegisterDataManager();
                }
            }
        }
        return instance;
    }

    public boolean isCloudCertifyTokenMissing() {

        // A null token and an empty token both count as missing.
        return TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }
}
