/*
 * Wraps an Android Dialog whose content is a data-binding layout. The constructor inflates the
 * layout from getLayoutId(), makes it the dialog's content and then hands the binding to the
 * subclass's bindContent(). onConfirmClick and onCancelClick are public, so a click source can
 * call them; each one runs Utils.dismissDialog on the dialog before calling the optional listener.
 * The setters return this, so callers can chain configuration and end with show().
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;

/**
 * @Description: 基础对话框，强制暴露给使用者2种可设置的listener，分别对应2个按钮：确定、取消
 */
public abstract class BaseEligibilityDialog<T extends ViewDataBinding> {
    protected Activity activity;
    protected Dialog dialog;
    protected T binding;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public static class DialogContent {
        public ObservableField<String> message = new ObservableField<>();

    }

    public BaseEligibilityDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(this.activity, R.style.ConfirmDialog);
        // getLayoutId() is called from the constructor, before subclass field initializers run, so
        // an override must return a constant and must not read its own fields.
        binding = DataBindingUtil.inflate(LayoutInflater.from(this.activity), getLayoutId()
                , null, false);
        dialog.setContentView(binding.getRoot());
        // bindContent runs last, after the root view has become the dialog's content, and still
        // inside this constructor; subclass fields that have initializers are assigned only after
        // it returns.
        bindContent(binding);
    }

    public BaseEligibilityDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public BaseEligibilityDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public BaseEligibilityDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public BaseEligibilityDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * With no listener set, a click only goes through the dismissal step; a set listener always
     * runs after that step.
     */
    public void onConfirmClick(View view) {
        Utils.dismissDialog(dialog);
        if (confirmListener != null) {
            confirmListener.onClick(view);
        }
    }

    public void onCancelClick(View view) {
        Utils.dismissDialog(dialog);
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        dialog.show();
    }

    /**
     * 绑定内容，留给子类填充内容
     */
    public abstract void bindContent(T binding);

    /**
     * 获取布局文件，留给子类替换布局
     */
    protected int getLayoutId() {
        return R.layout.pb_eligibility_normal_prompt_dialog;
    }
}
