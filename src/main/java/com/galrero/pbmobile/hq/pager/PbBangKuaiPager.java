/*
 * Shows a sector quote list page: it inflates a layout, fills a pull-to-refresh list through a
 * PbBkHQListAdapter and builds a header row with two sort titles. A click on the first title steps
 * that column through descending, ascending and unsorted states and asks the owning
 * PbGuPiaoFragment to query sorted data or resume monitoring. Scrolling writes the visible row
 * window into the fragment's startIndex and pageLimit and reports idle state to it. initData must
 * run before the other methods, since they use the views, adapter and metrics it sets up.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbBkHQListAdapter;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbBangKuaiPager extends PbBasePager implements AbsListView.OnScrollListener {

    /**
     * TYPE_FIRST is both the sort-array index of the first title and the first argument sent to
     * queryContractsOfList in the descending state; TYPE_SECOND is that argument in the ascending
     * state.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private Context context;
    private View contentView;
    private PbHorizontalListView headerListView;
    private PbTListView listView;
    private PbBkHQListAdapter adapter;

    private LinearLayout headLayout;
    /**
     * Parallel arrays with one slot per header title, sized and filled in setupHeader.
     */
    private TextView[] sortViews;
    private int[] sortTypes;
    private int[] sortStates;
    // 页面暂时不需要设置 标题或table字段
    private ArrayList<PbMyTitleSetting> titleSettings;

    private int SORT_NONE = 0; // 没排序
    private int SORT_DOWN = 2;
    private int SORT_UP = 1;
    /**
     * The states are powers of two so one right shift steps the cycle; SORT_START is only a seed
     * and is shifted before it is ever compared.
     */
    private int SORT_START = 4; // 每次点击状态右移一位: 4 -> 2 -> 1 -> 0

    private ArrayList<PbNameTableItem> nameItems;
    private PbGuPiaoFragment fragment;

    private DisplayMetrics displayMetrics;

    /**
     * Only stores references; nothing is inflated until initData runs.
     */
    public PbBangKuaiPager(Activity act, PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> nameTableItems) {
        super(act);
        this.context = act;
        this.fragment = fragment;
        this.nameItems = nameTableItems;
    }

    @Override
    public void initData() {
        contentView = View.inflate(activity, R.layout.pb_hq_stock_fragment, null);
        listView = (PbTListView) contentView.findViewById(R.id.listView_right);
        headerListView = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);
        // Metrics must be read before setupViews, because setupHeader derives every column width
        // from widthPixels.
        displayMetrics = PbViewTools.getDisplayMetrics(activity);
        contentLayout.addView(contentView);
        listView.setOnScrollListener(this);
        listView.setonRefreshListener(refreshListener);
        setupViews();
    }

    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        public void onRefresh() {

            // Sleeps one second off the UI thread and then, back on the UI thread, redraws the
            // list and collapses the pull header; it loads no data itself.
            new AsyncTask<Void, Void, Void>() {

                protected Void doInBackground(Void... params) {
                    // 等待1秒后结束刷新
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(Void result) {

                    finishRefresh(result);
                }

                protected void finishRefresh(Void result) {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();// 收起下拉刷新的布局
                }

            }.execute((Void) null);

        }
    };

    /**
     * The adapter is attached before the header is built and wired.
     */
    private void setupViews() {
        setupList();
        setupHeader();
    }

    private void setupHeader() {
        View view2 = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
        // The name column takes one third of the screen width, e.g. 1080 px gives 360 px.
        layoutParams.width = displayMetrics.widthPixels * 3 / 9;
        view2.setLayoutParams(layoutParams);
        ImageView leftArrowView = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        ImageView rightArrowView = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        leftArrowView.setVisibility(View.INVISIBLE);
        rightArrowView.setVisibility(View.INVISIBLE);

        headLayout = ((LinearLayout) contentView.findViewById(R.id.hv_head));
        ArrayList<PbMyTitleSetting> titleSettings = new ArrayList<PbMyTitleSetting>();
        PbMyTitleSetting setting = new PbMyTitleSetting();
        setting.name = "涨跌幅";
        setting.id = "23";
        setting.sortType = "62";

        PbMyTitleSetting setting2 = new PbMyTitleSetting();
        setting2.name = "领涨股";
        setting2.id = "23";
        setting2.sortType = "62";

        titleSettings.add(setting);
        titleSettings.add(setting2);
        int titleCount = titleSettings.size();
        sortViews = new TextView[titleCount];
        sortTypes = new int[titleCount];
        sortStates = new int[titleCount];
        int i = 1;
        TextView tempView = null;
        // 先将所有的标题字段设置为GONE
        for (int kk = 1; kk < 23; kk++) {
            String temp = String.format("item%d", kk + 1);
            tempView = (TextView) headLayout.findViewById(activity.getResources().getIdentifier(temp, "id", activity.getPackageName()));
            tempView.setVisibility(View.GONE);
        }

        // Titles fill item2, item3 and so on in list order, so i minus 1 is the slot in the
        // parallel arrays.
        for (PbMyTitleSetting titleSetting : titleSettings) {
            String var = String.format("item%d", i + 1);
            TextView view = (TextView) headLayout.findViewById(activity.getResources().getIdentifier(var, "id", activity.getPackageName()));
            String name = titleSetting.name;
            if (name != null && !name.isEmpty()) {
                view.setText(name);
                view.setVisibility(View.VISIBLE);
            }
            view.setGravity(Gravity.CENTER);
            // 涨跌幅固定宽度
            if (i == 1) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setCompoundDrawables(null, null, drawable, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels * 3 / 9 -
                        PbViewTools.dip2px(context, 25) - PbViewTools.dip2px(context, 20), ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams layoutParam =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParam.setMargins(PbViewTools.dip2px(context, 25), 0,
                        PbViewTools.dip2px(context, 20), 0);
                view.setLayoutParams(layoutParam);
            } else {
                view.getLayoutParams().width = displayMetrics.widthPixels * 3 / 9;
            }
            // Integer.valueOf turns "62" into 62; a non-numeric sortType would throw
            // NumberFormatException.
            sortTypes[i - 1] = Integer.valueOf(titleSetting.sortType);
            sortStates[i - 1] = SORT_NONE;
            sortViews[i - 1] = view;
            i++;
        }
        TextView[] views = sortViews;
        int count = views.length;
        // 给排序标题添加点击事件
        for (int n = 0; n < count; ++n) {
            TextView sortView = views[n];
            sortView.setOnClickListener(new OnNeedSortFieldClickListener());
        }
    }

    /**
     * Puts every column back to unsorted and restores the dropdown icon, unlike resetSortIcon,
     * which leaves the states alone.
     */
    public void resetSortStates() {
        for (int k = 0; k < sortViews.length; k++) {
            sortStates[k] = SORT_NONE;
            Drawable drawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortViews[k].setCompoundDrawables(null , null, drawable, null);
        }
    }

    class OnNeedSortFieldClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Only item2, the first title, is dispatched; a click on any other id falls through
            // with no effect.
            switch (v.getId()) {
                case R.id.item2:
                    TextView view = (TextView) contentView.findViewById(R.id.item2);
                    onSortFieldClick(TYPE_FIRST, view);
                    break;
            }
        }
    }

    public void onSortFieldClick(int index, TextView textView) {
        //涨跌幅 = 23
        if (sortStates[index] == SORT_NONE) {
            sortStates[index] = SORT_START;
            setRightDrawable(R.drawable.pb_self_xiala, textView);
        }

        sortStates[index] = sortStates[index] >> 1;
        if (sortStates[index] == SORT_DOWN) {
            setRightDrawable(R.drawable.pb_zx_img_zdf, textView);
            // Descending sends TYPE_FIRST (0) with the column's sort type, e.g.
            // queryContractsOfList(0, 62).
            fragment.queryContractsOfList(TYPE_FIRST, sortTypes[index]);
        } else if (sortStates[index] == SORT_UP) {
            setRightDrawable(R.drawable.pb_zx_img_zdf_jiangxu, textView);
            fragment.queryContractsOfList(TYPE_SECOND, sortTypes[index]);

        } else if (sortStates[index] == SORT_NONE) {
            setRightDrawable(R.drawable.pb_self_xiala, textView);
            // Back in the unsorted state, no sorted query is sent and the fragment's monitoring is
            // restarted.
            fragment.startMonitor();
        }
    }

    @Override
    public void bindEvents() {
        // The adapter is null until initData has run, so this is a no-op before then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the list and puts it back at its first row.
     */
    public void resetListPosition() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Unlike bindEvents, this call needs initData to have run, because listView is not
        // null-checked.
        listView.setSelection(0);
    }

    public void resetSortIcon() {
        // Only the icon of the first title is reset; its entry in sortStates keeps its value, so
        // the next click continues the cycle from there.
        TextView view = (TextView) contentView.findViewById(R.id.item2);
        setRightDrawable(R.drawable.pb_self_xiala, view);
    }

    private void setupList() {
        // The adapter is created once and reused on later calls, so its list of name items is the
        // one given to the constructor.
        if (adapter == null) {
            adapter = new PbBkHQListAdapter(
                    PbMobileApplication.getInstance(),
                    activity.getApplicationContext(),
                    fragment,
                    nameItems,
                    false,
                    16,
                    10,
                    activity);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
        }
    }

    public void setRightDrawable(int srcId, TextView textView) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first, otherwise it would not show.
        Drawable drawable = activity.getResources().getDrawable(srcId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle makes the fragment rebuild its views for the new window; touch scrolling marks it
        // busy, and fling changes nothing.
        if (scrollState == SCROLL_STATE_IDLE) {   //闲置
            fragment.setScrollIdle(true);
            fragment.initViews();
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {  //触摸后滚动
            fragment.setScrollIdle(false);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Publishes the visible window to the fragment, pageLimit being one past the last visible
        // row.
        fragment.startIndex = firstVisibleItem;
        fragment.pageLimit = fragment.startIndex + visibleItemCount;
        // Clamped to the last row: first 10, visible 8 and total 15 give 18, cut to 14; a total of
        // 0 gives -1.
        if (fragment.pageLimit >= fragment.totalCount) {
            fragment.pageLimit = fragment.totalCount - 1;
        }
    }
}
