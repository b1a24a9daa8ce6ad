package com.galrero.uimanager.uicontroll.permissionManager;

/**
 *代表所以权限的常量
 */

public interface PbPermissions {

    /**
     * 麦克风权限 (告知)
     */
    String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
}
