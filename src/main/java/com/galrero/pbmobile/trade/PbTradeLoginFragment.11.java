package com.galrero.pbmobile.trade;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int MSG_LOGIN_COMPLETE = 6666;
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    public static final int[] REFRESH_INTERVALS = {5, 10, 15, 30, 60};
    private View rootView;
    private LinearLayout loginFormLayout;
    private ImageView closeButton;

    private RelativeLayout accountRowLayout;
    private EditText accountEdit;
    private EditText accountEdit2;
    private EditText commPwdInput;
    private ImageView captchaImage;

    private TextView accountTypeText;
    private ImageView accountDropdownIcon;
    private TextView codeTypeText;

    // Popup windows and keyboards
    private PopupWindow accountTypePopup;
    private PopupWindow codeTypePopup;
    private PbPasswordDigitKeyBoard passwordKeyboard;
    public PbSymbolKeyboard symbolKeyboard2;
    private PbPasswordDigitKeyBoard digitKeyboard3;

    private CheckBox agreementCheck;
    private TextView agreementLinkTextAlt;

    private PbModuleObject moduleObject;
    private PbModuleObject tradeModule;
    private boolean agreementAccepted = true;
    private int nodeIndex = 0;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private ArrayList<String> accountTypeNameList = new ArrayList<String>();
    private ArrayList<String> codeTypeNames = new ArrayList<String>();
    private JSONArray codeTypes;
    private PbAlertDialog alertDialog;
    private boolean tradeSpeedEnabled;
    private JSONArray codeHints;
    private List<PbUser> accountList;
    private boolean accountDataReady;
    private boolean isDataReadyB;
    private boolean holdStockReady;
    private boolean isTimeOutFlag;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private Timer refreshTimer;
    private String account;
    private String accountNo;
    private String password;
    private String loginType;
    private int keyboardOffset;
    private EditText focusedEditText;

    private ArrayList<PbUser> accountUsers = new ArrayList<PbUser>();
    private JSONObject loginConfig;
    private int loginCid = -1;

    private void showAlertDialog(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(activity).build();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMessage(message);
        } else {
            // 重置用户名、密码、验证码
            alertDialog.setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            account = "";
                            password = "";
                            accountEdit.setText("");
                            accountEdit2.setText("");
                            if (captchaImage != null) {
                                captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
                            }
                            commPwdInput.setText("");
                        }

                    }).show();
        }
    }

    public void startRefreshTimer() {
        // Cancelling first keeps only one timer alive when this is called again.
        stopRefreshTimer();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timeout only fires when at least one of the three data flags is still false;
                // once all are set each tick returns without doing anything.
                if (accountDataReady && isDataReadyB && holdStockReady) {
                    return;
                }
                // 资金账户、持仓等尚未全部返回，切到主线程处理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkTimeout();
                    }
                });
            }
        }, DEFAULT_TIMEOUT_SECONDS * 1000, DEFAULT_TIMEOUT_SECONDS * 1000);
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Cleared even when already null so a second stop is harmless.
        refreshTimer = null;
    }

    protected void logoutAccountAt(int position) {
        // Negative positions are not rejected here; only indices past the end are ignored.
        if (accountList == null || position >= accountList.size()) {
            return;
        }
        Integer cid = accountList.get(position).getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        // 更新本地账户列表
        refreshAccountList();
    }

    private void refreshAccountList() {
        loadAlreadyLoginUsers();
        // refreshAccountList relies on alreadyLoginAdapter and accountList both being set up; it
        // hides the list once the last account has been logged out.
        alreadyLoginAdapter.notifyDataSetChanged();
        if (accountList.isEmpty()) {
            hideAlreadyLoginAccounts();
        }
    }

    public void loadAccountList() {
        // With a null loginType the previous accountUsers list is kept unchanged.
        if (loginType != null) {
            this.accountUsers = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    /**
     * Clears the cid and all readiness and timeout flags so a fresh login starts from a clean
     * state.
     */
    public void resetLoginState() {
        loginCid = -1; // 重置cid
        accountDataReady = false;
        isDataReadyB = false;
        holdStockReady = false;
        isTimeOutFlag = false;
    }

    private boolean isSmsVerifyRequired() {

        boolean smsVerifyRequired = false;
        if (loginConfig != null) {
            String smsverify = loginConfig.getAsString("smsverify");
            if (smsverify != null) {
                // Both "1" and "2" require SMS verification; "2" also switches the verification
                // page to upload mode.
                if ("1".equalsIgnoreCase(smsverify) || "2".equalsIgnoreCase(smsverify)) {
                    smsVerifyRequired = true;
                }
            }
        }
        return smsVerifyRequired;
    }

    private boolean hasSmsVerifyPhone() {

        String smsNumegModeSMPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        // An empty or missing stored number counts as no phone bound.
        return !TextUtils.isEmpty(smsNumegModeSMPhone);
    }

    private void startSmsVerification() {

        // 设置节点信息到 Trade模块中，以便 验证时使用
        if (tradeSpeedEnabled) {
            ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
        }

        boolean disabletestverify = false;
        boolean showriskbook = false;// 交易风险书
        if (loginConfig != null) {
            String disabletestverifys = loginConfig.getAsString("disabletestverify");
            if (disabletestverifys != null) {
                if ("true".equalsIgnoreCase(disabletestverifys)) {
                    disabletestverify = true;
                }
            }
            String showRiskDisclosure = loginConfig.getAsString("showRiskDisclosure");
            if (showRiskDisclosure != null) {
                if ("1".equalsIgnoreCase(showRiskDisclosure)) {
                    showriskbook = true;
                }
            }
        }

        // 跳转至 验证页面
        Intent intent = new Intent(activity, PbTradeSmsVerificationActivity.class);
        intent.putExtra("LoginType", loginType);
        // Defaults to false and is overwritten below only when smsverify is "2".
        intent.putExtra("IsUploadType", false);
        intent.putExtra("disabletestverify", disabletestverify);
        intent.putExtra("showriskbook", showriskbook);
        if (loginConfig != null) {
            String smsverify = loginConfig.getAsString("smsverify");
            if (smsverify != null) {
                if ("2".equalsIgnoreCase(smsverify)) {
                    intent.putExtra("IsUploadType", true);
                    // smsnumber is sent only in upload mode.
                    intent.putExtra("smsnumber", loginConfig.getAsString("smsnumber"));
                }
            }
        }
        startTargetActivity(intent);
    }

    public void showJsdNotice() {
        // 登录后的结算单提示处理
        if (loginType.equalsIgnoreCase("8")) {
            int tradeJsdType = PbGlobalData.getInstance().getTradeJSDType();
            // Type 0 turns the notice off entirely.
            if (tradeJsdType == 0) {
                return;
            }
            // The key combines login type, account number and account, so each account under each
            // login type is tracked on its own.
            String userKeyID = loginType + accountNo + account;
            boolean isUserLoginAllow;
            String lastLoginDate = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", userKeyID, "");
            String currentLoginDate = "";
            PbTradeData usedata = PbJYDataManager.getInstance().getCurrentTradeData();
            if (usedata != null) {
                // The last trade date is preferred; the current trade date is used only when the
                // last one is missing or empty.
                if (usedata.last_trade_date == null || usedata.last_trade_date.isEmpty()) {
                    currentLoginDate = usedata.trade_date;
                } else {
                    currentLoginDate = usedata.last_trade_date;
                }
            }
            // The notice is shown when either date is unknown or when the stored date differs from
            // the current one, so it appears at most once per trade date.
            if (TextUtils.isEmpty(lastLoginDate) || TextUtils.isEmpty(currentLoginDate) || !lastLoginDate.equalsIgnoreCase(currentLoginDate)) {
                isUserLoginAllow = true;
            } else {
                isUserLoginAllow = false;
            }

            // With no date from the server, a one-off local flag per user key takes over, so the
            // notice is shown only on the first such login.
            if (TextUtils.isEmpty(currentLoginDate)) {
                // 没有返回交易日期，则按本地记录判断
                if (PbGlobalData.getInstance().isUserLogined(userKeyID)) {
                    isUserLoginAllow = false;
                } else {
                    // 将登录信息保存到本地，做提示标识
                    PbGlobalData.getInstance().saveUserLogined(userKeyID);
                    isUserLoginAllow = true;
                }
            }
            if (isUserLoginAllow) {
                // 1、保存登录状态
                if (!TextUtils.isEmpty(currentLoginDate)) {
                    PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", userKeyID, currentLoginDate);
                }
                // Type 1 opens the risk page; any other non-zero type opens the plain notice.
                if (tradeJsdType == 1) {
                    // 2、打开提示页面
                    Intent intentSpeedTradeRisk = new Intent();

                    Bundle bundle = new Bundle();
                    intentSpeedTradeRisk.putExtras(bundle);
                    PbUICommand command = new PbUICommand(802312, activity, intentSpeedTradeRisk, false);
                    PbUIManager.getInstance().execUICommand(command);
                } else {
                    // 2、打开提示页面
                    Intent intentSpeedTrade = new Intent();
                    PbUICommand command = new PbUICommand(802309, activity, intentSpeedTrade, false);
                    PbUIManager.getInstance().execUICommand(command);
                }
            }
        }
    }

    public int getNavigationBarHeight() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, realDisplayMetrics);
            // The real height includes system bars while getHeight excludes them, so their
            // difference is the navigation bar height; it is 0 if the reflective call fails.
            realHeight = realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    public int calculatePopupOffset(final PopupWindow popupWindow, EditText relativeView) {

        int offset = 0;
        // The outer check already excludes relativeView == focusedEditText, so the inner early
        // return is never taken; a repeat call for the same field falls to the else branch and
        // reuses keyboardOffset.
        if (focusedEditText != relativeView && relativeView != null) {
            if (relativeView == focusedEditText) {
                return keyboardOffset;
            } else {
                focusedEditText = relativeView;
            }
            int height = accountRowLayout.getHeight();

            int popViewHeight = 0;
            View popContentView = popupWindow.getContentView();
            // measure(0, 0) passes UNSPECIFIED specs, so the popup's natural height is known
            // before it has been shown.
            popContentView.measure(0, 0);
            popViewHeight = popContentView.getMeasuredHeight();

            int[] position1 = new int[2];
            relativeView.getLocationOnScreen(position1);
            // keyboardOffset is added so the field position is measured as if any current shift
            // were undone.
            int eidt1TopLocation = position1[1] + keyboardOffset;
            int edit1Height = relativeView.getHeight();

            PbSystemBarTintManager.SystemBarConfig systemBarConfig = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
            int navigationBarHeight = systemBarConfig.getNavigationBarHeight();

            int deviationHeight = 0;
            // Free space below the field once the popup is shown: row height plus header height
            // plus navigation bar, minus popup height and the field's bottom edge. Example: 600 +
            // 96 + 48 - 500 - (200 + 60) = -16.
            int emptyHeight = height + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height) - popViewHeight + navigationBarHeight - (eidt1TopLocation + edit1Height);
            int editHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
            // A gap of at most one item height still shifts by a full item; a negative gap shifts
            // by one item plus the overlap, so -16 with an item height of 88 gives 104. A gap
            // larger than one item leaves the offset at 0.
            if (emptyHeight > 0 && emptyHeight <= editHeight) {
                // 空白高度不超过一个输入框的高度，则偏移一个输入框的高度
                deviationHeight = editHeight;
            } else {
                if (emptyHeight <= 0) {
                    deviationHeight = editHeight - emptyHeight;
                }
            }
            offset = deviationHeight;
        } else {
            offset = keyboardOffset;
        }
        return offset;
    }

    @Override
    public void N() {
        super.N();
        // Drops every pending post, including timeout callbacks, so none run after this point.
        handler.removeCallbacksAndMessages(null);
    }

    // 隐藏密码--
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence source;

            public PasswordCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() { // 返回传入密码的长度
                return source.length();
            }

            @Override
            public char charAt(int index) { // 返回●给passwordEditText
                return '●';
            }

            @Override
            public CharSequence subSequence(int start, int end) { // 返回密码的子串
                // Substrings return the real characters, not masked ones.
                return source.subSequence(start, end);
            }

        }
    }

    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> accounts) {
            this.context = context;
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tv_history_account_item = (TextView) view.findViewById(R.id.tv_history_account_item);
            tv_history_account_item.setText(accounts.get(position).getAccount());
            return view;
        }

    }

    /**
     * Wraps an inner PopupWindow that does the actual display; this outer popup is never shown
     * itself.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        // 声明控件
        private ListView listView;
        private View anchorView;
        private int itemCount;
        // 初始化popwindow最外层控件
        private PopupWindow popupWindow;
        private PbMoreKLinePopWindow.PopWindowCallBack callBack;

        public PbHistoryAccountPopWindow(View anchorView, int itemCount) {
            this.anchorView = anchorView;
            this.itemCount = itemCount;
            popupWindow = new PopupWindow(activity);
            // 加载popwindow布局
            View pbDetailPop = LayoutInflater.from(activity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            popupWindow.setContentView(pbDetailPop);
            popupWindow.setWidth(anchorView.getWidth());
            // Up to three items wrap their content; more than three are capped at 93dp and scroll.
            if (this.itemCount <= 3) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(PbViewTools.dip2px(activity, 93.0F));
            }

            // 参数代表PopupWindow能不能获取焦点
            popupWindow.setFocusable(false);
            // 设置可以点击外部窗口
            popupWindow.setOutsideTouchable(true);
            // 获取当前View所在屏幕的位置
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            int anchorLoc_x = location[0];
            int anchorLoc_y = location[1];
            popupWindow.showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT,
                    // 显示在控件下方
                    anchorLoc_x, anchorLoc_y + anchorView.getHeight());
            // 获取PopupWindow中的控件
            listView = (ListView) pbDetailPop.findViewById(R.id.lv_pb_detail_pop_kline);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setCallBack must be called before any item is tapped, or callBack is null
                    // here.
                    callBack.onItemSelected(position);
                    popupWindow.dismiss();
                }
            });
        }

        /**
         * Calls showAtLocation again with the new anchor and height.
         */
        public void updatePosition(View anchorView, int itemCount) {
            if (popupWindow != null) {
                this.anchorView = anchorView;
                this.itemCount = itemCount;
                if (this.itemCount <= 3) {
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    popupWindow.setHeight(PbViewTools.dip2px(activity, 93.0F));
                }
                // 获取当前View所在屏幕的位置
                int[] location = new int[2];
                this.anchorView.getLocationOnScreen(location);
                int anchorLoc_x = location[0];
                int anchorLoc_y = location[1];
                popupWindow.showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT,
                        // 显示在控件下方
                        anchorLoc_x, anchorLoc_y + this.anchorView.getHeight());
            }
        }

        public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * Only valid after construction, since listView is looked up in the constructor.
         */
        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            listView.setAdapter(adapter);
        }

        @Override
        public void dismiss() {
            // Both windows are dismissed because the outer one is only a wrapper.
            super.dismiss();
            popupWindow.dismiss();
        }

    }

    class YanZhengAdapter extends BaseAdapter {


        private Context context;
        private ArrayList<String> items;
        private TextView itemName;
        private ImageView checkIcon;

        public YanZhengAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl_pop_item = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            itemName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            itemName.setText(items.get(position));
            itemName.setTextColor(getResources().getColor(R.color.pb_color18));
            // Views are inflated fresh for every row, so only the selected row needs its colour
            // and check set.
            if (position == verifyTypeIndex) {
                itemName.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }

            rl_pop_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    // codeTypes holds numeric strings: 1 means image captcha, 2 means a masked
                    // text code using the hint at the same index, and any other value just hides
                    // the image.
                    int codetype = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
                    if (codetype == 1) {
                        captchaImage.setVisibility(View.VISIBLE);
                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
                        accountEdit2.setHint("");
                        accountEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        captchaImage.setVisibility(View.GONE);
                        if (codetype == 2) {
                            // codeHints must have an entry at every index where the type is 2.
                            String eidtText = "请输入" + codeHints.get(verifyTypeIndex);
                            accountEdit2.setHint(eidtText);
                            accountEdit2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            accountEdit2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    codeTypeText.setText(codeTypeNames.get(verifyTypeIndex));
                    // The entry is cleared so a code typed for the old type is not carried over.
                    accountEdit2.setText("");
                    if (codeTypePopup != null) {
                        codeTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    class AccountTypeAdapter extends BaseAdapter {


        private Context context;
        private ArrayList<String> items;
        private TextView itemName;
        private ImageView checkIcon;

        public AccountTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl_pop_item = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            itemName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            itemName.setText(items.get(position));
            itemName.setTextColor(getResources().getColor(R.color.pb_color18));
            if (position == accountTypeIndex) {
                itemName.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }

            rl_pop_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the index and label change here; nothing else reacts to the new account
                    // type.
                    accountTypeIndex = position;
                    accountTypeText.setText(accountTypeNameList.get(position));
                    if (accountTypePopup != null) {
                        accountTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    class BaoChiTimeAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        /**
         * -1 means no row is marked as chosen.
         */
        private int selectedIndex = -1;
        private ImageView chooseIcon;

        public BaoChiTimeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public List<String> getItems() {
            return items;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated new, so the chosen icon is set both ways explicitly.
            View view = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView accid = (TextView) view.findViewById(R.id.tv_online_item);
            accid.setText(items.get(position));
            chooseIcon = (ImageView) view.findViewById(R.id.img_online_item_choose);
            if (selectedIndex == position) {
                chooseIcon.setVisibility(View.VISIBLE);
            } else {
                chooseIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
