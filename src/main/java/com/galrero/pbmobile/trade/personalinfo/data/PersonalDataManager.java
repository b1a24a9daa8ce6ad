/*
 * Owns the shared edit-state flags and the personal info shown on one screen. The constructor
 * reads trade config to decide whether editing is allowed at all. loadFromJson then fills the info
 * from a server reply whose fields are keyed by numeric codes.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

public class PersonalDataManager {

    public Editeable editState = new Editeable();
    public PersonalInfoBean personalInfo = new PersonalInfoBean();

    public PersonalDataManager() {
        // A missing setting defaults to "1". Only the exact value "1" enables editing, so "0" or
        // any other text leaves modifiable false.
        String canModify = PbGlobalData.getInstance().getTradeCfgIni()
                .ReadString("userInfo","canModify","1");
        editState.modifiable.set(canModify.equals("1"));
    }

    /**
     * Only verifyPassed changes here; the other flags keep their current values.
     */
    public void setEditable(boolean editState) {
        this.editState.verifyPassed.set(editState);
    }

    public void loadFromJson(JSONObject json) {
        String accountId = json.getAsString("50");
        String phoneNumber = json.getAsString("281");
        String address = json.getAsString("414");
        String zip = json.getAsString("930");
        String email = json.getAsString("929");
        String contactPhone = json.getAsString("920");

        personalInfo.accountId.set(accountId);
        personalInfo.phoneNumber.set(phoneNumber);
        personalInfo.address.set(address);
        personalInfo.zipCode.set(zip);
        personalInfo.email.set(email);
        personalInfo.contactPhone.set(contactPhone);

        // These three are plain strings, not observables, so no view is notified when they change.
        // Presenter uses them to check identity and to build the save payload. A missing key
        // stores null.
        personalInfo.realName = json.getAsString("924");
        personalInfo.idCardNo = json.getAsString("310");
        personalInfo.idType = json.getAsString("407");
    }
}
