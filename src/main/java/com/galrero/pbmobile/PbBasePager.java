/*
 * Wraps a page built on a shared base layout: the constructor stores the activity and inflates it,
 * keeping its content frame; subclasses supply initData and bindEvents, which nothing here calls.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PbBasePager {
    public Activity activity;
    public View rootView;
    public FrameLayout contentLayout;
    public PbBasePager(Activity act) {
        this.activity = act;

        // Runs inside the constructor, before any subclass field initializers.
        initRootView();
    }

    /**
     * 初始化布局
     */
    public void initRootView() {
        rootView = View.inflate(activity, R.layout.pb_hq_base_pager, null);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
    }

    /**
     * 对外公布初始化好的布局
     */
    public View getRootView() {
        return rootView;
    }

    public abstract void initData();

    public abstract void bindEvents();

}
