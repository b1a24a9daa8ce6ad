/*
 * Both fields are public and set by the constructor, and nothing here stops callers from changing
 * them later.
 */
package com.galrero.uimanager.data;

/**
 * A pending trade request: its request number and the login type of the account it went to.
 */
public class PbRequestItem {
    public int mReqNo;
    public String mLoginType;

    public PbRequestItem(int reqNo, String loginType) {
        mReqNo = reqNo;
        mLoginType = loginType;
    }
}
