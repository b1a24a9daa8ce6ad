/*
 * Shows one of two pages, a news list or a CJRL page, inside a single content frame, with a back
 * arrow in the header. onPreCreated sets up the header, reads the intent extras to choose the
 * starting tab and an optional jump URL, then shows that tab. Each fragment is created on first
 * use and kept in a field. Later switches hide the current fragment and show or add the target
 * instead of replacing it, and currentFragment3 tracks which one is visible. A handler passes one
 * message and function combination to the popup routine.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;

import net.minidev.json.JSONObject;

public class PbNewsActivity extends PbBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Tab indexes held in selectedTab and matched by showSelectedTab.
     */
    private static final int TAB_NEWS = 0;
    private static final int TAB_CJRL = 1;

    //公共头部控件
    private ImageView leftBackView;

    private RadioGroup tabRadioGroup;
    private RadioButton newsRadioButton,cjrlRadioButton;

    //碎片管理者
    private FragmentManager fragmentManager3;

    private Fragment currentFragment3 = null;
    private PbNewsListFragment newsListFragment = null;
    private PbNewsCJRLFragment cjrlFragment = null;

    /**
     * Starts on the news tab, so missing extras or an unknown pageId open news.
     */
    private int selectedTab = TAB_NEWS;

    /**
     * Taken from the "url" extra and may be null; it is passed to a fragment only when non-empty.
     */
    public String mJumpUrl;



    /**
     * Order matters: the layout must be set before updatePageName looks up views, and
     * readIntentExtras relies on the buttons and fragment manager that updatePageName assigns.
     */
    @Override
    public void onPreCreated() {
        setContentView(R.layout.pb_news_activity);
        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
        pbSystemBarEngine.applySystemBarTint();
        updatePageName();
        readIntentExtras();
    }

    private void updatePageName() {
        leftBackView = (ImageView) findViewById(R.id.img_public_head_left_back);
        leftBackView.setVisibility(View.VISIBLE);
        leftBackView.setOnClickListener(this);

        this.tabRadioGroup = (RadioGroup) this.findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // The tab group is hidden, so the page title set in showSelectedTab is what the header
        // shows; the buttons are still checked in code.
        this.tabRadioGroup.setVisibility(View.GONE);

        this.newsRadioButton = (RadioButton) this.findViewById(R.id.rb_trade_or_all);
        this.newsRadioButton.setText(R.string.IDS_XinWen);

        this.cjrlRadioButton = (RadioButton)this.findViewById(R.id.rb_licai_or_mystock);
        this.cjrlRadioButton.setText(R.string.IDS_cjrl);

        this.fragmentManager3 = this.getSupportFragmentManager();
    }

    private void readIntentExtras() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // getInt yields 0 when "pageId" is absent, which matches neither case below, so the
            // default tab stays.
            int pageId = bundle.getInt("pageId");
            mJumpUrl = bundle.getString("url");
            switch (pageId)
            {
                case 904000:
                    selectedTab = TAB_NEWS;
                    break;
                case 904001:
                    selectedTab = TAB_CJRL;
                    break;
                default:
                    break;
            }
        }
        this.showSelectedTab();
    }

    /**
     * Checks the tab's button, creates its fragment if needed, forwards the jump URL, sets the
     * header title and switches. On the first call currentFragment3 is null, so switchFragment
     * takes its showFragment path.
     */
    private void showSelectedTab() {
        switch (this.selectedTab) {
            case TAB_NEWS:
                this.newsRadioButton.setChecked(true);
                if(newsListFragment == null){
                    newsListFragment = new PbNewsListFragment();
                }
                if(mJumpUrl != null && !mJumpUrl.isEmpty()){
                    newsListFragment.setJumpUrl(mJumpUrl);
                }
                TextView tvMiddleName = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
                tvMiddleName.setText(this.getApplication().getString(R.string.IDS_jryw));
                tvMiddleName.setVisibility(View.VISIBLE);
                this.switchFragment(currentFragment3, newsListFragment, null);
                break;

            case TAB_CJRL:
                this.cjrlRadioButton.setChecked(true);
                if(cjrlFragment == null){
                    cjrlFragment = new PbNewsCJRLFragment();
                }
                if(mJumpUrl != null && !mJumpUrl.isEmpty()){
                    cjrlFragment.setJumpUrl(mJumpUrl);
                }
                TextView tvMiddleName2 = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
                tvMiddleName2.setText(this.getApplication().getString(R.string.IDS_cjrl));
                tvMiddleName2.setVisibility(View.VISIBLE);
                this.switchFragment(currentFragment3, cjrlFragment, null);
                break;

            default:
                break;
        }
    }

    /**
     * Maps a checked button id to its fragment and tab index; unlike showSelectedTab it neither
     * retitles the header nor forwards the jump URL.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if(i == newsRadioButton.getId()){
            if(newsListFragment == null){
                newsListFragment = new PbNewsListFragment();
            }
            this.switchFragment(currentFragment3, newsListFragment, null);
            selectedTab = TAB_NEWS;
        }else if(i == cjrlRadioButton.getId()){
            if(cjrlFragment == null){
                cjrlFragment = new PbNewsCJRLFragment();
            }
            this.switchFragment(currentFragment3, cjrlFragment, null);
            selectedTab = TAB_CJRL;
        }
    }


    /**
     * With no current fragment this does a first display. Otherwise it compares class names
     * case-insensitively, so switching to a fragment of the same class as the visible one does
     * nothing. For non-empty args, the target must already have an arguments bundle to merge them
     * into.
     */
    private void switchFragment(Fragment from, Fragment to, Bundle args) {
        if(from == null){
            this.showFragment(R.id.flayout_content_news, to);
            this.currentFragment3 = to;
        }else{
            if(this.fragmentManager3 == null) {
                this.fragmentManager3 = this.getSupportFragmentManager();
            }

            String fragmentTag1 = from.getClass().getName();
            String fragmentTag2 = to.getClass().getName();
            if(!fragmentTag1.equalsIgnoreCase(fragmentTag2)) {
                if(args != null && !args.isEmpty()) {
                    to.getArguments().putAll(args);
                }

                FragmentTransaction transaction = this.fragmentManager3.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );

                // Flushes earlier commits so isAdded reflects them; otherwise a fragment added by
                // a still-pending commit would be added a second time.
                this.fragmentManager3.executePendingTransactions();
                if(!to.isAdded()) {
                    // The tag is the fragment's class name, the same tag showFragment uses.
                    transaction.hide(from).add(R.id.flayout_content_news, to, fragmentTag2);
                } else {
                    transaction.hide(from).show(to);
                }

                this.currentFragment3 = to;
                // Allowing state loss lets a switch commit even after the activity state is saved,
                // though such a change may not survive a restore.
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Shows the fragment if it is already attached, otherwise adds it to the given container, and
     * records it as current.
     */
    private void showFragment(int layoutResId, Fragment fragment) {
        if(fragmentManager3 == null) {
            this.fragmentManager3 = this.getSupportFragmentManager();
        }

        String fragmentTag = fragment.getClass().getName();
        FragmentTransaction transaction = this.fragmentManager3.beginTransaction();
        this.fragmentManager3.executePendingTransactions();

        if(fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(layoutResId, fragment, fragmentTag);
        }

        this.currentFragment3 = fragment;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_public_head_left_back){
            PbNewsActivity.this.finish();
        }
    }


    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // preHandleMessage must approve the message before any field is read.
            if(bundle != null && preHandleMessage(msg))
            {
                int nReservId				= bundle.getInt("reservId");
                int nFunctionNo				= bundle.getInt("functionNO");
                // If "jData" is absent this is null and is passed on as is.
                JSONObject jData			= (JSONObject) bundle.getSerializable("jData");
                switch (msg.what)
                {
                    // Only message 1002 carrying function 56005 reaches processPopWindow; every
                    // other combination is ignored.
                    case 1002:
                        if (nFunctionNo == 56005) {
                            processPopWindow(jData, nReservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
