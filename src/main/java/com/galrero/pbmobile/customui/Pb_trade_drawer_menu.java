/*
 * Builds the trade side menu from its layout and wires up each entry. Most entries open a page by
 * building a PbUICommand with a page id and an optional template url and passing it to
 * PbUIManager. The stop-loss and condition entries open web lists through PbYTZUtils, and exit
 * account asks for confirmation before logging out. The style radio group reports back through
 * onCheckedChanged, which stores the choice in preferences and forwards it to an optional
 * TradeMenuInterface. Nearly every action ends with closeDrawer, which acts only when this view's
 * direct parent is a DrawerLayout, and getContext() must be an Activity because page launches and
 * logout cast it.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 *  期货页面的左侧抽屉菜单
 */
public class Pb_trade_drawer_menu extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    public static final String LOG_TAG = Pb_trade_drawer_menu.class.getSimpleName();
    // 交易风格、止盈止损、条件单菜单项
    Pb_trade_drawer_menu_tradestyle tradeStyleView;
    /**
     * These two entries are shown only when cloud trading is supported; see initCloudTradeItems.
     */
    Pb_trade_drawer_menu_item stopLossItem;
    Pb_trade_drawer_menu_item conditionSheetItem;
    // 资金详情
    View fundDetailView;
    // 结算单
    View settlementView;
    // 修改密码
    View passwordView;
    // 行权
    View exerciseView;
    // 银期转账
    View bankTransferView;
    // 交易设置
    View tradeSettingView;
    // 返回首页
    View homePageView;
    // 退出账号
    View exitAccountView;

    public Pb_trade_drawer_menu(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Delegates to the style selector view looked up in initView.
     */
    public void refreshTradeStyle() {
        tradeStyleView.refresh();
    }

    /**
     * Inflates the menu layout into this view and attaches every listener; both constructors run
     * it, and calling it again would inflate a second copy of the layout.
     */
    public void initView() {
        PbLog.i(LOG_TAG, "initView");
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu, this);
        tradeStyleView = (Pb_trade_drawer_menu_tradestyle) findViewById(R.id.trademenu_tradestyle);
        stopLossItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_stoploss);
        conditionSheetItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_conditionsheet);
        fundDetailView = findViewById(R.id.trademenu_funddetail);
        settlementView = findViewById(R.id.trademenu_settlement);
        passwordView = findViewById(R.id.trademenu_password);
        exerciseView = findViewById(R.id.trademenu_exercise);
        bankTransferView = findViewById(R.id.trademenu_banktransfer);
        tradeSettingView = findViewById(R.id.trademenu_tradesetting);
        homePageView = findViewById(R.id.trademenu_homepage);
        exitAccountView = findViewById(R.id.trademenu_exitaccount);

        // 注册listener
        tradeStyleView.setRadioChangeListener(this);
        stopLossItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity comes from PbActivityStack rather than from getContext(),
                // and the drawer closes right after the list is opened.
                PbYTZUtils.openStopProfitList(PbActivityStack.getInstance().getCurrentActivity(), "stopProfit/index.html#/mobileList/1");
                closeDrawer(); // 关闭左侧侧滑菜单
            }
        });
        conditionSheetItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PbYTZUtils.openConditionList(PbActivityStack.getInstance().getCurrentActivity(), "condition/index.html#/mobileList/1");
                closeDrawer(); // 关闭左侧侧滑菜单
            }
        });
        // Visibility and enabled state of the cloud items are decided once here, from the user who
        // is current when the menu is built.
        initCloudTradeItems();

        fundDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a page id plus a template url; entries that pass null send only the page
                // id, because launchPage skips empty urls.
                openPage(902307, "future/view/future-st.html");
            }
        });
        settlementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802309, null);
            }
        });
        passwordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802004, null);
            }
        });
        exerciseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802310, null);
            }
        });
        bankTransferView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(902308, "future/view/future-transfer-query.html");
            }
        });
        tradeSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(805006, null);
            }
        });
        homePageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only menu entry that calls launchPage with needLogin true; every other entry
                // goes through openPage, which passes false.
                launchPage(902000, null, true);
            }
        });

        exitAccountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelable and outside-touch dismissal are turned off; only the confirm button
                // runs logout and closes the drawer, and the cancel handler has an empty body.
                new PbAlertDialog(getContext()).build()
                        .setTitle("提示")
                        .setMessage("确认退出该账号吗？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                                closeDrawer();
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();

            }
        });
    }

    /**
     * When cloud trading is supported, both items are shown but enabled only if a current user
     * exists and PbYTZUtils accepts that user's login type; with no user they stay visible but
     * disabled and take the disabled text color. Without support both are set to GONE.
     */
    private void initCloudTradeItems() {
        // 止盈止损、条件单菜单项只在支持云交易时显示
        if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
            stopLossItem.setVisibility(View.VISIBLE);
            conditionSheetItem.setVisibility(View.VISIBLE);
            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            boolean isLogin = false;
            if (user != null) {
                isLogin = PbYTZUtils.canTradeMarket(user.getLoginType());
            }
            // 设置可用和不可用状态
            stopLossItem.setEnabled(isLogin);
            conditionSheetItem.setEnabled(isLogin);
            stopLossItem.setEnableStyle(isLogin);
            conditionSheetItem.setEnableStyle(isLogin);
        } else {
            stopLossItem.setVisibility(View.GONE);
            conditionSheetItem.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no user is current. Otherwise it logs out the account for the user's cid,
     * clears the ProfitCheckManager alerts and the current cid, and resets the refresh flag, all
     * before page 802002 is launched with needLogin true.
     */
    protected void logout() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            Integer cid = user.getCid();
            PbJYDataManager.getInstance().logoutAccount(cid);
            ProfitCheckManager.getInstance().clearAlerts(); // 清理止盈止损信息
            PbJYDataManager.getInstance().clearCurrentCid();
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            Intent intent = new Intent();
            intent.putExtra("pageId", 802002);
            PbUICommand cmd = new PbUICommand(802002, (Activity) getContext(), intent, true);
            PbUIManager.getInstance().execUICommand(cmd);
        }
    }

    /**
     * Shorthand for launchPage with needLogin false.
     */
    private void openPage(int viewID, final String templateUrl) {
        launchPage(viewID, templateUrl, false);
    }

    /**
     * The page id goes both into the bundle under "pageId" and into the PbUICommand; a null or
     * empty url adds no "url" extra. The drawer closes after the command has been executed.
     */
    private void launchPage(int viewID, final String templateUrl, boolean needLogin) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageId", viewID);
        if (!TextUtils.isEmpty(templateUrl)) {
            bundle.putString("url", templateUrl);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand uiCmd = new PbUICommand(viewID, ((Activity) getContext()), intent, needLogin);
        PbUIManager.getInstance().execUICommand(uiCmd);

        closeDrawer();
    }

    // 关闭左侧的侧滑菜单
    private void closeDrawer() {
        // When the menu is not a direct child of a DrawerLayout, this does nothing.
        if (getParent() instanceof DrawerLayout) { // 关闭左侧滑动菜单
            ((DrawerLayout) getParent()).closeDrawer(Pb_trade_drawer_menu.this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Traditional style stores 0 and three-key style stores 1; any other id stores nothing and
        // notifies nobody, but the drawer still closes.
        switch (checkedId) {
            case R.id.traditional_style: // 传统风格
                saveOrderUiStyle(0);
                if (tradeMenuListener != null) {
                    tradeMenuListener.onStyleChanged(0); // 传统风格
                }
                break;
            case R.id.three_key_style: // 三键风格
                saveOrderUiStyle(1);
                if (tradeMenuListener != null) {
                    tradeMenuListener.onStyleChanged(1); // 三键风格
                }
                break;
        }
        closeDrawer(); // 选择好新的风格之后，关闭侧滑菜单
    }

    /**
     * 保存下单页面的UI风格
     */
    private void saveOrderUiStyle(int value) {
        // Stored as an int under the key QHOrderUiStyle in the MySettingConfig preference group;
        // it is the same 0 or 1 that is passed to the listener.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", value);
    }

    /**
     * Receives the chosen order style, 0 or 1, after it has been saved.
     */
    public interface TradeMenuInterface {
        void onStyleChanged(int style);
    }

    /**
     * Optional and null until setTradeMenuListener is called; onCheckedChanged checks it before
     * each use.
     */
    TradeMenuInterface tradeMenuListener;

    public void setTradeMenuListener(TradeMenuInterface tradeMenuListener) {
        this.tradeMenuListener = tradeMenuListener;
    }
}
