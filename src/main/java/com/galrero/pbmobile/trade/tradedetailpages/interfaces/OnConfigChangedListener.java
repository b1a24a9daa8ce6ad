package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * 配置项发生变化时的回调接口
 */

public interface OnConfigChangedListener {

    /**
     * 配置项发生变化
     *
     * @param configType 配置项类型
     */
    void onConfigChanged(int configType);
}
