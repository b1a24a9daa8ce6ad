/*
 * Hosts three tab pages in one frame container and swaps between them as the radio group selection
 * changes. onCreate sets the layout and the system bar tint, then updatePageName wires the header
 * back button and the radio group and opens tab 1. showTab finds the page fragment for a tab and
 * hands it to showFragment when no page is current, or to switchFragment otherwise. Both record
 * the shown fragment in the inherited currentFragment field, which the next showTab call reads to
 * know what to hide. Fragments are added under their class name as tag, the same tag showTab looks
 * them up by.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbTradeXgsgActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View backButton;
    private View middleTitleView;

    private RadioGroup newsRadioGroup;
    protected RadioButton sgRadioButton, zqRadioButton, phRadioButton;
    private FragmentManager fragmentManager;


    private PbXgsgFragment xgsgFragment;
    private PbXgsgZqFragment zqFragment;
    private PbXgsgPhFragment phFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pb_jy_other_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
    }

    private void updatePageName()
    {
        backButton = findViewById(R.id.img_public_head_left_back);
        middleTitleView = findViewById(R.id.tv_public_head_middle);

        backButton.setVisibility(View.VISIBLE);
        middleTitleView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);

        newsRadioGroup = (RadioGroup) findViewById(R.id.rg_gg_news);
        sgRadioButton = (RadioButton) findViewById(R.id.rb_sg);
        zqRadioButton = (RadioButton) findViewById(R.id.rb_zq);
        phRadioButton = (RadioButton) findViewById(R.id.rb_ph);
        newsRadioGroup.setOnCheckedChangeListener(this);
        // Opens tab 1 directly; this call does not change the radio group's checked state.
        showTab(1);
    }

    /**
     * Tab numbers 1, 2 and 3 map to rb_sg, rb_zq and rb_ph as onCheckedChanged passes them; any
     * other value does nothing. Each page comes from its field first, then from the fragment
     * manager by class-name tag, and only then is created new. This means a fragment the manager
     * already holds, for example after the activity is recreated, is reused instead of a second
     * copy being added.
     */
    private void showTab(int tag) {
        switch (tag) {
            case 1:
                if (xgsgFragment == null) {
                    xgsgFragment = (PbXgsgFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgFragment.class.getName());
                    if (xgsgFragment == null) {
                        xgsgFragment = new PbXgsgFragment();
                    }
                }
                // With a current page, switchFragment hides it and shows this one; with none,
                // showFragment adds this one without hiding anything.
                if (currentFragment != null) {
                    switchFragment(currentFragment, xgsgFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, xgsgFragment);
                }
                break;
            case 2:
                if (zqFragment == null) {
                    zqFragment = (PbXgsgZqFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgZqFragment.class.getName());
                    if (zqFragment == null) {
                        zqFragment = new PbXgsgZqFragment();
                    }
                }
                if (currentFragment != null) {
                    switchFragment(currentFragment, zqFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, zqFragment);
                }
                break;
            case 3:
                if (phFragment == null) {
                    phFragment = (PbXgsgPhFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgPhFragment.class.getName());
                    if (phFragment == null) {
                        phFragment = new PbXgsgPhFragment();
                    }
                }
                if (currentFragment != null) {
                    switchFragment(currentFragment, phFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, phFragment);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_sg:
                showTab(1);
                break;
            case R.id.rb_zq:
                showTab(2);
                break;
            case R.id.rb_ph:
                showTab(3);
                break;
            default:
                break;
        }
    }

    private void showFragment(int containerId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Runs earlier commits now so that isAdded below reflects them; otherwise a fragment whose
        // add was committed but not yet executed would read as not added and be added a second
        // time.
        fragmentManager.executePendingTransactions();
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment, tag);
        }
        currentFragment = fragment;
        // Commits even after the activity state has been saved, instead of throwing; such a change
        // can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when both fragments have the same class name ignoring case, so reselecting the
     * shown tab leaves it untouched. A null fromFragment falls back to showFragment. A non-empty
     * bundle is merged into the arguments the target already holds. Otherwise the old page is
     * hidden rather than removed, so it keeps its view for the next switch. The new page is added
     * on first use or shown if already added, with fade animations.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {
        if (fromFragment == null) {
            showFragment(R.id.pb_framelayout_trade_other_activity, toFragment);
            currentFragment = toFragment;
        } else {
            if (null == fragmentManager) {
                fragmentManager = getSupportFragmentManager();
            }
            String fromTag = fromFragment.getClass().getName();
            String toTag = toFragment.getClass().getName();
            if (!fromTag.equalsIgnoreCase(toTag)) {
                if (null != bundle && !bundle.isEmpty()) {
                    toFragment.getArguments().putAll(bundle);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentManager.executePendingTransactions();
                if (!toFragment.isAdded()) {
                    transaction.hide(fromFragment).add(R.id.pb_framelayout_trade_other_activity, toFragment, toTag);
                } else {
                    transaction.hide(fromFragment).show(toFragment);
                }
                currentFragment = toFragment;
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
