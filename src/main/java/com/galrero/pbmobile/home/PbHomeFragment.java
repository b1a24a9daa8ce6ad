/*
 * Hosts the home web page in a PbWebView and links it to a PbEngine, exposed to the page's
 * JavaScript as "pbE". Replies from the engine are sent back into the page or on to native
 * screens. createContentView inflates the layout and sets up the views and the handler. initView
 * then builds the engine from pageId, loads "main/index.html" after 75 ms and asks the message
 * manager to refresh unread counts. onResume and onHiddenChanged share firstLoad: the first show
 * skips a reload and every later show reloads the page. onPause and hiding call onPageHide.
 * handleH5Message sorts messages by what (1000, 1002 or 5000).
 */
package com.galrero.pbmobile.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public class PbHomeFragment extends PbBaseWebViewFragment implements View.OnClickListener
{
    private TextView titleView = null;
    private ImageView leftMessageView = null;
    private ImageView searchView = null;
    /**
     * Both are copied from pageId in initView and passed to the engine as its owner and receiver
     * ids. onResume hands them to the engine again each time the fragment resumes while visible.
     */
    private int ownerId = 0;
    private int receiverId = 0;
    private View headView = null;
    /**
     * Set true until the first show, so the page that was just loaded is not reloaded at once;
     * both onResume and onHiddenChanged clear it.
     */
    private boolean firstLoad = true;
    /**
     * Created on the first showAlert call and reused by every later call.
     */
    public PbAlertDialog alertDialog = null;

    /**
     * Writes the inherited pageId. initView copies it into the engine ids, and both show paths
     * compare it with 700001, so it must be set before initView runs.
     */
    public void setPageId(int pageId) { this.pageId = pageId; }

    @Override
    public View createContentView()
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.pb_home_fragment, null);
        headView = view.findViewById(R.id.ind_home_fragment_head);

        // The global flag only sets the first header state. onResume and onHiddenChanged later
        // overwrite it from pageId alone.
        if(PbGlobalData.getInstance().mIsHomeTitleBarHidden)
        {
            headView.setVisibility(View.GONE);
        }
        else
        {
            headView.setVisibility(View.VISIBLE);
        }

        webView = (PbWebView)view.findViewById(R.id.pbwv_home_fragment);
        leftMessageView = (ImageView) view.findViewById(R.id.img_public_head_left_message);
        leftMessageView.setImageResource(R.drawable.pb_selector_head_message);
        // The message icon stays hidden, and onClick takes no action for it.
        leftMessageView.setVisibility(View.GONE);
        leftMessageView.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_APP_NAME);
        titleView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(this);

        searchView = (ImageView) view.findViewById(R.id.img_public_head_right_search);
        searchView.setImageResource(R.drawable.pb_selector_head_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(this);

        // handler gets the same h5Handler that initView later passes to the engine.
        handler = h5Handler;
        return view;
    }

    @Override
    public void initView()
    {
        ownerId = pageId;
        receiverId = pageId;

        // The engine is built with h5Handler, so its replies are posted there. webView must
        // already exist, which means createContentView has to run first.
        engine = new PbEngine(ownerId, receiverId, h5Handler, getActivity());
        webView.addJsBridge(engine, "pbE");
        final String url = engine.parseUrl("main/index.html");
        // Loading is posted to the web view with a 75 ms delay instead of being called inline.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 75);

        //** 消息弹窗
        PbYTZQueryMsgOnAppLaunchManager.getInstance().refreshUnreadCounts(ownerId, receiverId);
    }

    @Override
    public void onHiddenChanged(boolean isInVisible)
    {
        super.onHiddenChanged(isInVisible);
        // True means the fragment has just been hidden; false means it has just been shown.
        if(isInVisible)
        {
            webView.onPageHide();
        }
        else
        {
            // Page 700001 always hides the header when shown, whatever mIsHomeTitleBarHidden
            // holds; every other page shows it.
            if(pageId == 700001)
            {
                headView.setVisibility(View.GONE);
            }
            else
            {
                headView.setVisibility(View.VISIBLE);
            }

            //** 首次显示时不重新加载
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                // Every show after the first reloads the page before onPageShow and doRefresh run.
                webView.reload();
            }

            webView.onPageShow();
            // Only this show path calls doRefresh; onResume does not.
            webView.doRefresh();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Hidden fragments skip this; their show work runs in onHiddenChanged.
        if (!isHidden())
        {
            if(pageId == 700001)
            {
                headView.setVisibility(View.GONE);
            }
            else
            {
                headView.setVisibility(View.VISIBLE);
            }

            //** 首次显示时不重新加载
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                webView.reload();

            }

            webView.onPageShow();
            // Only the onResume path, not onHiddenChanged, resets the engine's owner and receiver
            // ids.
            engine.setOwnerAndReceiver(ownerId, receiverId);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if((webView != null))
        {
            // Child views are removed before the web view is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Returns at once when the stored PbKey_Home_Verify value is "1". Otherwise both
     * VisitorPopLogin and ForgetPsw must be present in the activity's intent extras. Only when
     * VisitorPopLogin is 1 does it open page 800001 through the UI manager.
     */
    private void openDefaultAccount()
    {
        int type = -1;
        String visitorForce = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        if((visitorForce != null) && (!visitorForce.isEmpty()))
        {
            if(visitorForce.equals("1"))
            {
                return;
            }
        }

        Intent intent = activity.getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                if((bundle.get("VisitorPopLogin") != null) && (bundle.get("ForgetPsw") != null))
                {
                    int IsPopLogin = (int) bundle.get("VisitorPopLogin");//** 0: 不弹登录评测,  1: 弹登录评测
                    int forgetPsw = (int) bundle.get("ForgetPsw");//** 0：弹登录对话框,  1：弹修改密码对话框

                    if(IsPopLogin == 1)
                    {
                        String url = "";
                        Bundle parameters = new Bundle();
                        Intent jumpIntent = new Intent();
                        // ForgetPsw 0 gives type 1 and geststate=0, and ForgetPsw 1 gives type 0
                        // and geststate=1. Any other value sends an empty jumpUrl with type -1.
                        if (forgetPsw == 0)
                        {
                            type = 1;
                            url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
                        }
                        else if(forgetPsw == 1)
                        {
                            type = 0;
                            url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
                        }

                        parameters.putString("jumpUrl", url);
                        parameters.putInt("mimaOrOther", type);
                        jumpIntent.putExtras(parameters);

                        PbUICommand command = new PbUICommand(800001, activity, jumpIntent, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }
            }
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Runs on every pause, whether the fragment is hidden or not.
        webView.onPageHide();

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Only a tap on the search icon acts. Taps on the title and on the message icon fall
        // through and do nothing.
        if (id != R.id.img_public_head_left_message
                && id == R.id.img_public_head_right_search)  // 搜索按钮
        {
            openSearch();
        }
    }
    private void openSearch()
    {
        Intent intent = new Intent();
        // Opens page 801003 through the UI manager with an empty intent.
        PbUICommand command = new PbUICommand(801003, activity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Keeps one dialog for every alert. An existing dialog is dismissed and reset before the new
     * message is set, so old text and buttons do not carry over.
     */
    public void showAlert(String message)
    {
        if(alertDialog != null)
        {
            alertDialog.dismiss();
        }
        else
        {
            alertDialog = new PbAlertDialog(getActivity()).build();
        }
        alertDialog.reset();

        // The dialog cannot be closed with back or by an outside touch, and its button listener
        // has an empty body.
        alertDialog.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        }).show();

    }

    @Override
    public void handleH5Message(Message msg)
    {
        // All header fields are read first. A missing int key reads as 0 and a missing long as 0L,
        // as Bundle defines.
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        int requestNO = bundle.getInt("requestNO");
        long errorCode = bundle.getLong("errorCode");
        int isLastPack = bundle.getInt("isLastPack");

        // jData may be null, so every branch below checks it except the pop-window branch.
        JSONObject jData = (JSONObject)bundle.getSerializable("jData");
        switch(msg.what)
        {
            case 1000:
                if(jData != null && !jData.isEmpty())
                {
                    // A function 111 reply whose requestNO matches either unread-count request
                    // number starts the message query. A 112 reply carries message content. Any
                    // other reply goes to JavaScript.
                    if(functionNO == 111 //**查询未读条数返回
                            && ((requestNO == PbYTZQueryMsgOnAppLaunchManager.getInstance().unreadCountType1) ||
                                (requestNO == PbYTZQueryMsgOnAppLaunchManager.getInstance().unreadCountType3)))
                    {
                        PbYTZQueryMsgOnAppLaunchManager.getInstance().queryUnreadMsgJson(getContext());
                    }
                    else if(functionNO == 112)//** 消息内容返回
                    {
                        PbYTZQueryMsgOnAppLaunchManager.getInstance().updateMessageContent(jData);

                    }
                    else
                    {
                        if(jData != null && !jData.isEmpty())
                        {
                            JSONObject obj = new JSONObject();
                            obj.put("moduleId",moduleId);
                            obj.put("reservId",reservId);
                            obj.put("requestNO",requestNO);
                            obj.put("functionNO",functionNO);
                            obj.put("errorCode",errorCode);
                            obj.put("isLastPack",isLastPack);
                            obj.put("size",size);
                            obj.put("jData",jData);
                            // The page's "callback" receives an object with moduleId, reservId,
                            // requestNO, functionNO, errorCode, isLastPack, size and jData.
                            String objToString = obj.toJSONString();
                            PbJSUtils.invokeJsCallback(webView, "callback", objToString);
                        }
                    }

                }
                break;
            case 1002:
                // Function 56005 goes to the activity's pop window even when jData is null or
                // empty.
                if(functionNO == 56005)
                {
                    ((PbBaseActivity)activity).processPopWindow(jData, reservId);
                }
                else
                {
                    if(jData != null && !jData.isEmpty())
                    {
                        // Other 1002 replies reach JavaScript only for module 90000. Their object
                        // has no requestNO, errorCode or isLastPack.
                        if(moduleId == 90000)
                        {
                            JSONObject obj = new JSONObject();
                            obj.put("moduleId",moduleId);
                            obj.put("reservId",reservId);
                            obj.put("functionNO",functionNO);
                            obj.put("size",size);
                            obj.put("jData",jData);
                            String objToString = obj.toJSONString();
                            PbJSUtils.invokeJsCallback(webView, "callback", objToString);
                        }
                    }
                }
                break;
            case 5000:
                // Three keys are checked in turn, each on its own. One message can therefore start
                // an account action, a dial and the visitor login page together.
                String h5StatusValue = bundle.getString("Pbkey_H5_Open_Account");
                if((h5StatusValue != null) && (!h5StatusValue.isEmpty()))
                {
                    if(h5StatusValue.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account"))
                    {
                        openAccountChannel();
                    }
                    else if(h5StatusValue.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account"))
                    {
                        launchBrokerApp();
                    }
                    else if(h5StatusValue.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1"))
                    {
                        launchAppOrPrompt("", "", "");
                    }
                    else if(h5StatusValue.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2"))
                    {
                        launchAppOrPrompt("", "APP未安装，是否前往下载！", "");
                    }
                }

                String qqOrPhoneNumber = bundle.getString("Pbkey_H5_Customer_Service");
                // The customer-service value is passed on even when the key is absent.
                PbH5Utils.dailQQorPhone(qqOrPhoneNumber, getContext());

                String isVisitor = bundle.getString("PbKey_Home_isVisitor");//** 游客登录
                // Any non-empty isVisitor value opens the login page 800001 with flag=1.
                if((isVisitor != null) && (!isVisitor.isEmpty()))
                {
                    openPage(800001, "pobo:user/nav.html?pageId=800001&flag=1");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Puts url under jumpUrl in a fresh intent and asks the UI manager to open pageId.
     */
    public void openPage(int pageId, String url)
    {
        Bundle parameters = new Bundle();
        parameters.putString("jumpUrl", url);
        Intent intent = new Intent();
        intent.putExtras(parameters);
        PbUICommand command = new PbUICommand(pageId, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    private void dialPhone(String phoneNumber)
    {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // No dialer is available on this device, so there is nothing to open.
        }
    }

    private void openQQChat(String qq)
    {
        try
        {
            // qq is put in as the uin of an mqqwpa chat link. If no app can open it, a short toast
            // is shown instead.
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(activity, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }


}
