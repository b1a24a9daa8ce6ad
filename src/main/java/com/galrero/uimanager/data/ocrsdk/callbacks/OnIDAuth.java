package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * 身份验证回调
 */
public interface OnIDAuth {
}
