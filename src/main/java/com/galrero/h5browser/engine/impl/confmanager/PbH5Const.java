package com.galrero.h5browser.engine.impl.confmanager;

/**
 * H5 常量
 */
public class PbH5Const {
    // 通知栏最多保留的消息通知数
    public static final int PB_MAX_NOTIFICATION_LIMIT = 5;
    // 最多同时弹出的消息窗口数
    public static final int PB_MAX_NOTIFICATION_POPUP_WINDOW = 3;
}
