/*
 * Base activity that ties each page into the app. onCreate pushes the activity onto
 * PbActivityStack and runs the two build hooks; onResume makes uiId the top page in PbUIManager
 * and attaches uiHandler to that page's listener, and onPause detaches it. It also offers fragment
 * switching, dialogs for notices pushed by the trade server, horizontal scrollers kept in step,
 * and launching another app or offering a download.
 */
package com.galrero.pbmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Activity基类. Subclasses build their views in onPreCreated (or onSuccessfulCreate) and set uiId
 * and uiHandler there; the handler is registered for uiId while the activity is in the foreground.
 */
public class PbBaseActivity extends FragmentActivity {
    /** UI page id the messages of the UI manager are routed by. */
    public int uiId;
    /**
     * Passed to the listener of uiId on every resume; if a subclass leaves it null, null is what
     * the listener receives.
     */
    public Handler uiHandler;
    /** Owner and receiver ids the H5 engine of a page is created with. */
    public int primaryIndex;
    public int secondaryIndex;
    /**
     * Set only by switchFragment, to the fragment it last showed.
     */
    public Fragment currentFragment;
    /** Sideways scrollers kept at one offset; mTouchView is the one being touched. */
    public ArrayList<PbCHScrollView> hViews = new ArrayList<>();
    public ArrayList<PbCHScrollView> linkedViews = new ArrayList<>();
    public View mTouchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before the hooks run, so getCurrentActivity already returns this activity while a
        // subclass builds its views.
        PbActivityStack.getInstance().addActivity(this);
        onPreCreated();
        onSuccessfulCreate(savedInstanceState);
    }

    public void onPreCreated() {
    }

    public void onSuccessfulCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so returning from another activity makes this page the top
        // again.
        PbUIManager.getInstance().registerTop(uiId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
        // When no listener exists for uiId, no handler is attached and no page messages reach this
        // activity.
        if (uiListener != null) {
            uiListener.regHandler(uiHandler);
        }
        PbUmengMonitor.resumeMonitor();
        PbBaiduMonitor.reportPageStartOrEnd(true, this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        PbUmengMonitor.pauseMonitor();
        PbBaiduMonitor.reportPageStartOrEnd(false, this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the stack never points at an activity that has
        // finished being destroyed.
        PbActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Hides from and shows to in containerId (adding it under its class name the first time);
     * to becomes currentFragment. args are added to to's arguments.
     */
    public void switchFragment(Fragment from, Fragment to, int containerId, Bundle args) {
        // Merges rather than replaces: keys in args overwrite keys of the same name in to's
        // existing arguments, and other keys are kept. A null or empty bundle is ignored.
        if (args != null && !args.isEmpty()) {
            if (to.getArguments() != null) {
                to.getArguments().putAll(args);
            } else {
                to.setArguments(args);
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // from is null on the first switch; when from is the same object as to, it is not hidden,
        // so it is not hidden and shown in one transaction.
        if (from != null && from != to) {
            ft.hide(from);
        }
        // A fragment already added is shown again with its view state intact, instead of being
        // added a second time.
        if (to.isAdded()) {
            ft.show(to);
        } else {
            // Tagged with its class name, so findFragmentByTag can find it by that name later.
            ft.add(containerId, to, to.getClass().getName());
        }
        currentFragment = to;
        // Commits even after the state has been saved, without throwing; such a change can be lost
        // if the activity is later recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Reply pushed by the trade server (function 56005) for the account reservId: its prompt text
     * (field 190 of each record) is shown in a dialog.
     */
    public void processPopWindow(JSONObject jData, int reservId) {
        showNoticeText(jData);
    }

    /**
     * Notice pushed by the trade server (functions 56003 and 6091): its text is shown in a dialog.
     */
    public void processPushNoticeDialog(JSONObject jData) {
        showNoticeText(jData);
    }

    private void showNoticeText(JSONObject jData) {
        // Nothing is shown for a null reply or over an activity that is already finishing.
        if (jData == null || isFinishing()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        Object records = jData.get("data");
        // When data is an array, field 190 of every object record is joined with no separator, so
        // [{"190":"A"},{"190":"B"}] shows "AB". Entries that are not objects and records without
        // 190 are skipped. Otherwise field 190 at the top level is used.
        if (records instanceof JSONArray) {
            for (Object record : (JSONArray) records) {
                if (record instanceof JSONObject) {
                    String content = ((JSONObject) record).getAsString("190");
                    if (content != null) {
                        builder.append(content);
                    }
                }
            }
        } else if (jData.getAsString("190") != null) {
            builder.append(jData.getAsString("190"));
        }
        // No dialog is shown when no text was collected.
        if (builder.length() == 0) {
            return;
        }
        new PbAlertDialog(this).build()
                .setTitle("提示")
                .setDetailMessage(builder.toString())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Registers a row scroller; it is moved to the offset of the first registered one.
     */
    public void addHViews(final PbCHScrollView hScrollView) {
        // The first registered scroller sets the offset for every new one; a zero offset needs no
        // move.
        if (!hViews.isEmpty()) {
            final int scrollX = hViews.get(0).getScrollX();
            if (scrollX != 0) {
                // Posted so the scroll runs after the new view has been laid out; before layout it
                // has no content width to scroll into.
                hScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        hViews.add(hScrollView);
    }

    /**
     * Called by the touched PbCHScrollView: every other registered scroller follows it.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The touched view is skipped because it is already at l. The others use smoothScrollTo,
        // and because they are not mTouchView their own onScrollChanged does not forward back
        // here, so no loop arises.
        for (PbCHScrollView hView : hViews) {
            if (mTouchView != hView) {
                hView.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * Launches the account-opening app; when it is not installed the user is asked whether to go
     * to the market.
     */
    public void promptDownloadApp() {
        // The package name is empty here, so the lookup decides between the dialog and a direct
        // launch.
        String packageName = "";
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showDownloadDialog("开户APP未安装，是否前往下载！", "");
        } else {
            startActivity(intent);
        }
    }

    /**
     * Launches packageName, or asks whether to open url when it is not installed. Does nothing if
     * any argument is null or empty.
     */
    public void launchOrDownloadApp(String packageName, String message, String url) {
        // All three arguments must be non-empty; otherwise the method returns without launching
        // anything or showing a dialog.
        if (packageName == null || packageName.isEmpty()
                || message == null || message.isEmpty()
                || url == null || url.isEmpty())
            return;

        // A null launch intent means the package is not installed or has no launcher activity;
        // both lead to the dialog.
        Intent appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (appIntent == null) {
            showDownloadDialog(message, url);
        } else {
            startActivity(appIntent);
        }
    }

    /**
     * Cancel only closes the dialog. OK opens url with a view intent.
     */
    private void showDownloadDialog(String message, final String url) {
        new PbAlertDialog(this)
                .build()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到市场
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
