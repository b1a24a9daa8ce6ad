/*
 * Declares the calls a page makes to the YTZ module. They cover name, version and status, message
 * lookups and unread counts, and loading, updating and deleting profile messages. A set of
 * ytzCloud calls is named as requests and reports. Most calls take an int type with a text
 * argument.
 */
package com.galrero.h5browser.engine.interfaces.ytz;

public interface YTZInterface {
    String ytzGetModulName();

    int ytzGetVersion();

    /**
     * Named getYTZRunStatus, unlike the ytz prefix that the other calls use.
     */
    int getYTZRunStatus();

    int ytzIsServiceReady();

    int ytzModifyParam(String value);

    /**
     * ytzUpdateLatestMsg and ytzGetLatestMsg share the nLevel argument.
     */
    int ytzUpdateLatestMsg(String strMsgId, int nLevel);

    String ytzGetLatestMsg(int nLevel);

    int ytzAddProfileMsg(String pInfo);

    int ytzGetUnReadMsgCount();

    int ytzGetUnReadMsgCountByType(int pType);

    String ytzLoadProFileMsg(int pType, String pData);

    String ytzLoadHDMsgTypes(int pType);

    String ytzGetReceivedMsgIds(int pType, String pData);

    String ytzGetProFileMsg(String pInfo);

    String ytzLoadProfileTypeMsg(int pTypeFlag, int pType, String LogFilePath);

    String ytzLoadProfileTypesMsg(String pInfo);

    void ytzUpdateProfileMsg(String pKey, String pValue);

    void ytzUpdateReaded(String pMsgTime);

    String ytzGetMsgType(int pMsgType);

    int ytzCheckTodayMsgTypes();

    String ytzLoadHDMsgDivdTypes();

    int ytzHandleMsgHistoryQuery(int pType, String pInfo);

    int ytzGetMsgInfo(String pInfo);

    int ytzCloudRequestBindingEquipmentMsgQuery();

    void ytzCloudRequestBindingEquipment(int pMsgType);

    int ytzCloudRequestOffLineMsg(int pType, boolean pRead);

    int ytzCloudRequestInquire();

    int ytzCloudRequestMsgTypeQuery();

    int ytzCloudRequestBindOtherAccount(String pUserID, int pVipType, String pPassWord, int pDepartId, String pPhoneType);

    int ytzCloudRequestOtherAccountBindRelateQuery(String pUserID, String pPassWord);

    int ytzCloudReportOnMsgReadedStatus(String pTime, String pDate);

    int ytzDeleteProfileMsg(String pInfo);

    String ytzLoadOffLineMsg();
}
