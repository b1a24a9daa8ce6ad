package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public static final int MSG_LOGIN_COMPLETE  = 6666;
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    // 托管时长可选项（分钟）及其显示文字
    public static final int[] REFRESH_INTERVALS = {5, 10, 15, 30, 60};
    /**
     * The labels must match REFRESH_INTERVALS in length and order, because a grid position is used
     * to index both arrays.
     */
    public static final String[] REFRESH_INTERVAL_LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    private ImageView closeButton;
    private Button btnPrimary;
    private Button btnSecondary;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private ImageView loginTypeArrowIcon;
    private RelativeLayout serverLayout;
    private TextView serverText;
    private Button mainLoginButton;
    private EditText passwordEdit;//交易密码
    private EditText tvDongtaiPwd;//动态密码/验证码
    private EditText commPwdInput;//通讯密码
    private EditText accountEdit3;
    private TextView timeoutText;
    private TextView timeoutDialogText;
    private TextView accountTypeText;
    private RelativeLayout alterLayout;
    private CheckBox cbRemeberAccount;
    private ImageView accountDropdownIcon;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private View rootView;
    private PbModuleObject mDataModule;
    private boolean mTradeSpeedFlag;
    private boolean fromSavedLoginType;
    private String loginType;
    private String loginTypeName;
    private String nodeName;
    private String serverAddress;
    private String nodeId;
    private String accountNo;
    private String account;
    private String password;
    private ImageView clearPasswordButton;
    private ImageView clearDynamicPwdIcon;
    private ImageView clearCommPwdIcon;
    private TextView codeTypeText;
    private TextView serviceHelpText;
    private TextView futuresOptionText;
    private PopupWindow accountTypePopup;
    private PopupWindow yzmTypePopup;
    private Dialog hintDialog;
    private ImageView captchaImage;
    private RelativeLayout tableLayout;
    private RelativeLayout dynamicPwdLayout;
    private ListView alreadyLoginAccountList;
    private CheckBox agreementCheck;
    private TextView agreementLinkText;
    private TextView agreementLinkTextAlt;
    private PbPasswordDigitKeyBoard numberKeyBoard1;
    private PbPasswordDigitKeyBoard numberKeyBoard;
    private PbUser selectedUser;
    private int onlineTimerInterval;
    private JSONObject loginTypeJson;
    private JSONArray loginTypeArray;
    private JSONArray accountTypeCodes;
    private JSONArray codeTypes;
    private boolean commPwdRequired;
    private List<PbUser> accountList;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    public PbSymbolKeyboard symbolKeyboard2;
    private boolean agreementAccepted = true;
    private boolean passwordCleared = false;
    private int loginTypeIndex = 0;
    private int nodeIndex = 0;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private boolean isAccountSaved = false;
    private int timeoutIndex = 4;
    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> accountsBackup = new ArrayList<>();

    /**
     * 打开已登陆账户列表
     */
    private void initAlreadyLoginList()
    {
        // The list area is shown even when no account is logged in. Only the adapter setup is
        // skipped.
        setAlreadyLoginListVisible(true);
        alreadyLoginAccountList = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        // 取已登陆账户
        loadAlreadyLoginUsers();
        if(accountList == null || accountList.isEmpty())
        {//无已登陆的账户
            return;
        }
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(accountList, activity, tradeHandler);

        // This is -1 when there is no current user or it is not in the list, so no row starts
        // selected.
        int currentIndex = findCurrentUserIndex();
        alreadyLoginAdapter.setSelectedPosition(currentIndex);

        alreadyLoginAccountList.setAdapter(alreadyLoginAdapter);
        alreadyLoginAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                alreadyLoginAdapter.setSelectedPosition(position);
                alreadyLoginAdapter.notifyDataSetChanged();
                PbUser user = alreadyLoginAdapter.getUser(position);
                String account, accountType, loginType;
                account        = user.getAccount();
                accountType = user.getAccountType();
                loginType   = user.getLoginType();

                PbJYDataManager.getInstance().resetCurrentCid(account, accountType, loginType);

                // Selecting a row first makes that account current. A gotoType of 0 or more, or
                // -1, opens the page for the row's login type. Any other value only opens the
                // trade guide.
                int gotoType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
                if (gotoType >= 0)
                {//选择需要登陆的交易类型
                    navigateToLoginTypePage(user.getLoginType());
                }
                else if(gotoType == -1)
                {//登陆此账户所属的交易类型
                    navigateToLoginTypePage(loginType);
                }
                else if(gotoType == -2)
                {
                    navigateToTradeGuide(loginType);
                }
                else
                {

                    navigateToTradeGuide(loginType);
                }
            }
        });
    }

    /**
     * 加载历史账户数据
     */
    private void loadHistoryAccounts()
    {
        PbJYAccountDataManager.getInstance().initHistoryAccountData(this.activity.getApplicationContext());
    }

    /**
     * 加载指定交易类型对应的账户
     * @param loginType
     */
    private void loadAccountsForLoginType(String loginType)
    {
        if (accountUsers != null)
        {
            accountUsers.clear();
        }

        // The account is cleared first, so it stays empty when this login type has no saved
        // accounts.
        account         = "";

        accountEdit3.setText("");

        // The remember-account box reflects the saved preference, not the account that was loaded.
        isAccountSaved = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        cbRemeberAccount.setChecked(isAccountSaved);
        ArrayList<PbUser> list = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);

        if (list != null && !list.isEmpty())
        {
            accountUsers = list;
            // accountUsers now refers to the manager's list, so the backup holds its own copy of
            // the entries.
            if (accountsBackup != null)
            {
                accountsBackup.clear();
                if (accountUsers != null && accountUsers.size() > 0)
                {
                    accountsBackup.addAll(accountUsers);
                }
            }
            // The first saved account for the type is preselected, and the server selection
            // follows it.
            selectedUser = accountUsers.get(0);
            refreshNodeSelection();

            String userAccount = selectedUser.getAccount();
            accountEdit3.setText(userAccount);
            // This puts the cursor at the end of the filled-in account.
            accountEdit3.setSelection(userAccount.length());
        }
    }

    /**
     * 刷新托管时长
     */
    private void refreshTimeoutText()
    {
        onlineTimerInterval = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        // The default of 30 applies until the user picks an interval. 30 is one of
        // REFRESH_INTERVALS.
        timeoutText.setText(onlineTimerInterval + "分钟");
    }

    /**
     *刷新交易类型布局
     */
    private void updateLoginTypeVisibility() {

        if (loginTypeArray != null && !loginTypeArray.isEmpty()) {
            // With only one login type there is nothing to choose, so the row is made unclickable
            // and its arrow is hidden.
            if (loginTypeArray.size() == 1) {
                loginTypeLayout.setClickable(false);
                loginTypeArrowIcon.setVisibility(View.INVISIBLE);
            } else {
                loginTypeLayout.setClickable(true);
                loginTypeArrowIcon.setVisibility(View.VISIBLE);
            }

            refreshLoginTypeState();
        }
    }

    /**
     * 保存我的交易账户（由交易类型、交易账户、交易账号组成）
     * @param isCheck true: 删除，false: 保存
     */
    private void updateSavedAccount(boolean isCheck)
    {
        String loginTypeTemp = loginType;
        String serverTemp    = nodeName;
        String accountNoTemp = accountNo;
        String accountTemp   = account;
        // The record is built from the current field values, so removal relies on those fields
        // matching the saved entry.
        PbUser user = new PbUser(loginTypeTemp, accountNoTemp, accountTemp, serverTemp, serverAddress, nodeId);
        // isCheck has the inverse meaning: false saves the account and true removes it. The
        // saved-account preference is updated to match.
        if (!isCheck)
        {//保存我的交易账户
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(user,0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        }
        else
        {//删除我的交易账户
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(user);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    /**
     * 按键点击事件
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        int        viewId = view.getId();

        if (viewId == mainLoginButton.getId())
        {//登陆交易
            // Login goes ahead only after the agreement is accepted. Otherwise the user is asked
            // to confirm it first.
            if (agreementAccepted)
            {
                doLogin2();
            }
            else
            {
                showAlertDialog("请确认已读电子交易风险书");
            }
        }
        else if (viewId == loginTypeLayout.getId())
        {//选择交易类型
            // && binds tighter than ||. The picker opens whenever the type was not taken from a
            // saved login. Otherwise it opens only when the current type is 0 or 5 and the
            // available types include both 0 and 5.
            if (!fromSavedLoginType || loginType != null
                    && (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5"))
                    && loginTypeArray != null && !loginTypeArray.isEmpty()
                    && loginTypeArray.contains("0") && loginTypeArray.contains("5"))
            {
                boolean isNull = loginTypeText.getText().length() <= 0;
                Intent intent = new Intent(activity, PbTradeLeiXingActivity.class);
                if (loginTypeArray != null)
                {
                    intent.putExtra("LoginTypeList", loginTypeArray);
                    intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                    intent.putExtra("InputNull", isNull);
                }

                // The login refresh flag is cleared before leaving for the picker. Request codes
                // 10 (type) and 20 (server) tell the two results apart.
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                startActivityForResult(intent, 10);
            }
        }
        else if (viewId == serverLayout.getId())
        {//选择交易服务器
            boolean isNull = serverText.getText().length() <= 0;
            Intent intent = new Intent(activity, PbTradeServerChooseActivity.class);
            if (loginTypeJson != null)
            {
                intent.putExtra("NodeList", loginTypeJson);
                intent.putExtra("CurrentLoginServerIndex", nodeIndex);
                intent.putExtra("InputNull", isNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 20);
        }
        else if (viewId == accountTypeText.getId())
        {//选择交易账户
            if (accountTypePopup == null || !accountTypePopup.isShowing())
            {
                showAccountTypePopup();
                accountTypePopup.showAsDropDown(tableLayout);
            }
        }
        else if (viewId == codeTypeText.getId())
        {//选择验证码类型
            if (yzmTypePopup == null || !yzmTypePopup.isShowing())
            {
                showVerifyTypePopup();
                yzmTypePopup.showAsDropDown(dynamicPwdLayout);
            }
        }
        else if (viewId == captchaImage.getId())
        {//生成图片验证码
            // Each new image changes the code the entry is compared with.
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
        }
        else if (viewId == timeoutText.getId())
        {//设置超时时间
            if (hintDialog == null || !hintDialog.isShowing())
            {
                showTimeoutDialog();
            }
        }
        else if (viewId == futuresOptionText.getId())
        {//期货期权开户
            openAccountChannel();
        }
        else if (viewId == btnPrimary.getId())
        {//已登陆账户列表 交易账户
            hideAlreadyLoginAccounts();
        }
        else if (viewId == btnSecondary.getId())
        {//已登陆账户列表 已登陆账户
            initAlreadyLoginList();
        }
        else if (viewId == accountDropdownIcon.getId())
        {//清空账户
            accountEdit3.setText("");
            // Focus returns to the box so the user can type straight away.
            accountEdit3.requestFocus();
        }
        else if (viewId == clearPasswordButton.getId())
        {//清空密码
            passwordEdit.setText("");
            passwordEdit.requestFocus();
            // The flag records that the password box was cleared by the user.
            passwordCleared = true;
        }
        else if (viewId == clearDynamicPwdIcon.getId())
        {//清空动态密码
            tvDongtaiPwd.setText("");
            tvDongtaiPwd.requestFocus();
        }
        else if (viewId == clearCommPwdIcon.getId())
        {//清空通讯密码
            commPwdInput.setText("");
            commPwdInput.requestFocus();
        }
        else if(viewId == closeButton.getId())
        {
            activity.finish();
        }
        else if(viewId == agreementLinkText.getId() || viewId == agreementLinkTextAlt.getId())
        {
            // Opening the agreement link also ticks the box and counts as accepting it.
            agreementCheck.setChecked(true);
            agreementAccepted = true;

            Intent browser = new Intent(Intent.ACTION_VIEW);
            String disclaimerUrl = "";
            browser.setData(Uri.parse(disclaimerUrl));
            startActivity(browser);
        }
    }

    /**
     * 登陆交易
     */
    private void doLogin2() 
    {
        // SMS verification of the phone comes before every other check. Until a phone is verified,
        // pressing login only starts verification and returns without validating or logging in.
        if (isSmsVerifyRequired() && !hasSmsVerifyPhone())
        {
            startSmsVerification();
            return;
        }

        if (accountTypeCodes != null)
        {
            // The account type code is read by position, so accountTypeIndex must stay within
            // accountTypeCodes. The account is reread from the input box each time, so edits made
            // after loading are picked up.
            accountNo = (String)accountTypeCodes.get(accountTypeIndex);
            account = accountEdit3.getText().toString();
            if (validateLoginInputs())
            {
                if (isAccountAlreadyLoggedIn())
                {
                    showAlertDialog("账号已登录!");
                }
                else
                {
                    startPageMonitor();
                    startRefreshTimer();
                    // nodeIndex counts from 0, but TSP_SetCurrentNode is given it counting from 1,
                    // so the first server in the list (index 0) is passed as 1.
                    if (mTradeSpeedFlag)
                        ((PbTradeSpeedService) mDataModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex+1, true);
                    else
                        ((PbTradeSpeedService) mDataModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex+1);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Code 1 is the picture captcha, which validateLoginInputs checks locally.
                    // Only the other verify types send their type and the entered value in the
                    // extra fields.
                    int code = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));

                    if (code != 1) {
                        hashMap.put("68", String.valueOf(code));
                        hashMap.put("69", tvDongtaiPwd.getText().toString());
                    }
                    if (commPwdRequired)
                    {
                        String commPassword = commPwdInput.getText().toString();
                        hashMap.put("349", "10");
                        hashMap.put("350", commPassword);
                    }
                    String phoneNum = PbGlobalData.getInstance().getPhoneNum();
                    String smsVerifyPhoneNum = PbPreferenceEngine.getInstance().getString(
                            "tradeLoginConfig", "SmsVerifyPhoneNum", "");
                    // A phone saved by SMS verification takes priority. The global phone number is
                    // used only when none was saved.
                    if (TextUtils.isEmpty(smsVerifyPhoneNum))
                    {
                        smsVerifyPhoneNum = phoneNum;
                    }
                    String deviceJsonInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, smsVerifyPhoneNum, hashMap);
                    int pageId = currentPageId;
                    startWtLogin(pageId, pageId, loginType, accountNo, account, password, nodeName, nodeId, 0, deviceJsonInfo);
                }
            }
        }
    }

    private void hideAlreadyLoginAccounts()
    {
        setAlreadyLoginListVisible(false);
    }

    private boolean isAccountAlreadyLoggedIn()
    {
        // If any of the three identifying values is missing, this counts as already logged in, so
        // the login is refused rather than started with incomplete data.
        if (loginType == null || accountNo == null || account == null)
        {
            return true;
        }
        loadAlreadyLoginUsers();
        if (accountList == null || accountList.isEmpty())
        {
            return false;
        }
        HashMap<Integer, PbTradeData> cidMap = PbJYDataManager.getInstance().mTradeDataMap;
        for (PbUser user : accountList)
        {
            PbTradeData pbTradeData = cidMap.get(user.getCid());
            boolean isLoggedIn = pbTradeData.mTradeLoginFlag;
            // A match needs the same login type, account type and account, and that account's
            // trade data must still carry the login flag. A user in the list whose flag is cleared
            // does not block a new login.
            if (loginType.equals(user.getLoginType()) && accountNo.equals(user.getAccountType()) && account.equals(user.getAccount()) && isLoggedIn == true)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入交易引导页
     */
    private void navigateToTradeGuide(String type)
    {
        tradeFragmentListener.gotoTradeGuideFragment(type);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * 进入交易引导页，并按交易类型打开对应的交易页面
     */
    private void navigateToLoginTypePage(String type)
    {
        tradeFragmentListener.gotoTradeGuideFragment(type);
        // Types 8, 6, 7 and 10 each open their own page, and 0 and 5 share one. Any other type
        // gets only the guide fragment.
        if (type.equalsIgnoreCase("8"))
        {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand command = new PbUICommand(802301, activity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
        else if (type.equalsIgnoreCase("6"))
        {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand command = new PbUICommand(802201, activity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
        else if (!type.equalsIgnoreCase("0") && !type.equalsIgnoreCase("5"))
        {
            if (type.equalsIgnoreCase("7"))
            {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802601);
                PbUICommand command = new PbUICommand(802601, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
            else if (type.equalsIgnoreCase("10"))
            {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802701);
                PbUICommand command = new PbUICommand(802701, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand command = new PbUICommand(802101, activity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
        // The refresh flag is cleared after navigation, for every type.
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * 当前账户在已登陆账户列表中的位置，没有则返回-1
     */
    private int findCurrentUserIndex()
    {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null)
        {
            Integer cid = currentUser.getCid();
            for (int i = 0; i < accountList.size(); i++)
            {
                if (cid == accountList.get(i).getCid())
                {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * 重新取已登陆账户
     */
    private List<PbUser> loadAlreadyLoginUsers()
    {
        if (accountList == null)
        {
            accountList = new ArrayList<>();
        }
        // The same list instance is cleared and refilled rather than replaced. The adapter built
        // on accountList then sees the refreshed content.
        accountList.clear();
        ArrayList<PbUser> alreadyLoginUsers = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        accountList.addAll(alreadyLoginUsers);
        return accountList;
    }

    /**
     * 设置托管时长
     */
    private void showTimeoutDialog()
    {
        View timeoutView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_set_online_time, null);
        timeoutDialogText = (TextView) timeoutView.findViewById(R.id.tv_current_baochitime);
        // Any open dialog is closed first. Closing sets hintDialog to null, so a fresh dialog is
        // created here.
        dismissTimeoutDialog();
        if (hintDialog == null)
        {
            hintDialog = new Dialog(activity, R.style.AlertDialogStyle);
        }

        hintDialog.setContentView(timeoutView);

        GridView timeList = (GridView) timeoutView.findViewById(R.id.gv_online_time_list);
        ArrayList<String> timeShow = new ArrayList<>();
        timeoutDialogText.setText(onlineTimerInterval + "分钟");

        // If the stored interval is not one of the options, timeoutIndex keeps its previous value,
        // which starts at 4 (60 minutes).
        for (int i = 0; i < REFRESH_INTERVAL_LABELS.length; i++)
        {
            timeShow.add(REFRESH_INTERVAL_LABELS[i]);
            if (onlineTimerInterval == REFRESH_INTERVALS[i])
            {
                timeoutIndex = i;
            }
        }

        BaoChiTimeAdapter adapter = new BaoChiTimeAdapter(activity, timeShow);
        adapter.setSelectedIndex(timeoutIndex);
        timeList.setAdapter(adapter);

        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                timeoutIndex = position;

                // Tapping position 2 stores 15, and the main screen then shows "15分钟".
                onlineTimerInterval = REFRESH_INTERVALS[timeoutIndex];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", onlineTimerInterval);
                dismissTimeoutDialog();
            }
        });

        hintDialog.setCancelable(true);
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.show();
    }

    /**
     * 关闭托管时长设置dialog
     */
    private void dismissTimeoutDialog()
    {
        if (hintDialog != null && hintDialog.isShowing())
        {
            hintDialog.cancel();
            hintDialog.dismiss();
            hintDialog = null;
            // The main timeout text is refreshed only when a dialog was actually showing and is
            // now closed.
            timeoutText.setText(onlineTimerInterval + "分钟");
        }
    }

    /**
     * 验证输入的数据
     * @return true: 合法，false: 非法
     */
    private boolean validateLoginInputs()
    {
        if (loginTypeName == null || loginTypeName.length() == 0)
        {
            new PbAlertDialog(activity).build().setTitle("提示").setMessage("请选择交易类型!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
            return false;
        }
        if (nodeName == null || nodeName.length() == 0)
        {
            new PbAlertDialog(activity).build().setTitle("提示").setMessage("请选择交易服务器!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
            return false;
        }
        if (account == null || account.length() == 0)
        {
            new PbAlertDialog(activity).build().setTitle("提示").setMessage("账户不能为空!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    accountEdit3.setText("");
                }
            }).show();
            return false;
        }
        if (password == null || password.length() == 0)
        {
            new PbAlertDialog(activity).build().setTitle("提示").setMessage("密码不能为空!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    passwordEdit.setText("");
                }
            }).show();
            return false;
        }
        //身份验证
        String verifyCode = tvDongtaiPwd.getText().toString();
        // The verify type comes from codeTypes at verifyTypeIndex and is parsed as an integer. 1
        // means a picture captcha and 2 a dynamic token. Other values skip this check.
        int code = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
        if (code == 1)
        {//图片验证码
            String checkcode_ = PbCheckCode.getInstance().getCode();

            if (verifyCode.isEmpty())
            {
                new PbAlertDialog(activity).build().setTitle("提示").setMessage("验证码不能为空!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show();
                return false;
            }
            else if (!verifyCode.equalsIgnoreCase(checkcode_))
            {
                new PbAlertDialog(activity).build().setTitle("提示").setMessage("验证码不正确!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        tvDongtaiPwd.setText("");
                        // A wrong entry produces a new image, which replaces the expected code.
                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
                    }
                }).show();
                return false;
            }
        }
        else if (code == 2)
        {//动态口令
            if (verifyCode.isEmpty())
            {
                new PbAlertDialog(activity).build().setTitle("提示").setMessage("动态口令不能为空!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show();
                return false;
            }
        }

        // The communication password is checked only when the selected type requires it.
        if (commPwdRequired)
        {
            String commPassword = commPwdInput.getText().toString();
            if (commPassword.isEmpty())
            {
                new PbAlertDialog(activity).build().setTitle("提示").setMessage("动态密码不能为空!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show();
                return false;
            }
        }
        return true;
    }
}
