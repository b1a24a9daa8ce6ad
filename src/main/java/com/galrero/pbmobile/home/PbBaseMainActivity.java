/*
 * Hosts the main tabbed screen: a bottom menu picks a page id, and the activity shows the matching
 * fragment in the flayout_content_main container. Each fragment is created lazily and kept in a
 * field for later visits. Navigation comes in through onBottomPanelClick, switchHQFragment, the
 * two trade callbacks, or a "pageId" intent extra read by updatePageName; each path sets
 * mCurrentPageId and mirrors it into the static CURRENT_PAGE, and onResume shows the page for
 * mCurrentPageId again. Page changes also write shared login state in the PbJYDataManager
 * singleton, the mIsNeedLoginRefresh flag and the goto-login type, and that state decides between
 * the trade login and trade guide fragments. Quote pages are picked by mHQPageType codes built in
 * onPreCreated, landscape turns options pages full screen, and registered horizontal scroll views
 * are scrolled together.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Implements the bottom menu callback and the quote, trade and self-stock listener interfaces; the
 * overriding methods below are the entry points that the menu and fragments call back into.
 */
public class PbBaseMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback, PbOnHQFragmentListener, PbOnTradeFragmentListener, PbOnSelfFragmentListener
{
    private final static String TAG = "PbBaseMainActivity";
    /**
     * Page id last shown by any instance, copied from mCurrentPageId at the end of onResume,
     * onBottomPanelClick, switchHQFragment, handlePageId and the two trade callbacks; it holds the
     * home page id until one of them runs.
     */
    public static int CURRENT_PAGE = 900001;

    /**
     * These views are not assigned in this class; bottomMenuPanel is used without a null check in
     * onResume and onBottomPanelClick, headerImage is null-checked, bottomBarLayout is not.
     */
    protected PbBottomMenuPanel bottomMenuPanel;
    protected ImageView headerImage;
    protected LinearLayout bottomBarLayout;

    protected ArrayList<PbMainNavigatorItem> mNavigatorItems;
    protected FragmentManager mFragmentManager;
    /**
     * Fragment now shown in the content container; switchFragment and showFragment set it, and it
     * is the fragment hidden or replaced on the next switch.
     */
    protected Fragment mCurrentFragment = null;
    protected Context appContext;
    protected PbSystemBarEngine systemBarEngine;

    /**
     * One lazily created instance per page, reused on later visits; mHQFragment differs because
     * createHQFragment replaces it with a new instance each time it runs.
     */
    protected PbHomeFragment mHomeFragment = null;
    protected PbTradeLoginFragment mTradeLoginFragment = null;
    protected PbTradeGuideFragment mTradeGuideFragment = null;
    protected PbHQBaseFragment mHQFragment = null;
    protected PbSelfStockFragment mSelfStockFragment = null;
    protected PbUserFragment mUserFragment = null;
    protected PbLicaiFragment mLicaiFragment = null;
    protected PbFaxianFragment mFaxianFragment = null;

    /**
     * Page id of the selected tab; it is 0 until a tap or a pageId extra sets it, and onResume has
     * no case for 0, so nothing is shown from that method then.
     */
    protected int mCurrentPageId = 0;
    /**
     * Quote page code, paired with a tab name in onPreCreated: 15 my quotes, 10 stocks, 11
     * futures, 12 stock options, 13 spot, 14 precious metals, 18 outer markets, 20 futures
     * options; createHQFragment and setLoginTypeForHQ switch on it.
     */
    private int mHQPageType = 0;
    protected int iSwichCounter = 0;

    @Override
    public void onPreCreated()
    {
        // The system bar engine is created here, before any layout change, because both
        // full-screen layout methods toggle its tint.
        systemBarEngine = new PbSystemBarEngine(this);
        appContext = getApplicationContext();

        // Rebuilds the quote tab lists from the supported login markets. Both static lists are
        // cleared first, so repeated creation never stacks duplicate entries. hqPageCodes and hqPageNames
        // grow together, so index i of one matches index i of the other.
        ArrayList<PbLogintMarkets> markets = PbGlobalData.getInstance().getSupportLoginType();
        if (PbHQBaseFragment.hqPageCodes == null)
        {
            PbHQBaseFragment.hqPageCodes = new ArrayList<>();
        }
        else
        {
            PbHQBaseFragment.hqPageCodes.clear();
        }

        if (PbHQBaseFragment.hqPageNames == null)
        {
            PbHQBaseFragment.hqPageNames = new ArrayList<>();
        }
        else
        {
            PbHQBaseFragment.hqPageNames.clear();
        }
        // Code 15 with its name always sits at index 0 of both lists.
        PbHQBaseFragment.hqPageCodes.add(0, 15);
        PbHQBaseFragment.hqPageNames.add(0,"我的行情");
        // Example: markets of type "0", "5" and "8", with futures-options markets in the main
        // config, give codes 15, 10, 11, 20; the "5" market adds nothing because code 10 is
        // already present.
        for (int i = 0; i < markets.size(); i++)
        {
            PbLogintMarkets market = markets.get(i);
            // resID stays -1 for an unmatched type or for a second stock market, and in that case
            // neither list grows.
            int resID = -1;
            if (market.getSupportHQType().equalsIgnoreCase("0") || market.getSupportHQType().equalsIgnoreCase("5"))
            {
                if (!PbHQBaseFragment.hqPageCodes.contains(10))
                {
                    resID = 10;
                    PbHQBaseFragment.hqPageNames.add("股票");
                }
            }
            else if (market.getSupportHQType().equalsIgnoreCase("6"))
            {
                resID = 12;
                PbHQBaseFragment.hqPageNames.add("股票期权");
            }
            else if (market.getSupportHQType().equalsIgnoreCase("10"))
            {
                resID = 13;
                PbHQBaseFragment.hqPageNames.add("现货");
            }
            else if (market.getSupportHQType().equalsIgnoreCase("8"))
            {
                resID = 11;
                PbHQBaseFragment.hqPageNames.add("期货");
            }
            else if (market.getSupportHQType().equalsIgnoreCase("9"))
            {
                resID = 18;
                PbHQBaseFragment.hqPageNames.add("外盘");
            }else if (market.getSupportHQType().equalsIgnoreCase("10"))
            {
                PbHQBaseFragment.hqPageNames.add("现货");
                resID = 13;
            }
            else if (market.getSupportHQType().equalsIgnoreCase("7"))
            {
                resID = 14;
                PbHQBaseFragment.hqPageNames.add("贵金属");
            }
            // Each branch that sets resID has already added its name, so adding the code here
            // keeps both lists the same length.
            if (resID > 0)//当资源存在时
            {
                PbHQBaseFragment.hqPageCodes.add(resID);

                if (resID == 11) {
                    // Futures options get their own tab right after futures, and only when the
                    // main config lists such markets.
                    if (PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
                        PbHQBaseFragment.hqPageCodes.add(20);
                        PbHQBaseFragment.hqPageNames.add("期货期权");
                    }

                }
            }
            // Index 0 always holds code 15, so the first quote page is my quotes; with no
            // supported markets the loop never runs and mHQPageType stays 0, which
            // createHQFragment maps to the stock page.
            mHQPageType = PbHQBaseFragment.hqPageCodes.get(0);
        }
        // switchFragment, showFragment and hideFragment fetch the manager themselves if it is
        // still null.
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent comes first because updatePageName reads getIntent(); without it the pageId of
        // the launch intent would be read again.
        setIntent(intent);
        updatePageName();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The tab button is checked before the switch so the bottom bar matches the page being
        // restored.
        bottomMenuPanel.setBtnChecked(mCurrentPageId);
        // switchFragment returns without change when the target is already the current fragment,
        // so a plain resume mostly re-applies the login state written in each case.
        switch (mCurrentPageId)
        {
            case 700001:
                mCurrentPageId = 700001;
                if (mHomeFragment == null) {
                    mHomeFragment = new PbHomeFragment();
                }
                mHomeFragment.setPageId(700001);
                switchFragment(mCurrentFragment, mHomeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 705001:
                if (mUserFragment == null)
                    mUserFragment = new PbUserFragment();
                mUserFragment.setFunctionId(705001);
                switchFragment(mCurrentFragment, mUserFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            // handlePageId may have built a new quote fragment since the last switch;
            // switchFragment then swaps the old instance for it, even when both have the same
            // class.
            case 801000:
                if (mHQFragment == null)
                    createHQFragment();
                switchFragment(mCurrentFragment, mHQFragment, null);
                setLoginTypeForHQ();

                // With the flag set, a later trade tab tap goes to the login fragment, and the
                // goto-login type was just chosen by setLoginTypeForHQ.
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                break;

            case 802000:
            case 902000:
                // Without a logged-in trade account the login fragment is shown; with one, the
                // guide fragment is shown only when mIsNeedLoginRefresh is set, and otherwise the
                // current fragment stays.
                if ((PbJYDataManager.getInstance().getCurrentTradeData() == null) ||
                        (PbJYDataManager.getInstance().getCurrentTradeData() != null && !PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag))
                {
                    if (mTradeLoginFragment == null)
                        mTradeLoginFragment = new PbTradeLoginFragment();
                    // Between login and guide the current fragment is removed through hideFragment
                    // and the other one shown, instead of the hide done by switchFragment.
                    if (mCurrentFragment instanceof PbTradeGuideFragment)
                    {
                        hideFragment(mCurrentFragment);
                        showFragment(R.id.flayout_content_main, mTradeLoginFragment);
                    }
                    else
                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                }
                else if (PbJYDataManager.getInstance().mIsNeedLoginRefresh)
                {
                    if (mTradeGuideFragment == null)
                        mTradeGuideFragment = new PbTradeGuideFragment();
                    if (mCurrentFragment instanceof PbTradeLoginFragment)
                    {
                        hideFragment(mCurrentFragment);
                        showFragment(R.id.flayout_content_main, mTradeGuideFragment);
                    }
                    else
                        switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                }
                break;

            case 803000:
                if (mSelfStockFragment == null)
                    mSelfStockFragment = new PbSelfStockFragment();
                switchFragment(mCurrentFragment, mSelfStockFragment, null);

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                break;

            case 805001:
                if (mUserFragment == null)
                    mUserFragment = new PbUserFragment();

                mUserFragment.setFunctionId(805001);
                switchFragment(mCurrentFragment, mUserFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 900001:
                if (mHomeFragment == null) {
                    mHomeFragment = new PbHomeFragment();
                }
                mHomeFragment.setPageId(900001);
                switchFragment(mCurrentFragment, mHomeFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 906000:
                if (mLicaiFragment == null)
                    mLicaiFragment = new PbLicaiFragment();
                switchFragment(mCurrentFragment, mLicaiFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 907000: {
                if (mFaxianFragment == null) {
                    mFaxianFragment = new PbFaxianFragment();
                }

                switchFragment(mCurrentFragment, mFaxianFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            }
        }

        // CURRENT_PAGE follows mCurrentPageId even when no case matched.
        CURRENT_PAGE = mCurrentPageId;
    }

    /**
     * Enters or leaves full screen for a stock options quote page. With innerMineHQ false,
     * mHQFragment must be a PbQiQuanFragment and innerHqFragment may be null; with it true,
     * mHQFragment must be a PbWoDeHangQingFragment and innerHqFragment the options page inside it,
     * or the casts throw ClassCastException. The llayout_main view must carry
     * RelativeLayout.LayoutParams.
     */
    private void applyQiQuanLayout( boolean fullScreen, PbHQBaseFragment innerHqFragment, boolean innerMineHQ )
    {
        if(fullScreen)
        {
            // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window
            // extend past the screen decorations; the restore branch clears both.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiQuanFragment qiQuanFragment;
            if( innerMineHQ )
            {
                ((PbWoDeHangQingFragment)mHQFragment).titleBar.setVisibility(View.GONE);
                qiQuanFragment = (PbQiQuanFragment)innerHqFragment;
                qiQuanFragment.showInnerHead(false);
            }
            else
            {
                qiQuanFragment = (PbQiQuanFragment)mHQFragment;
                qiQuanFragment.showHead(false);
            }
            qiQuanFragment.enterFullScreen();

            // The bottom bar is hidden so the options page gets the full landscape height; the
            // restore branch shows it again as its last step.
            bottomBarLayout.setVisibility(View.GONE);

            systemBarEngine.setTintEnabled(false);
            View v = findViewById(R.id.llayout_main);
            // Immersive flags keep the navigation and status bars hidden until the user swipes
            // from a screen edge.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);



            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Nested in my quotes, a negative top margin the size of the pb_hq_mokuai5_height79
            // dimension moves the content up by that amount; the bottom margin is cleared in both
            // cases.
            float pb_hq_mokuai5_height = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            if( innerMineHQ )
                params.setMargins(0, -(int) pb_hq_mokuai5_height, 0, 0);
            params.bottomMargin = 0;

            v.setLayoutParams(params);

        }
        else    //还原
        {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // AND with the inverted flag clears only FLAG_FULLSCREEN and keeps every other window
            // flag.
            attrs.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiQuanFragment qiQuanFragment;
            if( innerMineHQ )
            {
                ((PbWoDeHangQingFragment)mHQFragment).titleBar.setVisibility(View.VISIBLE);
                qiQuanFragment = (PbQiQuanFragment)innerHqFragment;
                qiQuanFragment.showInnerHead(true);
            }
            else
            {
                qiQuanFragment = (PbQiQuanFragment)mHQFragment;
                qiQuanFragment.showHead(true);
            }
            qiQuanFragment.exitFullScreen();

            float pb_public_head_height = getResources().getDimension(R.dimen.pb_public_head_height);
            View v = findViewById(R.id.llayout_main);


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Only the nested case set a top margin on entry, so only that case resets it to 0.
            if( innerMineHQ )
                params.setMargins(0,0,0,0);
            // The bottom margin returns to the pb_public_head_height dimension, which the
            // full-screen branch had set to 0.
            params.bottomMargin=(int)pb_public_head_height;
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            v.setLayoutParams(params);

            systemBarEngine.setTintEnabled(true);
            bottomBarLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Same steps and cast rules as applyQiQuanLayout, for a futures options page; on entry the
     * page only gets updateLayout, and on exit it gets exitFullScreen followed by updateLayout.
     */
    private void applyQiHuoQiQuanLayout( boolean fullScreen, PbHQBaseFragment innerHqFragment, boolean innerMineHQ )
    {
        if(fullScreen)
        {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiHuoQiQuanFragment qiHuoQiQuanFragment;
            if( innerMineHQ )
            {
                ((PbWoDeHangQingFragment)mHQFragment).titleBar.setVisibility(View.GONE);
                qiHuoQiQuanFragment = (PbQiHuoQiQuanFragment)innerHqFragment;
                qiHuoQiQuanFragment.showInnerHead(false);
            }
            else
            {
                qiHuoQiQuanFragment = (PbQiHuoQiQuanFragment)mHQFragment;
                qiHuoQiQuanFragment.showHead(false);
            }
            qiHuoQiQuanFragment.updateLayout();

            bottomBarLayout.setVisibility(View.GONE);

            systemBarEngine.setTintEnabled(false);
            View v = findViewById(R.id.llayout_main);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);



            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            float pb_hq_mokuai5_height = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            if( innerMineHQ )
                params.setMargins(0, -(int) pb_hq_mokuai5_height, 0, 0);
            params.bottomMargin = 0;

            v.setLayoutParams(params);

        }
        else    //还原
        {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiHuoQiQuanFragment qiHuoQiQuanFragment;
            if( innerMineHQ )
            {
                ((PbWoDeHangQingFragment)mHQFragment).titleBar.setVisibility(View.VISIBLE);
                qiHuoQiQuanFragment = (PbQiHuoQiQuanFragment)innerHqFragment;
                qiHuoQiQuanFragment.showInnerHead(true);
            }
            else
            {
                qiHuoQiQuanFragment = (PbQiHuoQiQuanFragment)mHQFragment;
                qiHuoQiQuanFragment.showHead(true);
            }
            qiHuoQiQuanFragment.exitFullScreen();
            qiHuoQiQuanFragment.updateLayout();

            float pb_public_head_height = getResources().getDimension(R.dimen.pb_public_head_height);
            View v = findViewById(R.id.llayout_main);


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if( innerMineHQ )
                params.setMargins(0,0,0,0);
            params.bottomMargin=(int)pb_public_head_height;
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            v.setLayoutParams(params);

            systemBarEngine.setTintEnabled(true);
            bottomBarLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Reads the orientation from the resources after super has applied the change; landscape hides
     * headerImage and turns an options quote page full screen, any other orientation restores
     * both. The test is on mHQFragment, not on the current tab, so an options quote fragment
     * changes layout even while another tab is shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Configuration cfg=getResources().getConfiguration();
        if(cfg.orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
            if(headerImage!=null)
            {
                headerImage.setVisibility(View.GONE);
            }
            if( mHQFragment instanceof PbQiQuanFragment )
                applyQiQuanLayout(true, null, false );
            else if( mHQFragment instanceof PbQiHuoQiQuanFragment )
                applyQiHuoQiQuanLayout(true, null, false );
            else if( mHQFragment instanceof PbWoDeHangQingFragment )
            {
                // Inside "my quotes", only the visible inner options or futures-options page
                // changes layout, and qiQuanFragment or qiHuoQiQuanFragment is passed as that inner
                // fragment.
                PbWoDeHangQingFragment wfrg = (PbWoDeHangQingFragment)mHQFragment;
                if(wfrg!=null||wfrg.currentFragment!=null)
                {
                    // In landscape the my-quotes head is passed true before the inner page's
                    // layout is applied; the portrait branch passes false.
                    wfrg.setHeadVisible(true);
                    if( wfrg.currentFragment instanceof PbQiQuanFragment )
                        applyQiQuanLayout(true, wfrg.qiQuanFragment, true );
                    else if( wfrg.currentFragment instanceof PbQiHuoQiQuanFragment )
                        applyQiHuoQiQuanLayout(true, wfrg.qiHuoQiQuanFragment, true );
                }
            }
        }
        else
        {
            if(headerImage!=null)
            {
                headerImage.setVisibility(View.VISIBLE);
            }
            if( mHQFragment instanceof PbQiQuanFragment )
                applyQiQuanLayout(false, null, false );
            else if( mHQFragment instanceof PbQiHuoQiQuanFragment )
                applyQiHuoQiQuanLayout(false, null, false );
            else if( mHQFragment instanceof PbWoDeHangQingFragment )
            {
                PbWoDeHangQingFragment wfrg = (PbWoDeHangQingFragment)mHQFragment;
                if(wfrg!=null||wfrg.currentFragment!=null)
                {
                    wfrg.setHeadVisible(false);
                    if( wfrg.currentFragment instanceof PbQiQuanFragment )
                        applyQiQuanLayout(false, wfrg.qiQuanFragment, true );
                    else if( wfrg.currentFragment instanceof PbQiHuoQiQuanFragment )
                        applyQiHuoQiQuanLayout(false, wfrg.qiHuoQiQuanFragment, true );
                }
            }
        }
    }

    @Override
    public void onBottomPanelClick(PbMainNavigatorItem navigatorItem)
    {
        PbLog.e("PbBaseMainActivity", "onBottomPanelClick-" + navigatorItem.mPageId);

        // A tap on a page that needs registration login while the cloud token is missing is
        // refused: the previous tab is checked again and the register page opens, and
        // mCurrentPageId and CURRENT_PAGE stay as they were.
        if( PbRegisterManager.getInstance().isCloudTokenMissing() &&
                PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(navigatorItem.mPageId), false) )
        {
            bottomMenuPanel.setBtnChecked(mCurrentPageId);

            PbRegisterManager.getInstance().openRegisterPage(false);
            return;
        }

        switch (navigatorItem.mPageId)
        {
            // Ids 600001 and 600002 open pages outside this activity through PbUIManager, so the
            // previous tab stays checked and mCurrentPageId does not change.
            case 600001: {
                bottomMenuPanel.setBtnChecked(mCurrentPageId);

                // The pageId extra holds the page id of the navigator model of type 0; it is left
                // out when no such model exists or the id is not positive.
                PbMainNavigatorModel navigatorModel = PbMainNavgatorManager.getInstance()
                        .findByType(0);
                int initialId = -1;
                if (navigatorModel != null) {
                    initialId = navigatorModel.getPageId();
                }
                Intent intent = new Intent();
                if (initialId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageId", initialId);
                    intent.putExtras(bundle);
                }
                PbUICommand command = new PbUICommand(navigatorItem.mPageId, this, intent, true);
                PbUIManager.getInstance().execUICommand(command);
                break;
            }

            case 600002: {
                bottomMenuPanel.setBtnChecked(mCurrentPageId);
                Intent intentgroup = new Intent();
                PbUICommand commandgroup = new PbUICommand(navigatorItem.mPageId, this, intentgroup, false);
                PbUIManager.getInstance().execUICommand(commandgroup);
                break;
            }

            // The home, user, wealth and discover tabs clear mIsNeedLoginRefresh and reset the
            // goto-login type, so a later trade tap chooses login or guide from the trade login
            // state alone.
            case 700001:
                mCurrentPageId = 700001;
                if (mHomeFragment == null)
                    mHomeFragment = new PbHomeFragment();
                mHomeFragment.setPageId(700001);
                switchFragment(mCurrentFragment, mHomeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            break;

            case 705001:
                mCurrentPageId = 705001;
                if (mUserFragment == null)
                    mUserFragment = new PbUserFragment();
                mUserFragment.setFunctionId(705001);
                switchFragment(mCurrentFragment, mUserFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 801000:
                mCurrentPageId = 801000;
                if (mHQFragment == null) {
                    createHQFragment();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                setLoginTypeForHQ();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
            break;

            case 802000:
            case 902000:
                // A trade tap while 902000 is already the page does nothing; 802000 is not tested
                // here, so a repeated 802000 tap runs the branch again.
                if ( mCurrentPageId != 902000 )
                {
                    //从行情我的标签切换到普通标签时，设置上一次选中的
                    if (mHQPageType == 15 &&
                            PbJYDataManager.getInstance().mIsNeedLoginRefresh &&
                            mCurrentPageId == 801000)
                    {
                        // Leaving my quotes for trade takes the login type from the my-quotes
                        // title type, because setLoginTypeForHQ has no case for code 15.
                        updateLoginTypeFromMineHQ();
                    }

                    mCurrentPageId = navigatorItem.mPageId;

                    // The flag is set when quotes or self-stock was the last tab chosen, and then
                    // the login fragment is shown; otherwise a logged-in trade account leads to
                    // the guide and no account leads to login.
                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh)
                    {
                        if (mTradeLoginFragment == null) {
                            mTradeLoginFragment = new PbTradeLoginFragment();
                        }

                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                    } else {
                        if ((PbJYDataManager.getInstance().getCurrentTradeData() != null) &&
                                PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                            if (mTradeGuideFragment == null) {
                                mTradeGuideFragment = new PbTradeGuideFragment();
                            }
                            // As in onResume, going from login to guide removes the login fragment
                            // rather than hiding it.
                            if (mCurrentFragment instanceof PbTradeLoginFragment) {
                                hideFragment(mCurrentFragment);
                                showFragment(R.id.flayout_content_main, mTradeGuideFragment);
                            } else {
                                switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                            }
                        } else {
                            if (mTradeLoginFragment == null) {
                                mTradeLoginFragment = new PbTradeLoginFragment();
                            }
                            switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                        }
                    }
                }
                break;

            case 803000:
                PbLog.e("PbBaseMainActivity", "PbUIPageDef.PBPAGE_ID_SELFSTOCK");
                mCurrentPageId = 803000;
                if (mSelfStockFragment == null)
                    mSelfStockFragment = new PbSelfStockFragment();
                switchFragment(mCurrentFragment, mSelfStockFragment, null);
                PbLog.e("PbBaseMainActivity", "PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
            break;

                case 805001:
                    mCurrentPageId = 805001;
                    if (mUserFragment == null)
                        mUserFragment = new PbUserFragment();
                    mUserFragment.setFunctionId(805001);
                    switchFragment(mCurrentFragment, mUserFragment, null);
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbJYDataManager.getInstance().resetGotoLoginType();
                    break;

                case 900001:
                    PbLog.e("PbBaseMainActivity", "PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                    mCurrentPageId = 900001;
                    if (mHomeFragment == null)
                        mHomeFragment = new PbHomeFragment();
                    mHomeFragment.setPageId(900001);
                    switchFragment(mCurrentFragment, mHomeFragment, null);
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbJYDataManager.getInstance().resetGotoLoginType();
                    break;

                case 906000:
                    mCurrentPageId = 906000;
                    if (mLicaiFragment == null) {
                        mLicaiFragment = new PbLicaiFragment();
                    }
                    switchFragment(mCurrentFragment, mLicaiFragment, null);
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbJYDataManager.getInstance().resetGotoLoginType();
                    break;

                case 907000:
                    mCurrentPageId = 907000;
                    if (mFaxianFragment == null) {
                        mFaxianFragment = new PbFaxianFragment();
                    }

                    switchFragment(mCurrentFragment, mFaxianFragment, null);
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbJYDataManager.getInstance().resetGotoLoginType();
                    break;

                default:
                    break;
        }

        // Unknown ids reach the default case and only copy the unchanged mCurrentPageId again.
        CURRENT_PAGE = mCurrentPageId;
    }

    /**
     * Always builds a new quote fragment for mHQPageType and stores it in mHQFragment without
     * showing it; the caller, or a later onResume, passes it to switchFragment. A code with no
     * case, such as the 0 left when no market is supported, falls back to the stock page.
     */
    private void createHQFragment()
    {
        switch (mHQPageType) {
            case 10:
                mHQFragment = new PbGuPiaoFragment();
                break;
            case 11:
                mHQFragment = new PbQiHuoFragment();
                break;
            case 12:
                mHQFragment = new PbQiQuanFragment();
                break;
            case 13:
                mHQFragment = new PbXianHuoFragment();
                break;
            case 14:
                mHQFragment = new PbGuiJinShuFragment();
                break;
            case 15:
                mHQFragment = new PbWoDeHangQingFragment();
                break;
            case 18:
                mHQFragment = new PbWaiPanFragment();
                break;
            case 20:
                mHQFragment = new PbQiHuoQiQuanFragment();
                break;
            default:
                mHQFragment = new PbGuPiaoFragment();
                break;
        }
    }

    /**
     * A new fragment is built only when hqType differs from the current code, so choosing the same
     * page keeps the existing instance and shows nothing new; the page id and login type are set
     * on every call.
     */
    @Override
    public void switchHQFragment(int hqType)
    {
        mCurrentPageId = 801000;
        if (mHQPageType != hqType)
        {
            mHQPageType = hqType;
            createHQFragment();
            switchFragment(mCurrentFragment, mHQFragment, null);
        }

        CURRENT_PAGE = mCurrentPageId;

        setLoginTypeForHQ();
    }

    @Override
    public int getHQPage()
    {
        return mHQPageType;
    }

    /**
     * Stores the trade login type for the current quote page, using the same strings as the market
     * types in onPreCreated: 10 gives "0", 12 "6", 13 "10", 14 "7", 18 "9", and both 11 and 20
     * give "8". Code 15 and unknown codes have no case, so the stored type is kept.
     */
    private void setLoginTypeForHQ()
    {
        switch (mHQPageType)
        {
            case 10:
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;

            case 13:
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;

            case 11:
            case 20:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;

            case 14:
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;

            case 12:
                PbJYDataManager.getInstance().setGotoLoginType("6");
                break;

            case 18:
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
        }
    }

    /**
     * Works only when mHQFragment is a my-quotes fragment. Its model's title type maps to a login
     * type, with 1 and 7 both giving "8"; a null model or an unmatched title type stores "-2".
     */
    private void updateLoginTypeFromMineHQ()
    {
        if (mHQFragment == null || !(mHQFragment instanceof PbWoDeHangQingFragment))
        {
            return;
        }

        PbMineHQModel model = ((PbWoDeHangQingFragment)mHQFragment).getModel();

        if (model == null)
        {
            PbJYDataManager.getInstance().setGotoLoginType("-2");
            return;
        }

        String loginType = "";

        switch (model.hqTitleType) {

            case 0:
                loginType = "0";
                break;

            case 1:
            case 7:
                loginType = "8";
                break;

            case 2:
                loginType = "6";
                break;

            case 3:
                loginType = "9";
                break;

            case 4:
                loginType = "10";
                break;

            case 5:
                loginType = "7";
                break;

            default:
                loginType = "-2";
                break;
        }

        PbJYDataManager.getInstance().setGotoLoginType(loginType);
    }

    /**
     * Makes 902000 the page and shows the login fragment, then removes the guide fragment
     * registered under its class tag; hideFragment does nothing when the guide was never created.
     */
    @Override
    public void gotoLoginFragment()
    {
        mCurrentPageId = 902000;
        CURRENT_PAGE = mCurrentPageId;
        if (mTradeLoginFragment == null) {
            mTradeLoginFragment = new PbTradeLoginFragment();
        }
        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
        hideFragment(mTradeGuideFragment);
    }

    /**
     * Makes 902000 the page and shows the guide with its login type set to null, then removes the
     * login fragment registered under its class tag.
     */
    @Override
    public void gotoTradeGuideFragment(String loginType)
    {
        mCurrentPageId = 902000;
        CURRENT_PAGE = mCurrentPageId;
        if (mTradeGuideFragment == null) {
            mTradeGuideFragment = new PbTradeGuideFragment();
        }
        mTradeGuideFragment.setLoginType(null);
        switchFragment(mCurrentFragment, mTradeGuideFragment, null);
        hideFragment(mTradeLoginFragment);
    }

    /**
     * Keeps the registered horizontal scroll views together: every view in hViews except
     * mTouchView smooth-scrolls to the reported offset.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        for (PbCHScrollView hView : hViews) {
            if (mTouchView != hView)
                hView.smoothScrollTo(l, t);
        }

        // linkedViews follow the same offset only while the self-stock page is current; neither
        // loop checks its list for null.
        if (mCurrentPageId == 803000) {
            // 自选股也支持联动
            for (PbCHScrollView hView : linkedViews) {
                if (mTouchView != hView)
                    hView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void resetToPos()
    {
        for (PbCHScrollView hView : hViews) {
            hView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView()
    {
        // The list is created lazily, so this method or addHScrollView must run before addHViews,
        // onScrollChanged or resetToPos touch hViews.
        if (hViews == null)
            hViews = new ArrayList<>();
        hViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView pbCHScrollView)
    {
        if (hViews == null)
            hViews = new ArrayList<>();
        hViews.add(pbCHScrollView);
    }

    /**
     * Adds a view that starts at the shared offset, read from the first registered view, and posts
     * the scroll to the list view so it runs later on the UI thread. When the offset is non-zero
     * and listView is null the method returns before registering hViewTemp. Example: with the
     * first view at scrollX 120, the new view is scrolled to 120 when the post runs.
     */
    @Override
    public void addHViews(final PbCHScrollView hViewTemp, final ListView listView)
    {
        if (!hViews.isEmpty()) {
            final int size = hViews.get(0).getScrollX();
            if (size != 0) {
                if (listView == null)
                    return;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hViewTemp.scrollTo(size, 0);
                    }
                });
            }
        }
        hViews.add(hViewTemp);
    }

    protected void updatePageName()
    {
        // A bundle without the key makes getInt return 0, which matches no case in handlePageId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            int pageId = bundle.getInt("pageId");
            handlePageId(pageId);
        }
    }

    /**
     * Maps a page id from an intent to a tab. Quote ids set page 801000, pick the quote code and
     * build a new quote fragment that onResume shows later; for example 801305 gives code 11,
     * futures. Trade ids 802100 to 802700 switch fragments at once through dealWithJyPage, and the
     * other ids only set mCurrentPageId for onResume.
     */
    private void handlePageId(int pageId) {
        switch (pageId) {
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308: {
                mCurrentPageId = 801000;
                mHQPageType = 11;
                createHQFragment();
                break;
            }

            case 801101:
            case 801111:
            case 801112:
            case 801113: {
                mCurrentPageId = 801000;
                mHQPageType = 10;
                createHQFragment();
                break;
            }

            case 801200: {
                mCurrentPageId = 801000;
                mHQPageType = 12;
                createHQFragment();
                break;
            }
            case 801310 : {
                mCurrentPageId = 801000;
                mHQPageType = 20;
                createHQFragment();
                break;
            }


            case 801400: {
                mCurrentPageId = 801000;
                mHQPageType = 13;
                createHQFragment();
                break;
            }

            case 801500: {
                mCurrentPageId = 801000;
                mHQPageType = 14;
                createHQFragment();
                break;
            }

            case 801700: {
                mCurrentPageId = 801000;
                mHQPageType = 18;
                createHQFragment();
                break;
            }

            // Only marks the trade page; onResume then chooses login or guide from the trade login
            // state.
            case 802002:
            case 902000: {
                mCurrentPageId = 902000;
                break;
            }

            case 802100: {
                dealWithJyPage("0");
                break;
            }

            case 802200: {
                dealWithJyPage("6");
                break;
            }

            case 802300: {
                dealWithJyPage("8");
                break;
            }

            case 802500: {
                dealWithJyPage("5");
                break;
            }

            case 802600: {
                dealWithJyPage("7");
                break;
            }

            case 802700: {
                dealWithJyPage("10");
                break;
            }

            case 803000: {
                mCurrentPageId = 803000;
                break;
            }

            case 805001: {
                mCurrentPageId = 805001;
                break;
            }

            case 900001: {
                mCurrentPageId = 900001;
                break;
            }

            case 906000: {
                mCurrentPageId = 906000;
                break;
            }

            default: {
                break;
            }
        }
        CURRENT_PAGE = mCurrentPageId;
    }

    /**
     * Opens trade for one login type. When a user of that type is already logged in, the last one
     * becomes current and the guide is shown; otherwise the login fragment is given that type and
     * shown. Both paths set page 902000 through the goto methods.
     */
    public void dealWithJyPage(String loginType) {
        ArrayList<PbUser> userArray = PbJYDataManager.getInstance()
                .getAlreadyLoginUserArrayFromLoginType(loginType);
        if (userArray != null && userArray.size() > 0) {
            // 切换到最后一个已登录的账户并打开交易页面
            PbUser user = userArray.get(userArray.size() - 1);
            PbJYDataManager.getInstance().setCurrentCid(user.getCid());
            // openDefaultAccount is called only on a guide that already exists; a guide first
            // created inside gotoTradeGuideFragment gets no such call.
            if (mTradeGuideFragment != null)
                mTradeGuideFragment.openDefaultAccount();
            gotoTradeGuideFragment(loginType);
        } else // 普通登录流程
        {
            if (mTradeLoginFragment == null)
                mTradeLoginFragment = new PbTradeLoginFragment();
            mTradeLoginFragment.setSpecifiedLoginType(loginType, true);
            gotoLoginFragment();
        }
    }

    //////////////////////////////////////////////////////////////
    // PbOnSelfFragmentListener
    //////////////////////////////////////////////////////////////

    @Override
    public void clearSelfHScrollView()
    {
        // Same lazy list handling as clearHScrollView, for the self-stock views that
        // onScrollChanged moves only on page 803000.
        if (linkedViews == null)
            linkedViews = new ArrayList<>();
        linkedViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView pbCHScrollView)
    {
        if (linkedViews == null)
            linkedViews = new ArrayList<>();
        linkedViews.add(pbCHScrollView);
    }

    /**
     * Works like addHViews over linkedViews: the new view takes the first linked view's scrollX,
     * and it is not registered when that offset is non-zero and listView is null; linkedViews must
     * exist first.
     */
    @Override
    public void addSelfHViews(final PbCHScrollView hViewTemp, final ListView listView)
    {
        if (!linkedViews.isEmpty()) {
            final int scrollX = linkedViews.get(0).getScrollX();
            if (scrollX != 0) {
                if (listView == null)
                    return;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hViewTemp.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        linkedViews.add(hViewTemp);
    }

    @Override
    public void resetToPosSelf()
    {
        for (PbCHScrollView linkedView : linkedViews) {
            linkedView.smoothScrollTo(0, 0);
        }
    }
    //////////////////////////////////////////////////////////////

    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle)
    {
        // With no current fragment the target is only shown; otherwise the old fragment is hidden
        // and the target shown or added, and each fragment is tagged with its class name.
        if (null == fromFragment)
        {
            showFragment(R.id.flayout_content_main, toFragment);
            mCurrentFragment = toFragment;
            PbLog.e("PbBaseMainActivity", "mCurrentFragment = toFragment");
        }
        else
        {
            if( mFragmentManager == null )
                mFragmentManager = getSupportFragmentManager();
            String fromTag = fromFragment.getClass().getName();
            String toTag = toFragment.getClass().getName();

            PbLog.e("PbBaseMainActivity", "fromTag：" + fromTag);
            PbLog.e("PbBaseMainActivity", "toTag：" + toTag);
            // Fragments are tagged by class name, so switching to the same class returns without
            // any change, unless toFragment is a new instance that takes the old one's place.
            if (fromTag.equalsIgnoreCase(toTag))
            {
                PbLog.e("PbBaseMainActivity", "fromTag.equalsIgnoreCase：" + fromTag);
                if (fromFragment != toFragment)
                {
                    // The old instance is removed and the new one added under the same tag, so
                    // findFragmentByTag still finds one fragment for each class.
                    mFragmentManager.beginTransaction().remove(fromFragment)
                            .add(R.id.flayout_content_main, toFragment, toTag).commitAllowingStateLoss();
                    mCurrentFragment = toFragment;
                }
                return;
            }
            // Merging into getArguments() needs arguments set on toFragment beforehand, since
            // Fragment.getArguments() returns null when none were given.
            if (null != bundle && !bundle.isEmpty())
            {
                toFragment.getArguments().putAll(bundle);
            }

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            try {
                // Commits are applied later, so pending transactions run first to make the isAdded
                // test below see earlier switches; failures there are ignored.
                mFragmentManager.executePendingTransactions();
            } catch (Exception e) {
                // 忽略执行挂起事务时的异常
            }

            if (toFragment.isAdded())
                ft.hide(fromFragment).show(toFragment);
            else
            {
                // A target that is not added may share its tag with an older instance of the same
                // class, as after createHQFragment; that instance is removed in the same
                // transaction before the target is added.
                Fragment fragment = this.mFragmentManager.findFragmentByTag(toTag);
                if (fragment != null)
                    ft.remove(fragment);
                ft.hide(fromFragment).add(R.id.flayout_content_main, toFragment, toTag);
            }
            mCurrentFragment = toFragment;
            // commitAllowingStateLoss lets the switch run after the activity state has been saved,
            // but the change is then lost if the activity is restored from that saved state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows or adds toFragment and hides nothing, so callers first remove the current fragment;
     * toFragment still becomes mCurrentFragment.
     */
    private void showFragment(int contentId, Fragment toFragment)
    {
        if( mFragmentManager == null )
            mFragmentManager = getSupportFragmentManager();
        String toTag = toFragment.getClass().getName();
        FragmentTransaction ft = this.mFragmentManager.beginTransaction();
        if (toFragment.isAdded())
        {
            ft.show(toFragment);
        }
        else
        {
            ft.add(contentId, toFragment, toTag);
        }
        mCurrentFragment = toFragment;
        ft.commitAllowingStateLoss();
    }

    private void hideFragment(Fragment fromFragment)
    {
        // Removes whichever fragment is registered under fromFragment's class tag, taking it off
        // the container, so a later showFragment adds that instance again; a null argument does
        // nothing.
        if (null != fromFragment)
        {
            if( mFragmentManager == null )
                mFragmentManager = getSupportFragmentManager();
            String fromTag = fromFragment.getClass().getName();
            FragmentTransaction ft = this.mFragmentManager.beginTransaction();
            Fragment fragment = this.mFragmentManager.findFragmentByTag(fromTag);
            if (fragment != null)
                ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The eligibility manager receives every result after the base class has handled it.
        PbEligibilityManager
                .getInstance().handleActivityResult(requestCode, resultCode, data);
    }
}
