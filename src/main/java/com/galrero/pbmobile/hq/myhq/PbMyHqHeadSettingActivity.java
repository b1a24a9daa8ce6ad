/*
 * Lets the user edit the chosen quote list by tapping items to move them between a draggable grid
 * of selected models and seven per-category grids, then saves the result on "完成" or leaves without
 * saving on "取消". onPreCreated loads every list from PbMineHQDataManager into its adapter, sets up
 * the header and hides sections that PbGlobalData reports as unsupported. A tap adds the model to
 * the target adapter after setItemVisible(false), waits 50 ms, reads where the target grid's last
 * visible child sits, and plays a 300 ms move of a bitmap snapshot on an overlay attached to the
 * window decor view. When the animation ends, the source adapter drops the position it marked and
 * the target adapter is made visible and refreshed. selectedCategory is shared by locateCategory,
 * resolveDropTarget and the delayed runnables, and the codes 0 to 5 and 7 must mean the same grid
 * in onItemClick, resolveDropTarget and animateItemMove.
 */
package com.galrero.pbmobile.hq.myhq;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.adapter.PbDragAdapter;
import com.galrero.pbmobile.hq.myhq.adapter.PbOtherAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 我的行情设置页面
 */
public class PbMyHqHeadSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView, leftButton, rightButton;
    /**
     * Grid of the models the user has chosen; tapping one of its items sends that model back to
     * its category grid.
     */
    private PbDragGridView userGridView;
    private PbMyGridView qhGridView, wpGridView, xhGridView, gjsGridView,gpGridView, gpqqGridView,qhqqGridView; //其他产品类型格子控件

    private PbDragAdapter dragAdapter;
    /**
     * Filled once from getSelectedModels and handed to dragAdapter; saveUserHq later passes this
     * same list to the data manager.
     */
    private ArrayList<PbMineHQModel> userModels = new ArrayList<PbMineHQModel>();
    private PbOtherAdapter qhAdapter, wpAdapter, xhAdapter, gjsAdapter, gpAdapter, gpqqAdapter,qhqqAdapter;//其他产品类型适配器
    /**
     * One list per category grid, each filled from the matching getDisplay...Models call and
     * handed to its PbOtherAdapter.
     */
    private ArrayList<PbMineHQModel> qhModels = new ArrayList<PbMineHQModel>(), wpModels = new ArrayList<PbMineHQModel>(),
            xhModels = new ArrayList<PbMineHQModel>(), gjsModels = new ArrayList<PbMineHQModel>(),gpModels = new ArrayList<PbMineHQModel>()
            ,gpqqModels = new ArrayList<PbMineHQModel>(),qhqqModels = new ArrayList<PbMineHQModel>();
    /**
     * Category code of the last model located from the user grid: 0 gp, 1 qh, 2 gpqq, 3 wp, 4 xh,
     * 5 gjs, 7 qhqq, or -1 when no category list holds its marketId.
     */
    private int selectedCategory = -1; //当前被选中的市场类型

    @Override
    public void onPreCreated() {
        // setContentView must run before updatePageName, initHeader and hideUnsupportedSections,
        // since all three look up views by id.
        super.onPreCreated();
        setContentView(R.layout.pb_wdhq_setting);

        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.applySystemBarTint();

        updatePageName();
        initHeader();

        hideUnsupportedSections();
    }

    /**
     * 根据点击的合约，定位所属的市场分类
     *
     * @param model
     */
    private void locateCategory(PbMineHQModel model) {
        // Matching is by marketId alone against the data manager's full category lists, checked in
        // the order qh, xh, wp, gj, stock menu, stock option, option; the first list with a match
        // decides, so a marketId present in both qh and wp resolves to 1.
        int i = 0;
        // Reset first so a model found in no list leaves -1, which makes resolveDropTarget and the
        // end-of-animation branches do nothing.
        selectedCategory = -1;
        // 遍历期货市场合约，市场类型定位为期货
        for (i = 0; i < PbMineHQDataManager.getInstance().getQhModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getQhModels().get(i).marketId == model.marketId) {
                selectedCategory = 1;
                return;
            }
        }

        // 遍历现货市场合约，市场类型定位现货
        for (i = 0; i < PbMineHQDataManager.getInstance().getXhModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getXhModels().get(i).marketId == model.marketId) {
                selectedCategory = 4;
                return;
            }
        }

        // 遍历外盘市场合约，市场类型定位为外盘
        for (i = 0; i < PbMineHQDataManager.getInstance().getWpModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getWpModels().get(i).marketId == model.marketId) {
                selectedCategory = 3;
                return;
            }
        }

        // 遍历国际市场合约，市场类型定位为国际市
        for (i = 0; i < PbMineHQDataManager.getInstance().getGjModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getGjModels().get(i).marketId == model.marketId) {
                selectedCategory = 5;
                return;
            }
        }

        // 遍历股票市场合约，市场类型定位为股票
        for (i = 0; i < PbMineHQDataManager.getInstance().getStockMenuModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getStockMenuModels().get(i).marketId == model.marketId) {
                selectedCategory = 0;
                return;
            }
        }
        // 遍历股票期权市场合约，市场类型定位为股票期权
        for (i = 0; i < PbMineHQDataManager.getInstance().getStockOptionModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getStockOptionModels().get(i).marketId == model.marketId) {
                selectedCategory = 2;
                return;
            }
        }

        // 遍历期权市场合约，市场类型定位为期权
        for (i = 0; i < PbMineHQDataManager.getInstance().getOptionModels().size(); i++) {
            if (PbMineHQDataManager.getInstance().getOptionModels().get(i).marketId == model.marketId) {
                selectedCategory = 7;
                return;
            }
        }
    }

    /**
     * 初始化模块
     */
    private void updatePageName() {
        // refresh is called on the data manager before any list is read, so every grid is built
        // from the refreshed categories.
        userGridView = (PbDragGridView) findViewById(R.id.userGridView);

        qhGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewQH);
        wpGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewWP);
        xhGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewXH);
        gjsGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGJS);
        gpGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGP);
        gpqqGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGPQQ);
        qhqqGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewQHQQ);
        //刷新本地分类数据
        PbMineHQDataManager.getInstance().refresh();
        //给数组赋值
        userModels.addAll(PbMineHQDataManager.getInstance().getSelectedModels());
        qhModels.addAll(PbMineHQDataManager.getInstance().getDisplayQhModels());
        wpModels.addAll(PbMineHQDataManager.getInstance().getDisplayWpModels());
        xhModels.addAll(PbMineHQDataManager.getInstance().getDisplayXhModels());
        gjsModels.addAll(PbMineHQDataManager.getInstance().getDisplayGjModels());
        gpModels.addAll(PbMineHQDataManager.getInstance().getDisplayStockMenuModels());
        gpqqModels.addAll(PbMineHQDataManager.getInstance().getDisplayStockOptionModels());
        qhqqModels.addAll(PbMineHQDataManager.getInstance().getDisplayOptionModels());

        // The drag adapter is the only one built with true; the other seven use false.
        dragAdapter = new PbDragAdapter(this, userModels, true);
        qhAdapter = new PbOtherAdapter(this, qhModels, false);
        wpAdapter = new PbOtherAdapter(this, wpModels, false);
        xhAdapter = new PbOtherAdapter(this, xhModels, false);
        gjsAdapter = new PbOtherAdapter(this, gjsModels, false);

        gpAdapter = new PbOtherAdapter(this, gpModels, false);
        gpqqAdapter = new PbOtherAdapter(this, gpqqModels, false);
        qhqqAdapter = new PbOtherAdapter(this, qhqqModels, false);

        userGridView.setAdapter(dragAdapter);
        qhGridView.setAdapter(qhAdapter);
        wpGridView.setAdapter(wpAdapter);
        xhGridView.setAdapter(xhAdapter);
        gjsGridView.setAdapter(gjsAdapter);

        gpGridView.setAdapter(gpAdapter);
        gpqqGridView.setAdapter(gpqqAdapter);
        qhqqGridView.setAdapter(qhqqAdapter);

        // The activity listens on all eight grids; onItemClick tells them apart by the parent's
        // view id.
        userGridView.setOnItemClickListener(this);
        qhGridView.setOnItemClickListener(this);
        wpGridView.setOnItemClickListener(this);
        xhGridView.setOnItemClickListener(this);
        gjsGridView.setOnItemClickListener(this);

        gpGridView.setOnItemClickListener(this);
        gpqqGridView.setOnItemClickListener(this);
        qhqqGridView.setOnItemClickListener(this);
    }

    // 初始化头布局
    private void initHeader() {
        leftButton = (TextView) findViewById(R.id.tv_public_head_left);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        rightButton = (TextView) findViewById(R.id.tv_public_head_right_wdhq);

        // The shared header layout is reused here, so all three header views are made visible and
        // given this page's texts.
        titleView.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        titleView.setText("我的行情设置");
        leftButton.setText("取消");
        rightButton.setText("完成");

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 不支持的产品类型，不显示
     */
    private void hideUnsupportedSections() {
        // Each section layout wraps one category grid; hiding it removes that grid from the page
        // while its adapter stays set up.
        View qhSection = findViewById(R.id.ll_wdhq_set_qh);
        View wpSection = findViewById(R.id.ll_wdhq_set_wp);
        View xhSection = findViewById(R.id.ll_wdhq_set_xh);
        View gjsSection = findViewById(R.id.ll_wdhq_set_gjs);
        View gpSection = findViewById(R.id.ll_wdhq_set_gp);
        View gpqqSection = findViewById(R.id.ll_wdhq_set_gpqq);
        View qhqqSection = findViewById(R.id.ll_wdhq_set_qhqq);
        // Code "8" controls two sections at once: both the qh and qhqq sections disappear when it
        // is unsupported.
        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            qhSection.setVisibility(View.GONE);
            qhqqSection.setVisibility(View.GONE);
        }
        if (!PbGlobalData.getInstance().isHQSupport("9")) {
            wpSection.setVisibility(View.GONE);
        }
        if (!PbGlobalData.getInstance().isHQSupport("10")) {
            xhSection.setVisibility(View.GONE);
        }
        if (!PbGlobalData.getInstance().isHQSupport("7")) {
            gjsSection.setVisibility(View.GONE);
        }
        // The gp section is hidden only when both "0" and "5" are unsupported; either one being
        // supported keeps it.
        if (!PbGlobalData.getInstance().isHQSupport("0") &&
                !PbGlobalData.getInstance().isHQSupport("5")) {
            gpSection.setVisibility(View.GONE);
        }
        if (!PbGlobalData.getInstance().isHQSupport("6")) {
            gpqqSection.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes without calling saveUserHq, so moves made on this page are not passed
            // to the data manager.
            case R.id.tv_public_head_left://取消
                finish();
                break;
            case R.id.tv_public_head_right_wdhq://完成
                saveUserHq();
                finish();
                break;
        }
    }

    private void saveUserHq() {//保存自选设置
        // A list holding only one model with an empty marketName is saved as empty; any other
        // list, including one with a blank entry among others, is saved as it stands.
        if (userModels.size() == 1 && userModels.get(0).marketName.isEmpty()) {
            userModels.clear();
        }
        PbMineHQDataManager.getInstance().setSelectedModels(userModels);
    }

    private ImageView snapshotView(View view) {//获取当前点击的控件快照
        // Any old cache is dropped first so the snapshot shows the item as it looks now, and the
        // cache is turned off again once the bitmap has been built from it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView moveImageView = new ImageView(this);
        moveImageView.setImageBitmap(cache);
        return moveImageView;
    }

    private View addViewAtPosition(ViewGroup root, View view, int[] startLocation) {//添加一个顶层View
        int startLoc[] = startLocation;

        // The view is added before its layout params are set; since the overlay is a LinearLayout,
        // the left and top margins are what place the view at startLocation.
        root.addView(view);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = startLoc[0];
        lp.topMargin = startLoc[1];
        view.setLayoutParams(lp);
        return view;
    }

    private ViewGroup createOverlayLayer() {//添加一个覆盖层
        // The overlay hangs from the decor view, so the moving snapshot is drawn above the whole
        // page, not inside either grid.
        ViewGroup root = (ViewGroup) this.getWindow().getDecorView();

        LinearLayout overlayLayout = new LinearLayout(this);
        // A full-window LinearLayout is created on every call; only the animated view, not this
        // layout, is removed when the animation ends.
        overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        root.addView(overlayLayout);

        return overlayLayout;
    }

    /**
     * 移动缓冲动画
     *
     * @param view       移动控件
     * @param startPos   移动开始位置
     * @param endPos     移动结束位置
     * @param model      被移动的合约
     * @param gridView   原控件
     * @param isUserView 是否为用户自选控件
     * @param category   市场分类
     */
    private void animateItemMove(View view, int[] startPos, int[] endPos, PbMineHQModel model, final GridView gridView, final boolean isUserView, final int category) {
        // startLoc is read from the view passed in, the snapshot ImageView, and used as its
        // margins on the overlay.
        int startLoc[] = new int[2];
        view.getLocationInWindow(startLoc);

        //新建一个顶层的view，用于播放移动动画
        final ViewGroup parentView = createOverlayLayer();
        // The snapshot is placed on the new overlay layer, and the translation then runs from
        // startPos to endPos.
        final View animatedView = addViewAtPosition(parentView, view, startLoc);

        //开始动画
        Animation animation = new TranslateAnimation(startPos[0], endPos[0], startPos[1], endPos[1]);
        // Translates by the raw window coordinates: for startPos {40, 300} and endPos {120, 900}
        // it moves from offset (40, 300) to (120, 900) over 300 ms.
        animation.setDuration(300);

        AnimationSet set = new AnimationSet(true);
        // With fill-after off the snapshot does not stay at the end point; it is removed from the
        // overlay in onAnimationEnd anyway.
        set.setFillAfter(false);

        set.addAnimation(animation);
        animatedView.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleanup and data changes run only when the animation ends, so both grids keep
                // showing the old state during the 300 ms move.
                parentView.removeView(animatedView);

                //动画结束后，刷新view和数据(将合约从另外一个列表中，移动到用户的自选列表中;或者从用户的自选列表中移动到另外一个列表中)
                if (isUserView) {
                    // Removes the position marked by markRemovePosition, which callers invoke
                    // right after starting this animation, so the mark is set before this end
                    // callback runs.
                    dragAdapter.removeMarkedItem(); //移动后,将拖动删除的选项进行删除刷新
                    if (category == 1) {
                        qhAdapter.setItemVisible(true);
                        qhAdapter.notifyDataSetChanged();
                    } else if (category == 3) {
                        wpAdapter.setItemVisible(true);
                        wpAdapter.notifyDataSetChanged();
                    } else if (category == 4) {
                        xhAdapter.setItemVisible(true);
                        xhAdapter.notifyDataSetChanged();
                    } else if (category == 5) {
                        gjsAdapter.setItemVisible(true);
                        gjsAdapter.notifyDataSetChanged();
                    } else if (category == 0) {
                        gpAdapter.setItemVisible(true);
                        gpAdapter.notifyDataSetChanged();
                    } else if (category == 2) {
                        gpqqAdapter.setItemVisible(true);
                        gpqqAdapter.notifyDataSetChanged();
                    } else if (category == 7) {
                        qhqqAdapter.setItemVisible(true);
                        qhqqAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Moving into the user grid: the category adapter drops the item it marked for
                    // the given code; a code not listed here removes nothing.
                    if (category == 1) {
                        qhAdapter.removeMarkedItem();
                    } else if (category == 3) {
                        wpAdapter.removeMarkedItem();
                    } else if (category == 4) {
                        xhAdapter.removeMarkedItem();
                    } else if (category == 5) {
                        gjsAdapter.removeMarkedItem();
                    } else if (category == 0) {
                        gpAdapter.removeMarkedItem();
                    } else if (category == 2) {
                        gpqqAdapter.removeMarkedItem();
                    } else if (category == 7) {
                        qhqqAdapter.removeMarkedItem();
                    }

                    // The model was added to dragAdapter with setItemVisible(false) before the
                    // animation, so visibility is restored and the grid refreshed.
                    dragAdapter.setItemVisible(true);
                    dragAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Each case passes the category code for its grid; that code picks which adapter removes
        // its marked item when the animation ends.
        switch (parent.getId()) {
            case R.id.userGridView: //用户自选选项控件
                // Start point is the item's text view, read in window coordinates, so it is in the
                // same coordinate space as the end point taken from the target grid.
                final ImageView moveImageView = snapshotView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    //被点击的合约
                    final PbMineHQModel model = ((PbDragAdapter) parent.getAdapter()).getModel(position);
                    //定位合约所属的市场分类
                    locateCategory(model);

                    //根据分类找到要移动到的位置
                    resolveDropTarget(model, true, null);

                    // Only a model with a non-empty marketName is animated and marked for removal;
                    // resolveDropTarget above has already run for the tapped model either way.
                    if (model != null && !model.marketName.isEmpty()) {
                        // The end position is measured 50 ms after addItem, so the target grid's
                        // last visible child reflects the grid after the addition.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];//结束的位置
                                    // Example: with selectedCategory 3 this writes the window
                                    // coordinates of wpGridView's last visible child into
                                    // endLocation.
                                    resolveDropTarget(null, false, endLocation);

                                    // selectedCategory is read when the runnable runs, not when it
                                    // was posted, so a second user-grid tap within those 50 ms
                                    // changes which grid this move ends in.
                                    animateItemMove(moveImageView, startLocation, endLocation, model, userGridView, true, selectedCategory);

                                    // Marked after the animation starts; removeMarkedItem runs
                                    // only in onAnimationEnd.
                                    dragAdapter.markRemovePosition(position);
                                } catch (Exception localException) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            case R.id.myHqSettingGridViewQH: //期货其他选项控件
                // Example: a tap in the qh grid passes 1, so qhAdapter.removeMarkedItem runs at
                // the end of the move and dragAdapter is made visible.
                moveFromOtherGrid(parent, view, position, 1, qhGridView, qhAdapter, false);
                break;
            case R.id.myHqSettingGridViewQHQQ: //期权其他选项控件
                moveFromOtherGrid(parent, view, position, 7, qhqqGridView, qhqqAdapter, false);
                break;
            case R.id.myHqSettingGridViewGP: //股票其他选项控件
                moveFromOtherGrid(parent, view, position, 0, gpGridView, gpAdapter, false);
                break;
            case R.id.myHqSettingGridViewGPQQ: //股票期权其他选项控件
                moveFromOtherGrid(parent, view, position, 2, gpqqGridView, gpqqAdapter, false);
                break;
            case R.id.myHqSettingGridViewGJS: //国际市其他选项控件
                moveFromOtherGrid(parent, view, position, 5, gjsGridView, gjsAdapter, false);
                break;
            case R.id.myHqSettingGridViewXH: //现货其他选项控件
                moveFromOtherGrid(parent, view, position, 4, xhGridView, xhAdapter, false);
                break;
            case R.id.myHqSettingGridViewWP: //外盘其他选项控件
                moveFromOtherGrid(parent, view, position, 3, wpGridView, wpAdapter, false);
                break;
        }
    }

    private int resolveDropTarget(PbMineHQModel model, boolean disappear, int[] endLocation) {
        // Two modes keyed by selectedCategory: with disappear true it adds the model to that
        // category's adapter after setItemVisible(false); with disappear false it writes the
        // window position of that grid's last visible child into endLocation and ignores model.
        // For -1 it changes nothing and endLocation stays {0, 0}.
        if (selectedCategory == 1) {
            if (disappear) {
                qhAdapter.setItemVisible(false);
                qhAdapter.addItem(model);
            } else {
                // getChildAt takes an index among the child views currently shown, here the index
                // given by getLastVisiblePosition.
                qhGridView.getChildAt(qhGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 3) {
            if (disappear) {
                wpAdapter.setItemVisible(false);
                wpAdapter.addItem(model);
            } else {
                wpGridView.getChildAt(wpGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 4) {
            if (disappear) {
                xhAdapter.setItemVisible(false);
                xhAdapter.addItem(model);
            } else {
                xhGridView.getChildAt(xhGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 5) {
            if (disappear) {
                gjsAdapter.setItemVisible(false);
                gjsAdapter.addItem(model);
            } else {
                gjsGridView.getChildAt(gjsGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 0) {
            if (disappear) {
                gpAdapter.setItemVisible(false);
                gpAdapter.addItem(model);
            } else {
                gpGridView.getChildAt(gpGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 2) {
            if (disappear) {
                gpqqAdapter.setItemVisible(false);
                gpqqAdapter.addItem(model);
            } else {
                gpqqGridView.getChildAt(gpqqGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        } else if (selectedCategory == 7) {
            if (disappear) {
                qhqqAdapter.setItemVisible(false);
                qhqqAdapter.addItem(model);
            } else {
                qhqqGridView.getChildAt(qhqqGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            }
        }
        // Returns the code it acted on.
        return selectedCategory;
    }

    private void moveFromOtherGrid(AdapterView<?> parent, View clickView, final int position, final int category, final GridView gridView, final PbOtherAdapter adapter, boolean isUserView) {
        // Handles a tap in one of the seven category grids: the model is appended to the user
        // grid, then animated there from the tapped item.
        final ImageView moveImageView = snapshotView(clickView);
        if (moveImageView != null) {
            TextView newTextView = (TextView) clickView.findViewById(R.id.text_item);
            TextView textView = (TextView) clickView.findViewById(R.id.text_item_null);
            final int[] startLocation = new int[2];
            newTextView.getLocationInWindow(startLocation);
            //被点击的合约
            final PbMineHQModel model = ((PbOtherAdapter) parent.getAdapter()).getModel(position);
            // With isUserView true only the target category is located and its adapter given the
            // model; no delayed move or removal is posted.
            if (isUserView) {
                //定位合约所属的市场分类
                locateCategory(model);

                resolveDropTarget(model, true, null);
            } else if (model != null && !model.marketName.isEmpty()) {
                // The model is added to the user grid first, with setItemVisible(false), so the
                // end position can be measured on the grid after the addition.
                dragAdapter.setItemVisible(false);
                dragAdapter.addItem(model);

                // Same 50 ms wait as for the user grid, so userGridView's last visible child
                // reflects the newly added model before its position is read.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            //根据分类找到要移动到的位置
                            int[] endLocation = new int[2];//结束的位置
                            // The model was appended by addItem above, and its end point is taken
                            // from the last visible child of userGridView.
                            userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);

                            animateItemMove(moveImageView, startLocation, endLocation, model, gridView, false, category);

                            // The source category adapter marks the tapped position; it is removed
                            // in onAnimationEnd through the adapter picked by category.
                            adapter.markRemovePosition(position);
                        } catch (Exception localException) {
                        }
                    }
                }, 50L);
            }
        }
    }
}
