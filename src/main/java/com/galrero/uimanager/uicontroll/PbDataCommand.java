/*
 * Plain public-field record of one module callback. The constructor sets only mCommandType, so
 * every other field stays zero or null until something assigns it.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * One module callback queued for PbDataLoopThread. Types: 0 full reply, 1 frame, 2 push,
 * 3 time-out, 4 status.
 */
public class PbDataCommand {
    public int mCommandType;
    public int mModuleID;
    public int mReservid;
    public int mhOwner;
    public int mhRecv;
    public int mReqNo;
    public int mFunctionNo;
    public long mErrorcode;
    public int mIsLastPack;
    public int mAllFrame;
    public int mCurFrame;
    public int mStatus;
    public int mJsonDataSize;
    public JSONObject mJsonData;

    /**
     * Nothing here checks commandType against the five types listed above; any int is stored as
     * given.
     */
    public PbDataCommand(int commandType) {
        mCommandType = commandType;
    }
}
