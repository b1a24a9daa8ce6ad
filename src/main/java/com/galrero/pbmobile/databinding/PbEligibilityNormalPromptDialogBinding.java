/*
 * Binds a two-button prompt dialog. The message text comes from the DialogContent's message
 * ObservableField, and the two buttons route confirm and cancel clicks to a NormalPromptDialog.
 * Content and dialog are separate variables. Only the content's message field is observed, in slot
 * 0, and it is re-registered on each pass that sees a content or message change. The click
 * callbacks carry source ids 1 and 2 and read the dialog only when a click arrives.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog;
import com.galrero.pbmobile.trade.eligibility.NormalPromptDialog;

public class PbEligibilityNormalPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = null;
    private final LinearLayout rootLayout;

    private final TextView firstButton;

    public final TextView messageText;

    private final TextView secondButton;

    private final View.OnClickListener cancelClickCallback;

    private final View.OnClickListener confirmClickCallback;

    private BaseEligibilityDialog.DialogContent content;

    private NormalPromptDialog dialog;

    /**
     * Bits: 0x1 message field changed, 0x2 content replaced, 0x4 dialog replaced, 0x8 full
     * refresh. Every bit starts set until the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    public PbEligibilityNormalPromptDialogBinding(DataBindingComponent bindingComponent, View root) {
        // One observer slot, used for content.message.
        super(bindingComponent, root, 1);
        // Four views, all located by binding tags because there is no id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstButton = (TextView) bindings[2];
        this.firstButton.setTag(null);
        this.secondButton = (TextView) bindings[3];
        this.secondButton.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        setRootTag(root);
        // listeners
        cancelClickCallback = new OnClickListener(this, 2);
        confirmClickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        switch (variableId) {
        // Only ids 3 and 8 are accepted; any other returns false, and an object of the wrong type
        // throws ClassCastException.
        case 3 : // content
            setContent((BaseEligibilityDialog.DialogContent) object);
            return true;
        case 8 : // dialog
            setDialog((NormalPromptDialog) object);
            return true;
        }
        return false;
    }

    public void setContent(BaseEligibilityDialog.DialogContent content) {
        this.content = content;
        synchronized(this) {
            // 0x2 is inside the message mask 0xb, so replacing the content rereads its message.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public BaseEligibilityDialog.DialogContent getContent() {
        return content;
    }

    public void setDialog(NormalPromptDialog dialog) {
        this.dialog = dialog;
        synchronized(this) {
            // No mask in executeBindings tests 0x4, because the dialog is used only when a click
            // arrives. This bit only keeps hasPendingBindings true until the next pass clears it.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public NormalPromptDialog getDialog() {
        return dialog;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Slot 0 holds the content's message field, not the content object.
            return onContentChange((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onContentChange(ObservableField<String> content, int fieldId) {
        switch (fieldId) {
            // Only field id 0, sent when the field's value changes, marks the message dirty.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means changes made during the pass set new bits
            // for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field values
        String contentMessageValue = null;
        BaseEligibilityDialog.DialogContent content = this.content;
        ObservableField<String> contentMessage = null;
        NormalPromptDialog dialog = this.dialog;

        // dirty flag evaluation
        if ((dirtyFlags & 0xbL) != 0) {
            if (content != null) {
                // read content.message
                contentMessage = content.message;
            }

            // A null content or message registers null, which drops any field kept from earlier
            // content.
            updateRegistration(0, contentMessage);
            if (contentMessage != null) {
                // read content.message.get
                contentMessageValue = contentMessage.get();
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The first button confirms and the second cancels. Both are set only on a full
            // refresh, since the callbacks never change.
            this.firstButton.setOnClickListener(confirmClickCallback);
            this.secondButton.setOnClickListener(cancelClickCallback);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // A missing content or message leaves the text null.
            TextViewBindingAdapter.setText(this.messageText, contentMessageValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // dialog != null
        boolean dialogJavaLangObjectNull = false;
        NormalPromptDialog dialog = null;

        // Each case rereads this.dialog, so the dialog current at click time handles the click; an
        // unknown source id or a null dialog does nothing.
        switch(sourceId) {
        case 2: {
            dialog = this.dialog;
            dialogJavaLangObjectNull = (dialog) != (null);
            if (dialogJavaLangObjectNull) {
                dialog.onCancelClick(callbackArg_0);
            }
            break;
        }
        case 1: {
            dialog = this.dialog;
            dialogJavaLangObjectNull = (dialog) != (null);
            if (dialogJavaLangObjectNull) {
                dialog.onConfirmClick(callbackArg_0);
            }
            break;
        }
        }
    }

    public static PbEligibilityNormalPromptDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityNormalPromptDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding for it.
        return (PbEligibilityNormalPromptDialogBinding)DataBindingUtil.inflate(inflater, R.layout.pb_eligibility_normal_prompt_dialog, root, attachToRoot, bindingComponent);
    }

    public static PbEligibilityNormalPromptDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityNormalPromptDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then binds the result.
        return bind(inflater.inflate(R.layout.pb_eligibility_normal_prompt_dialog, null, false), bindingComponent);
    }

    public static PbEligibilityNormalPromptDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityNormalPromptDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view that lacks this layout's binding tag, including an untagged one.
        if (!"layout/pb_eligibility_normal_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityNormalPromptDialogBinding(bindingComponent, view);
    }
}
