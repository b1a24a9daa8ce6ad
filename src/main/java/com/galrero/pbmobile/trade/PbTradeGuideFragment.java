/*
 * Shows an H5 trading page in a web view, picking the page from the current user's login type, and
 * forwards trade-module messages from `h5Handler` to the page's JavaScript `callback`.
 * `createContentView` inflates the layout and binds the header views. `initView` then wires the
 * engine and JS bridge to the web view that `initViews` found. Each time the fragment becomes
 * visible, `openDefaultAccount` updates the header tabs and either loads or reloads the page.
 * `loginType` and `needsFreshLoad` choose between those two, and attach, account switch and logout
 * reset both. `h5Handler` is registered with `PbJYDataManager` only while the fragment is visible
 * and the trade login flag is set, and it is cleared on hide and pause.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.eligibility.PbRiskSigningManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONObject;

public class PbTradeGuideFragment extends PbBaseWebViewFragment implements View.OnClickListener {

    /**
     * Set in `onAttach` from the host activity; `handleLogout` uses it to move to the login
     * fragment.
     */
    private PbOnTradeFragmentListener listener;

    /**
     * Login type of the page last loaded; null forces `loadGuideUrl` to do a full load instead of
     * a reload.
     */
    private String loginType;

    private LinearLayout headerTabLayout;
    private TextView normalTabView;
    private TextView creditTabView;

    private ImageView accountSwitchButton;
    private ImageView refreshButton;
    private RotateAnimation refreshAnimation;
    private TextView titleView;

    /**
     * Tab currently highlighted; `confirmSwitchAccount` compares against it so that tapping the
     * already-selected tab does nothing.
     */
    private int selectedTab = 0;
    private static final int TAB_NORMAL = 0;
    private static final int TAB_CREDIT = 1;
    /**
     * When true, the next `loadGuideUrl` loads the URL even if the login type has not changed; it
     * is cleared once a load is scheduled.
     */
    private boolean needsFreshLoad = true;

    // 上一次点击刷新按钮的时间戳
    private long lastRefreshTime = 0;

    private View rootView;

    @Override
    public void handleH5Message(Message msg) {
        // Only codes 1000, 504 and 1002 are handled; any other `what` is ignored.
        switch (msg.what) {
            case 1000:
                // Code 1000 is forwarded to the page without filtering, with all eight bundle
                // fields copied into one JSON object.
                int moduleId = msg.getData().getInt("moduleId");
                int reservId = msg.getData().getInt("reservId");
                int requestNo = msg.getData().getInt("requestNO");
                int functionNo = msg.getData().getInt("functionNO");
                long errorCode = msg.getData().getLong("errorCode");
                int isLastPack = msg.getData().getInt("isLastPack");
                int size = msg.getData().getInt("size");
                // `getSerializable` returns null when the key is absent, so `jData` may be put
                // into the JSON as null.
                JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");

                net.minidev.json.JSONObject msgJson = new net.minidev.json.JSONObject();
                msgJson.put("moduleId", moduleId);
                msgJson.put("reservId", reservId);
                msgJson.put("requestNO", requestNo);
                msgJson.put("functionNO", functionNo);
                msgJson.put("errorCode", errorCode);
                msgJson.put("isLastPack", isLastPack);
                msgJson.put("size", size);
                msgJson.put("jData", jData);

                String str = msgJson.toJSONString();
                PbJSUtils.invokeJsCallback(webView, "callback", str);
                break;
            case 504:
                // Code 504 resets the page state and sends the user back to login.
                handleLogout();
                break;
            case 1002:
                int moduleId2 = msg.getData().getInt("moduleId");
                // Code 1002 is forwarded only for modules 90002 and 90000. Unlike code 1000,
                // requestNO, errorCode and isLastPack are not included.
                if (moduleId2 == 90002) {
                    int reservId2 = msg.getData().getInt("reservId");
                    int functionNO2 = msg.getData().getInt("functionNO");
                    int size2 = msg.getData().getInt("size");
                    JSONObject jData2 = (JSONObject) msg.getData().getSerializable("jData");
                    // Only these four function numbers from module 90002 reach the page; others
                    // are dropped.
                    if (functionNO2 == 56004 ||
                            functionNO2 == 56005 ||
                            functionNO2 == 56006 ||
                            functionNO2 == 56014) {
                        net.minidev.json.JSONObject strJson = new net.minidev.json.JSONObject();
                        strJson.put("moduleId", moduleId2);
                        strJson.put("reservId", reservId2);
                        strJson.put("functionNO", functionNO2);
                        strJson.put("size", size2);
                        strJson.put("jData", jData2);

                        String data = strJson.toJSONString();
                        PbJSUtils.invokeJsCallback(webView, "callback", data);
                    }
                    // Function 56005 is also handed to the host activity, which must be a
                    // `PbBaseActivity` for this cast to succeed.
                    if (functionNO2 == 56005) {
                        ((PbBaseActivity) activity).processPopWindow(jData2, reservId2);
                    }
                } else if (moduleId2 == 90000) {
                    int reservId3 = msg.getData().getInt("reservId");
                    int functionNO3 = msg.getData().getInt("functionNO");
                    int size3 = msg.getData().getInt("size");
                    JSONObject jData3 = (JSONObject) msg.getData().getSerializable("jData");
                    // From module 90000 only function 10 is passed on to the page.
                    if (functionNO3 == 10) {
                        net.minidev.json.JSONObject strJson = new net.minidev.json.JSONObject();
                        strJson.put("moduleId", moduleId2);
                        strJson.put("reservId", reservId3);
                        strJson.put("functionNO", functionNO3);
                        strJson.put("size", size3);
                        strJson.put("jData", jData3);

                        String data = strJson.toJSONString();
                        PbJSUtils.invokeJsCallback(webView, "callback", data);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Attaching resets `loginType` and `needsFreshLoad`, so the first `openDefaultAccount`
        // after attach always does a full load. A host that does not implement the listener fails
        // here with a `ClassCastException`.
        super.onAttach(activity);
        try {
            listener = (PbOnTradeFragmentListener) activity;
            this.loginType = null;
            this.needsFreshLoad = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_guide_fragment, null);
        // `pageId` and `handler` are set before `initViews`; `scheduleFxtzRequest` later reads
        // `pageId`.
        pageId = 902000;
        handler = h5Handler;
        initViews();
        return rootView;
    }

    @Override
    public void initView() {
        // `initWebView` uses the `webView` found by `initViews`, so `createContentView` must have
        // run first.
        super.initView();
        initWebView();
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYi);
        titleView.setVisibility(View.VISIBLE);

        headerTabLayout = (LinearLayout) rootView.findViewById(R.id.llayout_public_head_putong_xinyong);
        headerTabLayout.setVisibility(View.GONE);

        normalTabView = (TextView) rootView.findViewById(R.id.tv_trade_zq_putong);
        creditTabView = (TextView) rootView.findViewById(R.id.tv_trade_zq_xinyong);

        normalTabView.setOnClickListener(this);
        creditTabView.setOnClickListener(this);

        accountSwitchButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_user);
        accountSwitchButton.setVisibility(View.VISIBLE);
        accountSwitchButton.setOnClickListener(this);

        refreshButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this);
        webView = (PbWebView) rootView.findViewById(R.id.pbwv_trade_guide);

        // 刷新时旋转loading
        refreshAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
    }

    private void initWebView() {

        // `pageIndex` and `subIndex` both equal `pageId`. The engine is built with `h5Handler` and
        // is exposed to page scripts under the name "pbE".
        pageIndex = 902000;
        subIndex = 902000;
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));

        // Uses the login type of the current cid; only type "6" actually schedules a request.
        scheduleFxtzRequest(PbJYDataManager.getInstance().getLoginTypeByCid(PbJYDataManager.getInstance().getCurrentCid()));

        webView.setOnLoadUrlWithPageIdListener(new PbWebViewTool.PbOnLoadUrlWithPageIdListener() {
            @Override
            public void onLoadUrlWithPageId(int pageId, String url) {
                // Of the page ids reported by the web view, only 820030 triggers a risk-status
                // query.
                switch (pageId) {
                    case 820030:
                        PbRiskSigningManager.getInstance().queryRiskStatus();
                        break;
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When hidden, the handler is unregistered so trade messages stop reaching this fragment.
        if (hidden) {
            webView.onPageHide();
            PbJYDataManager.getInstance().setHandler(null);
        } else {
            webView.onPageShow();
            // When shown again, the page may be reloaded for the current user's type. The handler
            // is re-registered only if trade data exists and its login flag is set.
            openDefaultAccount();
            //需要显示交易界面，又已经登录了，才注册Handler
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(h5Handler);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine owner is restored on every resume, before the page is shown.
        engine.setOwnerAndReceiver(pageIndex, subIndex);
        if (!isHidden()) {
            webView.onPageShow();
            openDefaultAccount();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(h5Handler);
            }
        } else {
            webView.onPageHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
        // Pause always clears the global handler, whether or not the fragment is visible.
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // `removeAllViews` runs before `destroy` on the same web view.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public void openDefaultAccount() {
        // With no current user, neither the header nor the page changes.
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            String tradeLoginType = currentUser.getLoginType();
            updateTabVisibility(tradeLoginType);
            loadGuideUrl(tradeLoginType);
        }
    }

    private void updateTabVisibility(String loginType) {
        // Tabs appear only when the user is type "5" or "0" and the other of those two is also
        // supported. For example, type "5" with "0" supported shows the tabs with credit selected,
        // while type "6" always shows the plain title.
        if (loginType.equalsIgnoreCase("5")) {
            if (PbGlobalData.getInstance().isTradeSupport("0")) {
                titleView.setVisibility(View.GONE);
                headerTabLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_CREDIT);
            } else {
                titleView.setVisibility(View.VISIBLE);
                headerTabLayout.setVisibility(View.GONE);
            }
        } else if (loginType.equalsIgnoreCase("0")) {
            if (PbGlobalData.getInstance().isTradeSupport("5")) {
                titleView.setVisibility(View.GONE);
                headerTabLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_NORMAL);
            } else {
                titleView.setVisibility(View.VISIBLE);
                headerTabLayout.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            headerTabLayout.setVisibility(View.GONE);
        }
    }

    private void selectTab(int tab) {
        // Records the tab and swaps the background and text colour of both tabs; values other than
        // the two constants change nothing.
        switch (tab) {
            case TAB_NORMAL:
                selectedTab = TAB_NORMAL;
                normalTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected));
                normalTabView.setTextColor(getResources().getColor(R.color.pb_color1));
                creditTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected));
                creditTabView.setTextColor(getResources().getColor(R.color.pb_color15));
                break;
            case TAB_CREDIT:
                selectedTab = TAB_CREDIT;
                normalTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected));
                normalTabView.setTextColor(getResources().getColor(R.color.pb_color15));
                creditTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected));
                creditTabView.setTextColor(getResources().getColor(R.color.pb_color1));
                break;
        }
    }

    private void loadGuideUrl(String loginType) {
        // Example trace: the first show with type "0" schedules a load of stock/index.html and
        // clears `needsFreshLoad`. Showing again with "0" reloads instead. Switching to "5" loads
        // margin/index.html.
        final String url = getUrlForLoginType(loginType);

        if (needsFreshLoad ||
                this.loginType == null ||
                !this.loginType.equalsIgnoreCase(loginType)) {
            // `loginType` is updated before the 75 ms delay runs, so a second call inside that
            // delay with the same type takes the reload branch.
            this.loginType = loginType;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(engine.parseUrl(url));
                }
            }, 75);
            needsFreshLoad = false;
        } else {
            // The parsed URL is discarded here; the web view reloads whatever it currently shows.
            engine.parseUrl(url);
            webView.reload();
        }
    }

    private String getUrlForLoginType(String loginType) {
        // Maps a login type to a page path; "9" and any unlisted type return an empty string.
        String url = new String();
        if (loginType.equals("0")) {    // 普通账号
            url = "stock/index.html";
        } else if (loginType.equals("5")) { // 融资融券账号
            url = "margin/index.html";
        } else if (loginType.equals("6")) { // 期权账号
            url = "option/index.html";
        } else if (loginType.equals("7")) { // 贵金属账号
            url = "gold/index.html";
        } else if (loginType.equals("8")) { // 国内期货账号
            url = "future/index.html";
        } else if (loginType.equals("10")) { // 大宗账号
            url = "spot/index.html";
        } else if (loginType.equals("9")) {
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so the header ids must be distinct.
        if (accountSwitchButton.getId() == v.getId()) {
            // After an account switch, the next show loads the page fresh regardless of type.
            this.needsFreshLoad = true;
            this.loginType = null;
            Intent intent = new Intent(activity, PbTradeAccountSwitchActivity.class);
            startActivity(intent);
        } else if (refreshButton.getId() == v.getId()) {
            // The spin animation plays even when the click is then rejected by the rate limit.
            refreshButton.startAnimation(refreshAnimation);

            // 刷新按钮限制操作
            if (lastRefreshTime == 0) {
                lastRefreshTime = SystemClock.uptimeMillis();
            } else {
                if (SystemClock.uptimeMillis() - lastRefreshTime < 5000) {
                    new PbAlertDialog(activity)
                            .build()
                            .setTitle("提示")
                            .setMessage("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                    return;
                }
                lastRefreshTime = SystemClock.uptimeMillis();
            }

            webView.doRefresh();
        } else if (normalTabView.getId() == v.getId()) {
            // Tab taps go through a confirmation dialog instead of switching at once.
            confirmSwitchAccount(TAB_NORMAL);
        } else if (creditTabView.getId() == v.getId()) {
            confirmSwitchAccount(TAB_CREDIT);
        }
    }

    /**
     * 设置当前交易账号类型
     *
     * @param lt 账号类型
     */
    public void setLoginType(String lt) {
        // The next `loadGuideUrl` compares against this value, so setting the type already shown
        // leads to a reload rather than a load, unless `needsFreshLoad` is set.
        this.loginType = lt;
    }

    /**
     * 清空交易登录信息，回到交易登录界面
     */
    private void handleLogout() {
        // Resets the load state and clears the current cid and profit alerts before switching
        // fragments.
        this.needsFreshLoad = true;
        this.loginType = null;
        PbJYDataManager.getInstance().clearCurrentCid();
        // 清理监测的缓存
        ProfitCheckManager.getInstance().clearAlerts();
        listener.gotoLoginFragment();
    }

    private void confirmSwitchAccount(final int tab) {
        // A dialog opens only for the tab that is not selected. Confirming highlights that tab and
        // asks the main activity to open the trade page for type "0" or "5"; cancelling leaves
        // everything unchanged.
        switch (tab) {
            case TAB_NORMAL:
                if (selectedTab != TAB_NORMAL) {
                    new PbAlertDialog(activity).build().setTitle("提示").setMessage("是否切换当前账号").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectTab(TAB_NORMAL);
                                    // 普通账号
                                    PbBaseMainActivity activity = (PbBaseMainActivity) PbActivityStack.getInstance().getCurrentActivity();
                                    activity.dealWithJyPage("0");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            case TAB_CREDIT:
                if (selectedTab != TAB_CREDIT) {
                    new PbAlertDialog(activity).build().setTitle("提示").setMessage("是否切换当前账号").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(
                            "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectTab(TAB_CREDIT);
                                    // 两融账户
                                    PbBaseMainActivity activity = (PbBaseMainActivity) PbActivityStack.getInstance().getCurrentActivity();
                                    activity.dealWithJyPage("5");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
        }
    }

    public void scheduleFxtzRequest(String loginType) {
        // Only login type "6" sends the request. It is posted to `h5Handler`, so the cid is read
        // when the runnable runs, and `pageId` is passed as both ids.
        if (loginType.equalsIgnoreCase("6")) {
            h5Handler.post(new Runnable() {
                @Override
                public void run() {
                    PbJYDataManager.getInstance().Request_FXTZ(PbJYDataManager.getInstance().getCurrentCid(), pageId, pageId);
                }
            });
        }
    }

}
