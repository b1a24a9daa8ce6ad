/*
 * Wraps a SystemDataBean so that it can sit in the share list. getData hands the bean back to the
 * grid for its icon, label and key, and share switches on the bean's actionType.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;

import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;

public class PbSystemShare implements PbShareInterface {
    public static final int SHARE_REQUEST_CODE = 10100;

    Activity activity;
    PbShareDataInterface.SystemDataBean dataBean;
    PbShareDataInterface data;
    @Override
    public Object getData() {
        return getDataBean();
    }

    public PbSystemShare(PbShareDataInterface.SystemDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void share() {
        switch (dataBean.actionType){
            case 0:

                break;
        }
    }

    public PbShareDataInterface.SystemDataBean getDataBean(){
        return dataBean;
    }
}
