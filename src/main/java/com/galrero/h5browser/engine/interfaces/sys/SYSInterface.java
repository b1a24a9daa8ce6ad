/*
 * Declares the native services a hosted H5 page can rely on: device info, a loading indicator,
 * keyed local file and log storage, audio recording, private and public key-value stores, login
 * and queue control, orientation, trade confirmation flags, a circle overlay and config reading.
 * Only method signatures are given, so all behavior lives in the implementing class. The
 * two-argument sendMessageToNative, a type key plus a content string, is the call the web view
 * classes make through engine.SYS().
 */
package com.galrero.h5browser.engine.interfaces.sys;

public interface SYSInterface{
    String getDeviceJsonInfo();

    /**
     * show progress view
     */
    void startLoading();

    /**
     * hide progress view
     */
    void stopLoading();
    /**
     write
     */
    int writeLocalFile(String szKey, int nRandData, String szData);
    /**
     read
     */
    String readLocalFile(String szKey, int nRandData);
    public void writeH5Log(String szLog);//H5本地日志写操作
    String readH5Log(String szReserve);//H5本地日志读操作
    /**
     * Callers pass a key such as Pbkey_H5_SHARE as szType, and either plain text or JSON text as
     * szContent.
     */
    void sendMessageToNative(String szType, String szContent);//html主动发往native

    String getRecordBase64String(String szFilePath);

    /**
     * cancel record, remove local record file
     */
    int cancelRecord();

    /**
     * remove local record file in path
     * @param szFilePath
     */
    void removeRecord(String szFilePath);

    /**
     * 获取最新录音地址
     * @return 最新录音地址
     */
    String getTheLastRecordPath();

    /**
     * start record
     */
    int startRecord();

    /**
     * stop record
     */
    int stopRecord();

    boolean storePrivateData(String key, String value);
    String getPrivateData(String key);
    void privateClear();

    int QualerexLogin(String szLoginInfo);
    void QualerexLogout();
    void QualerexStopQueuing(String szParam);

    int getStatusBarHeight();

    /**
     * 设置页面旋转
     */
    void setOrientation(int orientation);

    boolean storePublicData(String key, String value);
    String getPublicData(String key);
    void publicClear();
    void clearAuthData();
    boolean showSpotTradeConfrim();
    boolean showMetalTradeConfrim();
    boolean showFutureTradeConfirm();
    boolean showOptionTradeConfrim();

    void showCircleView(String text, String param);
    void hideCircleView(String param);

    String getAppCertifyInfo(String appCode);
    //用户配置文件
    String readConfig(String szReserve);

    boolean isHasLocalFile(String szKey, int nRandData);
}
