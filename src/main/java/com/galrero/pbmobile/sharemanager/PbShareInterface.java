package com.galrero.pbmobile.sharemanager;

/**
 *分享的接口
 */
public interface PbShareInterface<T> {
    /** 进行分享 */
    void share();

    /**
     * 获取当前数据集合
     * 需要子类进行复写
     * @return
     */
    T getData();
}
