/*
 * Public-field holder read by PbUILoopThread.openPage on the main thread. A null activity makes
 * openPage drop the command, while a null intent is replaced by an empty one.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to open the page registered for a page id, from an activity, with an intent.
 * closeCurrent finishes the requesting activity once the page is opened.
 */
public class PbUICommand {
    public int mPageId;
    public Activity mActivity;
    public Intent mIntent;
    public boolean mCloseCurrent;

    public PbUICommand(int pageId, Activity activity, Intent intent, boolean closeCurrent) {
        mPageId = pageId;
        mActivity = activity;
        mIntent = intent;
        mCloseCurrent = closeCurrent;
    }
}
