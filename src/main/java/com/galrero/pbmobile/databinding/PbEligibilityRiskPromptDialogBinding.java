/*
 * Binds the risk prompt dialog layout to a RiskPromptDialog. The dialog variable's observable
 * checked, message and content fields drive the checkbox, the confirm button's enabled state and
 * colour, and two text views. The handler variable receives the cancel and confirm clicks. Setters
 * and field callbacks only OR bits into mDirtyFlags and request a rebind; executeBindings later
 * takes and clears those bits under the lock and refreshes just the views whose bits are set.
 * Checkbox toggles flow back into dialog.checked through an inverse listener, which closes the
 * loop that enables confirm.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.RiskPromptDialog;

public class PbEligibilityRiskPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView contentView;
    private final LinearLayout rootLayout;
    private final TextView messageView;
    private final CheckBox checkBox;
    private final TextView cancelView;
    private final TextView confirmView;
    /**
     * Two-way half of the checkbox binding: when the user toggles the box, the new state is
     * written into dialog.checked. If dialog or its checked field is null, the toggle is dropped
     * and nothing is written.
     */
    private InverseBindingListener checkedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the checkbox state back into dialog.checked
            boolean checked = PbEligibilityRiskPromptDialogBinding.this.checkBox.isChecked();
            // dialog
            RiskPromptDialog handlerDialog = PbEligibilityRiskPromptDialogBinding.this.dialog;
            // dialog.checked
            ObservableField<Boolean> handlerDialogChecked = null;
            // dialog != null
            boolean handlerDialogJavaLangObjectNull = false;


            handlerDialogJavaLangObjectNull = (handlerDialog) != (null);
            if (handlerDialogJavaLangObjectNull) {


                handlerDialogChecked = handlerDialog.checked;

                if (handlerDialogChecked != null) {
                    // Setting the field notifies the observer registered in slot 0, which marks
                    // bit 0x1 and rebinds, so the confirm button follows the box.
                    handlerDialogChecked.set(checked);
                }
            }
        }
    };
    /**
     * Pending-update bits: 0x1 checked, 0x2 message, 0x4 content, 0x8 handler, 0x10 dialog, 0x20
     * full rebind. Starting at -1 sets every bit until the constructor's invalidateAll narrows it
     * to 0x20.
     */
    private long mDirtyFlags = -1;
    /**
     * Read only when a click arrives, so changing it needs no view update, and 0x8 appears in none
     * of the rebind masks.
     */
    private RiskPromptDialog handler;
    private RiskPromptDialog dialog;
    private final android.view.View.OnClickListener confirmListener;
    private final android.view.View.OnClickListener cancelListener;

    public PbEligibilityRiskPromptDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable fields this binding watches, matching local field ids
        // 0 to 2 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3);
        // Collects the layout's six bound views into an array indexed 0 to 5; each is cast to its
        // widget type below and its tag cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageView = (TextView) bindings[2];
        this.messageView.setTag(null);
        this.checkBox = (CheckBox) bindings[3];
        this.checkBox.setTag(null);
        this.cancelView = (TextView) bindings[4];
        this.cancelView.setTag(null);
        this.confirmView = (TextView) bindings[5];
        this.confirmView.setTag(null);
        this.contentView = (TextView) bindings[1];
        this.contentView.setTag(null);
        setRootTag(root);
        // listeners
        confirmListener = new OnClickListener(this, 2);
        cancelListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: 0x20 alone is enough, because every rebind mask
                // includes it, so the next executeBindings refreshes all views and attaches the
                // listeners.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (8 == variableId) {
            setHandler((RiskPromptDialog) variable);
        }
        else if (2 == variableId) {
            setDialog((RiskPromptDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(RiskPromptDialog handler) {
        this.handler = handler;
        // The bit is set before requesting the rebind, so the scheduled pass sees it.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public RiskPromptDialog getHandler() {
        return handler;
    }
    /**
     * Replacing the dialog sets 0x10, which is in all three data masks, so checked, message and
     * content are all re-read and re-registered on the new object.
     */
    public void setDialog(RiskPromptDialog dialog) {
        this.dialog = dialog;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public RiskPromptDialog getDialog() {
        return dialog;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDialogCheckedChanged((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onDialogMessageChanged((ObservableField<CharSequence>) object, fieldId);
            case 2 :
                return onDialogContentChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onDialogCheckedChanged(ObservableField<Boolean> Dialogchecked, int fieldId) {
        // Only fieldId 0 is acted on; any other property id returns false and marks nothing.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDialogMessageChanged(ObservableField<CharSequence> Dialogmessage, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDialogContentChanged(ObservableField<String> Dialogcontent, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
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
            // Taking and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean dialogCheckedGet = false;
        java.lang.CharSequence dialogMessageGet = null;
        java.lang.String dialogContentGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dialogChecked = null;
        int dialogCheckedConfirmViewAndroidColorColorPbColor1 = 0;
        android.databinding.ObservableField<java.lang.CharSequence> dialogMessage = null;
        RiskPromptDialog handler = this.handler;
        RiskPromptDialog dialog = this.dialog;
        android.databinding.ObservableField<java.lang.String> dialogContent = null;

        // 0x37 is the union of the three masks below; each is one field's own bit plus 0x10 and
        // 0x20. For example, a message change alone gives 0x2, which matches only 0x32, so checked
        // and content are neither read nor reapplied.
        if ((dirtyFlags & 0x37L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                if (dialog != null) {
                    // read dialog.checked
                    dialogChecked = dialog.checked;
                }
                // Registering even a null field replaces the observer held in slot 0, so a
                // previous dialog's field no longer triggers rebinds here.
                updateRegistration(0, dialogChecked);
                // read dialog.checked.get()
                dialogCheckedGet = DynamicUtil.safeUnbox((dialogChecked != null) ? dialogChecked.get() : null);
                if ((dirtyFlags & 0x31L) != 0) {
                    if (dialogCheckedGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                // read dialogCheckedGet ? R.color.pb_color1 : R.color.pb_color47
                dialogCheckedConfirmViewAndroidColorColorPbColor1 = getColorFromResource(confirmView, dialogCheckedGet ? R.color.pb_color1 : R.color.pb_color47);
            }

            if ((dirtyFlags & 0x32L) != 0) {

                if (dialog != null) {
                    // read dialog.message
                    dialogMessage = dialog.message;
                }
                updateRegistration(1, dialogMessage);
                if (dialogMessage != null) {
                    // read dialog.message.get()
                    dialogMessageGet = dialogMessage.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (dialog != null) {
                    // read dialog.content
                    dialogContent = dialog.content;
                }
                updateRegistration(2, dialogContent);
                if (dialogContent != null) {
                    // read dialog.content.get()
                    dialogContentGet = dialogContent.get();
                }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Box, enabled state and colour are applied together, so confirm is clickable only
            // while dialog.checked reads true.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, dialogCheckedGet);

            this.confirmView.setEnabled(dialogCheckedGet);
            this.confirmView.setTextColor(dialogCheckedConfirmViewAndroidColorColorPbColor1);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.messageView, dialogMessageGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            TextViewBindingAdapter.setText(this.contentView, dialogContentGet);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Listeners are attached only on a full rebind (0x20), once after construction or
            // invalidateAll. Passing null as the change listener leaves only the inverse listener
            // that writes back into dialog.checked.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, (CompoundButton.OnCheckedChangeListener) null, checkedListener);
            this.cancelView.setOnClickListener(cancelListener);
            this.confirmView.setOnClickListener(confirmListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        RiskPromptDialog handler = this.handler;


        // Dispatch on the source id given to each OnClickListener: 1 is the cancel view, 2 the
        // confirm view. A click while no handler is set does nothing.
        switch(sourceId) {
            case 1: {
                // handler.onCancelClick(callbackArg_0)
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onCancelClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // handler.onConfirmClick(callbackArg_0)
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onConfirmClick(callbackArg_0);
                }
                break;
            }
        }
    }
    public static PbEligibilityRiskPromptDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PbEligibilityRiskPromptDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PbEligibilityRiskPromptDialogBinding)DataBindingUtil.<PbEligibilityRiskPromptDialogBinding>inflate(inflater, R.layout.pb_eligibility_risk_prompt_dialog, root, attachToRoot, bindingComponent);
    }
    public static PbEligibilityRiskPromptDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PbEligibilityRiskPromptDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root is not attached to any container; the result is
        // then checked by bind.
        return bind(inflater.inflate(R.layout.pb_eligibility_risk_prompt_dialog, null, false), bindingComponent);
    }
    public static PbEligibilityRiskPromptDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PbEligibilityRiskPromptDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view not inflated from this layout lacks the expected tag and is rejected here, before
        // the constructor casts its children.
        if (!"layout/pb_eligibility_risk_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityRiskPromptDialogBinding(bindingComponent, view);
    }

}
