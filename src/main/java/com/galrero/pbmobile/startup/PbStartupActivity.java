/*
 * Runs the app's startup screen: it checks for an upgrade, can show intro pages, loads a web login
 * page, then connects to the market-data service and moves a progress bar forward until it hands
 * off to the main page. Most of the flow goes through the static PbStartHandler. onCreate posts
 * MSG_INIT, and upgrade, register, H5 and connection-status results come back as messages, each
 * case calling back into the activity. The handler is given to the UI, upgrade and register
 * managers in onResume and taken back in onPause. A 60-second timer guards the connect phase;
 * timeout, connect failure or auth failure each end in a modal dialog offering retry or exit.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.pbmobile.customui.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 应用启动展示界面。
 * 首先显示多功能模式的介绍页面（如果有），然后显示融合登录的web页面。
 */
public class PbStartupActivity extends Activity {
    private static final String TAG = "PbStartupActivity";
    // 确保只创建一次
    public static boolean isStartupActivityFirstLaunched = true;

    // Handler message
    private static final int MSG_INIT = 10;
    private static final int MSG_REGISTER = 11;
    /**
     * Posted from the timeout timer's background thread, so the handler, not the timer, stops the
     * startup tasks and shows the retry dialog.
     */
    private static final int MSG_TIMEOUT = 12;

    // 超时时间（毫秒）
    private static final int AUTOLOGIN_TIMEOUT = 60000;

    // UI模块id
    int uiModuleId;
    // JS引擎的源id
    int engineSrcId;
    // JS引擎的目标id
    int engineDstId;

    // UIManager
    private PbUIListener uiListener;

    /**
     * Set to this in onCreate and used as the owner of every PbAlertDialog shown here.
     */
    private Context context;
    /**
     * Created in onCreate before scheduleInit and before any timer or listener can send to it, so
     * every sender relies on onCreate having run first.
     */
    PbStartHandler handler;
    /**
     * Filled lazily by queryModule in disconnectHQ or reconnectHQ; once mModuleObj is set, later
     * calls reuse it without querying again.
     */
    private PbModuleObject moduleObject;
    /**
     * Null whenever no timeout is pending, because cancelTimeoutTimer always clears it after
     * cancelling.
     */
    private Timer timeoutTimer = null;

    /* 启动可配置广告 */
    private ImageView startupImage;
    /* 启动进度条 */
    private RelativeLayout progressLayout;
    /**
     * Its range is set to 0–100. Values used are 5 for the upgrade check, 75–95 while connecting
     * and 100 when the main flow starts.
     */
    private PbProgressBar progressBar;

    /* 多功能介绍页 */
    FrameLayout introContainer;
    /**
     * introPager, introTimer and loadingDialog are created only by initIntroPages, so they stay
     * null when the intro is not shown; stopStartupTasks and the page listener null-check the
     * timer and dialog for that reason.
     */
    ViewPager introPager;
    private Timer introTimer;
    private Dialog loadingDialog;

    /**
     * Both onCreate's intro setup and registerIfNeeded's early return depend on this array being
     * non-empty together with isNewVersion.
     */
    int[] introResIds = new int[]{};
    String[] introTexts = new String[]{};
    /**
     * Set only by stopStartupTasks and never reset; once true, reaching the third intro page no
     * longer shows the loading dialog.
     */
    volatile boolean startupCancelled;
    /**
     * Read once in onCreate from PbGlobalData and reused by registerIfNeeded.
     */
    private boolean isNewVersion;

    /* 认证模块 */
    private RelativeLayout certifyLayout;
    /**
     * jsEngine and webView are created on the first loadLoginPage call and reused by later calls,
     * which only reload the login URL.
     */
    private PbEngine jsEngine;
    private PbWebView webView;
    private String loginUrl;

    /**
     * Reads the bar directly, so it can lag behind progress values still queued as 103 messages;
     * returns 0 before the bar exists.
     */
    private int getProgress() {
        return progressBar != null ? progressBar.getProgress() : 0;
    }

    /**
     * Skips auto-login when the intro pages are shown, since login then starts from the intro's
     * button 1 through loadLoginPage; otherwise asks the register manager to try auto-login.
     */
    private void registerIfNeeded() {
        if (isNewVersion && introResIds.length > 0) {
            return;
        }
        PbRegisterManager.getInstance().tryAutoLogin(true);
    }

    /**
     * Called on timeout and on the 1000 message. Cancelling introTimer drops every repeating
     * dismiss task the page listener scheduled, so the loading dialog is dismissed here directly.
     */
    private void stopStartupTasks() {
        startupCancelled = true;
        if (introTimer != null) {
            introTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 如果是从云推通知启动的，转到主页面。
     */
    private void handleYunNotice() {
        // 判断是否启动指定页面
        Intent startIntent = getIntent();
        // The launching intent itself, with all its extras, is retargeted to PbFirstMainActivity,
        // so the main page receives the same notice data.
        if (null != startIntent) {
            boolean bIsStart = startIntent.hasExtra("fromYunNotice");
            if (bIsStart) {
                startIntent.setClass(PbStartupActivity.this, PbFirstMainActivity.class);
                startActivity(startIntent);
            }
        }
    }

    /**
     * 显示进度
     *
     * @param progress
     * @param msg
     */
    private void updateProgress(int progress, String msg) {
        // A null message clears the bar's text instead of leaving the previous text shown.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            if (msg != null) {
                progressBar.setText(msg);
            } else {
                progressBar.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before the early-finish check so onDestroy's removeActivity matches it on
        // both paths.
        PbActivityStack.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Later launches, for example from a notice while the app already runs, skip all setup:
        // they forward a notice intent to the main page if present and close at once.
        if ( !isStartupActivityFirstLaunched ) {
            handleYunNotice();
            finish();
            return;
        }
        // The static flag stays false for the rest of the process, so this setup runs only once
        // per process.
        isStartupActivityFirstLaunched = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pb_startup_activity);
        context = this;

        // 加载启动图
        startupImage = (ImageView)findViewById(R.id.img_startup);
        progressLayout = (RelativeLayout)findViewById(R.id.rlayout_progressbar);
        progressBar = (PbProgressBar)findViewById(R.id.pbprogressbar);
        // With a maximum of 100, the values sent through sendProgressMessage read directly as
        // percentages.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        moduleObject = new PbModuleObject();
        // This id is the key for registerTop, the UI listener lookup in onResume and onPause, and
        // queryStartupData in the connect-status handling.
        uiModuleId = 800000;

        /* 认证模块 */
        certifyLayout = (RelativeLayout)findViewById(R.id.rlayout_certify);

        // Create handler
        handler = new PbStartHandler(this);

        /* 是否显示多功能介绍页面 */
        isNewVersion = PbGlobalData.getInstance().isNewVersion();
        // The intro container is only revealed after initIntroPages has looked it up, so
        // introContainer is non-null when shown.
        if ( isNewVersion && introResIds.length > 0 ) {
            initIntroPages();
            introContainer.setVisibility(View.VISIBLE);
        }

        // 加载Json配置启动图
        new StartupImgLoader(this, startupImage);

        // 设置云账户页面
        PbBindAccountManager.getInstance().setDialogActivity(PbCloudBindDialogActivity.class);
        // 设置云账户绑定页面
        PbBindAccountManager.getInstance().setProgressActivity(PbCloudBindProgressActivity.class);

        // Work starts from the handler's MSG_INIT case 100 ms later, after onCreate and the first
        // onResume, so the handler is already registered with the managers when the upgrade check
        // runs.
        scheduleInit();
    }

    /**
     * 将进度消息发送到Handler。
     *
     * @param progress
     * @param msg
     */
    private void sendProgressMessage(int progress, String msg) {
        // Code 103 is routed by handleMessage to updateProgress. Because the message is queued,
        // the bar changes when the message is handled, not when this method returns.
        Message message = handler.obtainMessage();
        message.what = 103;
        message.arg1 = progress;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * 显示进度条，隐藏认证界面。
     */
    private void showProgressLayout() {
        // Hides the web login so the progress bar shows while markets sync and connect after a
        // visitor or authenticated login.
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void cancelNotifications() {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The same uiModuleId is used both to mark this screen as top and to look up its listener
        // just below.
        PbUIManager.getInstance().registerTop(uiModuleId);

        uiListener = PbUIManager.getInstance().getUIListener(uiModuleId);
        if (uiListener != null) {
            // The listener is given this handler only while the activity is resumed; onPause
            // unregisters it.
            uiListener.regHandler(handler);
        }
        /* 友盟统计-恢复状态监测 */
        PbUmengMonitor.resumeMonitor();
        /* 软件升级 */
        PbUpgradeManager.getInstance().setHandler(handler);
        /* 注册更新业务请求回调 */
        PbRegisterManager.getInstance().setHandler(handler);
        /* 百度统计 */
        PbBaiduMonitor.reportPageStartOrEnd(true, this, this.getClass().getSimpleName());
        // Called after setHandler above, so the upgrade manager already has the handler when it
        // resumes.
        PbUpgradeManager.getInstance().resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The listener is looked up again instead of reusing the field, so the one currently
        // mapped to uiModuleId is unregistered.
        uiListener = PbUIManager.getInstance().getUIListener(uiModuleId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        /* 友盟统计-暂停状态监测 */
        PbUmengMonitor.pauseMonitor();
        /* 软件升级 */
        PbUpgradeManager.getInstance().setHandler((Handler)null);
        /* 注册更新业务请求回调 */
        PbRegisterManager.getInstance().setHandler((Handler)null);
        /* 百度统计 */
        PbBaiduMonitor.reportPageStartOrEnd(false, this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Balances the addActivity call in onCreate, including for instances that finished early.
        PbActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

	/**
     * 延时启动初始化任务流程。
     */
    private void scheduleInit() {
        // 延时
        Message message = handler.obtainMessage();
        // MSG_INIT is handled by calling checkUpgrade; the 100 ms delay defers it past the current
        // lifecycle callbacks.
        message.what = MSG_INIT;
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it either navigates back inside the login web view or exits the
        // app, and never reaches the default finish behaviour.
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                // 返回
                goBack();
            } else {
                // Exit
                PbActivityStack.getInstance().exitApp(false);
            }
            return bRet;
        }
        bRet = super.onKeyDown(keyCode, event);
        return bRet;
    }

    /* 进入主页或介绍页 */
    private void startMainFlow() {
        // Progress jumps to 100 and the timeout timer stops, so a slow hand-off can no longer fire
        // the timeout dialog.
        sendProgressMessage(100, "");
        // 停止延时
        cancelTimeoutTimer();

        // On a first install with the multi-feature flag on, a NewFutresManager view is shown in
        // the intro container; both of its click listeners lead to launchMainPage.
        if ( PbGlobalData.getInstance().isFirstInstalled() && NewFutresManager.isMultiFeature ) {
            new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMainPage();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMainPage();
                }
            });
        } else {
            // When started from a notice, the original intent is forwarded to the main page and
            // this activity finishes without issuing the UI command.
            Intent startIntent = getIntent();
            if (null != startIntent) {
                boolean bIsStart = startIntent.hasExtra("fromYunNotice");
                if (bIsStart) {
                    handleYunNotice();

                    finish();
                    return;
                }
            }
            Intent intent = new Intent();
            // Runs UI command 600001 through PbUIManager with this activity and an empty intent;
            // launchMainPage issues the same command.
            PbUICommand uiCommand = new PbUICommand(600001, this, intent, true);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }
    }

    /* 点击介绍页，启动主页面 */
    private void launchMainPage(){
        // Used by both NewFutresManager listeners; it mirrors the non-notice branch of
        // startMainFlow.
        Intent intent = new Intent();
        PbUICommand uiCommand = new PbUICommand(600001, this, intent, true);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * 手动断开行情，并重新启动超时定时器。
     */
    private void disconnectHQ() {
        // disconnectHQ and reconnectHQ share this lazy lookup: the module object is recreated if
        // missing, and the HQ module is queried only when no module is cached yet.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        // On success the timeout window restarts at a full 60 s, so a retry that stalls ends in
        // the timeout dialog again; without the module the timer stops and the load-failure dialog
        // is shown instead.
        if (null != (PbHQService)moduleObject.mModuleObj) {
            ((PbHQService)moduleObject.mModuleObj).HQDisconnect(-1);
            // 重新延时
            startTimeoutTimer();
        } else {
            // 停止延时
            cancelTimeoutTimer();
            // error
            showErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * 手动重连行情。
     */
    private void reconnectHQ() {
        // Reached when the connect status is 1 and the error id does not route to loginOrShowAuth;
        // unlike disconnectHQ it leaves the running timeout timer as it is.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        // If no HQ module can be obtained, the timer is cancelled first so a timeout dialog cannot
        // stack on top of the load-failure dialog.
        if (null != (PbHQService)moduleObject.mModuleObj) {
            ((PbHQService)moduleObject.mModuleObj).HQReConnect(-1);
        } else {
            // 停止延时
            cancelTimeoutTimer();
            // error
            showErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * 检查升级。
     */
    private void checkUpgrade() {
        // First visible step of startup: the bar moves to 5 before the upgrade check starts. Its
        // results come back to the handler given to the manager in onResume.
        sendProgressMessage(5, "");
        PbUpgradeManager.getInstance().checkUpdate();
    }

    /**
     * 启动超时定时器。
     */
    private void startTimeoutTimer() {
        // Any earlier timer is cancelled first, so at most one timeout is pending at a time.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Although scheduled with a 60 s period, the task cancels its own timer on its
                // first run, so it fires once; the handler then shows the timeout dialog.
                timeoutTimer.cancel();
                Message message=new Message();
                message.what = MSG_TIMEOUT;
                handler.sendMessage(message);
            }
        }, AUTOLOGIN_TIMEOUT, AUTOLOGIN_TIMEOUT);
    }

    /**
     * 取消超时定时任务。
     */
    private void cancelTimeoutTimer() {
        // Safe to call when no timer exists; the field is cleared either way.
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * 显示重新登录对话框。
     * @param errorMsg
     */
    private void showErrorDialog(final String errorMsg) {
        // Non-cancelable, so the user must pick retry or exit. Retry calls disconnectHQ, which
        // drops the market connection and restarts the timeout.
        new PbAlertDialog(context)
                .build()
                .setTitle("提示")
                .setMessage(errorMsg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新登录，先断开行情
                        disconnectHQ();
                    }
                })
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbActivityStack.getInstance().exitApp(false);
                    }
                })
                .show();
    }

    /**------------------------------------------------
     *
     *                     认证模块
     *
     --------------------------------------------------*/
    /**
     * 加载登录页面。
     */
    private void loadLoginPage() {
        /* 显示认证界面，隐藏进度条 */
        certifyLayout.setVisibility(View.VISIBLE);
        // loadLoginPage and showProgressLayout toggle the same two layouts in opposite ways.
        progressLayout.setVisibility(View.GONE);

        // The engine gets this activity's handler, which is how H5 results arrive as message 5000.
        if (null == jsEngine) {
            jsEngine = new PbEngine(engineSrcId, engineDstId, handler, this);
        }
        if (webView == null) {
            webView = new PbWebView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(lp);
            // Added once to certifyLayout; the JS bridge is exposed to the page as "pbE".
            certifyLayout.addView(webView);
            webView.addJsBridge(jsEngine, "pbE");
            webView.setWebChromeClient(new MyWebChromeClient(this));
        }

        // The relative path is expanded by jsEngine.parseUrl before loading; it carries visitor=1
        // as a query parameter.
        loginUrl = "/reg/index.html?visitor=1";
        String url = jsEngine.parseUrl(loginUrl);
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        // Used by onKeyDown; false until the web view exists, so Back before the login page exits
        // the app.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Replaces the WebView's default alert and confirm boxes with PbAlertDialog. Returning true
     * obliges the code to resolve the JsResult, which the buttons do.
     */
    class MyWebChromeClient extends WebChromeClient {
        private Context context;

        public MyWebChromeClient(Context c) {
            this.context = c;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Non-cancelable with a single button, so the alert's JsResult is always confirmed
            // before the dialog closes.
            new PbAlertDialog(context)
                    .build()
                    .setTitle("提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Both buttons resolve the JsResult, confirm or cancel, and the dialog cannot be
            // dismissed any other way.
            new PbAlertDialog(context)
                    .build()
                    .setTitle("提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

    }

    /**------------------------------------------------
     *
     *                    认证结果
     *
     --------------------------------------------------*/

    /**
     * 显示提示对话框。
     */
    private void showAuthFailDialog(String errorMsg) {
        String message = errorMsg;
        // A null or empty message falls back to a generic authentication-failure text.
        if (errorMsg == null || errorMsg.isEmpty()) {
            message = "认证失败";
        }
        new PbAlertDialog(context)
                .build()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads the login page, reusing the existing web view and engine.
                        loadLoginPage();
                    }
                })
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbActivityStack.getInstance().exitApp(false);
                    }
                })
                .show();
    }

    /**
     * static避免泄露Activity
     */
    private static class PbStartHandler extends Handler {
        /**
         * 弱引用，不阻止Activity被回收。
         */
        WeakReference<PbStartupActivity> activityRef;

        public PbStartHandler(PbStartupActivity activity) {
            // Only a weak reference is held, so a queued or delayed message never keeps a
            // destroyed activity alive; such messages are dropped at the null check.
            activityRef = new WeakReference<PbStartupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PbStartupActivity activity = activityRef.get();
            if (activity == null)
                return;
            JSONObject jData;
            Bundle bundle = null;
            switch (msg.what) {
                /**
                 * 延时初始化。
                 */
                case MSG_INIT:
                    activity.checkUpgrade();
                    break;
                case MSG_REGISTER:
                    activity.registerIfNeeded();
                    break;
                case MSG_TIMEOUT:
                    activity.stopStartupTasks();
                    activity.showErrorDialog("请求数据超时！");
                    break;
                // Initialises global and my-market data against the application context before any
                // auto-login attempt.
                case 102:
                    PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
                    PbMineHQDataManager.getInstance().init(PbMobileApplication.getInstance());
                    activity.registerIfNeeded();
                    break;
                case 103:
                    activity.updateProgress(msg.arg1, (String)msg.obj);
                    break;
                case 200: {
                    // 认证结果
                    int result = msg.arg1;
                    // arg1 carries the auth outcome: -1 shows the failure dialog with obj as its
                    // text, -2 reloads the login page, -3 and 0/1 sync markets and connect, and
                    // any other value shows an unknown-error dialog.
                    if (result == -1) {
                        // 认证失败，返回错误信息
                        activity.showAuthFailDialog((String)msg.obj);
                    } else if (result == -2) {
                        // 跳转至登录页面
                        activity.loadLoginPage();
                    } else if (result == -3) {
                        // Uses false, the same argument as the visitor path in message 5000, where
                        // 0 and 1 below use true.
                        if (PbRegisterManager.getInstance().syncMarketsAndConnect(false) == -1) {
                            // error
                            activity.showErrorDialog("行情组件加载失败！");
                        } else {
                            // 启动超时定时任务
                            activity.startTimeoutTimer();
                        }
                    } else if (result == 0 || result == 1) {
                        if (PbRegisterManager.getInstance().syncMarketsAndConnect(true) == -1) {
                            // error
                            activity.showErrorDialog("行情组件加载失败！");
                        } else {
                            // 启动超时定时任务
                            activity.startTimeoutTimer();
                        }
                    } else {
                        activity.showAuthFailDialog("未知错误");
                    }
                    break;
                }
                case 201:
                    activity.updateProgress(msg.arg1, (String)msg.obj);
                    break;
                case 1004: {
                    // 行情连接状态
                    bundle = msg.getData();
                    int connectStatus;
                    if (bundle != null) {
                        connectStatus = bundle.getInt("status");
                    } else {
                        connectStatus = -1;
                    }
                    // Status 4 sets progress to 75, 20 to 95 before the startup data query, 1
                    // leads to a reconnect or the auth route, and other statuses change nothing.
                    if (connectStatus == 4) {
                        activity.sendProgressMessage(75, "");
                    } else if (connectStatus == 5) {
                        // Each status-5 message adds 5 but is clamped to 75..90: at 80 it sends
                        // 85, at 88 it sends 90, and at 40 it sends 75.
                        activity.sendProgressMessage(Math.min(90, Math.max(75, activity.getProgress() + 5)), "");
                    } else if (connectStatus == 20) {
                        activity.sendProgressMessage(95, "");
                        // Trade-contract init runs only when market "10" is supported; self stocks
                        // and H5 local data are synced every time.
                        if ( PbGlobalData.getInstance().isHQSupport("10") ) {
                            PbGlobalData.getInstance().initXHTradeHY();
                        }
                        PbRegisterManager.getInstance().syncSelfStocks();
                        PbRegisterManager.getInstance().initH5LocalData();
                        // 查询行情基本信息
                        if (PbStartupDataQuery.getInstance().queryStartupData(activity.uiModuleId)) {
                            activity.startMainFlow();
                        } else {
                            // error
                            activity.showErrorDialog("行情组件加载失败！");
                        }
                    } else if (connectStatus == 1) {
                        // 连接失败，重连
                        if (bundle != null) {
                            jData = (JSONObject) bundle.getSerializable("jData");
                            if ( jData != null ) {
                                String errorId = jData.getAsString("ErrID");
                                if ( errorId != null && !errorId.isEmpty() ) {
                                    // An error id of -1000 or below goes to loginOrShowAuth and
                                    // returns without reconnecting; for example "-1001" takes that
                                    // route, while "-5" or a missing id leads to reconnectHQ.
                                    if ( PbSTD.StringToInt(errorId) <= -1000 ) {
                                        PbRegisterManager.getInstance().loginOrShowAuth();
                                        return;
                                    }
                                }
                            }
                        }
                        activity.reconnectHQ();
                    }
                    break;
                }
                case 1000:
                    bundle = msg.getData();
                    // Any 1000 message stops the intro timer and loading dialog, even when the
                    // upgrade callback follows.
                    activity.stopStartupTasks();
                    if (bundle != null) {
                        // Only bundles whose moduleId is 90006 are passed to the upgrade manager;
                        // a missing bundle shows a network toast.
                        if ( 90006 == bundle.getInt("moduleId")) {
                            PbUpgradeManager.getInstance().onCallback(bundle);
                        }
                    } else {
                        Toast.makeText(activity, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1001:
                    bundle = msg.getData();
                    if ( bundle != null ) {
                        if ( 90006 == bundle.getInt("moduleId")) {
                            PbUpgradeManager.getInstance().onCreate(bundle);
                        }
                    }
                    break;
                case 5000: {
                    // 接收H5的消息
                    bundle = msg.getData();
                    // A visitor flag parsing to 1 takes the visitor path; otherwise the bundle's
                    // auth JSON, if present and parseable, is saved and its login name, password
                    // and type become the market-data user before connecting.
                    String visitor_login = bundle.getString("PbKey_H5_Home_Visitor_Login");
                    if ( visitor_login != null && !visitor_login.isEmpty()
                            && PbSTD.StringToInt(visitor_login) == 1 ) {
                        // 尝试游客访问，显示进度界面
                        activity.showProgressLayout();

                        if (PbRegisterManager.getInstance().syncMarketsAndConnect(false) == -1) {
                            activity.showErrorDialog("行情组件加载失败！");
                            return;
                        }
                        // 启动超时定时任务
                        activity.startTimeoutTimer();
                        return;
                    } else {
                        // 认证结果
                        String authResult = bundle.getString("PbKey_H5_Home_Auth_Data");
                        if ( authResult != null && !authResult.isEmpty() ) {
                            JSONObject jObject = (JSONObject) JSONValue.parse(authResult);
                            if (jObject != null) {
                                // 保存认证结果
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(jObject);
                                String accountNo = jObject.getAsString("loginName");
                                String password = jObject.getAsString("pwd");
                                // loginType is read as a string and converted with
                                // PbSTD.StringToInt.
                                int loginType = PbSTD.StringToInt(jObject.getAsString("loginType"));
                                PbGlobalData.getInstance().setHQUserInfo(accountNo, password, loginType);
                                // 认证成功，显示进度界面
                                activity.showProgressLayout();
                                if (PbRegisterManager.getInstance().syncMarketsAndConnect(true) == -1) {
                                    activity.showErrorDialog("行情组件加载失败！");
                                    // A failed sync shows the load-failure dialog and skips the
                                    // timeout timer, so no second dialog can follow.
                                    break;
                                }
                                // 启动超时定时任务
                                activity.startTimeoutTimer();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Reached by every case that breaks rather than returns.
            super.handleMessage(msg);
        }
    }

    /******************************
     *
     *         多功能模式介绍
     *
     ******************************/

    private void initIntroPages() {
        introContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        introPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        // The loading dialog is created and given its layout here but only shown when the third
        // page is selected.
        loadingDialog = new Dialog(PbStartupActivity.this, R.style.ProgressDialogStyle);


        // The true argument draws later pages in reverse order while the transformer animates
        // them.
        introPager.setPageTransformer(true, new PbIntroTrasitionTransformer());

        introTimer = new Timer();
        PbIntroAdapter adapter = new PbIntroAdapter(this, introResIds, introTexts);

        adapter.setListener(new PbIntroAdapter.OnIntroBtnClickedListener() {
            @Override
            public void onButtonClicked(int funID) {
                switch (funID) {
                    case 1: {
                        loadLoginPage();
                        // The login page starts loading first and the intro is hidden 800 ms
                        // later, so the web view is already in place when it is revealed.
                        introContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introContainer.setVisibility(View.GONE);
                            }
                        }, 800);
                    }
                    break;

                    case 2: {
                        // Intro button 2 goes straight to startMainFlow, bypassing login.
                        startMainFlow();
                    }
                    break;
                    default:
                        PbLog.e("Intro page btn funId is not defined");
                }
            }
        });

        introPager.setAdapter(adapter);
        loadingDialog.setContentView(R.layout.pb_list_loading);
        loadingDialog.setCanceledOnTouchOutside(false);

        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page selection adds another repeating task that dismisses the loading
                // dialog 1 s later and then every 3 s; all of them stop only when stopStartupTasks
                // cancels introTimer.
                introTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 1000, 3000);
                // Position 2 is the third page; the dialog is shown only while startup has not
                // been stopped.
                if (position == 2) {
                    // 第三页时显示加载框
                    if (!startupCancelled && loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
