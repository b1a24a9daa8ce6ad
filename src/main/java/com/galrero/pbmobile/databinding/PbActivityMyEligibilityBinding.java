/*
 * Binds the eligibility screen's views to a PbMyRiskTestPresenter. The presenter is registered as
 * an observable, and its property-change callbacks set bits in a dirty-flag mask. executeBindings
 * later calls only the getters whose bits are set and writes the results into the matching views.
 * Setters and callbacks mark their bit under the object lock before a rebind is scheduled, so the
 * binding pass sees every change made before it. The static inflate and bind helpers create the
 * binding and check that the root view carries this layout's tag.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.PbMyRiskTestPresenter;

public class PbActivityMyEligibilityBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;

    /**
     * Views that have an id but no binding expression, mapped to their slots in the bindings
     * array; the other views are found by their binding tags.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;

    private PbMyRiskTestPresenter presenter;
    private final ImageView iconImage;

    private final TextView descriptionText;

    private final TextView titleText;

    public final Button actionButton;

    public final RelativeLayout actionLayout;

    public final TextView hintText;

    public final RelativeLayout circleLayout;

    public final ImageView statusImage;

    public final RelativeLayout titleLayout;
    private OnClickListenerImpl clickListener;

    /**
     * One bit per pending update: 0x1 presenter replaced or all its properties changed, 0x2 title,
     * 0x4 icon, 0x8 status, 0x10 date text, 0x20 button text, 0x40 full refresh. Every bit starts
     * set until the constructor's invalidateAll narrows the mask to 0x40.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.iv_status, 7);
        viewsWithIds.put(R.id.rl_title, 8);
        viewsWithIds.put(R.id.rl_circle, 9);
    }

    public PbActivityMyEligibilityBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single observer slot, slot 0, which setPresenter fills with the
        // presenter.
        super(bindingComponent, root, 1);
        // Ten view slots: indices 0 to 6 are views carrying binding tags, and 7 to 9 come from the
        // id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds);
        this.statusImage = (ImageView) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Views with expressions carry a binding tag in the inflated layout, and it is cleared
        // once the view is stored.
        this.rootLayout.setTag(null);
        this.iconImage = (ImageView) bindings[3];
        this.iconImage.setTag(null);
        this.descriptionText = (TextView) bindings[4];
        this.descriptionText.setTag(null);
        this.titleText = (TextView) bindings[5];
        this.titleText.setTag(null);
        this.actionButton = (Button) bindings[6];
        this.actionButton.setTag(null);
        this.actionLayout = (RelativeLayout) bindings[1];
        this.actionLayout.setTag(null);
        this.hintText = (TextView) bindings[2];
        this.hintText.setTag(null);
        this.circleLayout = (RelativeLayout) bindings[9];
        this.titleLayout = (RelativeLayout) bindings[8];
        setRootTag(root);
        // Makes the first pass write every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask tested in executeBindings, so the next pass rereads and
            // rewrites every value.
            dirtyFlags = 0x40L;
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
        // Any other id returns false, which tells the caller the variable is not part of this
        // layout; an object that is not a presenter throws ClassCastException here.
        case 8 : // presenter
            setPresenter((PbMyRiskTestPresenter) object);
            return true;
        }
        return false;
    }

    public void setPresenter(PbMyRiskTestPresenter presenter) {
        // Moves observer slot 0 to the new presenter, so property changes on it, and no longer on
        // the previous one, reach onFieldChange.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized(this) {
            // 0x1 is in every field mask, so swapping the presenter rereads all values and
            // rebuilds the click listener.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public PbMyRiskTestPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Slot 0 is the only registered slot, and it holds the presenter.
            return onPresenterChange((PbMyRiskTestPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onPresenterChange(PbMyRiskTestPresenter PresenterObj, int fieldId) {
        switch (fieldId) {
            // Field id 0 means any property may have changed, so it marks the whole presenter
            // dirty rather than a single property.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
            // Each named property sets only its own bit. For example, a title change sets 0x2,
            // which matches 0x43 but not 0x45, 0x49, 0x51 or 0x61, so the next pass updates only
            // hintText.
            case 11: { // title
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
            case 6: { // icon
                synchronized(this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 12: { // status
                synchronized(this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 10: { // date text
                synchronized(this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 9: { // button text
                synchronized(this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        // An unknown field id returns false, so nothing is scheduled for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so changes that arrive while views are
        // being written set fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field values
        Drawable iconValue = null;
        String titleValue = null;
        String dateTextValue = null;
        String buttonTextValue = null;
        String statusValue = null;
        // With a null presenter every value stays null, so the views get null text, a null
        // background and a null click listener.
        PbMyRiskTestPresenter presenter = this.presenter;
        OnClickListenerImpl presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener = null;

        // dirty flag evaluation
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x45L) != 0) {
                if (presenter != null) {
                    // read presenter.icon
                    iconValue = presenter.getIcon();
                }
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (presenter != null) {
                    // read presenter.title
                    titleValue = presenter.getTitle();
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                if (presenter != null) {
                    // read presenter.buttonText
                    buttonTextValue = presenter.getButtonText();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (presenter != null) {
                    // read presenter.status
                    statusValue = presenter.getStatus();
                }
            }
            if ((dirtyFlags & 0x41L) != 0) {
                if (presenter != null) {
                    // read (presenter::onClick)
                    presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener = (clickListener == null) ? (clickListener = new OnClickListenerImpl()) : clickListener;
                    presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener = presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener.setProxy(presenter);
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (presenter != null) {
                    // read presenter.dateText
                    dateTextValue = presenter.getDateText();
                }
            }
        }
        // The write phase uses the same masks as the read phase, so a view is touched only when
        // its value was just read.
        if ((dirtyFlags & 0x45L) != 0) {
            ViewBindingAdapter.setBackground(this.iconImage, iconValue);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // The status is shown in descriptionText, the date text in titleText and the title in
            // hintText.
            TextViewBindingAdapter.setText(this.descriptionText, statusValue);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, dateTextValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.actionButton, buttonTextValue);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // The button and its surrounding layout forward clicks to the same presenter.
            this.actionButton.setOnClickListener(presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener);
            this.actionLayout.setOnClickListener(presenterClickPbMyRiskTestPresenterAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, titleValue);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private PbMyRiskTestPresenter proxy;
        public OnClickListenerImpl setProxy(PbMyRiskTestPresenter value) {
            this.proxy = value;
            // A null presenter yields a null listener, so no listener holding a null proxy is
            // installed.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Calls the presenter given by the most recent setProxy.
            this.proxy.onClick(arg0);
        }
    }

    public static PbActivityMyEligibilityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbActivityMyEligibilityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding for it; with attachToRoot
        // false, the root only supplies layout parameters.
        return (PbActivityMyEligibilityBinding)DataBindingUtil.inflate(inflater, R.layout.pb_activity_my_eligibility, root, attachToRoot, bindingComponent);
    }

    public static PbActivityMyEligibilityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PbActivityMyEligibilityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout parameters apply, then binds the result.
        return bind(inflater.inflate(R.layout.pb_activity_my_eligibility, null, false), bindingComponent);
    }

    public static PbActivityMyEligibilityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbActivityMyEligibilityBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; any other view, including one with no
        // tag, is rejected.
        if (!"layout/pb_activity_my_eligibility_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbActivityMyEligibilityBinding(bindingComponent, view);
    }
}
