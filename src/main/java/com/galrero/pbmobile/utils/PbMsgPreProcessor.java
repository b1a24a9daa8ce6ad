/*
 * Single-method callback that receives an android.os.Message to preprocess.
 */
package com.galrero.pbmobile.utils;

import android.os.Message;

/**
 * 消息预处理接口
 */
public interface PbMsgPreProcessor {
    void preProcess(Message msg);
}
