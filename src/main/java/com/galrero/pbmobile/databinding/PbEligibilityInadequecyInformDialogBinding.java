/*
 * Binds an information dialog's title, message and confirm button to a PbInadequecyDialog. The
 * dialog object itself is not observed. Instead, its title and content ObservableFields are
 * registered in observer slots 0 and 1 during each binding pass, and their changes set dirty bits
 * that the next pass reads back. The confirm click goes through a generated callback that looks up
 * the current dialog only when the click happens.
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
import com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog;

public class PbEligibilityInadequecyInformDialogBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = null;
    private final LinearLayout rootLayout;

    private final TextView messageText;

    private final TextView titleText;

    public final TextView confirmButton;

    /**
     * Created once with source id 1; the generated listener calls _internalCallbackOnClick with
     * that id.
     */
    private final View.OnClickListener clickCallback;

    private PbInadequecyDialog dialog;

    /**
     * Bits: 0x1 title field changed, 0x2 message field changed, 0x4 dialog replaced, 0x8 full
     * refresh. Every bit starts set until the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    public PbEligibilityInadequecyInformDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Two observer slots: 0 for dialog.title and 1 for dialog.content.
        super(bindingComponent, root, 2);
        // Four views, all located by binding tags because there is no id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.messageText.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.confirmButton = (TextView) bindings[1];
        this.confirmButton.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the only bit that attaches the click listener. It is therefore assigned on
            // the first pass and after each invalidateAll, but not on data changes.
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
        case 4 : // dialog
            setDialog((PbInadequecyDialog) object);
            return true;
        }
        return false;
    }

    public void setDialog(PbInadequecyDialog dialog) {
        // Nothing is registered here; the new dialog's fields are registered by the next
        // executeBindings.
        this.dialog = dialog;
        synchronized(this) {
            // 0x4 is in both the title mask 0xd and the message mask 0xe, so a new dialog rereads
            // both fields.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public PbInadequecyDialog getDialog() {
        return dialog;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onTitleChange((ObservableField<String>) object, fieldId);
        case 1 :
            // Slot 1 holds whatever field dialog.content referred to on the last pass.
            return onMessageChange((ObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }
    private boolean onTitleChange(ObservableField<String> title, int fieldId) {
        switch (fieldId) {
            // Only field id 0, which an ObservableField sends when its value changes, marks the
            // title dirty; any other id returns false.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onMessageChange(ObservableField<CharSequence> message, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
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
        String titleValue = null;
        CharSequence messageValue = null;
        PbInadequecyDialog dialog = this.dialog;
        ObservableField<CharSequence> dialogMessage = null;
        ObservableField<String> dialogTitle = null;

        // dirty flag evaluation
        if ((dirtyFlags & 0xfL) != 0) {
            // Example: a new dialog sets 0x4. Both 0x4 & 0xd and 0x4 & 0xe are nonzero, so both
            // texts are refreshed, while 0x4 & 0x8 is zero, so the listener is left as it is.
            if ((dirtyFlags & 0xdL) != 0) {
                if (dialog != null) {
                    // read dialog.title
                    dialogTitle = dialog.title;
                }
                // Registering even a null field moves slot 0 off any field from an earlier dialog,
                // so that field's later changes no longer mark this binding dirty.
                updateRegistration(0, dialogTitle);
                // A missing dialog or field leaves the title null.
                if (dialogTitle != null) {
                    // read dialog.title.get
                    titleValue = dialogTitle.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (dialog != null) {
                    // read dialog.content, the message
                    dialogMessage = dialog.content;
                }
                updateRegistration(1, dialogMessage);
                if (dialogMessage != null) {
                    // read dialog.message.get
                    messageValue = dialogMessage.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The callback reads the dialog itself when clicked, so it never needs reassigning
            // when the dialog changes.
            this.confirmButton.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.messageText, messageValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The dialog is read at click time, so a dialog set after binding still receives the
        // click. A null dialog makes the click do nothing, and sourceId goes unchecked because
        // this layout has one callback.
        PbInadequecyDialog dialog = this.dialog;
        boolean dialogJavaLangObjectNull = false;
        // dialog != null
        dialogJavaLangObjectNull = (dialog) != (null);
        if (dialogJavaLangObjectNull) {
            dialog.onConfirmClick(callbackArg_0);
        }
    }

    public static PbEligibilityInadequecyInformDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityInadequecyInformDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding for it.
        return (PbEligibilityInadequecyInformDialogBinding)DataBindingUtil.inflate(inflater, R.layout.pb_eligibility_inadequecy_inform_dialog, root, attachToRoot, bindingComponent);
    }

    public static PbEligibilityInadequecyInformDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityInadequecyInformDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then binds the result.
        return bind(inflater.inflate(R.layout.pb_eligibility_inadequecy_inform_dialog, null, false), bindingComponent);
    }

    public static PbEligibilityInadequecyInformDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbEligibilityInadequecyInformDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view that lacks this layout's binding tag, including an untagged one.
        if (!"layout/pb_eligibility_inadequecy_inform_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityInadequecyInformDialogBinding(bindingComponent, view);
    }
}
