/*
 * Hosts a single PbTradeLoginFragment inside R.id.flayout_content, flags it as opened from another
 * page, and closes the whole activity as soon as the fragment asks to move on to the trade guide.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbTradeLoginOtherActivity extends PbBaseActivity implements PbOnTradeFragmentListener {

    private Context appContext;

    private PbTradeLoginFragment loginFragment;

    private FragmentManager fragmentManager;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        appContext = getApplicationContext();

        setContentView(R.layout.pb_activity_quick_trade_login);
        PbSystemBarEngine mPbSystemBarEngine = new PbSystemBarEngine(this);
        mPbSystemBarEngine.applySystemBarTint();

        updatePageName();
    }

    private void updatePageName() {
        getIntent();
        //第一次进入activity是更新fragment
        if (fragmentManager == null) {
            //引入的v4扩展包的fragmentmanager
            fragmentManager = getSupportFragmentManager();
        }
        if (loginFragment == null) {
            loginFragment = new PbTradeLoginFragment();
        }

        // The flag is set on every call, before the transaction, so a reused fragment instance
        // carries it too.
        loginFragment.setOpenedFromOtherPage(true);

        // Tagging with the class name lets the fragment be looked up again through the manager by
        // tag.
        String tag = loginFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment that is already attached is only shown; adding the same instance twice would
        // make the transaction throw.
        if (loginFragment.isAdded()) {
            transaction.show(loginFragment);
        } else {
            transaction.add(R.id.flayout_content, loginFragment, tag);
        }

        // Allows the commit even after the activity state has been saved, at the cost of the
        // change being lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void gotoTradeGuideFragment(String exchange) {
        // The exchange argument is not used: any request to go to the trade guide simply ends this
        // screen.
        finish();
    }

    @Override
    public void gotoLoginFragment() {

    }
}
