/*
 * Builds the bottom tab bar of the app's first main screen and opens any page that a cloud notice
 * names. Tabs come from the level-0 navigator, or from a fixed set when it has none. A default tab
 * is chosen from the navigator's default index, and that tab may not be page 600002. The result is
 * registered as a navigator model and handed to the bottom panel. Notices are handled at creation
 * and again in onNewIntent, and the marker extra is removed so each notice opens only once.
 */
package com.galrero.pbmobile.home;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.ytz.PbYTZNotificationReceiver;
import com.galrero.pbmobile.ytz.PbYunTradeConst;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Main activity (page 600001) opened after start-up, built from the level-0 app navigator, with a
 * fixed five-tab set used when that navigator is empty. A start from a cloud notice opens the
 * page the notice names.
 */
public class PbFirstMainActivity extends PbBaseMainActivity
{
    /**
     * Order matters: the layout must exist before setLoginTypeForHQ looks up the bottom panel, and
     * that method needs the items and default page from createHQFragment; the notice is handled
     * last, so its page opens over a ready main screen.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_activity_main);
        systemBarEngine.applySystemBarTint();
        createHQFragment();

        setLoginTypeForHQ();
        updatePageName();
        handleYunNotice(getIntent());
    }

    /**
     * A notice tapped while this activity already exists arrives here instead of through creation.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleYunNotice(intent);
    }

    /**
     * Opens the page of a tapped cloud notice: the condition or stop-profit order list, the quote
     * page of the contract, or the notice's web page. The marker extra is then removed, so the
     * page opens once.
     */
    private void handleYunNotice(Intent intent)
    {
        if (intent == null || !intent.hasExtra(PbYTZNotificationReceiver.EXTRA_FROM_YUN_NOTICE))
            return;
        // The marker is removed before branching, so even a notice of unknown type is consumed and
        // a second call with the same intent object returns at once.
        intent.removeExtra(PbYTZNotificationReceiver.EXTRA_FROM_YUN_NOTICE);
        String msgType = intent.getStringExtra("yunMsgType");
        String tradeType = intent.getStringExtra("yunTradeType");
        // Types are compared in the string form of the constants; a missing yunMsgType is null,
        // matches none of them and falls to the web-page branch.
        if (String.valueOf(PbYunTradeConst.TYPE_CONDITION).equals(msgType))
        {
            if (tradeType != null)
                PbYTZUtils.openConditionList(this, tradeType);
        }
        else if (String.valueOf(PbYunTradeConst.TYPE_STOP_PROFIT).equals(msgType))
        {
            if (tradeType != null)
                PbYTZUtils.openStopProfitList(this, tradeType);
        }
        else if (String.valueOf(PbYunTradeConst.TYPE_5).equals(msgType))
        {
            PbYTZUtils.openStockPage(this, (PbStockRecord) intent.getSerializableExtra("yunTradeBean"));
        }
        else
        {
            // The receiver's URL extra comes first and the plain "url" extra is the fallback; with
            // neither, nothing opens.
            String url = intent.getStringExtra(PbYTZNotificationReceiver.EXTRA_FROM_YUN_NOTICE_URL);
            if (url == null)
                url = intent.getStringExtra("url");
            if (url != null)
                PbYTZUtils.openWebPage(this, url);
        }
    }

    private void createHQFragment()
    {
        // A new list is made on each creation and filled with copies of the references, so adding
        // the fixed tabs never changes the navigator's own array.
        mNavigatorItems = new ArrayList<PbMainNavigatorItem>();
        PbMainNavigator currentNavigator = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (currentNavigator != null)
        {
            ArrayList<PbMainNavigatorItem> items = currentNavigator.mNavigatorArray;
            if (items != null)
                mNavigatorItems.addAll(items);
        }

        // When the configuration has no items, five fixed tabs are used, so index 1 below always
        // exists in that case.
        if (mNavigatorItems.isEmpty())
        {
            // Each fixed tab has jump type 0 and a pair of drawable names for its unselected and
            // selected states.
            PbMainNavigatorItem item = new PbMainNavigatorItem();
            item.mPageId = 900001;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_shouye_unselect";
            item.mImgSelected = "pb_tab_shouye_select";
            mNavigatorItems.add(item);

            item = new PbMainNavigatorItem();
            item.mPageId = 803000;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_zixuan_unselect";
            item.mImgSelected = "pb_tab_zixuan_select";
            mNavigatorItems.add(item);

            item = new PbMainNavigatorItem();
            item.mPageId = 801000;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_hangqing_unselect";
            item.mImgSelected = "pb_tab_hangqing_select";
            mNavigatorItems.add(item);

            item = new PbMainNavigatorItem();
            item.mPageId = 902000;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_jiaoyi_unselect";
            item.mImgSelected = "pb_tab_jiaoyi_select";
            mNavigatorItems.add(item);

            item = new PbMainNavigatorItem();
            item.mPageId = 805001;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_myself_unselect";
            item.mImgSelected = "pb_tab_myself_select";
            mNavigatorItems.add(item);
        }

        if (currentNavigator != null)
        {
            // Example: a default item of 7 with five items is out of range, so tab 0 is used.
            iSwichCounter = currentNavigator.mDefaultItem;
            // An out-of-range default item falls back to index 0, the first tab.
            if ((iSwichCounter < 0) || (iSwichCounter >= mNavigatorItems.size()))
            {
                iSwichCounter = 0;
                mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
            }
            else
            {
                mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
            }
        }
        else
        {
            // With no navigator the list was empty and got the fixed tabs, so this picks page
            // 900001.
            iSwichCounter = 0;
            mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
        }

        // the default page must not be 600002, which opens the other main screen; pick the first
        // other item
        if(mCurrentPageId == 600002)
        {
            // If every item is 600002, the default stays on it.
            for(int i = 0; i < mNavigatorItems.size(); i++)
            {
                // Example: items [600002, 803000] with 600002 as the default give index 1 and page
                // 803000.
                if(mNavigatorItems.get(i).mPageId != 600002)
                {
                    iSwichCounter = i;
                    mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
                    break;
                }
            }
        }

        // The selected index and items chosen above go into a model of nav type 0.
        PbMainNavigatorModel model = new PbMainNavigatorModel();
        model.selectedIndex = iSwichCounter;
        model.navType = 0;
        model.setItems(mNavigatorItems);
        // The model is appended each time the activity is created, so earlier models stay in the
        // shared list; findByType returns the first one that matches.
        PbMainNavgatorManager.getInstance().navigators.add(model);
    }

    private void setLoginTypeForHQ(){
        // The bottom panel is built in code inside llayout_bottom_panel from mNavigatorItems,
        // which is why createHQFragment must run first.
        bottomBarLayout = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomMenuPanel = new PbBottomMenuPanel(appContext, null,
                mNavigatorItems);
        bottomBarLayout.addView(bottomMenuPanel, lp);
        // This activity receives the panel's tab callbacks.
        bottomMenuPanel.setBottomCallback(this);
        // The computed default page is passed as it stands.
        bottomMenuPanel.setCheckedByPageId(mCurrentPageId);
    }
}
