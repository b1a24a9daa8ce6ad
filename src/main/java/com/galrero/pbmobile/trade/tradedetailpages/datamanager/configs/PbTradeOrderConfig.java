/*
 * Lazily creates one process-wide configuration object and holds a single config-change listener
 * on it. Callers get it through getInstance and register a listener with setConfigChangedListener,
 * where a later call replaces the earlier listener.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.configs;

import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnConfigChangedListener;

public class PbTradeOrderConfig {

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * reference also sees a fully constructed object.
     */
    private static volatile PbTradeOrderConfig instance;
    OnConfigChangedListener configChangedListener;

    private PbTradeOrderConfig() {

    }

    public static PbTradeOrderConfig getInstance() {
        if (instance == null) {
            synchronized (PbTradeOrderConfig.class) {
                if (instance == null) {
                    instance = new PbTradeOrderConfig();
                }
            }
        }
        return instance;
    }


    /**
     * 设置配置项改变事件的监听器
     *
     * @param onConfigChangedListener 配置项改变事件的监听器
     */
    public void setConfigChangedListener(OnConfigChangedListener onConfigChangedListener) {
        this.configChangedListener = onConfigChangedListener;
    }


}
