/*
 * Holds the observable flags for the personal-info edit flow. Each flag starts as null until
 * PersonalDataManager or Presenter sets it, and bound views react to every change.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

public class Editeable {
    public ObservableField<Boolean> verifyPassed = new ObservableField<>();
    public ObservableField<Boolean> verifyFailed = new ObservableField<>();
    public ObservableField<Boolean> submitting = new ObservableField<>();
    public ObservableField<Boolean> modifiable = new ObservableField<>();
    public ObservableField<Boolean> infoLoaded = new ObservableField<>();
}
