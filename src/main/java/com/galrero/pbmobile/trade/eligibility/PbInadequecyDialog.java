/*
 * Shows the inadequacy notice layout and exposes this dialog to it, so the layout can read title
 * and content; content is a CharSequence so that styled text can be set.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding;

/**
 * @Description: 适当性不匹配提示框
 */
public class PbInadequecyDialog extends BaseEligibilityDialog<PbEligibilityInadequecyInformDialogBinding> {

    /**
     * These initializers run after the base constructor has already called bindContent.
     */
    public ObservableField<String> title = new ObservableField<>();
    public ObservableField<CharSequence> content = new ObservableField<>();

    public PbInadequecyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void bindContent(PbEligibilityInadequecyInformDialogBinding binding) {
        binding.setDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_eligibility_inadequecy_inform_dialog;
    }
}
