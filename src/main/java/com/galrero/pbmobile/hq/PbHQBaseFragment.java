/*
 * Abstract base for the app's tabbed pages: it builds a shared title bar, a drop-down page
 * switcher and a left drawer menu around a content frame that subclasses fill through
 * initContent(). A page switch sets the title, then tells the host activity, through
 * PbOnHQFragmentListener, which page code to show; the static hqPageNames and hqPageCodes lists
 * supply names and codes by matching index. The drawer menu is rebuilt from getMenuData() each
 * time it is opened or dragged, and a chosen entry is passed to two overridable hooks. On resume,
 * pause and hidden changes, uiHandler is registered with or removed from the PbUIListener found
 * under uiPageId, and page start and end are reported to PbBaiduMonitor.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses must implement initContent() and may override getMenuData(), initData(),
 * onSlidingMenuItemClick() and onSelectedMenuChanged(); the hosting activity must implement
 * PbOnHQFragmentListener or onAttach throws.
 */
public abstract class PbHQBaseFragment extends Fragment {
    /**
     * Parallel to hqPageCodes: switchPage(i) reads the title from this list and the page code from
     * hqPageCodes at the same index, so both must have equal length and order.
     */
    public static ArrayList<String> hqPageNames = new ArrayList<>();
    /**
     * Default drawer entry: it is the left title text, the first menu item, the initial
     * currentFilter and the fallback selection in the menu adapter.
     */
    public static final String ALL_ITEM = "全部";
    // 每个界面 xml 根层都使用此 layout
    protected View rootView;
    // 每个fragment的 layout
    protected FrameLayout contentLayout;
    protected Activity hostActivity;
    protected int selectIndex = -1;
    protected int lastSelectIndex = -1;
    /**
     * Not created here; onCreateView iterates it, so it must be filled before any view of this
     * fragment is created.
     */
    public static ArrayList<Integer> hqPageCodes;

    private ArrayList<String> menuItems;

    
    /**
     * Stays null unless a subclass assigns it; this is the handler registered with the page's
     * PbUIListener.
     */
    protected Handler uiHandler = null;
    private Drawable filterDrawable; //筛选按钮图标
    /**
     * Fallback page code, replaced by the host's getHQPage() in onCreateView and then looked up in
     * hqPageCodes to choose the initial page.
     */
    private int currentHQPage = 10;

    //更新按钮
    protected ImageView updateButton;
    protected ImageView settingButton;

    //title部分显示的组件
    public View titleBar;
    protected TextView middleTitleView;
    public TextView leftTitleView;

    /**
     * Index into hqPageNames of the current page; the popup adapter highlights the row at this
     * index.
     */
    private int selectedPageIndex = 0;
    private PopupWindow popupWindow; //弹出菜单popupwindow相关
    private ListView popupList;

    private ImageView searchButton;

    //侧滑部分的控件
    public DrawerLayout drawerLayout;
    public ListView slidingMenuList;

    //用于判断当前是哪一页调用此类，便于区分判断
    protected int uiPageId;
    protected PbUIListener uiListener;
    protected PbOnHQFragmentListener hqFragmentListener;
    private ArrayList<String> popupItems;

    //记录内容布局的平移位置
    private int contentOffset = 0;
    private String pageName;

    /**
     * Any showing dialog is dismissed first, which also nulls it, so a fresh Dialog is built; one
     * that exists but is not showing is reused.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(hostActivity, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing unless the dialog is showing; afterwards the field is null so the next show
     * builds a new one.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private Dialog loadingDialog; //装载加载动画

    /**
     * Shifts contentLayout to follow the left drawer; switchPage installs it for some page codes
     * and removes it for others.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        /**
         * 当抽屉滑动状态改变的时候被调用
         * 状态值是STATE_IDLE（闲置-0），STATE_DRAGGING（拖拽-1），STATE_SETTLING（固定-2）中之一。
         * @param newState
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            switch (newState) {

                // When the user starts dragging, the menu is rebuilt; if it holds only the "全部"
                // entry, the drawer is closed, so there is nothing to drag open.
                case 1:
                    refreshMenuItems();
                    if (menuItems.size() <= 1) {
                        drawerLayout.closeDrawers();
                    }
                    break;
            }

        }


        /**
         * 当抽屉被滑动的时候调用此方法
         * slideOffset 表示 滑动的幅度（0-1）
         * @param drawerView
         * @param slideOffset
         */
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Runs only while the right drawer is not open and the sliding view is the menu list.
            // The content moves from its last offset to the list's right edge, not by slideOffset,
            // so during a drag it jumps straight to the drawer's current edge.
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT) && drawerView.getId() == R.id.lv_sliding_menu) {
                TranslateAnimation animation1 = new TranslateAnimation(contentOffset, slidingMenuList.getRight(), 0, 0);
                animation1.setDuration(100);// 动画持续时间
                // Without fill-after the content would snap back to its original place when the
                // animation ends.
                animation1.setFillAfter(true);
                contentLayout.startAnimation(animation1);
                contentOffset = slidingMenuList.getRight();//记录填充内容的父布局彻底左右滑动幅度
            }

        }


        /**
         * 当一个抽屉被完全打开的时候被调用
         * @param drawerView
         */
        @Override
        public void onDrawerOpened(View drawerView) {

            // Same move as during sliding but slower; if the content already sits at the list's
            // right edge, the start and end are equal and nothing visibly moves.
            TranslateAnimation animation1 = new TranslateAnimation(contentOffset, slidingMenuList.getRight(), 0, 0);
            animation1.setDuration(500);// 动画持续时间
            animation1.setFillAfter(true);
            contentLayout.startAnimation(animation1);
            contentOffset = slidingMenuList.getRight();//记录填充内容的父布局彻底左右滑动幅度

        }

        /**
         * 当一个抽屉被完全关闭的时候被调用
         * @param drawerView
         */
        @Override
        public void onDrawerClosed(View drawerView) {
        }


    };

    /**
     * Shared by the search button, the middle title, the left title and the update button; ids
     * without a case fall to default and do nothing.
     */
    public View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //系统搜索按钮
                case R.id.img_public_head_right_search:
                    Intent intent = new Intent();
                    intent.setClass(hostActivity, PbStockSearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_public_head_middle_name_withimg:
                    // The popup is built lazily on the first tap and reused, so the page names it
                    // lists are those present at that first tap.
                    if (popupWindow == null) {
                        initPopupWindow();
                    }
                    popupWindow.showAsDropDown(titleBar);
                    break;
                case R.id.tv_public_head_left:
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        // The list is rebuilt before opening so it reflects the latest
                        // getMenuData() result.
                        refreshMenuItems(); //更新list值
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Set to "全部" in onActivityCreated; subclasses keep their own filter value in it.
     */
    public String currentFilter; //当前筛选条件存储每页自行搞定

    /**
     * Called after onSlidingMenuItemClick with the same name, once selectedMenuItem has been
     * updated.
     */
    protected void onSelectedMenuChanged(String name) {
    }

    /**
     * Lists menuItems as passed by initSlidingMenu; since it keeps that same list,
     * refreshMenuItems changes what it shows after notifyDataSetChanged.
     */
    public class PbListViewSlindingMenuAdapter extends BaseAdapter {
        private String itemName;
        private Activity menuActivity;
        private ArrayList<String> items;

        public PbListViewSlindingMenuAdapter(Activity act, ArrayList<String> data) {
            menuActivity = act;
            items = data;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return (items == null) ? null : items.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();
                    convertView = View.inflate(menuActivity, R.layout.pb_hq_slindingmenu_item, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            itemName = items.get(position);
            holder.nameView.setText(itemName);


            // A null or empty selection is written back as "全部", so that entry is highlighted by
            // default.
            if (selectedMenuItem == null || selectedMenuItem.isEmpty()) {
                selectedMenuItem = ALL_ITEM;
            }
            // The selected entry gets pb_color19; every other row gets pb_color18, so recycled
            // rows never keep an old highlight.
            if (itemName.equals(selectedMenuItem)) {
                holder.nameView.setTextColor(menuActivity.getResources().getColor(R.color.pb_color19));
            } else {
                holder.nameView.setTextColor(hostActivity.getResources().getColor(R.color.pb_color18));
            }
            return convertView;
        }


        class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * Name of the chosen drawer entry; compared by equals against each row in the menu adapter.
     */
    public String selectedMenuItem = ALL_ITEM; //左侧选中的自选
    public PbListViewSlindingMenuAdapter slidingMenuAdapter; //侧滑adapter类

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before the drawer adapter is created, and after onCreateView, so subclass
        // views already exist.
        initData();
        currentFilter = ALL_ITEM; //筛选

        initSlidingMenu();
    }

    /**
     * Called from onCreateView after initTitleBar, so contentLayout and the title views are set,
     * and before the initial switchPage.
     */
    public abstract void initContent();

    /**
     * Binds the adapter to menuItems, which stays empty until refreshMenuItems runs on a drawer
     * drag or a left-title tap. refreshMenuItems depends on the adapter created here.
     */
    public void initSlidingMenu() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        slidingMenuAdapter = new PbListViewSlindingMenuAdapter(hostActivity, menuItems);
        slidingMenuList.setAdapter(slidingMenuAdapter);
        slidingMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View View, int i, long l) {
                // The drawer closes and selectedMenuItem is stored before the hooks run, so both
                // hooks see the new selection.
                drawerLayout.closeDrawer(Gravity.LEFT);
                selectedMenuItem = menuItems.get(i);

                onSlidingMenuItemClick(menuItems.get(i));
                onSelectedMenuChanged(selectedMenuItem);
            }
        });
    }

    /**
     * Keys are added in HashMap iteration order, not in any sorted or inserted order. Example:
     * keys {"A","全部","B"} give a list of "全部" then A and B in the map's own order.
     */
    public void refreshMenuItems() { //为空则只添加全部
        menuItems.clear();
        menuItems.add(ALL_ITEM);
        HashMap<String, ArrayList<PbNameTableItem>> temp = getMenuData();
        // A map with a single key adds no choices beyond "全部", so the list is then left as just
        // that entry. Null or empty keys, and a key equal to "全部", are skipped so the entry never
        // appears twice. The adapter is notified in every case, as the list was cleared.
        if (temp != null && temp.size() > 1) {
            Iterator<String> iterator = temp.keySet().iterator();
            while (iterator.hasNext()) {
                String l = iterator.next();
                if (l == null || l.isEmpty()) {
                    continue;
                }
                if (!(l.equals(ALL_ITEM))) {
                    menuItems.add(l);
                }
            }
        }
        slidingMenuAdapter.notifyDataSetChanged();
    }

    //实现类自行搞定如何获取
    protected HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        // Default result null leaves the menu with only "全部", so a drag closes the drawer again.
        return null;
    }

    public void initData() {
    }

    public void onSlidingMenuItemClick(String item) {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // 实例界面传过来的事件监听
        try {
            // The cast is the only check that the host provides page switching; a host without the
            // interface fails here at attach time.
            hqFragmentListener = (PbOnHQFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for dialogs, adapters and the search intent, which run after this point.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pb_hq_basefragment, null);

        initTitleBar();
        initContent();
        if (hqFragmentListener != null) {
            // Without a host listener the fallback code 10 is looked up instead.
            currentHQPage = hqFragmentListener.getHQPage();
        }
        // The first index whose code equals currentHQPage is switched to. Example: codes [10, 11,
        // 12] and page 11 call switchPage(1); if no code matches, switchPage is not called and the
        // title keeps its layout text.
        for (int i = 0; i < hqPageCodes.size(); i++) {
            if (currentHQPage == hqPageCodes.get(i)) {
                switchPage(i);
                break;
            }
        }

        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, this page's handler is unregistered, so it stops getting updates; a handler
        // another page of the same page id registered meanwhile stays. When shown again, the page is
        // registered as top and uiHandler is attached again.
        if (hidden) {
            uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (uiListener != null) {
                uiListener.unRegHandler(uiHandler);
            }
        } else {
            PbUIManager.getInstance().registerTop(uiPageId);
            uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (uiListener != null) {
                uiListener.regHandler(uiHandler);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports page end under the pageName recorded by the last reportPageStart, so start and
        // end events carry the same name.
        PbBaiduMonitor.reportPageStartOrEnd(false, getContext(), pageName);
        uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs getView() to be non-null, which holds here because onCreateView has already
        // returned a view.
        reportPageStart();
        // The handler is re-registered here only when the check on isHidden() fails. The hidden/shown
        // path registers it in the other case, so it is not registered twice.
        if (!isHidden()) {
            PbUIManager.getInstance().registerTop(uiPageId);
            uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (uiListener != null) {
                uiListener.regHandler(uiHandler);
            }
        }

    }

    private void reportPageStart() {
        // Class name is the fallback when no title view is found.
        pageName = this.getClass().getName();
        TextView tv = null;
        // PbQiHuoFragment pages are named by the middle title text; every other subclass is named
        // by the view tv_llayout_middle_up.
        if (this instanceof PbQiHuoFragment) {
            tv = (TextView) getView().findViewById(R.id.tv_public_head_middle_name_withimg);
        } else {
            tv = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        }
        if (tv != null) {
            pageName = tv.getText().toString();
        }
        PbBaiduMonitor.reportPageStartOrEnd(true, getContext(), pageName);
    }

    /**
     * Must run before initContent and switchPage, which both use the views found here.
     */
    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.incl_head_titlebar);
        middleTitleView = (TextView) (titleBar.findViewById(R.id.tv_public_head_middle_name_withimg));
        leftTitleView = (TextView) (titleBar.findViewById(R.id.tv_public_head_left));
        leftTitleView.setOnClickListener(titleClickListener);
        // Shows "全部" as the current filter; switchPage later hides this view.
        leftTitleView.setText(ALL_ITEM);
        filterDrawable = getResources().getDrawable(R.drawable.pb_hq_slidingmenu_saixuan_new);
        if (filterDrawable != null) {
            // 这一步必须要做,否则不会显示.
            filterDrawable.setBounds(0, 0, filterDrawable.getMinimumWidth(), filterDrawable.getMinimumHeight());
            leftTitleView.setCompoundDrawables(filterDrawable, null, null, null);

            // Gap in pixels between the filter icon and the text.
            leftTitleView.setCompoundDrawablePadding(10);
        }
        middleTitleView.setVisibility(View.VISIBLE);
        middleTitleView.setOnClickListener(titleClickListener);
        titleBar = rootView.findViewById(R.id.incl_head_titlebar);

        searchButton = (ImageView) (rootView.findViewById(R.id.img_public_head_right_search));
        searchButton.setOnClickListener(titleClickListener);
        searchButton.setVisibility(View.VISIBLE);

        //更新按钮
        updateButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setOnClickListener(titleClickListener);
        // Hidden by default; subclasses can make it visible, and taps reach titleClickListener,
        // which has no case for it.
        updateButton.setVisibility(View.GONE);

        settingButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_myhq_setting);
        settingButton.setVisibility(View.GONE);

        //侧滑部分
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawerlayout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        slidingMenuList = (ListView) rootView.findViewById(R.id.lv_sliding_menu);
        //去掉dv半透明遮盖
        int finalColor = Color.parseColor("#00ffffff");
        drawerLayout.setScrimColor(finalColor);
        // Installed for every page here; switchPage may later replace it with null depending on
        // the page code.
        drawerLayout.setDrawerListener(drawerListener);
    }

    public void initPopupWindow() {
        // Copies hqPageNames once into popupItems, so names added after the popup is built do not
        // appear.
        View vi = LayoutInflater.from(hostActivity.getApplicationContext()).inflate(R.layout.pb_hq_popwindow, null);
        popupWindow = new PopupWindow(vi,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable lets the popup take key and touch focus while shown.
        popupWindow.setFocusable(true);
        popupList = (ListView) vi.findViewById(R.id.lv_pop_item);
        popupItems = new ArrayList<>();

        Iterator<String> iter = hqPageNames.iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            popupItems.add(name);
        }

        popupList.setAdapter(new ContentAdapter());
        // Logs and returns false, so each touch still goes through the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PbLog.i("mengdd", "onTouch : ");


                return false;
            }
        });
    }

    /**
     * Updates the selected index, title and popup state before asking the host to switch, so the
     * popup is closed when a page is chosen from it.
     */
    public void switchPage(int i) {
        selectedPageIndex = i;
        middleTitleView.setText(hqPageNames.get(i));
        middleTitleView.setCompoundDrawablePadding(10);
        // Hidden for every page code, so the drawer can then only be opened by dragging.
        leftTitleView.setVisibility(View.GONE);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Codes 10, 11, 15 and 18 keep the drawer listener; 12, 13, 14 and 20 remove it, which
        // stops both the content shift and the drag-time menu rebuild. With no host listener the
        // drawer listener is not changed and no switch happens; codes outside these cases only
        // change the title.
        switch (hqPageCodes.get(i)) {
            case 10:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(drawerListener);
                    hqFragmentListener.switchHQFragment(10);
                }
                break;
            case 11:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(drawerListener);
                    hqFragmentListener.switchHQFragment(11);
                }
                break;
            case 12:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(null);
                    hqFragmentListener.switchHQFragment(12);
                }
                break;
            case 13:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(null);
                    hqFragmentListener.switchHQFragment(13);
                }
                break;
            case 14:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(null);
                    hqFragmentListener.switchHQFragment(14);
                }
                break;
            case 15:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(drawerListener);
                    hqFragmentListener.switchHQFragment(15);
                }
                break;
            case 18:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(drawerListener);
                    hqFragmentListener.switchHQFragment(18);
                }
                break;
            case 20:
                if (hqFragmentListener != null) {
                    drawerLayout.setDrawerListener(null);
                    hqFragmentListener.switchHQFragment(20);
                }
            default:
                break;
        }
    }

    /**
     * Rows for the page-switch popup; each is inflated anew on every call and no convertView is
     * reused.
     */
    class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return popupItems == null ? 0 : popupItems.size();
        }

        @Override
        public Object getItem(int i) {
            return popupItems == null ? null : popupItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Overwritten on each getView call; they refer only to the row most recently built.
         */
        private TextView nameView;
        private ImageView checkView;

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View result = View.inflate(hostActivity.getApplicationContext(), R.layout.pb_hq_popwindow_item, null);
            RelativeLayout rl = (RelativeLayout) result.findViewById(R.id.rl_item);
            nameView = (TextView) result.findViewById(R.id.tv_name);
            checkView = (ImageView) result.findViewById(R.id.iv_check);
            nameView.setText(popupItems.get(i));
            // Every row starts in pb_color18 with its check hidden, as set in the row layout, and
            // only the current page row is changed below.
            nameView.setTextColor(getResources().getColor(R.color.pb_color18));

            if (i == selectedPageIndex) {
                nameView.setTextColor(getResources().getColor(R.color.pb_color19));
                checkView.setVisibility(View.VISIBLE);
            }

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the row index i, so a tap switches to the page at that index in
                    // hqPageNames.
                    switchPage(i);
                }
            });
            return result;
        }

    }

    /**
     * Empty hooks that subclasses can override to track their scroll views.
     */
    public void addCHScrollView(PbCHScrollView scrollView) {
    }

    public void addTHScrollView(PbTHScrollView scrollView) {
    }

    public void addCHScrollViewWithList(PbCHScrollView scrollView, ListView listView) {
    }

    public void registerHandler() {
        // Uses the listener from the last lookup in onResume, onPause or onHiddenChanged; before
        // any of those ran, uiListener is null.
        uiListener.regHandler(uiHandler);
    }

    public void clearHandler() {
        // Clears the registration by registering null rather than calling unRegHandler.
        uiListener.regHandler(null);
    }

    public int getUIPageId() {
        return uiPageId;
    }
}
