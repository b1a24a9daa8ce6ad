/*
 * Carries one user's personal details. The six observable fields update their bound views whenever
 * they are set. The identity fields are plain strings that start empty and are replaced by
 * PersonalDataManager.loadFromJson.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

public class PersonalInfoBean {
    public ObservableField<String> accountId = new ObservableField<>();
    public ObservableField<String> phoneNumber = new ObservableField<>();
    public ObservableField<String> address = new ObservableField<>();
    public ObservableField<String> zipCode = new ObservableField<>();
    public ObservableField<String> email = new ObservableField<>();
    public ObservableField<String> contactPhone = new ObservableField<>();

    public String idCardNo = "";
    public String realName = "";
    public String idType = "";
}
