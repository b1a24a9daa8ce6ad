/*
 * Login screen that PbQuickTradeManager opens when the needed trading account is not logged in. It
 * shows a PbTradeLoginFragment limited to the login type passed in the intent. When the fragment
 * reports through the listener that login has finished, the activity closes and asks the manager
 * to resume the pending trade.
 */
package com.galrero.pbmobile.trade.quick;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;

public class PbTradeLoginActivity extends PbBaseActivity implements PbOnTradeFragmentListener {
    private Context appContext;
    private FragmentManager fragmentManager;
    private PbTradeLoginFragment loginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        appContext = getApplicationContext();
        setContentView(R.layout.pb_activity_quick_trade_login);
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
    }

    private void updatePageName() {
        Intent intent = getIntent();
        FragmentTransaction transaction;
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        if (loginFragment == null) {
            loginFragment = new PbTradeLoginFragment();
        }
        String targetLoginType = intent.getStringExtra("LOGINTYPE");
        boolean isUseLoginType = intent.getBooleanExtra("USE_LOGINTYPE", false);
        loginFragment.setSpecifiedLoginType(targetLoginType, isUseLoginType);
        loginFragment.setExtraLoginMode(true);
        String tagString = loginFragment.getClass().getName();

        // The fragment is shown if it is already added, and otherwise added under its class name.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        transaction = fragmentManager.beginTransaction();
        if (loginFragment.isAdded()) {
            transaction.show(loginFragment);
        } else {
            transaction.add(R.id.flayout_content, loginFragment, tagString);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void gotoLoginFragment() {

    }

    /**
     * Finishes first, then has the manager re-read the accounts after login and open its page or
     * dialog.
     */
    @Override
    public void gotoTradeGuideFragment(String loginType) {
        finish();
        PbQuickTradeManager.getInstance()
                .resumeTrade();

    }
}
