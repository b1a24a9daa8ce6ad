/*
 * Base holder that inflates a layout, looks up its child views and offers small view helpers. The
 * constructor fixes the order: inflate getLayoutId, then bindViews, then onInit. Because these run
 * inside the super call, subclass overrides execute before the subclass's own constructor body, so
 * fields it assigns there are still unset in bindViews and onInit.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * 绑定View的基类
 */

public abstract class BaseViewHolder<C extends Context> {
    protected final C context;
    /**
     * view为控件的根View
     */
    public final View view;

    public C getContext() {
        return this.context;
    }

    protected BaseViewHolder(C context) {
        this.context = context;
        // Inflated with no parent, so the layout_ attributes of the XML root are not turned into
        // layout params at this point.
        view = View.inflate(this.context, getLayoutId(), null);
        bindViews(view);
        onInit();
    }

    protected void onInit() {
    }

    protected void bindViews(View view) {

    }

    public void postDelayed(Runnable runnable, long time) {
        if (view != null) {
            view.postDelayed(runnable, time);
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return view == null ? null : (V) view.findViewById(id);
    }

    public void setOnClickListener(Button view, View.OnClickListener listener) {
        if(null != view) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        if(null != view) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * @return 根View的布局资源id
     */
    protected abstract int getLayoutId();
}
