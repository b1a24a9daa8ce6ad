/*
 * Base class for the app's fragment pages. A subclass builds its view in createContentView and may
 * set up widgets in initView, which runs once the host activity is created. Each time the page
 * becomes visible, by resume or unhide, it reports a page start under its title, marks its pageId
 * as top in PbUIManager and registers its handler with the UI listener for that pageId; pause and
 * hide report the end and unregister it. openAccountChannel asks a channel service which channel
 * to open an account through and starts MainActivity with the answer, falling back to locally
 * stored values, and two helpers open another app or offer a download link.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.stockdetail.PbQiHuoDetailFragment;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * Fragment基类
 *
 */
public abstract class PbBaseFragment extends Fragment {
    /**
     * Host activity, cached in onCreate; the account and launch helpers use it, so it is null
     * before onCreate.
     */
    public Activity activity;
    public int pageIndex = -1;
    public int subIndex = -1;
    /**
     * Handler registered with the UI listener for pageId whenever the page becomes visible; null
     * until a subclass assigns one.
     */
    public Handler handler = null;
    private PbInterfaceFragmentLifeChanged lifeChangedListener;
    /**
     * Name reported to the page monitor; set by startPageMonitor and reused when the page is
     * paused or hidden, so it stays null if the page was never shown.
     */
    private String pageName;
    /**
     * Key for PbUIManager, used both for the top-page registration and for looking up the UI
     * listener.
     */
    public int pageId;
    /**
     * Last listener looked up by pageId; registerHandler and unregisterHandler use it without
     * looking it up again.
     */
    private PbUIListener uiListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity =  getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater and container; the subclass builds the whole view.
        return createContentView();
    }

    public abstract View createContentView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView can find widgets through getView().
        initView();
    }

    public void initView() {

    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page end under the name recorded at the last start.
        PbBaiduMonitor.reportPageStartOrEnd(false, getContext(), pageName);
        //activity去掉注册
        uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if (uiListener != null)
            uiListener.unRegHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is not registered on resume; the unhide branch of onHiddenChanged registers
        // it instead, so one visible page holds the registration.
        if(!isHidden()) {
            startPageMonitor();
            //控制全局的注册 ID
            PbUIManager.getInstance().registerTop(pageId);

            //activity注册
            uiListener = PbUIManager.getInstance().getUIListener(pageId);
            if (uiListener != null) {
                uiListener.regHandler(handler);
            }
        }
        // Reports visible only for a shown page, so a hidden fragment that resumes stays silent.
        if (lifeChangedListener != null && !isHidden()) {
            lifeChangedListener.onFragmentVisibleChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports invisible on the way out only when visible, mirroring the visible-only report
        // on resume.
        if (lifeChangedListener != null && !isHidden()) {
            lifeChangedListener.onFragmentVisibleChanged(false);
        }
    }

    private void startPageMonitor() {
        // Starts from the class name and replaces it with the header title when the title view
        // exists; a page whose header reads Quotes is reported as Quotes, one without that view
        // under its class name.
        pageName = getClass().getName();
        //Monitor
        TextView titleTextView;
        // The detail page uses a different layout, so its title sits in a different view.
        if (this instanceof PbQiHuoDetailFragment) {
            // getView() is called before any null check, so this needs the content view to exist
            // already.
            titleTextView = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        } else {
            titleTextView = (TextView) getView().findViewById(R.id.tv_public_head_middle_name);
        }
        if (titleTextView != null) {
            pageName = titleTextView.getText().toString();
        }
        PbBaiduMonitor.reportPageStartOrEnd(true, getContext(), pageName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding mirrors onPause: report the end, then unregister the handler.
            PbBaiduMonitor.reportPageStartOrEnd(false, getContext(), pageName);
            //Activity 去掉注册
            uiListener = PbUIManager.getInstance().getUIListener(pageId);
            if (uiListener != null)
                uiListener.unRegHandler();
        } else {
            // Unhiding mirrors the visible branch of onResume.
            startPageMonitor();
            //控制全局的注册 ID
            PbUIManager.getInstance().registerTop(pageId);

            //activity注册
            uiListener = PbUIManager.getInstance().getUIListener(pageId);
            if (uiListener != null) {
                uiListener.regHandler(handler);
            }
        }
        // Fires on every hide change, unlike resume and pause, which check isHidden() first.
        if (lifeChangedListener != null) {
            lifeChangedListener.onFragmentVisibleChanged(!hidden);
        }
    }

    /**
     * Queries the channel-manager service only when both its URL and the user's phone number are
     * known, otherwise opens the default account screen at once; the reply arrives later in the
     * handler below.
     */
    public void openAccountChannel() {
        //先判断OMS展示渠道信息接口资源是否为null，如果为null则直接进入手机默认渠道开户，不为空再进行查询
        String strPoboChannelMgrURL = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // A null or empty URL skips the request entirely.
        if (strPoboChannelMgrURL == null || strPoboChannelMgrURL.isEmpty()){
            openDefaultAccount();

            return;
        }
        //资源不为空的情况下,先向OMS查询,再跳转到对应的渠道开户
        final PbAsyncHttpClient client = new PbAsyncHttpClient();
        // Content types the binary response handler accepts for the reply.
        final String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
        final StringEntity entity;
        try {
            String strPhoneNum = PbGlobalData.getInstance().getPhoneNum();
            if (strPhoneNum == null || strPhoneNum.isEmpty()){
                openDefaultAccount();

                return;
            }
            PbJSONObject paramObj = new PbJSONObject();
            String phone = "";
            PbJSONObject dataObj = new PbJSONObject();
            dataObj.put("phone",phone + strPhoneNum,false);
            String data = dataObj.toJSONString();
            // The body carries func 5 and a data field holding the phone object already serialized
            // to a JSON string, not nested as an object.
            paramObj.put("func","5",true);
            paramObj.put("data",data,true);
            String json = paramObj.toJSONString();
            entity = new StringEntity(json, "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            openDefaultAccount();

            return;
        }
        client.post(activity, strPoboChannelMgrURL, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes){
            @Override
            protected void handleMessage(Message msg) {
                // A reply that comes after the user has left the page has nothing to open from.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Any exception while dispatching the reply falls back to the default account
                    // screen instead of propagating.
                    super.handleMessage(msg);
                } catch (Exception e) {
                    openDefaultAccount();
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                // Decodes the bytes with the platform default charset.
                String json = new String(binaryData);
                if (json == null || json.isEmpty()) {
                    //异常处理
                    openDefaultAccount();

                    return;
                }
                JSONObject rootObj = (JSONObject) JSONValue.parse(json);
                if (rootObj == null) {
                    openDefaultAccount();

                    return;
                }
                // The reply must echo func 5; any other value falls back to the default account
                // screen.
                if (rootObj == null || PbSTD.StringToInt(rootObj.getAsString("func")) != 5) {
                    openDefaultAccount();
                    return;
                }
                String qudao = null;
                String yingyebuID = null;
                // Only the first element of data.result is read, for its CHANNEL_ID and ORG_ID; a
                // missing data object or empty result leaves both empty, which still opens
                // MainActivity, just without a channel extra.
                JSONObject dataObj = (JSONObject) rootObj.get("data");
                if (dataObj != null) {
                    JSONArray arrResult = (JSONArray) dataObj.get("result");
                    if (arrResult != null && arrResult.size() > 0) {
                        JSONObject objResult = (JSONObject) arrResult.get(0);
                        qudao = (String) objResult.get("CHANNEL_ID");
                        yingyebuID = (String) objResult.get("ORG_ID");
                    }
                }
                String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
                Intent intent = new Intent(PbBaseFragment.this.getActivity(), MainActivity.class);
                intent.putExtra("brokerId", brokerId);
                if (qudao == null) {
                    qudao = "";
                }
                if (yingyebuID == null) {
                    yingyebuID = "";
                }
                // The channel extra is added when either id is non-empty, as "@" + org id + "$" +
                // channel id; ORG_ID 12 with CHANNEL_ID 7 gives @12$7, ORG_ID 12 alone gives @12$.
                if (!(qudao.isEmpty() && yingyebuID.isEmpty())) {
                    intent.putExtra("channel", "@" + yingyebuID + "$"
                            + qudao);
                }
                intent.putExtra("packName",
                        "com.galrero.pbmobile");
                PbBaseFragment.this.startActivity(intent);

                return;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                openDefaultAccount();
            }
        });

    }

    private void openDefaultAccount() {
        String strBrokerID = PbGlobalData.getInstance().getKaiHuBrokerId();
        String yingyebuID = PbGlobalData.getInstance().getKaiHuYYB();
        String qudao = PbGlobalData.getInstance().getKaiHuQudao();


        Intent intent = new Intent(getActivity(),
                MainActivity.class);
        intent.putExtra("brokerId", strBrokerID);
        if (!(qudao == null || qudao.isEmpty()) && !(yingyebuID == null || yingyebuID.isEmpty())) {
            intent.putExtra("channel", "@" + yingyebuID + "$"
                    + qudao);
        } else if (!(yingyebuID == null || yingyebuID.isEmpty())) {
            intent.putExtra("channel", "@" + yingyebuID + "$");
        } else if (!(qudao == null || qudao.isEmpty())) {
            intent.putExtra("channel", "@" + "$" + qudao);
        }
        intent.putExtra("packName", "com.galrero.pbmobile");
        startActivity(intent);
    }

    /**
     * Starts the account-opening app through its launch intent; when the package manager returns
     * none, shows a dialog whose confirm button opens a VIEW intent, and a missing handler for
     * that intent is caught and only printed.
     */
    protected void launchBrokerApp() {
        //1,启动开户的apk
        //2,未安装开户apk就跳转到对应市场
        PackageManager pack = activity.getPackageManager();
        String packageName = "";
        Intent intent = pack.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Back presses and outside touches do not cancel this dialog; the cancel button's
            // listener does nothing.
            new PbAlertDialog(activity)
                    .build()
                    .setTitle("提示")
                    .setMessage("开户APP未安装，是否前往下载！")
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
                            Uri content_url = Uri.parse("");
                            intent.setData(content_url);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as launchBrokerApp for any package: starts the app if the package manager gives a
     * launch intent, else shows message with an option to open url. Any null or empty argument
     * returns without doing anything, so an empty url leaves even an installed app unlaunched.
     */
    protected void launchAppOrPrompt(String packageName, String message, final String url) {
        if (packageName == null || packageName.isEmpty()
                || message == null || message.isEmpty()
                || url == null || url.isEmpty())
            return;

        //启动App，未安装则提示前往下载
        PackageManager pack = activity.getPackageManager();
        Intent appIntent = pack.getLaunchIntentForPackage(packageName);
        if (appIntent == null) {
            new PbAlertDialog(activity)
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
                            // url is final so this click listener can capture it.
                            Uri contentUrl = Uri.parse(url);
                            intent.setData(contentUrl);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } else {
            activity.startActivity(appIntent);
        }
    }

    /**
     * Empty hook for subclasses that react to a PbCHScrollView.
     */
    public void onCHScroll(PbCHScrollView csv) {

    }

    /**
     * Needs uiListener to have been set by an earlier resume, pause or hide change that found a
     * listener for pageId; otherwise this throws a NullPointerException.
     */
    public void registerHandler() {
        uiListener.regHandler(handler);
    }

    public void unregisterHandler() {
        // Registers null in place of the handler rather than calling unRegHandler as pause and
        // hide do.
        uiListener.regHandler(null);
    }

    public void setLifeChangedListener(PbInterfaceFragmentLifeChanged listener) {
        // The listener hears of visibility changes on resume, stop and hide change; null turns the
        // reports off.
        this.lifeChangedListener = listener;
    }
}
