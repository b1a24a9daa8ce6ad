/*
 * Builds the risk-signing prompt, whose layout binds to three observable fields. message and
 * content hold texts set by callers; PbRiskSigningManager puts the formatted risk text in message.
 * bindContent hands this object to the binding as both handler and dialog.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;

/**
 * 风险提示框
 */
public class RiskPromptDialog extends BaseEligibilityDialog<PbEligibilityRiskPromptDialogBinding> {
    public ObservableField<Boolean> checked = new ObservableField<>();
    public ObservableField<CharSequence> message = new ObservableField<>();
    public ObservableField<String> content = new ObservableField<>();

    public RiskPromptDialog(Activity context) {
        super(context);
        // checked starts as false rather than null, so the binding reads a definite value from the
        // start.
        checked.set(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_eligibility_risk_prompt_dialog;
    }

    @Override
    public void bindContent(PbEligibilityRiskPromptDialogBinding binding) {
        binding.setHandler(this);
        binding.setDialog(this);
    }
}
