/*
 * Single-method callback that receives an int count through onReference.
 */
package com.galrero.pbmobile.utils;

/**
 * 内存监听回调接口
 */
public interface PbReferenceListener {
    void onReference(int count);
}
