package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * 当FOKFAK的发生切换时
 */

public interface OnFOKFAKChangeListener {
    /**
     * 改变FOK FAK开关
     * @param fok 是否打开fok
     * @param fak 是否打开fak
     */
    void onFOKFAKChanged(boolean fok, boolean fak);
}
