/*
 * Builds the level-1 main screen. It takes the tabs from the global navigator, or a five-tab
 * default list when there are none. It then picks the starting tab, appends a navType 1 model to
 * PbMainNavgatorManager and builds a bottom menu panel checked on that page. onPreCreated runs
 * these in order: it sets the layout first, then createHQFragment fills mNavigatorItems and
 * mCurrentPageId, then setLoginTypeForHQ reads both.
 */
package com.galrero.pbmobile.home;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

public class PbSecondMainActivity extends PbBaseMainActivity
{
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        // The layout must be set before setLoginTypeForHQ looks up the bottom panel container.
        setContentView(R.layout.pb_activity_main_second);
        systemBarEngine.applySystemBarTint();
        createHQFragment();

        setLoginTypeForHQ();
        updatePageName();
    }

    private void createHQFragment()
    {
        mNavigatorItems = new ArrayList<PbMainNavigatorItem>();
        // Level 1 is the navigator this screen shows.
        PbMainNavigator currentNavigator = PbGlobalData.getInstance().getAppNavigatorByLevel(1);
        if (currentNavigator != null)
        {
            ArrayList<PbMainNavigatorItem> items = currentNavigator.mNavigatorArray;
            if (items != null)
                mNavigatorItems.addAll(items);
        }

        // The default list is also used when a navigator exists but has no items.
        if (mNavigatorItems.isEmpty())
        {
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
            // For example, with the five default items, mDefaultItem 7 falls back to index 1,
            // which is page 803000.
            iSwichCounter = currentNavigator.mDefaultItem;
            // An out-of-range default item falls back to index 1, the second tab, or to index 0
            // when the list has only one item.
            if ((iSwichCounter < 0) || (iSwichCounter >= mNavigatorItems.size()))
            {
                iSwichCounter = (mNavigatorItems.size() > 1) ? 1 : 0;
                mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
            }
            else
            {
                mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
            }
        }
        else
        {
            // With no navigator the five default items are in use, so index 1 is valid and selects
            // page 803000.
            iSwichCounter = 1;
            mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
        }

        // the default page must not be 600001; pick the first other item
        if(mCurrentPageId == 600001)
        {
            // If every item is 600001, no other item is found and the first choice stays.
            for(int i = 0; i < mNavigatorItems.size(); i++)
            {
                if(mNavigatorItems.get(i).mPageId != 600001)
                {
                    iSwichCounter = i;
                    mCurrentPageId = mNavigatorItems.get(iSwichCounter).mPageId;
                    break;
                }
            }
        }

        // Each call appends a new model. findByType(1) still returns the first navType 1 model
        // added.
        PbMainNavigatorModel model = new PbMainNavigatorModel();
        model.selectedIndex = iSwichCounter;
        model.navType = 1;
        model.setItems(mNavigatorItems);
        PbMainNavgatorManager.getInstance().navigators.add(model);
    }

    private void setLoginTypeForHQ(){
        bottomBarLayout = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The panel gets the same item list used to choose mCurrentPageId.
        bottomMenuPanel = new PbBottomMenuPanel(appContext, null,
                mNavigatorItems);
        bottomBarLayout.addView(bottomMenuPanel, lp);
        // The activity receives the panel's tab callbacks.
        bottomMenuPanel.setBottomCallback(this);
        // The computed default page is passed as it stands.
        bottomMenuPanel.setCheckedByPageId(mCurrentPageId);
    }
}
