/*
 * Shows a horizontal menu of the user's selected market models, loaded from PbMineHQDataManager on
 * each resume. The menu ends with an extra entry marked checked that opens the head-setting
 * activity. Picking any other entry routes by the model's hqTitleType to one child fragment, which
 * is created lazily, kept in a field and swapped inside fl_childfragment through the child
 * FragmentManager. selectItem, the pause/hide handlers and restoreSelection share
 * selectedPosition2, lastModelType, currentFragment and pendingModel: the chosen model is saved
 * before leaving and compared by marketId on return to decide whether to select again. Menu-data
 * and sliding-menu calls are passed on to the current child when it is one of three fragment
 * types.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.adapter.PbMineHQMenuListAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的行情界面，按菜单切换各类行情子界面
 *
 * @see PbHQBaseFragment
 */
public class PbWoDeHangQingFragment extends PbHQBaseFragment implements View.OnClickListener {

    private PbMineHQMenuListAdapter menuAdapter;//我的行情菜单Adapter
    private ImageView addImageView;
    private LinearLayout headLayout;
    /**
     * Root inflated in initContent; it holds the menu list, the + icon, the head layout and the
     * child container.
     */
    private View rootView7;
    /**
     * The same list instance is handed to the adapter, and loadModels clears and refills it in
     * place, so notifyDataSetChanged is enough to show new contents. When it is non-empty, its
     * last entry is the synthetic checked + model.
     */
    private List<PbMineHQModel> menuModels;

    private FrameLayout childFragmentContainer;
    /**
     * Each child fragment field stays null until its show method first creates it, and
     * releaseFragment sets it back to null after removing it.
     */
    private PbGuPiaoFragment guPiaoFragment;
    private PbQiHuoFragment qiHuoFragment;
    public PbQiQuanFragment qiQuanFragment;
    private PbWaiPanFragment waiPanFragment;
    private PbGuiJinShuFragment guiJinShuFragment;
    private PbXianHuoFragment xianHuoFragment;
    public PbQiHuoQiQuanFragment qiHuoQiQuanFragment;
    /**
     * Set lazily to getChildFragmentManager by the switch, add and remove helpers.
     */
    FragmentManager fragmentManager;
    /**
     * The child currently in the container. It is null until the first addFragment, and
     * switchChildFragment hides it when another child is shown.
     */
    public Fragment currentFragment;
    private PbHorizontalListView menuListView;
    /**
     * Position of the selected model's marketId within its category list, passed to the child's
     * title-click methods. It is 0 when nothing matches, and always 0 for types 2 and 7.
     */
    private int currentIndex = 0;
    /**
     * Menu index last passed to selectItem; getModel reads it and the pause, hide and settings
     * paths save the model at this index.
     */
    private int selectedPosition2 = 0;
    /**
     * hqTitleType of the child now shown, or -1 before any selection; selectItem compares against
     * it to detect a change of category.
     */
    private int lastModelType = -1;
    private PbMineHQModel pendingModel = null;//进入设置页面或隐藏前保存的选中Model，刷新菜单后据此恢复原位置

    @Override
    public void initContent() {
        // initViews2 must run before the view is added so the view fields exist before refreshMenu
        // and updateHeadVisibility use them.
        rootView7 = View.inflate(hostActivity,R.layout.pb_hq_wodehangqing_fragment,null);
        initViews2();
        contentLayout.addView(rootView7);
    }

    /**
     * May return the trailing + model when the selection points at it; returns null only for a
     * null or empty list.
     */
    public PbMineHQModel getModel(){
        if (menuModels != null && menuModels.isEmpty() == false) {
            return menuModels.get(selectedPosition2);
        }
        return null;
    }


    @Override
    public void initData() {
        // menuModels is created here, and loadModels in onResume depends on it being non-null.
        super.initData();
        uiPageId = 801600;
        menuModels = new ArrayList<>();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the layout's + icon and the shared head's setting button open settings; onResume
        // registers this as the setting button's listener.
        if (id == R.id.iv_wdhq_add||id==R.id.img_public_head_right_myhq_setting){
            openHeadSetting();
        }
    }

    /**
     * 初始化菜单列表、+图标、头部及子界面容器
     */
    private void initViews2() {
        menuListView = (PbHorizontalListView) rootView7.findViewById(R.id.hlv_listview);
        addImageView = (ImageView) rootView7.findViewById(R.id.iv_wdhq_add);
        headLayout = (LinearLayout) rootView7.findViewById(R.id.llayout_myhq_head);
        childFragmentContainer = (FrameLayout) rootView7.findViewById(R.id.fl_childfragment);
        addImageView.setOnClickListener(this);
    }

    private void refreshMenu() {
        // The adapter is built once and bound to menuModels; later calls only notify it and
        // recompute the head.
        if (menuAdapter == null) {
            menuAdapter = new PbMineHQMenuListAdapter(hostActivity,menuModels);
            menuListView.setAdapter(menuAdapter);
            menuListView.setOnItemClickListener(itemClickListener);
        }
        menuAdapter.notifyDataSetChanged();

        updateHeadVisibility();
    }

    /**
     * 更新壳子头部的显示样式
     */
    private void updateHeadVisibility() {
        // show is true only when the first entry is a real model (checked false). An empty list,
        // which loadModels leaves without a + entry, shows the standalone + icon and hides the
        // head and child container.
        boolean show = false;//是否还有Model，控制菜单选择控件
        if(menuModels!=null&&menuModels.isEmpty()==false){
            //菜单不为空，判断第一项是否为+图标
            show = !menuModels.get(0).checked;
        }
        if(show==false){
            //菜单为空，或者第一项为+图标
            addImageView.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
            childFragmentContainer.setVisibility(View.GONE);
        } else {
            //还有Model
            addImageView.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            childFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置头部是否隐藏
     * @param hidden true时隐藏头部
     */
    public void setHeadVisible(boolean hidden){
        // A true argument hides the head and false shows it.
        if(hidden){
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saving the model at selectedPosition2 lets restoreSelection, after returning from settings,
     * tell whether that model is still in the reloaded list.
     */
    private void openHeadSetting(){
        //设置页面打开前，保存选中的Model
        if(menuAdapter!=null){
            pendingModel = menuAdapter.getModel(selectedPosition2);
        }
        startActivity(new Intent(getActivity(), PbMyHqHeadSettingActivity.class));
    }

    /**
     * Only the last entry that is also checked counts as the + entry; every other position moves
     * the adapter highlight and then switches the child through selectItem.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            //1.点击的为+图标(菜单数量-1就是+图标对应的下标)
            if(menuAdapter.getCount()-1==position&&menuAdapter.getModel(position).checked==true){
                //打开设置
                openHeadSetting();
            } else {
                //2.不是+图标，则为切换菜单，重新设置Model列表数据
                menuAdapter.setSelectedPosition(position);
                menuAdapter.notifyDataSetChanged();
                selectItem(position);
            }
        }
    };

    /**
     * The child being replaced. selectItem sets it, and it is cleared after release or when no
     * switch took place.
     */
    Fragment previousFragment = null;
    /**
     * Removes the previous child by its class-name tag and nulls the field for lastType, so the
     * next selection of that type builds a new fragment. It does nothing when previousFragment is
     * null.
     */
    private void releaseFragment(int lastType) {
        if (previousFragment != null) {
            removeFragment(previousFragment);
            previousFragment = null;
            switch (lastType) {
                case 0:
                    guPiaoFragment = null;
                    break;
                case 1:
                    qiHuoFragment = null;
                    break;
                case 2:
                    qiQuanFragment = null;
                    break;
                case 3:
                    waiPanFragment = null;
                    break;
                case 4:
                    xianHuoFragment = null;
                    break;
                case 5:
                    guiJinShuFragment = null;
                    break;
                case 7:
                    qiHuoQiQuanFragment = null;
                    break;
            }
        }
    }
    /**
     * 选择项目
     * @param position 菜单下标
     */
    public void selectItem(int position) {
        // The middle title is hidden on every selection; onSelectedMenuChanged shows it again once
        // a title arrives and there is more than one menu-data group.
        middleTitleView.setVisibility(View.INVISIBLE);
        selectedPosition2 = position;
        PbMineHQModel model = menuAdapter.getModel(position);
        // Null models and the checked + entry are skipped, so choosing them leaves the current
        // child as it is.
        if(model!=null&&model.checked==false){
            boolean needRelease = false;
            int lastType = -1;
            int modelType = model.hqTitleType;
            // A release is planned only when the category changes and a child is already shown;
            // choosing another market of the same type reuses the child and only changes its
            // index.
            if (modelType != lastModelType&&currentFragment != null) {
                previousFragment = currentFragment;
                needRelease = true;
                lastType = lastModelType;
            }
            // Updated before the show method runs; restored below if that method returns early
            // because its market list is empty and the old page stays in place.
            lastModelType = modelType;
            // Routing by type, e.g. hqTitleType 1 with a marketId found at index 3 of getQhModels
            // reaches showQiHuoModel, which sets currentIndex to 3.
            switch (modelType) {
                case 2:
                    initViews();
                    break;
                case 1:
                    showQiHuoModel(model);
                    break;
                case 3:
                    showWaiPanModel(model);
                    break;
                case 5:
                    showGuiJinShuModel(model);
                    break;
                case 4:
                    showXianHuoModel(model);
                    break;
                case 7:
                    showQiHuoQiQuan();
                    break;
                case 0:
                    showGuPiaoModel(model);
                    break;
            }
            // lastType is the old type, so only the old category's field is nulled. For example,
            // going from type 0 to type 1 removes and nulls guPiaoFragment while qiHuoFragment
            // becomes current.
            if (needRelease) {
                if (currentFragment != previousFragment) {
                    releaseFragment(lastType);
                } else {
                    previousFragment = null;
                    lastModelType = lastType;
                }
            }
        }
    }

    /**
     * Looks up the model's marketId in the category list and uses 0 if it is absent. A new
     * fragment is configured, given onFirstTitleClick and then added. A visible one only gets
     * onThirdTitleClick. A hidden one gets onSecondTitleClick and is then shown. An empty list
     * returns early, so currentFragment is unchanged.
     */
    public void showQiHuoModel(PbMineHQModel model){
        int selectId = 0;
        PbMineHQDataManager instance = PbMineHQDataManager.getInstance();
        ArrayList<PbMineHQModel> qhModels = instance.getQhModels();
        if (qhModels == null || qhModels.isEmpty())return;
        for (int i=0;i<qhModels.size();i++){
            PbMineHQModel qhModel = qhModels.get(i);
            if (model.marketId == qhModel.marketId){
                selectId = i;
                break;
            }
        }
        currentIndex = selectId;
        if (qiHuoFragment == null){
            qiHuoFragment = new PbQiHuoFragment();
            qiHuoFragment.setWoDeParent(true, PbWoDeHangQingFragment.this);
            qiHuoFragment.onFirstTitleClick(currentIndex);
            switchChildFragment(qiHuoFragment);
        }else if (qiHuoFragment.isHidden() == false){
            qiHuoFragment.onThirdTitleClick(currentIndex);
        }else {
            qiHuoFragment.onSecondTitleClick(currentIndex);
            switchChildFragment(qiHuoFragment);
        }
    }
    /**
     * Same flow as showQiHuoModel over getWpModels, using setLinkedMine when the fragment is
     * created.
     */
    public void showWaiPanModel(PbMineHQModel model){
        int selectId = 0;
        PbMineHQDataManager instance = PbMineHQDataManager.getInstance();
        ArrayList<PbMineHQModel> wpModels = instance.getWpModels();
        if (wpModels == null || wpModels.isEmpty())return;
        for (int i=0;i<wpModels.size();i++){
            PbMineHQModel wpModel = wpModels.get(i);
            if (model.marketId == wpModel.marketId){
                selectId = i;
                break;
            }
        }
        currentIndex = selectId;
        if (waiPanFragment == null){
            waiPanFragment = new PbWaiPanFragment();
            waiPanFragment.setLinkedMine(true, PbWoDeHangQingFragment.this);
            waiPanFragment.onFirstTitleClick(currentIndex);
            switchChildFragment(waiPanFragment);
        }else if (waiPanFragment.isHidden() == false){
            waiPanFragment.onThirdTitleClick(currentIndex);
        }else {
            waiPanFragment.onSecondTitleClick(currentIndex);
            switchChildFragment(waiPanFragment);
        }
    }
    /**
     * Same flow over getGjModels; a new fragment gets setRefreshEnabled(true).
     */
    public void showGuiJinShuModel(PbMineHQModel model){
        int selectId = 0;
        PbMineHQDataManager instance = PbMineHQDataManager.getInstance();
        ArrayList<PbMineHQModel> gjModels = instance.getGjModels();
        if (gjModels == null || gjModels.isEmpty())return;
        for (int i=0;i<gjModels.size();i++){
            PbMineHQModel gjModel = gjModels.get(i);
            if (model.marketId == gjModel.marketId){
                selectId = i;
                break;
            }
        }
        currentIndex = selectId;
        if (guiJinShuFragment == null) {
            guiJinShuFragment = new PbGuiJinShuFragment();
            guiJinShuFragment.setRefreshEnabled(true);
            guiJinShuFragment.onFirstTitleClick(currentIndex);
            switchChildFragment(guiJinShuFragment);
        } else {
            if (guiJinShuFragment.isHidden() == false) {
                guiJinShuFragment.onThirdTitleClick(currentIndex);
            } else {
                guiJinShuFragment.onSecondTitleClick(currentIndex);
                switchChildFragment(guiJinShuFragment);
            }
        }
    }
    /**
     * Same flow over getXhModels; a new fragment gets setActive(true).
     */
    public void showXianHuoModel(PbMineHQModel model){
        int selectId = 0;
        PbMineHQDataManager instance = PbMineHQDataManager.getInstance();
        ArrayList<PbMineHQModel> xhModels = instance.getXhModels();
        if (xhModels == null || xhModels.isEmpty())return;
        for (int i=0;i<xhModels.size();i++){
            PbMineHQModel xhModel = xhModels.get(i);
            if (model.marketId == xhModel.marketId){
                selectId = i;
                break;
            }
        }
        currentIndex = selectId;
        if (xianHuoFragment == null) {
            xianHuoFragment = new PbXianHuoFragment();
            xianHuoFragment.setActive(true);
            xianHuoFragment.onFirstTitleClick(currentIndex);
            switchChildFragment(xianHuoFragment);
        } else {
            if (xianHuoFragment.isHidden() == false) {
                xianHuoFragment.onThirdTitleClick(currentIndex);
            } else {
                xianHuoFragment.onSecondTitleClick(currentIndex);
                switchChildFragment(xianHuoFragment);
            }
        }
    }
    /**
     * Same flow over getStockMenuModels, using setMyHqMode when the fragment is created.
     */
    public void showGuPiaoModel(PbMineHQModel model){
        int selectId = 0;
        PbMineHQDataManager instance = PbMineHQDataManager.getInstance();
        ArrayList<PbMineHQModel> gpModels = instance.getStockMenuModels();
        if (gpModels == null || gpModels.isEmpty())return;
        for (int i=0;i<gpModels.size();i++){
            PbMineHQModel gpModel = gpModels.get(i);
            if (model.marketId == gpModel.marketId){
                selectId = i;
                break;
            }
        }
        currentIndex = selectId;
        if (guPiaoFragment == null){
            guPiaoFragment = new PbGuPiaoFragment();
            guPiaoFragment.setMyHqMode(true, PbWoDeHangQingFragment.this);
            guPiaoFragment.onFirstTitleClick(currentIndex);
            switchChildFragment(guPiaoFragment);
        }else if (guPiaoFragment.isHidden() == false){
            guPiaoFragment.onThirdTitleClick(currentIndex);
        }else {
            guPiaoFragment.onSecondTitleClick(currentIndex);
            switchChildFragment(guPiaoFragment);
        }
    }
    /**
     * Used for type 2 and needs no market lookup. If this fragment is already current,
     * switchChildFragment does nothing because the class-name tags match.
     */
    public void initViews() {
        currentIndex = 0;
        if (qiQuanFragment == null) {
            qiQuanFragment = new PbQiQuanFragment();
            qiQuanFragment.setEmbedded(true);
        }
        switchChildFragment(qiQuanFragment);
    }
    /**
     * Used for type 7, in the same way as initViews.
     */
    public void showQiHuoQiQuan() {
        currentIndex = 0;
        if (qiHuoQiQuanFragment == null) {
            qiHuoQiQuanFragment = new PbQiHuoQiQuanFragment();
            qiHuoQiQuanFragment.setEmbedded(true);
        }
        switchChildFragment(qiHuoQiQuanFragment);
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        // Returns an empty map when currentFragment is null or another type, otherwise whatever
        // that child returns.
        HashMap<String, ArrayList<PbNameTableItem>> menuData = new HashMap<>();
        if(currentFragment!=null&&currentFragment instanceof PbQiHuoFragment){
            menuData = ((PbQiHuoFragment)currentFragment).getMenuData();
        } else if(currentFragment!=null&&currentFragment instanceof PbWaiPanFragment){
            menuData = ((PbWaiPanFragment)currentFragment).getMenuData();
        } else if(currentFragment!=null&&currentFragment instanceof PbGuPiaoFragment){
            menuData = ((PbGuPiaoFragment)currentFragment).getMenuData();
        }
        return menuData;
    }

    @Override
    public void onSlidingMenuItemClick(String pageName) {
        // After the base handling, the page name is passed to the current child if it is one of
        // the three menu-owning types.
        super.onSlidingMenuItemClick(pageName);
        //设置当前Model的名字
        if(currentFragment!=null&&currentFragment instanceof PbQiHuoFragment){
            ((PbQiHuoFragment)currentFragment).onSlidingMenuItemClick(pageName);
        } else if(currentFragment!=null&&currentFragment instanceof PbWaiPanFragment){
            ((PbWaiPanFragment)currentFragment).onSlidingMenuItemClick(pageName);
        } else if(currentFragment!=null&&currentFragment instanceof PbGuPiaoFragment){
            ((PbGuPiaoFragment)currentFragment).onSlidingMenuItemClick(pageName);
        }
    }

    @Override
    protected void onSelectedMenuChanged(String title) {
        // Null or empty titles are ignored, keeping the previous title and drawer lock. The drawer
        // is unlocked only when there are models and more than one menu-data group.
        if(title!=null&&title.isEmpty()==false){
            if(menuModels!=null&&menuModels.isEmpty()==false&&getMenuData()!=null&&getMenuData().size()>1){
                middleTitleView.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                middleTitleView.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            middleTitleView.setText(title);
            selectedMenuItem = title;
        }

    }
    /**
     * 刷新数据
     */
    @Override
    public void onResume() {
        // Models are reloaded on every resume. The setting button and the selection are restored
        // only while visible; if hidden, onHiddenChanged(false) later calls restoreSelection.
        super.onResume();
        loadModels();
        if(isHidden()==false){
            if (settingButton != null){
                settingButton.setVisibility(View.VISIBLE);
                settingButton.setOnClickListener(this);
            }
            restoreSelection();
        }
    }

    /**
     * 加载Model列表数据，添加管理页面需要用的+图标
     */
    private void loadModels(){
        // Refills the same list instance the adapter holds.
        menuModels.clear();
        ArrayList<PbMineHQModel> loadSelectedModels = PbMineHQDataManager.getInstance().loadSelectedModels();
        menuModels.addAll(loadSelectedModels);
        // The + entry is appended only to a non-empty list, so an empty selection gives an empty
        // menu.
        if(menuModels.isEmpty()==false){
            //非空才添加+
            PbMineHQModel addModel = new PbMineHQModel();
            addModel.checked = true;
            menuModels.add(addModel);
        }
    }

    /**
     * 恢复原来选中的项目
     */
    private void restoreSelection() {
        // The adapter and head are refreshed from the reloaded list before the index checks below.
        refreshMenu();

        // An index at or beyond the last position points at the + entry or past the list; e.g.
        // with 3 models plus +, a size of 4 makes index 3 reset to 0.
        if(menuModels==null||menuModels.isEmpty()){
            //无Model，则选择项为0
            selectedPosition2 = 0;
        } else if(selectedPosition2>=menuModels.size()-1){
            //有Model，但是已经删除了当前选中的Model，则选项为0
            selectedPosition2 = 0;
        }

        PbMineHQModel model = null;
        // Matching is by marketId only. On a match the current child is kept without calling
        // selectItem; otherwise the first entry is highlighted.
        if(pendingModel!=null&&menuModels.isEmpty()==false){
            model = menuModels.get(selectedPosition2);
            if(model!=null){
                if(pendingModel.marketId==model.marketId){
                    //有待选项，并且正好等于当前选中的项目，无需重新选择Fragment
                    pendingModel = null;
                    return;
                } else {
                    //pendingModel选中Model已被删除，重置为0
                    selectedPosition2 = 0;
                    if(menuAdapter!=null){
                        menuAdapter.setSelectedPosition(selectedPosition2);
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // pendingModel is cleared on every path that reaches here, then the selection is applied,
        // which may create or switch the child.
        pendingModel = null;
        if(menuModels!=null&&menuModels.isEmpty()==false){
            selectItem(selectedPosition2);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Child fragments are hidden or shown explicitly together with this fragment.
        super.onHiddenChanged(hidden);

        if(currentFragment!=null){
            if(hidden){
                hideFragment(currentFragment);
            } else {
                showFragment(currentFragment);
            }
        }

        // Hiding saves the selection and closes the drawer; showing again restores the selection
        // through restoreSelection.
        if(hidden){
            if(menuAdapter!=null){
                //记录当前选中的
                pendingModel = menuAdapter.getModel(selectedPosition2);
            }
            openDrawer();
        } else {
            //恢复到pendingModel选中的
            restoreSelection();
        }
    }

    @Override
    public void onPause() {
        // Saves the selection as on hide, so onResume can restore it.
        super.onPause();
        if(menuAdapter!=null){
            //记录当前选中的
            pendingModel = menuAdapter.getModel(selectedPosition2);
        }
        openDrawer();
    }

    /**
     * 左侧菜单为打开状态时调用其f(Gravity.LEFT)
     */
    private void openDrawer() {
        // Closes the left drawer, but only when it is open.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
    /**
     * 替换孩子界面
     *
     * @param to   要替换的Fragment
     */
    private void switchChildFragment(Fragment to) {
        // Always targets fl_childfragment with no arguments, hiding whatever is current.
        switchChildFragment(currentFragment, to, R.id.fl_childfragment, null);
    }


    private void switchChildFragment(Fragment from, Fragment to, int container, Bundle args) {
        // With no current child, the new one is added directly and becomes current.
        if (from == null) {
            addFragment(container, to);
            currentFragment = to;
        } else {
            if (fragmentManager == null) {
                this.fragmentManager = this.getChildFragmentManager();
            }
            String currentTag = from.getClass().getName();
            String newTag = to.getClass().getName();
            // Tags are class names, so asking for the class already shown changes nothing and
            // currentFragment stays the same; selectItem relies on this to detect that no switch
            // happened.
            if (currentTag.equalsIgnoreCase(newTag)) {
                //不需要切换
            } else {
                if (args != null && !args.isEmpty()) {
                    to.getArguments().putAll(args);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Pending commits are flushed first so isAdded reflects earlier adds before
                // choosing between add and show.
                fragmentManager.executePendingTransactions();
                if (!to.isAdded()) {// 先判断是否被add过
                    transaction.hide(from).add(container, to, newTag);
                } else {
                    transaction.hide(from).show(to);
                }
                currentFragment = to;
                // commitAllowingStateLoss lets the switch run even after the state has been saved,
                // at the cost of the change not being kept if the state is restored.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 动态加载fragment
     *
     * @param container 要添加到container
     * @param to        要切换的fragemnt
     */
    private void addFragment(int container, Fragment to) {
        if (fragmentManager == null) {
            this.fragmentManager = this.getChildFragmentManager();
        }
        // The class-name tag matches the one used by switchChildFragment, which lets
        // removeFragment find the fragment again.
        String newTag = to.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!to.isAdded()) {
            transaction.add(container, to, newTag);
        } else {
            transaction.show(to);
        }
        currentFragment = to;
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment(Fragment from) {
        if (from != null) {
            if (fragmentManager == null) {
                fragmentManager = this.getChildFragmentManager();
            }
            String currentTag = from.getClass().getName();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The lookup is by class-name tag, not by reference; if no fragment has that tag, an
            // empty transaction is still committed.
            Fragment fragentByTag = fragmentManager.findFragmentByTag(currentTag);
            if (fragentByTag != null) {
                transaction.remove(fragentByTag);
            }
            transaction.commitAllowingStateLoss();
        }
    }
    /**
     * Acts only on an added fragment and uses plain commit, unlike the other helpers.
     */
    private void hideFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .hide(fragment)
                        .commit();
            }
        }
    }

    private void showFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .show(fragment)
                        .commit();
            }
        }
    }
}
