/*
 * Turns pobo: links from the H5 page into native actions. jumpToNative reads the link's parameters
 * into a Bundle and tells the optional page-id listener. It sends users without a cloud certify
 * token to the auth page when the target needs a login check. It then either handles the page id
 * itself, mostly by sending a sendMessageToNative key through the engine, or hands a PbUICommand
 * to the shared PbUIManager. jumpToAuthH5 opens a given page with the url to continue to. The
 * Activity passed in is the context for every command and must not be null.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.net.URLDecoder;

import net.minidev.json.JSONObject;

public class PbWebViewTool {

    private Activity activity;
    private PbEngine engine;
    private PbUIManager uiManager;
    /**
     * This listener is given each accepted page id and url before any login check runs.
     */
    private PbOnLoadUrlWithPageIdListener pageIdListener;

    /**
     * 加载url时所属pageid接口
     */
    public interface PbOnLoadUrlWithPageIdListener {
        void onLoadUrlWithPageId(int pageId, String url);
    }

    public PbWebViewTool(Activity activity, PbEngine engine) {
        if (activity == null) {
            // Fails fast on a null activity, so later commands always have a context.
            throw new RuntimeException("PbWebViewTool can't instantiated with null activity");
        }
        this.activity = activity;
        this.engine = engine;
        uiManager = PbUIManager.getInstance();
    }

    /**
     * Returns silently when there is no UI manager, when the url is empty or starts with http, or
     * when the url lacks the pobo: prefix.
     */
    public void jumpToNative(String url) {
        if (activity != null) {
            if (uiManager == null) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.startsWith("http")) {
                return;
            }
            if (url.startsWith("pobo:")) {
                Bundle bundle = new Bundle();
                PbH5Utils.putIntoBundle(url, bundle);
                // Bundle.getInt returns 0 for a missing key, so a link without pageId arrives as
                // page 0; only an explicit -1 stops here.
                int pageID = bundle.getInt("pageId");
                if (pageID != -1) {
                    if (null != pageIdListener) {
                        pageIdListener.onLoadUrlWithPageId(pageID, url);
                    }
                    // Asks the global data, with the id as a string, whether this page needs a
                    // registered login.
                    boolean needCheckRegLogin = PbGlobalData.getInstance()
                            .isNeedCheckRegLogin(PbSTD.IntToString(pageID), true);
                    String strUnCheck = bundle.getString("uncheck");
                    // Defaults to 1; an uncheck value of 0 forces the token check even when the
                    // global data says it is not needed.
                    int nUnCheck = 1;
                    if (null != strUnCheck && !strUnCheck.isEmpty()) {
                        nUnCheck = PbSTD.StringToInt(strUnCheck);
                    }
                    // For example, needCheckRegLogin false with uncheck=0 still checks, while the
                    // restart page is always exempt.
                    if ((needCheckRegLogin || nUnCheck == 0) && pageID != PbUIPageDef.PBPAGE_ID_AUTH_RESTART) {
                        String szToken = PbGlobalData.getInstance().getCloudCertifyToken();
                        // With no token, the user goes to the auth page with the visitor
                        // registration url, and the requested page is not opened.
                        if (szToken == null || szToken.isEmpty()) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("url", "reg/index.html?visitor=0");
                            Intent intent1 = new Intent();
                            intent1.putExtras(bundle1);
                            PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_HOME_AUTH, activity, intent1, false);
                            uiManager.execUICommand(uiCommand);
                            return;
                        }
                    }
                    // Cases that return are fully handled here; cases that break, and ids not
                    // listed, continue to the generic navigation after the switch.
                    switch (pageID) {
                        // Account-opening, third-party and contact pages are only reported to the
                        // host through sendMessageToNative; no page is opened here.
                        case PbUIPageDef.PBPAGE_ID_OPEN_ACC://开户
                            engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_QH_Open_Account");
                            return;
                        case PbUIPageDef.PBPAGE_ID_ZQ_OPEN_ACC://证券开户
                            engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
                            return;
                        case PbUIPageDef.PBPAGE_ID_ThirdAPP_1://第三方应用1
                                engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_1");
                                return;
                        case PbUIPageDef.PBPAGE_ID_ThirdAPP_2://第三方应用2
                                engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_2");
                                return;
                        case PbUIPageDef.PBPAGE_ID_CALL_PHONE://客服电联
                            // Each of tel and qq, when present, is sent as a separate message
                            // prefixed with its own name, such as tel followed by the number.
                            String tel = (String) bundle.get("tel");
                            String qq = (String) bundle.get("qq");
                            if (!TextUtils.isEmpty(tel)) {
                                engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "tel" + tel);
                            }
                            if (!TextUtils.isEmpty(qq)) {
                                engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "qq" + qq);
                            }
                            return;
                        case PbUIPageDef.PBPAGE_ID_SET_PESTURES_PWD://游客图锁
                            {
                                String Info = PbSTD.IntToString(PbUIPageDef.PBPAGE_ID_SET_PESTURES_PWD);
                                engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", Info);
                            }
                            return;
                        case PbUIPageDef.PBPAGE_ID_VER_PESTURES_PWD://临时密码设置
                            {
                                String Info = PbSTD.IntToString(PbUIPageDef.PBPAGE_ID_VER_PESTURES_PWD);
                                engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", Info);
                            }
                            return;
                        case PbUIPageDef.PBPAGE_ID_AUTH_RESTART://重启应用
                            engine.SYS().sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
                            return;
                        case PbUIPageDef.PBPAGE_ID_SHARE://分享
                            String type = (String) bundle.get("type");
                            String url1 = "";
                            String title = "";
                            String des = "";
                            // If a decode throws, that field keeps its undecoded value and the
                            // fields after it stay empty strings.
                            try {
                                url1 = (String) bundle.get("url");
                                if (url1 != null) {
                                    url1 = URLDecoder.decode(url1);
                                }

                                title = (String) bundle.get("title");
                                if (title != null) {
                                    title = URLDecoder.decode(title);
                                }

                                des = (String) bundle.get("des");
                                if (des != null) {
                                    des = URLDecoder.decode(des);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject json = new JSONObject();
                            // A missing type, or the text null, becomes "1".
                            if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("null")) {
                                type = "1";
                            }
                            type = type.trim();
                            json.put("type", type);//分享类型，默认1

                            if (TextUtils.isEmpty(url1) || url1.equalsIgnoreCase("null")) {
                                url1 = "";
                            }
                            url1 = url1.trim();
                            json.put("url", url1);//分享链接

                            // A missing title falls back to the cleaned url, so sharing a link
                            // with only url=x sends x as both url and title.
                            if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
                                title = url1;
                            }
                            json.put("title", title);//分享标题（链接分享）

                            if (TextUtils.isEmpty(des) || des.equalsIgnoreCase("null")) {
                                des = "";
                            }

                            json.put("des", des);//分享描述
                            // Sent as one JSON object with the keys type, url, title and des.
                            String msg = json.toJSONString();

                            engine.SYS().sendMessageToNative("Pbkey_H5_SHARE", msg);
                            return;
                        case PbUIPageDef.PBPAGE_ID_RISK_WARNING_SIGN://不做跳转
                            // This page id is accepted and ignored.
                            return;
                        case PbUIPageDef.PBPAGE_ID_SYSTEM_BROWSER://调用浏览器打开页面
                            String szUrl = bundle.getString("url");
                            if (TextUtils.isEmpty(szUrl)) {
                                return;
                            }

                            // Opens the url in whatever app handles ACTION_VIEW; with none
                            // installed, the ActivityNotFoundException is caught and nothing
                            // opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl)); // 启动浏览器
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return;
                        // These two cases clear stored values and then break, so the page still
                        // opens through the generic path.
                        case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_THSQ://清空缓存数据
                            PbEWebStoreData.getInstance().clearWithKey("type");
                            PbEWebStoreData.getInstance().clearWithKey("city");
                            PbEWebStoreData.getInstance().clearWithKey("mode");
                            break;
                        case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_JGSB://清空缓存数据
                            PbEWebStoreData.getInstance().clearWithKey("flag");
                            break;
                        case 902304://股票一键转账
                            // Status 0 opens the H5 page at once with the whole link bundle. Any
                            // other status shows a toast, turns on the bind progress, registers a
                            // listener that opens the same page once an account is bound, and then
                            // starts a quiet bound-account check.
                            int nStatus = PbBindAccountManager.getInstance().getCurrentStatus();
                            if (nStatus == 0) {//已绑定
                                Intent intent1 = new Intent();
                                intent1.putExtras(bundle);

                                PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_H5, activity, intent1, false);
                                uiManager.execUICommand(uiCommand);
                                return;
                            }
                            if (nStatus != 0) {
                                Toast.makeText(activity, "启动云交易服务……", Toast.LENGTH_SHORT).show();
                                PbBindAccountManager.getInstance().setProgressEnabled(true);
                                PbBindAccountManager.getInstance().setBindingListener(new OnBindingAccount() {
                                    @Override
                                    public void onAccountBound() {
                                        Intent intent1 = new Intent();
                                        intent1.putExtras(bundle);

                                        PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_H5, activity, intent1, false);
                                        uiManager.execUICommand(uiCommand);
                                        // The progress flag is turned off only after a bind
                                        // succeeds.
                                        PbBindAccountManager.getInstance().setProgressEnabled(false);
                                    }
                                });
                                PbBindAccountManager.getInstance().checkBoundAccountQuietly(false);
                                return;
                            }
                    }

                    // Generic path: the whole link bundle becomes the intent extras of a command
                    // for the requested page id.
                    Intent intent = new Intent();
                    intent.putExtras(bundle);

                    // The fourth argument is true only when closeBefore equals "1", ignoring case;
                    // any other value, or none, gives false.
                    PbUICommand uiCommand = new PbUICommand(pageID, activity, intent, "1".equalsIgnoreCase(bundle.getString("closeBefore")));
                    uiManager.execUICommand(uiCommand);
                }
            }
        }
    }

    public void jumpToAuthH5(int pageId, String jumpUrl) {
        // The url travels unchanged as the jumpUrl extra, and the command's fourth argument is
        // always false.
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand uiCommand = new PbUICommand(pageId, activity, intent, false);
        uiManager.execUICommand(uiCommand);
    }

    /**
     * Replaces any earlier listener; null removes it.
     */
    public void setOnLoadUrlWithPageIdListener(PbOnLoadUrlWithPageIdListener listener) {
        pageIdListener = listener;
    }

    public PbOnLoadUrlWithPageIdListener getOnLoadUrlWithPageIdListener() {
        return pageIdListener;
    }
}
