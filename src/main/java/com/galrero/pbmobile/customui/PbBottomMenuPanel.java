/*
 * Horizontal bottom navigation bar with one equal-width PbImageText per navigator item. When no
 * items are supplied it builds default items from pageIds. Icons are drawable names carried by
 * each item, resolved at run time into a normal/selected drawable. A tap checks the tapped child,
 * unchecks the others and passes that item to the callback. setCheckedByPageId and setBtnChecked
 * select an item by page id without firing the callback. The constructor builds the views, so
 * itemViews and itemCount are set before any other method runs.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbSelectorUtils;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

public class PbBottomMenuPanel extends LinearLayout implements
        View.OnClickListener {
    private Context context;
    private ArrayList<PbImageText> itemViews;
    private ArrayList<PbMainNavigatorItem> navigatorItems;
    private int itemCount = 0;
    /**
     * Light grey, 243 in each channel.
     */
    private int backgroundColor = Color.rgb(243, 243, 243);
    private BottomPanelCallback bottomCallback = null;

    /**
     * Used only when the constructor gets a null or empty list; each default item gets jump type 0
     * and no image names.
     */
    private final static int[] pageIds = new int[] { 900001, 803000, 801000,
            902000, 805001 };

    private final static int[] iconResIds = new int[] {
            R.drawable.pb_selector_main_panel_home,
            R.drawable.pb_selector_main_panel_zixuan,
            R.drawable.pb_selector_main_panel_hq,
            R.drawable.pb_selector_main_panel_trade,
            R.drawable.pb_selector_main_panel_user, };

    public PbBottomMenuPanel(Context context, AttributeSet attrs,
                             ArrayList<PbMainNavigatorItem> items) {
        super(context, attrs);
        this.context = context;
        this.navigatorItems = new ArrayList<PbMainNavigatorItem>();

        // The caller's items are copied into a new list, so later changes to that list do not
        // reach the panel.
        if (items != null) {
            navigatorItems.addAll(items);
            itemCount = navigatorItems.size();
        }

        // itemCount ends at pageIds.length, 5, after the loop.
        if (itemCount <= 0) {
            for (int i = 0; i < pageIds.length; i++) {
                PbMainNavigatorItem item = new PbMainNavigatorItem();
                item.mPageId = pageIds[i];
                item.mJumpType = 0;
                navigatorItems.add(item);
                itemCount = navigatorItems.size();
            }
        }
        setupItems(context);
    }

    private void setupItems(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // One params object is shared by every child; width 0 with weight 1 splits the bar width
        // equally.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        itemViews = new ArrayList<PbImageText>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            PbImageText imgView = new PbImageText(context);
            itemViews.add(imgView);
            params.width = 0;
            params.weight = 1;
            addView(itemViews.get(i), params);
        }
        setBackgroundColor(backgroundColor);
        updateIcons();
    }

    public void updateIcons() {
        int count = itemViews.size();
        for (int i = 0; i < count && i < itemCount; i++) {
            PbImageText imageText = itemViews.get(i);
            if (imageText != null) {
                if (i < navigatorItems.size()) {
                    // A name with no matching drawable resolves to id 0.
                    int normalID = context.getResources().getIdentifier(
                            navigatorItems.get(i).mImgNormal, "drawable",
                            context.getPackageName());
                    int selectedID = context.getResources().getIdentifier(
                            navigatorItems.get(i).mImgSelected, "drawable",
                            context.getPackageName());
                    imageText
                            .setImageDrawable(PbSelectorUtils
                                    .createSelectedDrawable(context,
                                            normalID, selectedID));
                }
            }
        }
        // Registers the listener on every child again each time icons are refreshed.
        this.registerClickListeners();
    }

    private void registerClickListeners() {
        View view = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public static interface BottomPanelCallback {
        public void onBottomPanelClick(PbMainNavigatorItem item);
    }

    public void setBottomCallback(BottomPanelCallback cb) {
        this.bottomCallback = cb;
    }

    @Override
    public void onClick(View v) {
        int checkedIndex = -1;
        // Bounded by both the view list and itemCount, so neither list is read past its end.
        int mincount = itemViews.size();
        if (itemCount < mincount) {
            mincount = itemCount;
        }
        for (int i = 0; i < mincount; i++) {
            PbImageText imgView = itemViews.get(i);
            if (v == imgView) {
                imgView.setChecked(true);
                checkedIndex = i;
            } else {
                imgView.setChecked(false);
            }
        }
        // No callback fires when the clicked view is not one of the items or no callback is set.
        if (checkedIndex >= 0 && checkedIndex < navigatorItems.size()) {
            if (this.bottomCallback != null) {
                this.bottomCallback.onBottomPanelClick(navigatorItems
                        .get(checkedIndex));
            }
        }
    }

    public void setCheckedByPageId(int pageId) {
        // An unknown page id falls back to index 0. Only the target is checked; others keep their
        // state, unlike setBtnChecked.
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            if (pageId == navigatorItems.get(i).mPageId) {
                index = i;
                break;
            }
        }
        if (itemViews.size() > 0) {
            if (index < itemViews.size()) {
                PbImageText imgView = itemViews.get(index);
                if (imgView != null) {
                    imgView.setChecked(true);
                }
            }
        }
    }

    public void setBtnChecked(int pageId) {
        // 802000 and 902000 count as the same tab: either one selects the first item carrying
        // either id. E.g. request 802000 with 902000 at index 3 checks index 3.
        boolean flag = false;
        if (pageId == 802000
                || pageId == 902000) {
            flag = true;
        }

        int checkedIndex = 0;
        for (int i = 0; i < itemCount; i++) {
            // With the flag set, an item carrying either grouped id wins even when a later item
            // matches pageId exactly.
            if (flag
                    && (navigatorItems.get(i).mPageId == 802000 || navigatorItems
                    .get(i).mPageId == 902000)) {
                checkedIndex = i;
                break;
            }

            if (pageId == navigatorItems.get(i).mPageId) {
                checkedIndex = i;
                break;
            }
        }

        int count = itemViews.size();
        if (itemCount < count) {
            count = itemCount;
        }

        // Every other item is unchecked, and index 0 is checked when nothing matched.
        for (int i = 0; i < count; i++) {
            PbImageText imgView = itemViews.get(i);
            if (checkedIndex == i) {
                imgView.setChecked(true);
            } else {
                imgView.setChecked(false);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
