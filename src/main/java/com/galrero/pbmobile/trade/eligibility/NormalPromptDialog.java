/*
 * Shows a single message in the base class's default layout. bindContent gives the binding a
 * DialogContent holder and this dialog, and setMessage writes the holder's observable field so the
 * bound text updates.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;

import com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding;

/**
 * @Description: 测评通知框，只展示1句话
 */
public class NormalPromptDialog extends BaseEligibilityDialog<PbEligibilityNormalPromptDialogBinding> {
    /**
     * The field has no initializer, so the value that bindContent sets during the base constructor
     * is kept.
     */
    private DialogContent dialogContent;

    @Override
    public void bindContent(PbEligibilityNormalPromptDialogBinding binding) {
        dialogContent = new DialogContent();
        binding.setContent(dialogContent);
        binding.setDialog(this);
    }

    public NormalPromptDialog(Activity activity) {
        super(activity);
    }

    public NormalPromptDialog setMessage(String message) {
        dialogContent.message.set(message);
        return this;
    }
}
