/*
 * Holds the name and ID number entered in Presenter's verification dialog.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

public class VerifyBean {
    public ObservableField<String> idCardNo = new ObservableField<>();
    public ObservableField<String> realName = new ObservableField<>();
}
