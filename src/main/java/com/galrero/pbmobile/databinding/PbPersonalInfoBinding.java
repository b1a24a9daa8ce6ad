/*
 * Binds the personal-info screen's views to three values: a PersonalInfoBean of text fields, an
 * Editeable of Boolean flags, and a Presenter that receives clicks. Setters and observable-field
 * callbacks OR bits into one shared dirty mask and request a rebind. executeBindings then takes
 * and clears that mask, and refreshes only the views whose bits are set. Five of the edit boxes
 * also write typed text back into the bean through inverse listeners. The result is a two-way loop
 * between the bean and the screen. Click ids 1 to 3 are routed through _internalCallbackOnClick to
 * the presenter.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.data.Editeable;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.StringUtils;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * Implementing OnClickListener.Listener lets the three generated click callbacks report back here
 * with a numeric source id instead of each holding its own listener logic.
 */
public class PbPersonalInfoBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that carry no binding expression to the slots 11 to 17 of the array
     * built by mapBindings. This is how the constructor reaches the status icon and the label
     * TextViews.
     */
    private static final SparseIntArray sViewsWithIds;
    public final Button btnCancel;
    public final Button btnConfirm;
    public final EditText etFieldOne;
    public final EditText etFieldTwo;
    public final EditText etFieldThree;
    public final EditText etFieldFour;
    public final EditText etFieldFive;
    public final EditText etFieldSix;
    public final ImageView ivBack;
    public final ImageView ivStatus;
    public final LinearLayout llRoot;
    public final TextView tvAddress;
    public final TextView tvCellphoneNumber;
    public final TextView tvCustomerId;
    public final TextView tvEmail;
    public final TextView tvPostCode;
    public final TextView tvTel;
    /**
     * The three bound variables are read fresh on each executeBindings pass or click. Replacing
     * one does not unregister the old object until the next pass re-runs updateRegistration for
     * that slot.
     */
    private Editeable editeable;
    private PersonalInfoBean bean;
    private Presenter presenter;
    /**
     * Two-way link from the first edit box to bean.address: each text change copies the box's
     * current text into that field. If the bean or its address field is null, the typed text is
     * kept only in the view.
     */
    private InverseBindingListener fieldOneListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String fieldOne = TextViewBindingAdapter.getTextString(PbPersonalInfoBinding.this.etFieldOne);
            PersonalInfoBean bean = PbPersonalInfoBinding.this.bean;
            if (bean != null) {
                ObservableField<String> address = bean.address;
                if (address != null) {
                    address.set(fieldOne);
                }
            }

        }
    };
    /**
     * Copies the second edit box's text into bean.phoneNumber; this is the same field that
     * executeBindings reads back into this box.
     */
    private InverseBindingListener fieldTwoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String fieldTwo = TextViewBindingAdapter.getTextString(PbPersonalInfoBinding.this.etFieldTwo);
            PersonalInfoBean bean = PbPersonalInfoBinding.this.bean;
            if (bean != null) {
                ObservableField<String> cellphoneNumber = bean.phoneNumber;
                if (cellphoneNumber != null) {
                    cellphoneNumber.set(fieldTwo);
                }
            }

        }
    };
    /**
     * Copies the fourth edit box's text into bean.email. The third box has no such listener, so
     * its masked account text is display-only.
     */
    private InverseBindingListener fieldFourListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String fieldFour = TextViewBindingAdapter.getTextString(PbPersonalInfoBinding.this.etFieldFour);
            PersonalInfoBean bean = PbPersonalInfoBinding.this.bean;
            if (bean != null) {
                ObservableField<String> email = bean.email;
                if (email != null) {
                    email.set(fieldFour);
                }
            }

        }
    };
    /**
     * Copies the fifth edit box's text into bean.zipCode.
     */
    private InverseBindingListener fieldFiveListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String fieldFive = TextViewBindingAdapter.getTextString(PbPersonalInfoBinding.this.etFieldFive);
            PersonalInfoBean bean = PbPersonalInfoBinding.this.bean;
            if (bean != null) {
                ObservableField<String> postCode = bean.zipCode;
                if (postCode != null) {
                    postCode.set(fieldFive);
                }
            }

        }
    };
    /**
     * Copies the sixth edit box's text into bean.contactPhone.
     */
    private InverseBindingListener fieldSixListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String fieldSix = TextViewBindingAdapter.getTextString(PbPersonalInfoBinding.this.etFieldSix);
            PersonalInfoBean bean = PbPersonalInfoBinding.this.bean;
            if (bean != null) {
                ObservableField<String> tel = bean.contactPhone;
                if (tel != null) {
                    tel.set(fieldSix);
                }
            }

        }
    };
    /**
     * Bits 0 to 9 (values 1 to 512) mark the ten observable fields, matching the
     * updateRegistration slot ids. Bits 1024, 2048 and 4096 mark replacement of bean, editeable
     * and presenter. Bit 8192 means rebind everything, and every mask tested in executeBindings
     * includes it. The -1 start value is replaced by 8192 when the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout rlRoot;
    /**
     * Click callbacks with source ids 3 (confirm button), 2 (cancel button) and 1 (back icon).
     * They are attached only during a full rebind.
     */
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    static {
        // Slots 11 to 17 follow the 11 tagged views in slots 0 to 10, for 18 slots in total, which
        // matches the count passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_status, 11);
        sViewsWithIds.put(R.id.tv_customer_id, 12);
        sViewsWithIds.put(R.id.tv_cellphone_number, 13);
        sViewsWithIds.put(R.id.tv_tel, 14);
        sViewsWithIds.put(R.id.tv_post_code, 15);
        sViewsWithIds.put(R.id.tv_address, 16);
        sViewsWithIds.put(R.id.tv_email, 17);
    }

    public PbPersonalInfoBinding(DataBindingComponent bindingComponent, View root) {
        // The 10 tells the base class how many observable-field slots to track; these are the
        // local field ids 0 to 9 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 10);
        // Fills an array of 18 views from the root: slots 0 to 10 come from tagged views and slots
        // 11 to 17 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.btnCancel = (Button) bindings[9];
        // Tags used during mapping are cleared once the view is captured, so the view tag is free
        // afterwards. Views found by id, such as ivStatus and the labels, are left untouched.
        this.btnCancel.setTag((Object) null);
        this.btnConfirm = (Button) bindings[10];
        this.btnConfirm.setTag((Object) null);
        this.etFieldOne = (EditText) bindings[6];
        this.etFieldOne.setTag((Object) null);
        this.etFieldTwo = (EditText) bindings[3];
        this.etFieldTwo.setTag((Object) null);
        this.etFieldThree = (EditText) bindings[2];
        this.etFieldThree.setTag((Object) null);
        this.etFieldFour = (EditText) bindings[7];
        this.etFieldFour.setTag((Object) null);
        this.etFieldFive = (EditText) bindings[5];
        this.etFieldFive.setTag((Object) null);
        this.etFieldSix = (EditText) bindings[4];
        this.etFieldSix.setTag((Object) null);
        this.ivBack = (ImageView) bindings[1];
        this.ivBack.setTag((Object) null);
        this.ivStatus = (ImageView) bindings[11];
        this.rlRoot = (RelativeLayout) bindings[8];
        this.rlRoot.setTag((Object) null);
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag((Object) null);
        this.tvAddress = (TextView) bindings[16];
        this.tvCellphoneNumber = (TextView) bindings[13];
        this.tvCustomerId = (TextView) bindings[12];
        this.tvEmail = (TextView) bindings[17];
        this.tvPostCode = (TextView) bindings[15];
        this.tvTel = (TextView) bindings[14];
        // Stores this binding on the root view so it can be looked up from that view later.
        this.setRootTag(root);
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        // Sets the full-rebind bit so that the first executeBindings pass fills every view and
        // attaches every listener.
        this.invalidateAll();
    }

    /**
     * Uses the default binding component. It may attach the new layout to the given parent,
     * according to attachToRoot.
     */
    public static PbPersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Leaves inflation to DataBindingUtil, which creates this binding class for the
        // pb_personal_info layout.
        return (PbPersonalInfoBinding) DataBindingUtil.inflate(inflater, R.layout.pb_personal_info, root, attachToRoot, bindingComponent);
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the root tag check below still
        // applies.
        return bind(inflater.inflate(R.layout.pb_personal_info, (ViewGroup) null, false), bindingComponent);
    }

    public static PbPersonalInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Any other view, including one with a
        // null tag, throws instead of producing a binding that would cast the wrong views.
        if (!"layout/pb_personal_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new PbPersonalInfoBinding(bindingComponent, view);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assignment replaces the whole mask, dropping any partial bits. That is harmless
            // because 8192 is included in every mask that executeBindings tests.
            this.mDirtyFlags = 8192L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit, including the presenter bit that no view depends on, counts as
            // pending work.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable ids 1, 7 and 13 select presenter, editeable and bean. Any other id leaves the
        // binding unchanged and returns false, so the caller can tell that the variable does not
        // belong to this layout.
        boolean variableSet = true;
        switch (variableId) {
            case 1:
                this.setPresenter((Presenter) variable);
                break;
            case 7:
                this.setEditeable((Editeable) variable);
                break;
            case 13:
                this.setBean((PersonalInfoBean) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setBean(PersonalInfoBean Bean) {
        this.bean = Bean;
        synchronized (this) {
            // The bean bit is part of every bean text mask, so a new bean re-reads and
            // re-registers all six text fields on the next pass.
            this.mDirtyFlags |= 1024L;
        }

        // Tells observers of this binding that variable 13 changed, then asks for a rebind.
        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    public PersonalInfoBean getBean() {
        return this.bean;
    }

    public void setEditeable(Editeable Editeable) {
        this.editeable = Editeable;
        synchronized (this) {
            // The editeable bit is part of every flag-driven mask, so a new Editeable refreshes
            // enabled states, colours, visibilities and backgrounds.
            this.mDirtyFlags |= 2048L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    public Editeable getEditeable() {
        return this.editeable;
    }

    public void setPresenter(Presenter Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            // The presenter is only read when a click arrives, so this bit drives no view update.
            // Setting a new presenter redirects clicks right away.
            this.mDirtyFlags |= 4096L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Called for a change in an observable registered through updateRegistration. The local id
        // picks the handler, and each handler ORs the bit of the same number. Returning true asks
        // the base class to schedule a rebind. Unknown ids are ignored.
        switch (localFieldId) {
            case 0:
                return this.onChangeFieldZero((ObservableField) object, fieldId);
            case 1:
                return this.onChangeFieldOne((ObservableField) object, fieldId);
            case 2:
                return this.onChangeFieldTwo((ObservableField) object, fieldId);
            case 3:
                return this.onChangeFieldThree((ObservableField) object, fieldId);
            case 4:
                return this.onChangeFieldFour((ObservableField) object, fieldId);
            case 5:
                return this.onChangeFieldFive((ObservableField) object, fieldId);
            case 6:
                return this.onChangeFieldSix((ObservableField) object, fieldId);
            case 7:
                return this.onChangeFieldSeven((ObservableField) object, fieldId);
            case 8:
                return this.onChangeFieldEight((ObservableField) object, fieldId);
            case 9:
                return this.onChangeFieldNine((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeFieldZero(ObservableField<Boolean> FieldZero, int fieldId) {
        switch (fieldId) {
            // Id 0 means that the whole observable changed, which is what ObservableField.set
            // reports. Only then is bit 1 raised for verifyPassed. Other ids return false, so no
            // rebind follows.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldOne(ObservableField<String> FieldOne, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.contactPhone (slot 1) dirty.
                    this.mDirtyFlags |= 2L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldTwo(ObservableField<Boolean> FieldTwo, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks editeable.submitting (slot 2) dirty.
                    this.mDirtyFlags |= 4L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldThree(ObservableField<String> FieldThree, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.accountId (slot 3) dirty.
                    this.mDirtyFlags |= 8L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldFour(ObservableField<String> FieldFour, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.phoneNumber (slot 4) dirty.
                    this.mDirtyFlags |= 16L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldFive(ObservableField<Boolean> FieldFive, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks editeable.infoLoaded (slot 5) dirty.
                    this.mDirtyFlags |= 32L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldSix(ObservableField<String> FieldSix, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.address (slot 6) dirty.
                    this.mDirtyFlags |= 64L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldSeven(ObservableField<String> FieldSeven, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.email (slot 7) dirty.
                    this.mDirtyFlags |= 128L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldEight(ObservableField<Boolean> FieldEight, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks editeable.modifiable (slot 8) dirty.
                    this.mDirtyFlags |= 256L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFieldNine(ObservableField<String> FieldNine, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Marks bean.zipCode (slot 9) dirty.
                    this.mDirtyFlags |= 512L;
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The mask is copied and cleared under the same lock. A change arriving while the
            // views are being updated then sets fresh bits and causes another pass instead of
            // being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String emailValue = null;
        PersonalInfoBean bean = this.bean;
        ObservableField<String> telField = null;
        String cellphoneNumberValue = null;
        Editeable editeable = this.editeable;
        String postCodeValue = null;
        String customerIdValue = null;
        Presenter presenter = this.presenter;
        String telValue = null;
        String addressValue = null;

        // Text values taken from the bean
        if ((9946L & dirtyFlags) != 0L) {
            // 9218 is 8192, 1024 and bit 2 (contactPhone). For example, after
            // contactPhone.set(...) the mask is 2: 9218 & 2 is nonzero, so only this field is
            // re-read. Then 9224 & 2 is 0, so the account-id branch is skipped.
            if ((9218L & dirtyFlags) != 0L) {
                if (bean != null) {
                    telField = bean.contactPhone;
                }

                // Registering slot 1 with the current field, or with null, moves the change
                // listener onto whatever contactPhone now is. Later set calls on it then raise bit
                // 2.
                this.updateRegistration(1, telField);
                if (telField != null) {
                    telValue = telField.get();
                }
            }

            if ((9224L & dirtyFlags) != 0L) {
                ObservableField<String> customerIdField = bean != null ? bean.accountId : null;
                this.updateRegistration(3, customerIdField);
                // The account id is passed through StringUtils.maskName before display, and a null
                // bean or field passes null into it.
                customerIdValue = StringUtils.maskName(customerIdField != null ? customerIdField.get() : null);
            } else {
                // This value is only used under the same 9224 test, so resetting it to null here
                // never reaches the view.
                customerIdValue = null;
            }

            if ((9232L & dirtyFlags) != 0L) {
                ObservableField<String> cellphoneNumberField = bean != null ? bean.phoneNumber : null;
                this.updateRegistration(4, cellphoneNumberField);
                cellphoneNumberValue = cellphoneNumberField != null ? cellphoneNumberField.get() : null;
            } else {
                cellphoneNumberValue = null;
            }

            if ((9280L & dirtyFlags) != 0L) {
                ObservableField<String> addressField = bean != null ? bean.address : null;
                this.updateRegistration(6, addressField);
                addressValue = addressField != null ? addressField.get() : null;
            } else {
                addressValue = null;
            }

            if ((9344L & dirtyFlags) != 0L) {
                ObservableField<String> emailField = bean != null ? bean.email : null;
                this.updateRegistration(7, emailField);
                emailValue = emailField != null ? emailField.get() : null;
            } else {
                emailValue = null;
            }

            if ((9728L & dirtyFlags) != 0L) {
                ObservableField<String> postCodeField = bean != null ? bean.zipCode : null;
                this.updateRegistration(9, postCodeField);
                if (postCodeField != null) {
                    postCodeValue = postCodeField.get();
                }
            }
        }

        int cancelBackgroundColor;
        int addressTextColor;
        int emailTextColor;
        boolean canModify;
        int cancelVisibility;
        int confirmBackgroundColor;
        int postCodeTextColor;
        int actionsVisibility;
        int telTextColor;
        boolean editable;
        int confirmVisibility;
        int cellphoneNumberTextColor;

        // Enabled states, colors and visibilities taken from the editing state
        if ((10533L & dirtyFlags) != 0L) {
            if ((10241L & dirtyFlags) != 0L) {
                ObservableField<Boolean> editableField = editeable != null ? editeable.verifyPassed : null;
                this.updateRegistration(0, editableField);
                // safeUnbox turns a null Boolean into false. With no Editeable, or with unset
                // flags, the fields count as not editable, not submitting, not loaded and not
                // modifiable.
                editable = DynamicUtil.safeUnbox(editableField != null ? editableField.get() : null);
                if ((10241L & dirtyFlags) != 0L) {
                    if (editable) {
                        dirtyFlags = 32768L | dirtyFlags | 131072L | 8388608L | 33554432L | 536870912L | 8589934592L;
                    } else {
                        dirtyFlags = 16384L | dirtyFlags | 65536L | 4194304L | 16777216L | 268435456L | 4294967296L;
                    }
                }

                // When editable, each editable box gets black text and the confirm button gets
                // pb_color1; otherwise these all get pb_color47. The colour is resolved from each
                // target view's own context.
                addressTextColor = editable ? getColorFromResource(this.etFieldOne, R.color.pb_color_black) : getColorFromResource(this.etFieldOne, R.color.pb_color47);
                cellphoneNumberTextColor = editable ? getColorFromResource(this.etFieldTwo, R.color.pb_color_black) : getColorFromResource(this.etFieldTwo, R.color.pb_color47);
                telTextColor = editable ? getColorFromResource(this.etFieldSix, R.color.pb_color_black) : getColorFromResource(this.etFieldSix, R.color.pb_color47);
                confirmBackgroundColor = editable ? getColorFromResource(this.btnConfirm, R.color.pb_color1) : getColorFromResource(this.btnConfirm, R.color.pb_color47);
                postCodeTextColor = editable ? getColorFromResource(this.etFieldFive, R.color.pb_color_black) : getColorFromResource(this.etFieldFive, R.color.pb_color47);
                emailTextColor = editable ? getColorFromResource(this.etFieldFour, R.color.pb_color_black) : getColorFromResource(this.etFieldFour, R.color.pb_color47);
            } else {
                // These zeros and false values are only placeholders: the views that use them are
                // touched only under the same 10241 test.
                emailTextColor = 0;
                postCodeTextColor = 0;
                editable = false;
                confirmBackgroundColor = 0;
                telTextColor = 0;
                cellphoneNumberTextColor = 0;
                addressTextColor = 0;
            }

            if ((10244L & dirtyFlags) != 0L) {
                ObservableField<Boolean> editingField = editeable != null ? editeable.submitting : null;
                this.updateRegistration(2, editingField);
                boolean editing = DynamicUtil.safeUnbox(editingField != null ? editingField.get() : null);
                if ((10244L & dirtyFlags) != 0L) {
                    if (editing) {
                        dirtyFlags |= 2097152L;
                    } else {
                        dirtyFlags |= 1048576L;
                    }
                }

                // 8 and 0 are View.GONE and View.VISIBLE. While submitting is true, cancel is
                // hidden and confirm is shown. When it is false, the reverse holds, so exactly one
                // of the two buttons is visible at a time.
                cancelVisibility = editing ? 8 : 0;
                boolean notEditing = !editing;
                if ((10244L & dirtyFlags) != 0L) {
                    if (notEditing) {
                        dirtyFlags |= 524288L;
                    } else {
                        dirtyFlags |= 262144L;
                    }
                }

                confirmVisibility = notEditing ? 8 : 0;
            } else {
                cancelVisibility = 0;
                confirmVisibility = 0;
            }

            if ((10272L & dirtyFlags) != 0L) {
                ObservableField<Boolean> showActionsField = editeable != null ? editeable.infoLoaded : null;
                this.updateRegistration(5, showActionsField);
                boolean showActions = DynamicUtil.safeUnbox(showActionsField != null ? showActionsField.get() : null);
                if ((10272L & dirtyFlags) != 0L) {
                    if (showActions) {
                        dirtyFlags |= 2147483648L;
                    } else {
                        dirtyFlags |= 1073741824L;
                    }
                }

                // The action bar row (rlRoot) is shown only once infoLoaded is true; with a null
                // flag it stays gone.
                actionsVisibility = showActions ? 0 : 8;
            } else {
                actionsVisibility = 0;
            }

            if ((10496L & dirtyFlags) != 0L) {
                ObservableField<Boolean> canModifyField = editeable != null ? editeable.modifiable : null;
                this.updateRegistration(8, canModifyField);
                canModify = DynamicUtil.safeUnbox(canModifyField != null ? canModifyField.get() : null);
                if ((10496L & dirtyFlags) != 0L) {
                    if (canModify) {
                        dirtyFlags |= 134217728L;
                    } else {
                        dirtyFlags |= 67108864L;
                    }
                }

                // A modifiable state paints cancel with pb_color1, and an unmodifiable state
                // paints it pb_color47. The same flag enables or disables the button below.
                cancelBackgroundColor = canModify ? getColorFromResource(this.btnCancel, R.color.pb_color1) : getColorFromResource(this.btnCancel, R.color.pb_color47);
            } else {
                cancelBackgroundColor = 0;
                canModify = false;
            }
        } else {
            // All placeholders for the case where no Editeable bit or full-rebind bit is set; none
            // of them is applied to a view on this path.
            emailTextColor = 0;
            actionsVisibility = 0;
            postCodeTextColor = 0;
            editable = false;
            cancelBackgroundColor = 0;
            confirmBackgroundColor = 0;
            telTextColor = 0;
            cancelVisibility = 0;
            confirmVisibility = 0;
            canModify = false;
            cellphoneNumberTextColor = 0;
            addressTextColor = 0;
        }

        if ((10496L & dirtyFlags) != 0L) {
            // The colour is wrapped in a drawable and set as the cancel button's background.
            ViewBindingAdapter.setBackground(this.btnCancel, Converters.convertColorToDrawable(cancelBackgroundColor));
            this.btnCancel.setEnabled(canModify);
        }

        // Listeners and text watchers are attached only on a full rebind (8192), so they are
        // installed once after construction or invalidateAll rather than on every change.
        if ((8192L & dirtyFlags) != 0L) {
            this.btnCancel.setOnClickListener(this.mCallback2);
            this.btnConfirm.setOnClickListener(this.mCallback3);
            // Only the inverse listener is passed, so each keystroke pushes text into the bean and
            // no other callback runs. The third box gets no watcher.
            TextViewBindingAdapter.setTextWatcher(this.etFieldOne, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.fieldOneListener);
            TextViewBindingAdapter.setTextWatcher(this.etFieldTwo, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.fieldTwoListener);
            TextViewBindingAdapter.setTextWatcher(this.etFieldFour, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.fieldFourListener);
            TextViewBindingAdapter.setTextWatcher(this.etFieldFive, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.fieldFiveListener);
            TextViewBindingAdapter.setTextWatcher(this.etFieldSix, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.fieldSixListener);
            this.ivBack.setOnClickListener(this.mCallback1);
        }

        // Both visibilities come from the same submitting flag and are applied together.
        if ((10244L & dirtyFlags) != 0L) {
            this.btnCancel.setVisibility(cancelVisibility);
            this.btnConfirm.setVisibility(confirmVisibility);
        }

        // Enabled state and text colour change together for the five two-way boxes, so disabled
        // input is always shown in pb_color47. The third box is never toggled here.
        if ((10241L & dirtyFlags) != 0L) {
            ViewBindingAdapter.setBackground(this.btnConfirm, Converters.convertColorToDrawable(confirmBackgroundColor));
            this.etFieldOne.setEnabled(editable);
            this.etFieldOne.setTextColor(addressTextColor);
            this.etFieldTwo.setEnabled(editable);
            this.etFieldTwo.setTextColor(cellphoneNumberTextColor);
            this.etFieldFour.setEnabled(editable);
            this.etFieldFour.setTextColor(emailTextColor);
            this.etFieldFive.setEnabled(editable);
            this.etFieldFive.setTextColor(postCodeTextColor);
            this.etFieldSix.setEnabled(editable);
            this.etFieldSix.setTextColor(telTextColor);
        }

        if ((9280L & dirtyFlags) != 0L) {
            // Pushes bean.address into the first box. A user edit that set the field also raises
            // bit 64 and comes back through this line.
            TextViewBindingAdapter.setText(this.etFieldOne, addressValue);
        }

        if ((9232L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.etFieldTwo, cellphoneNumberValue);
        }

        if ((9224L & dirtyFlags) != 0L) {
            // The third box shows the masked account id rather than the raw value.
            TextViewBindingAdapter.setText(this.etFieldThree, customerIdValue);
        }

        if ((9344L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.etFieldFour, emailValue);
        }

        if ((9728L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.etFieldFive, postCodeValue);
        }

        if ((9218L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.etFieldSix, telValue);
        }

        if ((10272L & dirtyFlags) != 0L) {
            // Hides or shows the row that holds the action buttons, following infoLoaded.
            this.rlRoot.setVisibility(actionsVisibility);
        }

    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg0) {
        // Source ids match the callbacks built in the constructor: 1 is the back icon, 2 is cancel
        // and 3 is confirm. A null presenter turns any click into a no-op.
        switch (sourceId) {
            case 1: {
                Presenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.goBack();
                }
                break;
            }
            case 2: {
                Presenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.showVerifyDialog();
                }
                break;
            }
            case 3: {
                Presenter presenter = this.presenter;
                if (presenter != null) {
                    // Only the confirm click forwards the clicked view to the presenter.
                    presenter.onSaveClick(callbackArg0);
                }
                break;
            }
            default:
                break;
        }

    }
}
