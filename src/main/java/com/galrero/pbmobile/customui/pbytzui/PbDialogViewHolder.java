/*
 * Builds the notice dialog's view once and feeds a ViewPager from its own list of beans, which
 * setNotifications copies in the map's insertion order. Every data change and every page swipe go
 * through updateIndicator. That method writes the "n/total" text, hides it when there is a single
 * notice and reports the choice to the height listener so the owner can resize its window. The
 * buttons are public fields that the owner wires itself.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbNotificationDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Views of the cloud notice dialog: one page per notice (title and content) in a pager, an
 * indicator shown when there is more than one page, and two buttons.
 */
public class PbDialogViewHolder {

    public interface OnButtonClickedListener {
        void onPositiveClicked(View v, PbNotificationDialog self);

        void onLeftClicked(View v, PbNotificationDialog self);
    }

    /**
     * Told whether the pager indicator is shown, so the dialog window can size itself.
     */
    public interface AdjustWindowHeightAfterViewPagerIndicatorIsSet {
        void onIndicatorSet(boolean shouldShowIndicator);
    }

    public View dialogView;
    public Button posButton;
    public Button leftButton;
    private final Context context;
    private final ViewPager pager;
    private final TextView indicatorView;
    /**
     * Page order of the pager. It is replaced wholesale by setNotifications and never edited item
     * by item here.
     */
    private final ArrayList<PbNotificationBean> beans = new ArrayList<>();
    /**
     * May be null, in which case updateIndicator skips the call. It must be set before
     * setNotifications to receive the first report.
     */
    private AdjustWindowHeightAfterViewPagerIndicatorIsSet heightListener;

    public PbDialogViewHolder(Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.pb_ytz_notification_dialog, null);
        pager = (ViewPager) dialogView.findViewById(R.id.vp_notification);
        indicatorView = (TextView) dialogView.findViewById(R.id.tv_notification_indicator);
        posButton = (Button) dialogView.findViewById(R.id.btn_notification_positive);
        leftButton = (Button) dialogView.findViewById(R.id.btn_notification_left);
        pager.setAdapter(new NoticePagerAdapter());
        // A swipe changes the current item, so the "n/total" text is rewritten whenever a page is
        // selected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setHeightListener(AdjustWindowHeightAfterViewPagerIndicatorIsSet listener) {
        heightListener = listener;
    }

    public void setNotifications(LinkedHashMap<Long, PbNotificationBean> notifications) {
        // A null map leaves the list empty, which empties the pager and hides the indicator.
        beans.clear();
        if (notifications != null) {
            beans.addAll(notifications.values());
        }
        refresh();
    }

    /**
     * Shows the notices' current titles and contents again.
     */
    public void refresh() {
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so edits to
        // fields of the same bean objects become visible.
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public void setButtonsVisible(boolean showLeftButton, boolean showPosButton) {
        leftButton.setVisibility(showLeftButton ? View.VISIBLE : View.GONE);
        posButton.setVisibility(showPosButton ? View.VISIBLE : View.GONE);
    }

    public void setButtonTexts(boolean showLeftButton, String leftButtonText, boolean showPosButton, String posButtonText) {
        setButtonsVisible(showLeftButton, showPosButton);
        leftButton.setText(leftButtonText);
        posButton.setText(posButtonText);
    }

    private void updateIndicator() {
        // Three notices viewed on the second page give "2/3". With zero or one notice the text is
        // still written but the view stays hidden.
        boolean showIndicator = beans.size() > 1;
        indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        indicatorView.setText(String.format("%d/%d", pager.getCurrentItem() + 1, beans.size()));
        if (heightListener != null) {
            heightListener.onIndicatorSet(showIndicator);
        }
    }

    private class NoticePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged discard and re-instantiate every page instead of keeping
            // stale ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The shown content is PbYTZUtils.formatNotificationContent of content, payload and
            // type, not the raw content string.
            PbNotificationBean bean = beans.get(position);
            View page = LayoutInflater.from(context).inflate(R.layout.pb_ytz_notification_page, container, false);
            ((TextView) page.findViewById(R.id.tv_notification_title)).setText(bean.title);
            ((TextView) page.findViewById(R.id.tv_notification_content)).setText(
                    PbYTZUtils.formatNotificationContent(bean.content, bean.payload, String.valueOf(bean.msgTypeInt)));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added, keeping the container in step with the
            // pager's page count.
            container.removeView((View) object);
        }
    }
}
