/*
 * Hosts one of three option exercise pages in a single container, with a back button that closes
 * the activity and a title that matches the page. initTabFromIntent picks a tab index from the
 * intent's pageId together with the current user's login type. onStart then shows that tab, and
 * onNewIntent re-reads it. showCurrentTab reuses a held fragment, one the FragmentManager finds by
 * its class-name tag, or a new one, and passes it to showPageWithTitle. currentFragment records
 * the page last shown, so a later switch knows which page to hide.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbTradeOtherActivity extends PbBaseActivity {

    /**
     * Tab indices stored in currentTabIndex and matched by showCurrentTab. 0 is also the field's
     * starting value, so TRADE_XQ is the tab shown when no pageId has matched.
     */
    public static final int TRADE_XQ = 0;
    public static final int TRADE_QHQQ_XQ = 1;
    public static final int TRADE_GPQQ_ZDXQ = 2;

    private View backView;
    private TextView titleTextView;

    private FragmentManager fragmentManager = null;

    private PbQQTradeXingQuanFragment qqXingQuanFragment = null;//期权-行权界面
    private PbQHQQTradeXingQuanFragment qhqqXingQuanFragment = null;
    private PbOptionAutoExerciseFragment optionAutoExerciseFragment = null;//期权自动行权界面

    /**
     * Page last added or shown. It stays null until the first page goes in, which makes
     * showPageWithTitle add a page rather than switch.
     */
    private Fragment currentFragment = null;
    private int currentTabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_other_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
        initTabFromIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only login types "6" and "8" get a page. Any other type leaves the container empty.
        // Like initTabFromIntent, a missing current user counts as an empty login type.
        String currentLoginType = PbJYDataManager.getInstance().getCurrentUser() != null
                ? PbJYDataManager.getInstance().getCurrentUser().getLoginType() : "";
        if ("6".equals(currentLoginType))
        {
            showCurrentTab();
        } else if ("8".equals(currentLoginType))
        {
            showCurrentTab();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent and re-reads the tab, so a new pageId takes effect. A page
        // already on screen is switched at once.
        setIntent(intent);
        initTabFromIntent();
        if (currentFragment != null) {
            showCurrentTab();
        }
    }

    private void updatePageName() {
        backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setVisibility(View.VISIBLE);
    }

    //显示fragment
    private void showCurrentTab() {
        // Each case resolves its fragment in three steps: the field, then a fragment the manager
        // already holds under the class-name tag that showFragment and switchFragment give it (as
        // after the activity is recreated), then a new instance. This keeps one page from being
        // added twice.
        switch (currentTabIndex) {
            case TRADE_XQ://期权-行权
                if (qqXingQuanFragment == null) {
                    qqXingQuanFragment = (PbQQTradeXingQuanFragment) getSupportFragmentManager().findFragmentByTag(PbQQTradeXingQuanFragment.class.getName());
                }
                if (qqXingQuanFragment == null) {
                    qqXingQuanFragment = new PbQQTradeXingQuanFragment();
                }
                showPageWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qqXingQuanFragment);
                break;
            case TRADE_QHQQ_XQ:
                if (qhqqXingQuanFragment == null) {
                    qhqqXingQuanFragment = (PbQHQQTradeXingQuanFragment) getSupportFragmentManager().findFragmentByTag(PbQHQQTradeXingQuanFragment.class.getName());
                }
                if (qhqqXingQuanFragment == null) {
                    qhqqXingQuanFragment = new PbQHQQTradeXingQuanFragment();
                }
                showPageWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qhqqXingQuanFragment);
                break;
            case TRADE_GPQQ_ZDXQ://期权-自动行权
                if(optionAutoExerciseFragment == null){
                    optionAutoExerciseFragment = (PbOptionAutoExerciseFragment) getSupportFragmentManager().findFragmentByTag(PbOptionAutoExerciseFragment.class.getName());
                }
                if(optionAutoExerciseFragment == null){
                    optionAutoExerciseFragment = new PbOptionAutoExerciseFragment();
                }
                showPageWithTitle(getResources().getString(R.string.IDS_Auto_XingQuan),optionAutoExerciseFragment);
                break;
        }
    }

    private void showPageWithTitle(String title, Fragment fragment) {
        // The first page is added straight to the container. Later pages go through
        // switchFragment, which hides the page on screen.
        if (currentFragment != null) {
            switchFragment(currentFragment, fragment, null);
        } else {
            showFragment(R.id.pb_framelayout_trade_other_activity, fragment);
        }
        titleTextView.setText(title);
    }

    private void initTabFromIntent() {
        String currentLoginType;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent. 0 and any other unlisted id match no case,
            // so currentTabIndex keeps its earlier value. Example: login type "6" with pageId
            // 802209 gives TRADE_GPQQ_ZDXQ, while type "8" with the same id changes nothing.
            int pageId = bundle.getInt("pageId");
            if(PbJYDataManager.getInstance().getCurrentUser()!=null) {
                currentLoginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
            }else{
                currentLoginType = "";
            }
            if ("6".equals(currentLoginType)) {
                switch (pageId) {
                    case 802204:
                        setCurrentTab(TRADE_XQ);
                        break;
                    case 802209:
                        setCurrentTab(TRADE_GPQQ_ZDXQ);
                        break;
                }
            } else if ("8".equals(currentLoginType)) {
                switch (pageId) {
                    case 802310:
                        setCurrentTab(TRADE_QHQQ_XQ);
                        break;
                }
            }
        }
    }

    private void setCurrentTab(int index) {
        if (currentTabIndex != index) {
            currentTabIndex = index;
        }
    }

    private void showFragment(int containerViewId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }
        String fragmentName = fragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment added earlier and then hidden by switchFragment is shown again instead of
        // being added a second time. A new fragment gets its class name as its tag, which is the
        // tag showCurrentTab looks up.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerViewId, fragment, fragmentName);
        }
        currentFragment = fragment;
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost that the change may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {

        if (fromFragment == null) {
            showFragment(R.id.pb_framelayout_trade_other_activity, toFragment);
            currentFragment = toFragment;
        } else {
            if (fragmentManager == null) {
                fragmentManager = this.getSupportFragmentManager();
            }
            String fromFragmentName = fromFragment.getClass().getName();
            String toFragmentName = toFragment.getClass().getName();

            // The same class means the page is already on screen, so no transaction is made. The
            // caller still sets the title.
            if (fromFragmentName.equalsIgnoreCase(toFragmentName)) {
                return;
            } else {
                // Merges extra values into the target's existing arguments. Every call in this
                // class passes null, so this step is skipped.
                if (bundle != null && !bundle.isEmpty()) {
                    toFragment.getArguments().putAll(bundle);
                }

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // Runs transactions already committed, such as the add from showFragment, so the
                // isAdded check below reflects them and the target is not added a second time.
                fragmentManager.executePendingTransactions();
                if (!toFragment.isAdded()) {
                    ft.hide(fromFragment).add(R.id.pb_framelayout_trade_other_activity, toFragment, toFragmentName);
                } else {
                    ft.hide(fromFragment).show(toFragment);
                }
                currentFragment = toFragment;
                ft.commitAllowingStateLoss();
            }
        }
    }

}
