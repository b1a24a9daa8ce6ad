/*
 * Lists the module names; getName returns each constant's own name unchanged, for example "INFO".
 */
package com.galrero.h5browser.engine.impl;

/**
 * H5 模块名称(与 permission.json 中的 module 对应)
 */
public enum PbMODULE_NAME {
    HQ, INFO, SYS, WS, WT, ZX, YTZ, GP;

    public String getName() {
        return name();
    }
}
