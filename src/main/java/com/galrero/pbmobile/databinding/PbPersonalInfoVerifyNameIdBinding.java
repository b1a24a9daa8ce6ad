/*
 * Binds the name-and-ID dialog. The constructor maps five views, creates the click callbacks and
 * marks everything dirty. executeBindings later pushes the bean's two ObservableFields into the
 * EditTexts, and on a full rebind only it also attaches the text watchers and click listeners.
 * Edits flow back through the two InverseBindingListeners into the same fields, and field changes
 * come in through onFieldChange as dirty bits. Every change sets bits in mDirtyFlags under the
 * object lock and requests a rebind. executeBindings takes the bits and clears them in one step,
 * so changes made between passes are merged.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * Binds the identity check dialog: the real name and the ID card number are bound two-way to the
 * VerifyBean fields (observed in slots 0 and 1), cancel goes to Presenter.dismiss and confirm to
 * Presenter.verifyIdentity.
 */
public class PbPersonalInfoVerifyNameIdBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Both are null, so mapBindings gets no included layouts and no extra id map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout llRoot;
    public final EditText etRealName;
    public final EditText etIdCardNo;
    public final Button btnCancel;
    public final Button btnConfirm;
    private VerifyBean verifyBean;
    private Presenter presenter;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    /**
     * Runs on each edit of the name box and writes the text into bean.realName. With no bean, or a
     * bean without that field, the edit stays only in the view.
     */
    private InverseBindingListener realNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String realName = TextViewBindingAdapter.getTextString(etRealName);
            VerifyBean bean = verifyBean;
            if (bean != null && bean.realName != null) {
                bean.realName.set(realName);
            }
        }
    };

    /**
     * Mirrors realNameListener for the ID card box and bean.idCardNo.
     */
    private InverseBindingListener idCardNoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String idCardNo = TextViewBindingAdapter.getTextString(etIdCardNo);
            VerifyBean bean = verifyBean;
            if (bean != null && bean.idCardNo != null) {
                bean.idCardNo.set(idCardNo);
            }
        }
    };

    /**
     * Dirty bits: 1 realName, 2 idCardNo, 4 verifyBean, 8 presenter, 16 full rebind.
     */
    private long mDirtyFlags = -1L;

    public PbPersonalInfoVerifyNameIdBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable field slots, matching the updateRegistration calls for
        // slots 0 and 1.
        super(bindingComponent, root, 2);
        // Five bound views come back by index 0 to 4, root first, then name, ID, cancel and
        // confirm.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.etRealName = (EditText) bindings[1];
        this.etRealName.setTag(null);
        this.etIdCardNo = (EditText) bindings[2];
        this.etIdCardNo.setTag(null);
        this.btnCancel = (Button) bindings[3];
        this.btnCancel.setTag(null);
        this.btnConfirm = (Button) bindings[4];
        this.btnConfirm.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 are the values _internalCallbackOnClick switches on: 1 is cancel, 2
        // is confirm.
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Sets the full-rebind bit, so the first executeBindings fills the fields and attaches all
        // listeners.
        invalidateAll();
    }

    public static PbPersonalInfoVerifyNameIdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoVerifyNameIdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PbPersonalInfoVerifyNameIdBinding) DataBindingUtil.inflate(inflater, R.layout.pb_personal_info_verify_name_id, root, attachToRoot, bindingComponent);
    }

    public static PbPersonalInfoVerifyNameIdBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoVerifyNameIdBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view throws a
        // RuntimeException.
        if (!"layout/pb_personal_info_verify_name_id_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbPersonalInfoVerifyNameIdBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 16 instead of ORing it in, which loses nothing: bit 16 is part of every mask
            // tested in executeBindings.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Variable id 5 is the bean and 8 the presenter. Any other id returns false, telling
            // the caller this layout has no such variable.
            case 5: // idcardinfo
                setVerifyBean((VerifyBean) variable);
                return true;
            case 8: // presenter
                setPresenter((Presenter) variable);
                return true;
        }
        return false;
    }

    public void setVerifyBean(VerifyBean verifyBean) {
        this.verifyBean = verifyBean;
        synchronized (this) {
            // Bit 4 is part of both text masks, so the new bean's fields are registered again and
            // shown.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public VerifyBean getVerifyBean() {
        return verifyBean;
    }

    /**
     * The click callbacks read the presenter at click time, so no view changes here.
     */
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // No branch in executeBindings tests bit 8. It only keeps hasPendingBindings true
            // until the next pass clears it.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-field notifications mark bits, i.e. field id 0, which ObservableField.set
        // reports. Local slot 0 is realName and slot 1 is idCardNo.
        if (fieldId != 0) {
            return false;
        }
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 1L;
                }
                return true;
            case 1:
                synchronized (this) {
                    mDirtyFlags |= 2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are read and cleared under the lock, so a change arriving during binding
            // sets fresh bits and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        VerifyBean bean = verifyBean;
        String realNameValue = null;
        String idCardNoValue = null;
        // 0x15: full rebind, new bean or realName changed.
        if ((dirtyFlags & 0x15L) != 0L) {
            ObservableField<String> realNameField = bean != null ? bean.realName : null;
            // Moves slot 0's registration to the current bean's field and drops the old bean's
            // field. With no bean the slot is unregistered and the box is given null text.
            updateRegistration(0, realNameField);
            if (realNameField != null) {
                realNameValue = realNameField.get();
            }
            // TextViewBindingAdapter.setText skips a value equal to the current text, which stops
            // the inverse listener from echoing back into the field.
            TextViewBindingAdapter.setText(etRealName, realNameValue);
        }
        // 0x16: full rebind, new bean or idCardNo changed.
        if ((dirtyFlags & 0x16L) != 0L) {
            ObservableField<String> idCardNoField = bean != null ? bean.idCardNo : null;
            // Same as slot 0 but for the ID card field, so the two boxes refresh independently.
            updateRegistration(1, idCardNoField);
            if (idCardNoField != null) {
                idCardNoValue = idCardNoField.get();
            }
            TextViewBindingAdapter.setText(etIdCardNo, idCardNoValue);
        }
        // Watchers and click listeners are attached only on a full rebind, i.e. the first pass or
        // after invalidateAll.
        if ((dirtyFlags & 0x10L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(etRealName, null, null, null, realNameListener);
            TextViewBindingAdapter.setTextWatcher(etIdCardNo, null, null, null, idCardNoListener);
            btnCancel.setOnClickListener(mCallback1);
            btnConfirm.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // With no presenter set, both buttons do nothing.
        Presenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        if (sourceId == 1) {
            presenter.dismiss();
        } else if (sourceId == 2) {
            presenter.verifyIdentity();
        }
    }
}
