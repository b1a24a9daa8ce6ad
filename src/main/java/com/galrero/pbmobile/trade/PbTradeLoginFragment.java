/*
 * Runs the trade login screen. It reads the login types and server nodes from the trade-speed
 * module's server file and fills the form from saved history accounts. Account, password,
 * verification code and communication password are typed on custom on-screen keyboards that stand
 * in for the system keyboard. Submitting runs WTLogin on a worker thread, keeps the returned cid
 * in loginCid and starts a 45-second watchdog. Replies arrive on uiHandler and set readiness
 * flags, and checkLoginComplete posts MSG_LOGIN_COMPLETE so that doLogin saves or removes the
 * account and navigates through the PbOnTradeFragmentListener the host activity must implement.
 * Failures, timeouts and network errors close the loading dialog, stop the watchdog, reset the
 * flags and show an alert.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Fragment for the trade login page
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Message code the uiHandler treats as a request to start login.
     */
    public static final int MSG_LOGIN_COMPLETE = 6666;
    /**
     * startRefreshTimer uses this as both the first delay and the repeat period, multiplied by
     * 1000, so the timeout check runs every 45000 ms while a login is pending.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    /**
     * openPasswordChange writes its cid extra under this same literal key without naming this
     * constant, so the two texts match only as long as both are edited together.
     */
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";

    // Time options in minutes
    public static final int[] REFRESH_INTERVALS = {5, 10, 15, 30, 60};
    /**
     * Labels for the keep-online grid. Entry i must describe REFRESH_INTERVALS[i], because
     * showTimeoutDialog builds the grid from this array and converts a tapped position back to
     * minutes through REFRESH_INTERVALS at the same index.
     */
    public static final String[] REFRESH_INTERVAL_LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    // Login page UI elements
    private ImageView closeButton;
    private LinearLayout llayoutTypeSelector;
    private LinearLayout llayoutPassword;
    private Button loginButton;
    private LinearLayout llayoutNotice;
    private Button btnPrimary;
    private LinearLayout loginFormLayout;
    private TextView tvTitle;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private ImageView accountDropdownIcon;
    private RelativeLayout nodeLayout;
    private TextView nodeText;
    private ImageView clearPasswordButton;
    private Button btnSecondary;
    /**
     * Field that validateLoginInputs and submitLogin read as the verification code. bindViews
     * hides it, and refreshVerifyTypeView shows it only when the current node lists at least one
     * verify type.
     */
    private EditText accountEdit2;
    /**
     * Its checked state decides how the password field is drawn: checked shows the real characters
     * and unchecked shows one mask character per character. onCheckedChanged redraws the field
     * when it flips, and initPasswordInput copies the state into passwordVisible on each tap.
     */
    private CheckBox cbSavePassword;
    /**
     * Password field. keyClickListener builds its display while the real characters are collected
     * in password, so its text can be all mask characters and must not be read as the password
     * itself.
     */
    private EditText accountEdit;
    /**
     * Communication password field. submitLogin sends its text as extra "350" when commPwdRequired
     * is set, and validateLoginInputs then rejects an empty value.
     */
    private EditText commPwdInput;
    /**
     * Account field. submitLogin copies its text into account, and every edit runs the TextWatcher
     * in initAccountInput, which filters or hides the history suggestion popup.
     */
    private EditText accountEdit3;
    private TextView timeoutText;
    private TextView timeoutDialogText;
    private TextView futuresOptionText;
    private RelativeLayout accountLayout;
    /**
     * Checkbox whose state onCheckedChanged copies into isAccountSaved. loadAccountsForLoginType
     * sets it from the saved IsSaveAccount preference each time the accounts of a type are
     * reloaded.
     */
    private CheckBox rememberCheck;
    private ImageView loginTypeArrow;

    /**
     * symbolKeyboard, abcKeyboard4 and commPwdKeyboard make up the keyboard set for commPwdInput.
     * keyboardKeyListener drives all three, and each is registered for form scrolling when first
     * built.
     */
    public PbSymbolKeyboard symbolKeyboard;
    /**
     * abcKeyboard, digitKeyboard and symbolKeyboard2 serve the password field through
     * keyClickListener, which masks what they type and records the real characters in password.
     */
    public PbABCKeyboard abcKeyboard;
    /**
     * abcKeyboard2, accountKeyboard and symbolKeyboard3 serve accountEdit3 through
     * keyClickListener2. abcKeyboard3, digitKeyboard2 and symbolKeyboard4 serve accountEdit2
     * through keyClickListener3. All of them insert at the cursor in clear text.
     */
    public PbABCKeyboard abcKeyboard2;
    public PbABCKeyboard abcKeyboard3;
    public PbABCKeyboard abcKeyboard4;
    public PbDigitKeyboard digitKeyboard;
    public PbDigitKeyboard accountKeyboard;
    public PbDigitKeyboard digitKeyboard2;
    public PbDigitKeyboard commPwdKeyboard;
    // Trade fragment listener for home interaction
    private PbOnTradeFragmentListener tradeFragmentListener;
    /**
     * Inflated once in createContentView. Every keyboard popup is shown bottom-centred on its
     * llayout_trade_login child.
     */
    private View rootView;
    /**
     * Trade module that initTradeModules looks up. startWtLogin casts its mModuleObj to
     * PbTradeRequestService, and handleLoginResult passes the module object to each new
     * PbTradeData.
     */
    private PbModuleObject moduleObject;
    private PbModuleObject moduleObject2;
    private RelativeLayout accountRowLayout;
    private Dialog progressDialog;
    /**
     * One alert shared by showAlertDialog. dismissAlertDialog sets it to null, so the next alert
     * is built from scratch with a fresh confirm button.
     */
    private PbAlertDialog alertDialog;
    private String loginTitle;
    private boolean fromGotoLoginType;
    private boolean tradeSpeedEnabled;
    /**
     * Set through setExtraLoginMode. When true, checkLoginComplete also waits for the hold-stock
     * and 6040 replies, and refreshLoginTypeState locks the type and node rows for a type that is
     * not configured.
     */
    private boolean isReadOnly;
    private boolean loginInProgress;
    private boolean autoLogin;
    private boolean savePassword;
    private boolean showCheckCode;
    private boolean showDynamicPwd;
    private boolean showCommPwd;
    private String loginAccount;
    private String serverAddress;
    private String businessType;
    private String userName;
    private String commPassword;
    private String dynamicPassword;
    private String checkCode;
    private String accountType;
    // Characters actually typed into the masked password field
    private String password;
    private String nodeName;
    private ImageView nodeArrow;
    private ImageView clearDynamicPwdIcon;
    private ImageView clearCommPwdIcon;
    private TextView codeTypeText;
    private TextView accountHintText;
    private TextView accountTypeText;

    // PopupWindow references
    private PopupWindow accountTypePopup;
    private PopupWindow codeTypePopup;
    private Dialog selectDialog;
    private ImageView captchaImage;
    private RelativeLayout checkCodeLayout;
    private RelativeLayout dynamicPwdLayout;
    private RelativeLayout commPwdLayout;
    private ListView accountTypeList;
    private ListView lvAccountHistory;
    private ListView alreadyLoginList;
    private CheckBox agreementCheck;
    private TextView agreementLinkText;
    private TextView agreementLinkTextAlt;

    // Custom keyboard instances
    private PbPasswordDigitKeyBoard passwordKeyboard;
    private PbPasswordDigitKeyBoard digitKeyboard3;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;
    private PbStockZMKeyBoard passwordZmKeyBoard;
    private PbStockZMKeyBoard passwordLetterKeyBoard;
    private PbStockZMKeyBoard accountLetterKeyBoard;

    /**
     * Watchdog created by startRefreshTimer. At most one exists at a time, because
     * startRefreshTimer stops the previous timer before it makes a new one.
     */
    private Timer refreshTimer;
    /**
     * Built on the first showAccountPopup call and only repositioned afterwards. Row taps are
     * reported to accountPopCallback through setCallBack.
     */
    private PbHistoryAccountPopWindow accountPopWindow;
    private PbHistoryAccountPopWindowAdapter accountPopAdapter;
    /**
     * History account chosen for the form. When it is set, refreshNodeSelection and
     * refreshAccountTypeView take the node and the account type from it instead of from the saved
     * indexes.
     */
    private PbUser selectedUser;
    private PbUser currentUser;
    private boolean accountPopShown;
    private int popWidth;
    private int popHeight;
    private EditText currentEdit;
    private String loginType;
    private int loginTypeCount;
    private JSONObject loginTypeJson;
    private JSONObject nodeJson;
    private JSONObject configJson;
    private JSONArray loginTypeArray;
    private JSONArray nodeArray;
    private JSONArray accountTypeArray;
    private JSONArray codeTypeArray;
    private JSONArray ppfTypeArray;
    private Map<String, Integer> typeIndexMap;
    private boolean hasLoggedInAccounts;
    private List<PbUser> loggedInUsers;

    // Adapter reference
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;

    // Custom symbol keyboards
    public PbSymbolKeyboard symbolKeyboard2;
    public PbSymbolKeyboard symbolKeyboard3;
    public PbSymbolKeyboard symbolKeyboard4;

    private boolean firstShow = true;
    private boolean isLoginClicked = false;
    private boolean isSwitching = false;
    /**
     * Index into accountTypeCodes and accountTypeNames. submitLogin reads the code at this index
     * as accountNo, and clearLoginInputs resets it to the first type.
     */
    private int accountTypeIndex = 0;
    /**
     * Index into codeTypes and codeHints. refreshVerifyTypeView resets it to 0 whenever a node's
     * configuration is applied, and the verify-type popup sets it from the tapped row.
     */
    private int verifyTypeIndex = 0;
    private int selectedIndex = -1;
    /**
     * Position of loginType in loginTypeArray. It is sent to the type chooser as
     * CurrentLoginTypeIndex and set from the chooser's LoginTypeIndex result.
     */
    private int loginTypeIndex = 0;
    /**
     * Zero-based node of the current login type. Configuration keys and TSP_SetCurrentNode are
     * one-based, so both add 1: an index of 0 reads "Node1" and selects node 1.
     */
    private int nodeIndex = 0;
    private boolean keyboardShown = false;
    /**
     * Copied from cbSavePassword when the password field is tapped. When it is true
     * keyClickListener appends the real key text to the display, and when it is false it appends
     * one mask character.
     */
    private boolean passwordVisible = false;
    private int maxAccountCount = 4;

    // User data lists
    private ArrayList<String> loginTypeNames = new ArrayList<>();
    private ArrayList<String> nodeNames = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    /**
     * Backing list of the history popup adapter. showAccountPopup refills it with whatever list is
     * displayed, so the position accountPopCallback receives indexes the filtered rows the user
     * saw.
     */
    private ArrayList<PbUser> accountsBackup = new ArrayList<>();
    /**
     * Cid of the login in flight, or -1 when none is pending. startWtLogin sets it from WTLogin's
     * result, and every reply handler compares a reply's reservId against it before acting.
     */
    private int loginCid = -1;

    /**
     * Receives the trade replies and page messages for this screen. Message what selects the kind
     * of event and functionNO selects the reply, which is dispatched to the login handlers below.
     */
    PbHandler uiHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            // preHandleMessage is given the eligibility manager. When it returns false the message
            // is not handled here at all.
            if (preHandleMessage(message, PbEligibilityManager.getInstance())) {
                // Reply data comes from the bundle: jData is the JSON body, and reservId is passed
                // on as the cid, which the handlers compare with loginCid.
                JSONObject object = (JSONObject) data.get("jData");
                int moduleId = data.getInt("moduleId");
                int functionNo = data.getInt("functionNO");
                int reservId = data.getInt("reservId");
                int status = data.getInt("status");
                // Replies with functionNO 6071 are skipped under every message code, although
                // handleLoginResult sends that query after each login.
                if (functionNo != 6071) {
                    switch (message.what) {
                        case 1000:
                            if (object != null) {
                                // Under message 1000 a negative value in field "1" means failure
                                // for any function. The loading dialog closes, the inputs clear,
                                // the watchdog stops and the flags reset. Field "2" is then shown,
                                // or a default server error text when it is missing or empty.
                                if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                                    PbTradeLoginFragment.this.openDefaultAccount();
                                    PbTradeLoginFragment.this.clearLoginInputs();
                                    PbTradeLoginFragment.this.stopRefreshTimer();
                                    PbTradeLoginFragment.this.resetLoginState();
                                    String errorMsg = (String) object.get("2");
                                    String errorText = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                                    PbTradeLoginFragment.this.showAlertDialog(errorText);
                                    break;
                                }
                                // Successful replies are routed by functionNO. Each handler checks
                                // that the cid is loginCid, so replies for other connections
                                // change nothing.
                                if (functionNo == 6011) {
                                    PbTradeLoginFragment.this.handleLoginResult(object, reservId);
                                    break;
                                }
                                if (functionNo == 6018) {
                                    PbTradeLoginFragment.this.markLoginDataReceived(reservId);
                                    break;
                                }
                                // 6014 and 6040 count only in read-only mode. markHoldStockReady
                                // and markStockReady ignore them when isReadOnly is false.
                                if (functionNo == 6014) {
                                    PbTradeLoginFragment.this.markHoldStockReady(reservId);
                                    break;
                                }
                                if (functionNo == 6040) {
                                    PbTradeLoginFragment.this.markStockReady(reservId);
                                }
                            }
                            break;
                        // Message 1002 acts only on module 90002 replies that carry a body. It
                        // shares the failure handling of message 1000 and adds routes for 56004
                        // status, popups and push notices.
                        case 1002:
                            if (moduleId == 90002 && object != null) {
                                if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                                    PbTradeLoginFragment.this.openDefaultAccount();
                                    PbTradeLoginFragment.this.clearLoginInputs();
                                    PbTradeLoginFragment.this.stopRefreshTimer();
                                    PbTradeLoginFragment.this.resetLoginState();
                                    String errorMsg = (String) object.get("2");
                                    String errorText = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                                    PbTradeLoginFragment.this.showAlertDialog(errorText);
                                    break;
                                }
                                // A 56004 reply reaches markHoldStockReady only when its field
                                // "223" holds 5.
                                if (functionNo == 56004) {
                                    PbTradeLoginFragment.this.handleLoginStatus(object, reservId);
                                    break;
                                }
                                if (functionNo == 6018) {
                                    PbTradeLoginFragment.this.markLoginDataReceived(reservId);
                                    break;
                                }
                                if (functionNo == 6040) {
                                    PbTradeLoginFragment.this.markStockReady(reservId);
                                    break;
                                }
                                // 56005, 56003 and 6091 are passed to the host activity, which
                                // must be a PbBaseActivity for these casts to succeed.
                                if (functionNo == 56005) {
                                    ((PbBaseActivity) PbTradeLoginFragment.this.activity).processPopWindow(object, reservId);
                                    break;
                                }
                                // Any other functionNO stops here. Only 56003 and 6091 go on to
                                // the push notice dialog.
                                if (functionNo != 56003 && functionNo != 6091) {
                                    break;
                                }
                                ((PbBaseActivity) PbTradeLoginFragment.this.activity).processPushNoticeDialog(object);
                            }
                            break;
                        case 1003:
                            // Only modules 90002 and 90003 trigger showNetworkTimeout.
                            if (moduleId != 90002 && moduleId != 90003) {
                                break;
                            }
                            PbTradeLoginFragment.this.showNetworkTimeout();
                            break;
                        // Message 1004 with a negative status for a module 90002 connection shows
                        // the network error only when that connection's trade data is marked
                        // logged in. Errors for module 90003 are always shown.
                        case 1004:
                            if (status < 0 && reservId > 0 && moduleId == 90002) {
                                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(reservId);
                                if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
                                    PbTradeLoginFragment.this.showNetworkError();
                                }
                                break;
                            }
                            if (moduleId == 90003) {
                                PbTradeLoginFragment.this.showNetworkError();
                            }
                            break;
                        // Posted by checkLoginComplete once every reply the current mode needs has
                        // arrived for loginCid.
                        case MSG_LOGIN_COMPLETE:
                            PbTradeLoginFragment.this.doLogin();
                            break;
                        // Asks for confirmation before logging out the logged-in account at list
                        // position arg1. Cancelling does nothing.
                        case 100030:
                            {
                                // arg1 holds the list position of the account to log out; it is captured
                                // here for the confirm button's callback.
                                int position = message.arg1;
                                new PbAlertDialog(PbTradeLoginFragment.this.activity).build().setTitle("提示")
                                        .setMessage("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PbTradeLoginFragment.this.logoutAccountAt(position);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {}
                                }).show();
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Called by the history popup when a row is tapped. It makes that account the selected user,
     * moves the form to its node and account type, and copies its account number into the account
     * field.
     */
    PbMoreKLinePopWindow.PopWindowCallBack accountPopCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            // The list is the one showAccountPopup last filled, so the position matches the row
            // that was tapped even when the popup showed a filtered list.
            if (accountsBackup != null && !accountsBackup.isEmpty()) {
                selectedUser = accountsBackup.get(position);
                selectedIndex = -1;
                // refreshNodeSelection reads selectedUser, so node, account type and verify type
                // switch to the picked account's saved node.
                refreshNodeSelection();
                // Auto-fill account
                String account = selectedUser.getAccount();
                // setText runs accountEdit3's TextWatcher. Its exact-match check finds the picked
                // account and hides the suggestion popup again.
                accountEdit3.setText(account);
                accountEdit3.setSelection(account.length());
            }
        }
    };

        /**
         * Handle keyboard key click
         */
        private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types into accountEdit2 but records the raw characters in password and masks the
                // display according to passwordVisible, the same scheme keyClickListener uses. It
                // switches between passwordZmKeyBoard and passwordKeyboard, which only this
                // listener creates.
                Button btn = (Button) v;
                String text = btn.getText().toString();
                switch (v.getId()) {
                    case R.id.btn_zm_confirm:
                        passwordZmKeyBoard.dismiss();
                        break;

                    // Delete drops the last displayed character and the last recorded character
                    // together, which keeps password the same length as the field text.
                    case R.id.btn_digit_del:
                        // Delete last character
                        if (accountEdit2.getText().length() > 0) {
                            String currentText = accountEdit2.getText().toString();
                            String newText = currentText.substring(0, currentText.length() - 1);
                            password = password.substring(0, password.length() - 1);
                            accountEdit2.setText(newText);
                            // Set cursor to end of text
                            accountEdit2.setSelection(accountEdit2.getText().length());
                        }
                        break;

                    // Keys that append a character
                    case R.id.btn_digit_0:
                    case R.id.btn_digit_1:
                    case R.id.btn_digit_2:
                    case R.id.btn_digit_3:
                    case R.id.btn_digit_4:
                    case R.id.btn_digit_5:
                    case R.id.btn_digit_6:
                    case R.id.btn_digit_7:
                    case R.id.btn_digit_8:
                    case R.id.btn_digit_9:
                        // A key typed into an empty field starts password over with that key. This
                        // also discards characters left in password after the field was emptied by
                        // other code.
                        if (accountEdit2.getText().length()==0){
                            password = text;
                            if (!passwordVisible) {
                                accountEdit2.setText("●");
                            } else {
                                accountEdit2.setText(text);
                            }
                            accountEdit2.setSelection(accountEdit2.getText().length());
                        }else{
                            // With passwordVisible false only a mask character is appended, so the
                            // field text does not hold the real digit.
                            if (text != null) {
                                String currentTextX = accountEdit2.getText().toString();
                                String newText;
                                if (!passwordVisible) {
                                    newText = currentTextX + "●";
                                } else {
                                    newText = currentTextX + text;
                                }
                                // Update both password and display
                                password = password + text;
                                accountEdit2.setText(newText);
                                // Set cursor to end of text
                                accountEdit2.setSelection(accountEdit2.getText().length());
                            }
                        }
                        break;

                    case R.id.btn_zm_q:
                    case R.id.btn_zm_w:
                    case R.id.btn_zm_e:
                    case R.id.btn_zm_r:
                    case R.id.btn_zm_t:
                    case R.id.btn_zm_y:
                    case R.id.btn_zm_u:
                    case R.id.btn_zm_i:
                    case R.id.btn_zm_o:
                    case R.id.btn_zm_p:
                    case R.id.btn_zm_a:
                    case R.id.btn_zm_s:
                    case R.id.btn_zm_d:
                    case R.id.btn_zm_f:
                    case R.id.btn_zm_g:
                    case R.id.btn_zm_h:
                    case R.id.btn_zm_j:
                    case R.id.btn_zm_k:
                    case R.id.btn_zm_l:
                    case R.id.btn_zm_z:
                    case R.id.btn_zm_x:
                    case R.id.btn_zm_c:
                    case R.id.btn_zm_v:
                    case R.id.btn_zm_b:
                    case R.id.btn_zm_n:
                    case R.id.btn_zm_m:
                    case R.id.btn_zm_space:
                        // Letter and space keys follow the same rule as the digit keys: restart
                        // password on an empty field and append otherwise.
                        if (accountEdit2.getText().length()==0){
                            password = text;
                            if (!passwordVisible) {
                                accountEdit2.setText("●");
                            } else {
                                accountEdit2.setText(text);
                            }
                            accountEdit2.setSelection(accountEdit2.getText().length());
                        }else{
                            if (text != null) {
                                String currentTextX = accountEdit2.getText().toString();
                                String newText;
                                if (!passwordVisible) {
                                    newText = currentTextX + "●";
                                } else {
                                    newText = currentTextX + text;
                                }
                                // Update both password and display
                                password = password + text;
                                accountEdit2.setText(newText);
                                // Set cursor to end of text
                                accountEdit2.setSelection(accountEdit2.getText().length());
                            }
                        }
                        break;

                    // Switching keyboards dismisses the digit keyboard, reuses or builds the
                    // letter keyboard bound to the same field, and shows it bottom-centred without
                    // taking focus.
                    case R.id.btn_digit_ABC:
                        if (passwordKeyboard != null) {
                            passwordKeyboard.dismiss();
                        }
                        if (passwordZmKeyBoard == null) {
                            passwordZmKeyBoard = new PbStockZMKeyBoard(activity, keyboardClickListener, accountEdit2, true);
                        } else {
                            passwordZmKeyBoard.bindEditText(accountEdit2);
                        }
                        // The keyboard is not focusable, so the edit field keeps its focus and
                        // cursor. Touches outside the keyboard close it.
                        passwordZmKeyBoard.setOutsideTouchable(true);
                        passwordZmKeyBoard.setFocusable(false);
                        passwordZmKeyBoard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        break;

                    case R.id.btn_zm_123:
                        if (passwordZmKeyBoard != null) {
                            passwordZmKeyBoard.dismiss();
                        }
                        if (passwordKeyboard == null) {
                            passwordKeyboard = new PbPasswordDigitKeyBoard(activity, keyboardClickListener, accountEdit2);
                        } else {
                            passwordKeyboard.setInputText(accountEdit2);
                        }
                        passwordKeyboard.setOutsideTouchable(true);
                        passwordKeyboard.setFocusable(false);
                        passwordKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        break;

                    default:
                        break;
                }
            }
    };

    /**
     * Inserts characters at accountEdit2's cursor instead of appending, and switches between
     * accountLetterKeyBoard and accountDigitKeyBoard, which only this listener creates.
     */
    private View.OnClickListener accountKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = ((Button) v).getText().toString();
            switch (v.getId()) {
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                case R.id.btn_zm_space:
                    // The first character into an empty field is set directly, and the cursor
                    // moves to the end.
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(value);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit2.getText().toString();
                            int index = accountEdit2.getSelectionStart();
                            // The current text is trimmed before the key is inserted at the cursor
                            // index, and the cursor then moves one past the new character. For
                            // example "123" with the cursor at 1 and key "9" becomes "1923" with
                            // the cursor at 2.
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }
                    break;

                case R.id.btn_zm_123:
                    if (null != accountLetterKeyBoard) {
                        accountLetterKeyBoard.dismiss();
                    }
                    if (null == accountDigitKeyBoard) {
                        accountDigitKeyBoard = new PbPasswordDigitKeyBoard(activity, accountKeyListener, accountEdit2);
                    }
                    else {
                        accountDigitKeyBoard.setInputText(accountEdit2);
                    }
                    accountDigitKeyBoard.setOutsideTouchable(true);
                    accountDigitKeyBoard.setFocusable(false);
                    View view = rootView.findViewById(R.id.llayout_trade_login);
                    accountDigitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Delete removes the character before the cursor and moves the cursor back one.
                // With the cursor at 0 the text stays unchanged.
                case R.id.btn_zm_del:
                    if (accountEdit2.getText().length() > 0) {
                        String text = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }
                    break;
                case R.id.btn_zm_confirm:
                    accountLetterKeyBoard.dismiss();
                    break;
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                case R.id.btn_digit_0:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(value);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit2.getText().toString();
                            int index = accountEdit2.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }
                    break;
                case R.id.btn_digit_ABC:
                    if (null != accountDigitKeyBoard) {
                        accountDigitKeyBoard.dismiss();
                    }
                    if (null == accountLetterKeyBoard) {
                        accountLetterKeyBoard = new PbStockZMKeyBoard(activity, accountKeyListener, accountEdit2, true);
                    }
                    else {
                        accountLetterKeyBoard.bindEditText(accountEdit2);
                    }

                    accountLetterKeyBoard.setOutsideTouchable(true);
                    accountLetterKeyBoard.setFocusable(false);
                    View accountLLayoutView = rootView.findViewById(R.id.llayout_trade_login);
                    accountLetterKeyBoard.showAtLocation(accountLLayoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_digit_del:
                    if (accountEdit2.getText().length() > 0) {
                        String text = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Uses the same insert-at-cursor scheme as accountKeyListener but for accountEdit3, with its
     * own keyboards digitKeyboard3 and passwordLetterKeyBoard, which only this listener creates.
     */
    private View.OnClickListener passwordKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = ((Button) v).getText().toString();
            switch (v.getId()) {
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                case R.id.btn_zm_space:
                    // An empty field only takes a space from the letter keys
                    if (accountEdit3.getText().length() == 0) {
                        // Any other letter typed into an empty field is dropped. Only digits and
                        // the space can start the text.
                        if (value.equals(" ")) {
                            accountEdit3.setText(" ");
                            accountEdit3.setSelection(accountEdit3.getText().length());
                        }
                    } else {
                        // In a non-empty field letters insert at the cursor after the text is
                        // trimmed, exactly as the digit keys below do.
                        if (null != value) {
                            String text = accountEdit3.getText().toString();
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;

                // The digit keyboard is built once and then rebound to accountEdit3, so repeated
                // switches reuse the same popup.
                case R.id.btn_zm_123:
                    if (null != passwordLetterKeyBoard) {
                        passwordLetterKeyBoard.dismiss();
                    }
                    if (null == digitKeyboard3) {
                        digitKeyboard3 = new PbPasswordDigitKeyBoard(activity, passwordKeyListener, accountEdit3);
                    }
                    else {
                        digitKeyboard3.setInputText(accountEdit3);
                    }
                    digitKeyboard3.setOutsideTouchable(true);
                    digitKeyboard3.setFocusable(false);
                    View view = rootView.findViewById(R.id.llayout_trade_login);
                    digitKeyboard3.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_del:
                    if (accountEdit3.getText().length() > 0) {
                        String text = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }
                    break;
                case R.id.btn_zm_confirm:
                    passwordLetterKeyBoard.dismiss();
                    break;
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                case R.id.btn_digit_0:
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(value);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit3.getText().toString();
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;
                case R.id.btn_digit_ABC:
                    if (null != digitKeyboard3) {
                        digitKeyboard3.dismiss();
                    }
                    if (null == passwordLetterKeyBoard) {
                        passwordLetterKeyBoard = new PbStockZMKeyBoard(activity, passwordKeyListener, accountEdit3, true);
                    }
                    else {
                        passwordLetterKeyBoard.bindEditText(accountEdit3);
                    }

                    passwordLetterKeyBoard.setOutsideTouchable(true);
                    passwordLetterKeyBoard.setFocusable(false);
                    View accountLLayoutView = rootView.findViewById(R.id.llayout_trade_login);
                    passwordLetterKeyBoard.showAtLocation(accountLLayoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_digit_del:
                    if (accountEdit3.getText().length() > 0) {
                        String text = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Types into the password field. Each key adds its text to password and either the same text
     * or one mask character to the display, so the display length tracks password's length. It
     * also switches among digitKeyboard, abcKeyboard and symbolKeyboard2, registering each newly
     * built one for form scrolling.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button tmp;
            int id = v.getId();
            switch (id){
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_fx:
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                    // The key text comes from the button label. An empty field replaces password
                    // with it instead of appending, which drops any stale characters left after
                    // the clear button.
                    tmp = (Button) v;
                    String vskey = tmp.getText().toString();
                    if (accountEdit.getText().length() == 0) {
                        password = vskey;
                        if (passwordVisible) {
                            accountEdit.setText(vskey);
                        } else {
                            accountEdit.setText("●");
                        }
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (vskey != null) {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + vskey;
                        }
                        password += vskey;
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                // The delete keys of all three keyboards shorten the display and password by one.
                // If password is already empty but text remains, the field is simply emptied.
                case R.id.digit_btn_delete:
                case R.id.fh_btn_delete:
                case R.id.zm_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        String todisplay = accountEdit.getText().toString();
                        todisplay = todisplay.substring(0, todisplay.length() - 1);
                        if (password.length() > 0) {
                            password = password.substring(0, password.length() - 1);
                            accountEdit.setText(todisplay);
                            accountEdit.setSelection(accountEdit.getText().length());
                        }else{
                            accountEdit.setText("");
                        }
                    }
                    break;
                // Symbol to digit: symbolKeyboard2 is hidden, and digitKeyboard is built once with
                // this listener or rebound to the password field.
                case R.id.btn_fh_123:
                    if (PbTradeLoginFragment.this.symbolKeyboard2 != null) {
                        PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    }

                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setInputText(accountEdit);
                    }

                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Each switch key follows one pattern: dismiss the keyboard that was pressed,
                // reuse or create the target keyboard with this same listener and field, then show
                // it bottom-centred on llayout_trade_login.
                case R.id.btn_zm_ABC:
                    if (PbTradeLoginFragment.this.abcKeyboard != null){
                        PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    }
                    if (PbTradeLoginFragment.this.symbolKeyboard2 == null){
                        PbTradeLoginFragment.this.symbolKeyboard2 = new PbSymbolKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.symbolKeyboard2);
                    }else{
                        PbTradeLoginFragment.this.symbolKeyboard2.setInputText(accountEdit);
                    }
                    // set outside click the pick window disapper, ture dissappear,false no dissapper.
                    PbTradeLoginFragment.this.symbolKeyboard2.setOutsideTouchable(true);
                    //set the pick window focusing or not
                    PbTradeLoginFragment.this.symbolKeyboard2.setFocusable(false);
                    PbTradeLoginFragment.this.symbolKeyboard2.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_fh_ABC:
                    if (PbTradeLoginFragment.this.symbolKeyboard2 != null) {
                        PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    }
                    if (PbTradeLoginFragment.this.abcKeyboard == null) {
                        PbTradeLoginFragment.this.abcKeyboard = new PbABCKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.abcKeyboard);
                    } else {
                        PbTradeLoginFragment.this.abcKeyboard.setInputText(accountEdit);
                    }

                    PbTradeLoginFragment.this.abcKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.abcKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.abcKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_abc:
                    if (PbTradeLoginFragment.this.digitKeyboard != null){
                        PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    }
                    if (PbTradeLoginFragment.this.abcKeyboard == null){
                        PbTradeLoginFragment.this.abcKeyboard = new PbABCKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.abcKeyboard);
                    }else{
                        PbTradeLoginFragment.this.abcKeyboard.setInputText(accountEdit);
                    }

                    // set outside click the pick window disapper, ture dissappear,false no dissapper.
                    PbTradeLoginFragment.this.abcKeyboard.setOutsideTouchable(true);
                    //set the pick window focusing or not
                    PbTradeLoginFragment.this.abcKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.abcKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_add:
                    if (PbTradeLoginFragment.this.digitKeyboard != null) {
                        PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    }

                    if (PbTradeLoginFragment.this.symbolKeyboard2 == null) {
                        PbTradeLoginFragment.this.symbolKeyboard2 = new PbSymbolKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.symbolKeyboard2);
                    } else {
                        PbTradeLoginFragment.this.symbolKeyboard2.setInputText(accountEdit);
                    }

                    PbTradeLoginFragment.this.symbolKeyboard2.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.symbolKeyboard2.setFocusable(false);
                    PbTradeLoginFragment.this.symbolKeyboard2.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_123:
                    if (PbTradeLoginFragment.this.abcKeyboard != null) {
                        PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    }

                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setInputText(accountEdit);
                    }
                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Finish keys close only the keyboard they belong to. They do not submit the
                // login.
                case R.id.zm_btn_finish:
                    PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    break;
                // The space key follows the digit rule: in an empty field it resets password to a
                // single space, and otherwise it appends a space to password and a space or mask
                // character to the display.
                case R.id.zm_btn_space:
                    if (accountEdit.getText().length() == 0) {
                        password =  " ";
                        if(passwordVisible)
                            accountEdit.setText(" ");
                        else
                            accountEdit.setText("●");
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }
                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                case R.id.digit_btn_Space:
                    if (accountEdit.getText().length() == 0) {
                        password = " ";
                        if (passwordVisible) {
                            accountEdit.setText(" ");
                        } else {
                            accountEdit.setText("●");
                        }
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }

                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                case R.id.digit_btn_finish:
                    PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    break;
                case R.id.fh_btn_finish:
                    PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    break;
                case R.id.fh_btn_space:
                    if (accountEdit.getText().length() == 0) {
                        password =  " ";
                        if(passwordVisible)
                            accountEdit.setText(" ");
                        else
                            accountEdit.setText("●");
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }
                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // Handles the keys of the letter, digit and symbol keyboards, typing into the account field
    // and switching between the keyboards.
    private View.OnClickListener keyClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_aide:
                    // Inserts at accountEdit3's cursor and moves the cursor past the new
                    // character. The account is shown in clear text, so no second buffer is kept.
                    // For example "1234" with the cursor at 2 and key "5" becomes "12534" with the
                    // cursor at 3.
                    String digitText = ((Button) v).getText().toString();
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(digitText);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (digitText != null) {
                            String oldText2 = accountEdit3.getText().toString();
                            int index2 = accountEdit3.getSelectionStart();
                            StringBuffer sb2 = new StringBuffer(oldText2);
                            sb2.insert(index2, digitText);
                            accountEdit3.setText(sb2.toString());
                            Selection.setSelection(accountEdit3.getText(), index2 + 1);
                        }
                    }
                    break;

                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                    String symbolText = ((Button) v).getText().toString();
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(symbolText);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (symbolText != null) {
                            String oldText3 = accountEdit3.getText().toString();
                            int index3 = accountEdit3.getSelectionStart();
                            StringBuffer sb3 = new StringBuffer(oldText3);
                            sb3.insert(index3, symbolText);
                            accountEdit3.setText(sb3.toString());
                            Selection.setSelection(accountEdit3.getText(), index3 + 1);
                        }
                    }
                    break;

                // Deleting with the cursor at position 0 leaves the text unchanged.
                case R.id.fh_btn_delete:
                    if (accountEdit3.getText().length() > 0) {
                        String oldText3 = accountEdit3.getText().toString();
                        int index3 = accountEdit3.getSelectionStart();
                        if (index3 > 0) {
                            StringBuffer sb3 = new StringBuffer(oldText3);
                            sb3.delete(index3 - 1, index3);
                            accountEdit3.setText(sb3.toString());
                            Selection.setSelection(accountEdit3.getText(), index3 - 1);
                        }
                    }
                    break;
                case R.id.fh_btn_space:
                    String section3 = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(section3);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (section3 != null || section3 == " ") {
                        String oldText3 = accountEdit3.getText().toString();
                        int index3 = accountEdit3.getSelectionStart();
                        StringBuffer sb3 = new StringBuffer(oldText3);
                        sb3.insert(index3, section3);
                        accountEdit3.setText(sb3.toString());
                        if (section3 == "") {
                            Selection.setSelection(accountEdit3.getText(), index3);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index3 + 1);
                        }
                    }
                    break;
                // Symbol to letter for the account field. abcKeyboard2 is built once and
                // registered, so its show and hide also scroll the form.
                case R.id.btn_fh_ABC:
                    if (symbolKeyboard3 != null) {
                        symbolKeyboard3.dismiss();
                    }
                    if (abcKeyboard2 == null) {
                        abcKeyboard2 = new PbABCKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(abcKeyboard2);
                    } else {
                        abcKeyboard2.setInputText(accountEdit3);
                    }
                    abcKeyboard2.setOutsideTouchable(true);
                    abcKeyboard2.setFocusable(false);
                    abcKeyboard2.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.btn_fh_123:
                    if (symbolKeyboard3 != null) {
                        symbolKeyboard3.dismiss();
                    }
                    if (accountKeyboard == null) {
                        accountKeyboard = new PbDigitKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(accountKeyboard);
                    } else {
                        accountKeyboard.setInputText(accountEdit3);
                    }
                    accountKeyboard.setOutsideTouchable(true);
                    accountKeyboard.setFocusable(false);
                    accountKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.fh_btn_finish:
                    symbolKeyboard3.dismiss();
                    break;

                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                    // Letter keys insert at the cursor exactly as the digit and symbol keys do.
                    // Nothing is masked, because accountEdit3 holds the account in clear text.
                    String letterText = ((Button) v).getText().toString();
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(letterText);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (letterText != null) {
                            String oldText = accountEdit3.getText().toString();
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(oldText);
                            sb.insert(index, letterText);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;
                case R.id.zm_btn_finish:
                    abcKeyboard2.dismiss();
                    break;
                case R.id.zm_btn_space:
                    String lineSpliter = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(lineSpliter);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (lineSpliter != null || lineSpliter == " ") {
                        String oldText = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        StringBuffer sb = new StringBuffer(oldText);
                        sb.insert(index, lineSpliter);
                        accountEdit3.setText(sb.toString());
                        if (lineSpliter == "") {
                            Selection.setSelection(accountEdit3.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.zm_btn_delete:
                    if (accountEdit3.getText().length() > 0) {
                        String oldText = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(oldText);
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }

                    break;
                case R.id.btn_zm_ABC:
                    if (abcKeyboard2 != null) {
                        abcKeyboard2.dismiss();
                    }
                    if (symbolKeyboard3 == null) {
                        symbolKeyboard3 = new PbSymbolKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(symbolKeyboard3);
                    } else {
                        symbolKeyboard3.setInputText(accountEdit3);
                    }
                    symbolKeyboard3.setOutsideTouchable(true);
                    symbolKeyboard3.setFocusable(false);
                    symbolKeyboard3.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.btn_zm_123:
                    if (abcKeyboard2 != null) {
                        abcKeyboard2.dismiss();
                    }
                    if (accountKeyboard == null) {
                        accountKeyboard = new PbDigitKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(accountKeyboard);
                    } else {
                        accountKeyboard.setInputText(accountEdit3);
                    }
                    accountKeyboard.setOutsideTouchable(true);
                    accountKeyboard.setFocusable(false);
                    accountKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;

                case R.id.digit_btn_delete:
                    if (accountEdit3.getText().length() > 0) {
                        String oldText4 = accountEdit3.getText().toString();
                        int index4 = accountEdit3.getSelectionStart();
                        if (index4 > 0) {
                            StringBuffer sb4 = new StringBuffer(oldText4);
                            sb4.delete(index4 - 1, index4);
                            accountEdit3.setText(sb4.toString());
                            Selection.setSelection(accountEdit3.getText(), index4 - 1);
                        }
                    }
                    break;
                case R.id.digit_btn_Space:
                    String space = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(space);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (space != null || space == " ") {
                        String oldText4 = accountEdit3.getText().toString();
                        int index4 = accountEdit3.getSelectionStart();
                        StringBuffer sb4 = new StringBuffer(oldText4);
                        sb4.insert(index4, space);
                        accountEdit3.setText(sb4.toString());
                        if (space == "") {
                            Selection.setSelection(accountEdit3.getText(), index4);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index4 + 1);
                        }
                    }
                    break;
                case R.id.digit_btn_abc:
                    if (accountKeyboard != null) {
                        accountKeyboard.dismiss();
                    }
                    if (abcKeyboard2 == null) {
                        abcKeyboard2 = new PbABCKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(abcKeyboard2);
                    } else {
                        abcKeyboard2.setInputText(accountEdit3);
                    }
                    abcKeyboard2.setOutsideTouchable(true);
                    abcKeyboard2.setFocusable(false);
                    abcKeyboard2.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.digit_btn_add:
                    if (accountKeyboard != null) {
                        accountKeyboard.dismiss();
                    }
                    if (symbolKeyboard3 == null) {
                        symbolKeyboard3 = new PbSymbolKeyboard(activity, keyClickListener2, accountEdit3);
                        registerKeyboardListener(symbolKeyboard3);
                    } else {
                        symbolKeyboard3.setInputText(accountEdit3);
                    }
                    symbolKeyboard3.setOutsideTouchable(true);
                    symbolKeyboard3.setFocusable(false);
                    symbolKeyboard3.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.digit_btn_finish:
                    accountKeyboard.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    // Shared click handler of the letter, digit and symbol keyboards; switches between them and edits accountEdit2
    private View.OnClickListener keyClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // key stays null for the keys that only switch keyboards, delete or finish.
            String key = null;
            switch (v.getId()) {
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                    // Unlike keyClickListener, the verification code is kept only in the field
                    // itself, so keys insert at the cursor in clear text. The verify-type popup
                    // may still give the field a masking transformation for display.
                    key = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.zm_btn_finish:
                    abcKeyboard3.dismiss();
                    break;
                case R.id.zm_btn_space:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.zm_btn_delete:
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                // Letter to symbol for accountEdit2. symbolKeyboard4 is built once and registered
                // for scrolling.
                case R.id.btn_zm_ABC:
                    if (abcKeyboard3 != null) {
                        abcKeyboard3.dismiss();
                    }
                    if (symbolKeyboard4 == null) {
                        symbolKeyboard4 = new PbSymbolKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(symbolKeyboard4);
                    } else {
                        symbolKeyboard4.setInputText(accountEdit2);
                    }

                    symbolKeyboard4.setOutsideTouchable(true);
                    symbolKeyboard4.setFocusable(false);
                    symbolKeyboard4.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_123:
                    if (abcKeyboard3 != null) {
                        abcKeyboard3.dismiss();
                    }
                    if (digitKeyboard2 == null) {
                        digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(digitKeyboard2);
                    } else {
                        digitKeyboard2.setInputText(accountEdit2);
                    }
                    digitKeyboard2.setOutsideTouchable(true);
                    digitKeyboard2.setFocusable(false);
                    digitKeyboard2.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_abc:
                    if (digitKeyboard2 != null) {
                        digitKeyboard2.dismiss();
                    }
                    if (abcKeyboard3 == null) {
                        abcKeyboard3 = new PbABCKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(abcKeyboard3);
                    } else {
                        abcKeyboard3.setInputText(accountEdit2);
                    }

                    abcKeyboard3.setOutsideTouchable(true);
                    abcKeyboard3.setFocusable(false);
                    abcKeyboard3.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_fx:
                    key = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.digit_btn_finish:
                    digitKeyboard2.dismiss();
                    break;
                case R.id.digit_btn_Space:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.digit_btn_delete:
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                case R.id.digit_btn_add:
                    if (digitKeyboard2 != null) {
                        digitKeyboard2.dismiss();
                    }
                    if (symbolKeyboard4 == null) {
                        symbolKeyboard4 = new PbSymbolKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(symbolKeyboard4);
                    } else {
                        symbolKeyboard4.setInputText(accountEdit2);
                    }

                    symbolKeyboard4.setOutsideTouchable(true);
                    symbolKeyboard4.setFocusable(false);
                    symbolKeyboard4.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.fh_btn_finish:
                    symbolKeyboard4.dismiss();
                    break;
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                    key = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.fh_btn_space:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.fh_btn_delete:
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                case R.id.btn_fh_ABC:
                    if (symbolKeyboard4 != null) {
                        symbolKeyboard4.dismiss();
                    }
                    if (abcKeyboard3 == null) {
                        abcKeyboard3 = new PbABCKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(abcKeyboard3);
                    } else {
                        abcKeyboard3.setInputText(accountEdit2);
                    }

                    abcKeyboard3.setOutsideTouchable(true);
                    abcKeyboard3.setFocusable(false);
                    abcKeyboard3.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_fh_123:
                    if (symbolKeyboard4 != null) {
                        symbolKeyboard4.dismiss();
                    }
                    if (digitKeyboard2 == null) {
                        digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        registerKeyboardListener(digitKeyboard2);
                    } else {
                        digitKeyboard2.setInputText(accountEdit2);
                    }
                    digitKeyboard2.setOutsideTouchable(true);
                    digitKeyboard2.setFocusable(false);
                    digitKeyboard2.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Field the current keyboardOffset was computed for. calculatePopupOffset reuses the offset
     * while the same field stays focused, and resetScrollRunnable clears this field.
     */
    private EditText focusedEditText;
    /**
     * Pixels llayoutTypeSelector is scrolled so the focused field clears the keyboard. It is 0
     * when no registered keyboard is showing.
     */
    private int keyboardOffset;
    /**
     * Read from llayoutTypeSelector.getTop() in bindViews. It is used as the scroll position to
     * return to when a keyboard hides.
     */
    private int originalScrollY;

    /**
     * Edits commPwdInput at the cursor and switches among commPwdKeyboard, abcKeyboard4 and
     * symbolKeyboard, each registered for form scrolling when first built.
     */
    private View.OnClickListener keyboardKeyListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_aide: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    // An empty field takes the key as its whole text, and the break skips the
                    // insert below.
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    // The one-branch switch inserts str at the cursor and moves the cursor one
                    // past it, as the other insert-at-cursor listeners do.
                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                // The digit keyboard's letter key hides commPwdKeyboard and opens abcKeyboard4
                // bound to the communication password field.
                case R.id.digit_btn_abc: {
                    if (null != commPwdKeyboard) {
                        commPwdKeyboard.dismiss();
                    }
                    if (null == abcKeyboard4) {
                        abcKeyboard4 = new PbABCKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(abcKeyboard4);
                    } else {
                        abcKeyboard4.setInputText(commPwdInput);
                    }
                    abcKeyboard4.setOutsideTouchable(true);
                    abcKeyboard4.setFocusable(false);
                    abcKeyboard4.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }
                break;
                case R.id.digit_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                case R.id.digit_btn_add: {
                    if (null != commPwdKeyboard) {
                        commPwdKeyboard.dismiss();
                    }
                    if (null == symbolKeyboard) {
                        symbolKeyboard = new PbSymbolKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(symbolKeyboard);
                    } else {
                        symbolKeyboard.setInputText(commPwdInput);
                    }
                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // The space key follows the same empty-field and insert-at-cursor rules as the
                // other keys.
                case R.id.digit_btn_Space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.digit_btn_finish: {
                    commPwdKeyboard.dismiss();
                }
                break;

                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                case R.id.btn_zm_ABC: {
                    if (null != abcKeyboard4) {
                        abcKeyboard4.dismiss();
                    }
                    if (null == symbolKeyboard) {
                        symbolKeyboard = new PbSymbolKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(symbolKeyboard);
                    } else {
                        symbolKeyboard.setInputText(commPwdInput);
                    }
                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_zm_123: {
                    if (null != abcKeyboard4) {
                        abcKeyboard4.dismiss();
                    }
                    if (null == commPwdKeyboard) {
                        commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(commPwdKeyboard);
                    } else {
                        commPwdKeyboard.setInputText(commPwdInput);
                    }
                    commPwdKeyboard.setOutsideTouchable(true);
                    commPwdKeyboard.setFocusable(false);
                    commPwdKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.zm_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                case R.id.zm_btn_space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.zm_btn_finish: {
                    abcKeyboard4.dismiss();
                }
                break;

                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                case R.id.btn_fh_ABC: {
                    if (null != symbolKeyboard) {
                        symbolKeyboard.dismiss();
                    }
                    if (null == abcKeyboard4) {
                        abcKeyboard4 = new PbABCKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(abcKeyboard4);
                    } else {
                        abcKeyboard4.setInputText(commPwdInput);
                    }
                    abcKeyboard4.setOutsideTouchable(true);
                    abcKeyboard4.setFocusable(false);
                    abcKeyboard4.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_fh_123: {
                    if (null != symbolKeyboard) {
                        symbolKeyboard.dismiss();
                    }
                    if (null == commPwdKeyboard) {
                        commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                        registerKeyboardListener(commPwdKeyboard);
                    } else {
                        commPwdKeyboard.setInputText(commPwdInput);
                    }
                    commPwdKeyboard.setOutsideTouchable(true);
                    commPwdKeyboard.setFocusable(false);
                    commPwdKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.fh_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                case R.id.fh_btn_space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.fh_btn_finish: {

                    symbolKeyboard.dismiss();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted to the handler so the scroll runs on the main thread after the keyboard is shown.
     */
    private final Runnable scrollToOffsetRunnable = new Runnable() {

        @Override
        public void run() {
            llayoutTypeSelector.scrollTo(0, keyboardOffset);
        }
    };

    /**
     * Posted 100 ms after a keyboard hides. onKeyboardStateChanged cancels it if another keyboard
     * shows first, so switching between keyboards keeps the form scrolled instead of bouncing
     * back.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            keyboardOffset = 0;
            focusedEditText = null;

            llayoutTypeSelector.scrollTo(0, originalScrollY);
        }
    };

    /**
     * Set on llayout_trade_login in bindViews, so tapping the blank login area scrolls the form
     * back to its starting position.
     */
    private View.OnClickListener resetScrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handler.post(resetScrollRunnable);
        }
    };
    /**
     * Account text captured from accountEdit3 by submitLogin. showJsdNotice and updateSavedAccount
     * read it after the login finishes, and the alert's confirm button empties it.
     */
    private String account;
    /**
     * PPFType of the current node, or an empty string when the node has none. handleLoginResult
     * stores it into PbTradeData.mJYGT.
     */
    private String ppfType;
    /**
     * NodeId of the current node. findNodeIndex overwrites it while scanning, so
     * refreshNodeSelection reads it again afterwards.
     */
    private String nodeId;

    /**
     * Set by the clear button after its own setText has run, and reset to false by the password
     * TextWatcher on the next edit. While it is true, onCheckedChanged leaves the password field
     * as it is.
     */
    private boolean passwordCleared = false;
    /**
     * Follows rememberCheck. doLogin adds the account to the saved list when this is true and
     * removes it when it is false.
     */
    private boolean isAccountSaved = false;
    /**
     * Set by setSpecifiedLoginType. Together with isLoginTypeFixed it decides whether the back
     * button, the type chooser and the post-login routing to a type page are used.
     */
    private boolean fromSavedLoginType;
    private boolean isLoginTypeFixed;
    /**
     * Readiness flags of the login in flight. accountDataReady is set by handleLoginResult,
     * loginDataReceived by a 6018 reply, and holdStockReady and isTimeOutFlag by read-only
     * replies. resetLoginState clears all four.
     */
    private boolean accountDataReady;
    private boolean loginDataReceived;
    private boolean holdStockReady;
    private boolean isTimeOutFlag;

    /**
     * History accounts for the current login type. They feed the suggestion popup and supply the
     * default selectedUser.
     */
    private ArrayList<PbUser> accountUsers = new ArrayList<>();

    /**
     * User being logged in. It is created on the worker thread when WTLogin returns a cid,
     * completed and registered by handleLoginResult, and then set back to null.
     */
    private PbUser loginUser;

    /**
     * Value of reply field "86", or Integer.MAX_VALUE when the field is absent. A value of 2 stops
     * the login in interceptLinkAccount, and 1 makes doLogin show a dialog before navigating.
     */
    private int linkAccountType;
    private String linkAccountMessage;

    /**
     * Keep-online minutes from the Timeout preference, 30 when never saved. doLogin passes it to
     * startTradeOnlineTimer.
     */
    private int onlineTimerInterval;
    private LinearLayout m_lly_LoginChoose;
    private LinearLayout mTradeLoginItemsLayout;
    private LinearLayout mAlreadyLoginAccLayout;
    private PbModuleObject tradeModule;
    private RelativeLayout mTradeLoginLayout;
    private String m_sServerText;
    /**
     * Set by readCommConfig from the SelectServByAcc entry.
     */
    private boolean mSelectServerByAccount;
    private TextView mCommPwdLabel;
    /**
     * Top-level JSON object parsed from the trade-speed server file. It holds the LoginType list
     * and one LoginType_ object per type with its nodes.
     */
    private JSONObject loginTypesJson;
    /**
     * NodeN object of the current login type. It supplies the account types, verify types,
     * communication password rule and SMS settings.
     */
    private JSONObject loginConfig;
    // Selected server node index per login type
    private Map<String, Integer> loginTypeIndexMap;
    /**
     * Already logged-in users. loadAlreadyLoginUsers refills this same object in place rather than
     * replacing it.
     */
    private List<PbUser> accountList;
    /**
     * onClick submits the login only while this is true. Tapping an agreement text sets it.
     */
    private boolean agreementAccepted = true;
    private RelativeLayout alterLayout;
    private String loginTypeName;
    /**
     * Account type code taken from accountTypeCodes at accountTypeIndex on submit. It is passed to
     * WTLogin as the account type and is part of the key showJsdNotice stores dates under.
     */
    private String accountNo;
    private TextView serviceHelpText;
    private Dialog hintDialog;
    private ListView alreadyLoginAccountList;
    private PbPasswordDigitKeyBoard numberKeyBoard1;
    private PbPasswordDigitKeyBoard numberKeyBoard;
    /**
     * AccType array of the current node. submitLogin does nothing while it is null.
     */
    private JSONArray accountTypeCodes;
    /**
     * VerifyType codes, stored as strings. It is null when the node has no verify type, which
     * makes the verify code read as 0 so no verification field is sent.
     */
    private JSONArray codeTypes;
    /**
     * True when the node's CommunicationPassword is 1. validateLoginInputs then requires
     * commPwdInput, and submitLogin adds extras "349" and "350".
     */
    private boolean commPwdRequired;
    /**
     * Grid position of the current keep-online choice. It starts at 4, the last entry, and keeps
     * its previous value when the saved minutes match no entry.
     */
    private int timeoutIndex = 4;
    private JSONArray accountTypeNames;
    private JSONArray codeHints;
    private RelativeLayout mainLayout;
    private Dialog loadingDialog;
    private ArrayList<String> accountTypeNameList = new ArrayList<>();
    private ArrayList<String> codeTypeNames = new ArrayList<>();
    private boolean isAgreement = true;
    private TextView agreementText;
    /**
     * Node index picked in the server chooser. refreshNodeSelection applies it over the selected
     * user's node and remembers it for the type. -1 means no pick, and choosing a new login type
     * resets it.
     */
    private int pendingServerIndex = -1;


    // Adapter listing history accounts in the account pop window
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private ArrayList<PbUser> accounts;
        private Context context;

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

        /**
         * Inflates a fresh row on every call without reusing convertView, and shows only the
         * account number.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tvHistoryAccount = (TextView) itemView.findViewById(R.id.tv_history_account_item);
            PbUser currentUser = accounts.get(position);
            tvHistoryAccount.setText(currentUser.getAccount());
            return itemView;
        }
    }

    /**
     * Calls WTLogin on a new thread with this page as owner and receiver. A non-negative result
     * creates loginUser and becomes loginCid. A negative result is handled on the UI thread.
     */
    private void startWtLogin(final int owner, final int receiver, final String loginType,
                              final String accountType, final String account, final String password,
                              final String nodeName, final String nodeId,
                              final int port, final String extra) {
        final PbTradeRequestService service = (PbTradeRequestService) moduleObject.mModuleObj;
        Thread trade = new Thread(new Runnable() {
            @Override
            public void run() {
                // The string arguments are converted with getBytes(), which uses the platform
                // default charset.
                int cid = service.WTLogin(owner, receiver,
                        loginType.getBytes(),
                        accountType.getBytes(),
                        account.getBytes(),
                        password.getBytes(),
                        port,
                        extra);

                // Only a non-negative cid counts as a started login. loginUser keeps the account
                // and password for handleLoginResult.
                if (cid >= 0) {
                    PbTradeLoginFragment.this.loginUser = new PbUser(account, password, "", loginType, accountType);
                }

                if (cid < 0) {
                    // Views and dialogs are touched only inside uiHandler.post, because this code
                    // runs on the worker thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PbTradeLoginFragment.this.resetLoginState();
                            PbTradeLoginFragment.this.openDefaultAccount();
                            PbTradeLoginFragment.this.stopRefreshTimer();
                            PbTradeLoginFragment.this.showAlertDialog("连接失败，请检查网络!");
                        }
                    });
                } else {
                    PbTradeLoginFragment.this.loginCid = cid;
                }
            }
        });

        trade.start();
    }

    /**
     * Handles the 6011 login reply. It acts only when the cid is loginCid and a login user is
     * pending. It builds PbTradeData from the first data row, registers the user and trade data,
     * sends follow-up queries chosen by login type, then clears loginUser and checks for
     * completion.
     */
    private void handleLoginResult(JSONObject packet, int cid) {
        if (this.loginCid == cid && packet != null && this.loginUser != null) {
            JSONArray data = (JSONArray) packet.get("data");
            String accNo;
            JSONObject item;
            if (data != null && !data.isEmpty()) {
                item = (JSONObject) data.get(0);
                // Link-account type 2 shows its own dialog and ends the login here.
                // accountDataReady stays false, so the login does not complete.
                if (this.interceptLinkAccount(cid, item)) {
                    return;
                }

                PbTradeData tradeData = new PbTradeData(this.moduleObject);
                tradeData.mReconnected = false;
                // Fields of the first row are copied by number: "51" to zjzh, "4" to session, "76"
                // and "75" to the two trade dates, "74" through setKhmc and "688" through setZTMS.
                tradeData.zjzh = item.getAsString("51");
                tradeData.session = item.getAsString("4");
                tradeData.last_trade_date = item.getAsString("76");
                tradeData.trade_date = item.getAsString("75");
                tradeData.cid = cid;
                tradeData.setKhmc(item.getAsString("74"));
                tradeData.setZTMS(PbSTD.StringToInt(item.getAsString("688")));
                tradeData.mJYGT = this.ppfType;
                this.loginUser.setCid(cid);
                this.loginUser.setXwlb(this.businessType);
                // getLoginList returns JSON text with Count and Accinfo. The entry whose CID
                // equals loginCid supplies ServiceIP and Port, joined with a colon as the user's
                // trade server address.
                accNo = PbJYDataManager.getInstance().getLoginList();
                if (!accNo.isEmpty()) {
                    try {
                        JSONObject jsonObj = (JSONObject) JSONValue.parse(accNo);
                        if (jsonObj != null) {
                            int accNum = jsonObj.getAsNumber("Count").intValue();
                            // A Count of zero or less returns at once. The user and trade data are
                            // then not registered, and no follow-up query or completion check
                            // runs.
                            if (accNum <= 0) {
                                return;
                            }

                            JSONArray accList = (JSONArray) jsonObj.get("Accinfo");
                            if (accList != null && !accList.isEmpty()) {
                                for (int i = 0; i < accList.size(); ++i) {
                                    JSONObject accInfo = (JSONObject) accList.get(i);
                                    if (accInfo.getAsNumber("CID").intValue() == this.loginCid) {
                                        this.serverAddress = accInfo.getAsString("ServiceIP") + ":" + accInfo.getAsString("Port");
                                        this.loginUser.setTradeServerIP(this.serverAddress);
                                        if (this.nodeId.equals("70e")) ;

                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                PbJYDataManager.getInstance().addUserAndTradeData(this.loginUser, tradeData, cid);
                // Notices in field "81" are shown in a plain confirm dialog unless the link type
                // is 1, whose dialog doLogin shows later.
                if (item != null && item.size() > 0 && 1 != this.linkAccountType) {
                    String notices = item.getAsString("81");
                    if (notices != null && !notices.isEmpty()) {
                        PbAlertDialog alertDialog = (new PbAlertDialog(this.activity)).build().setTitle("提示").setMessage(notices).setCancelable(false).setCanceledOnTouchOutside(false);
                        alertDialog.setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        alertDialog.show();
                    }
                }

                this.accountDataReady = true;
            }

            // The follow-up query depends on the login type. "8" and "10" send
            // Request_LoginOverBat, "6" requests hold stock, and "0", "5" and "7" request the 6040
            // list and hold stock. Other types send nothing here.
            accNo = this.loginUser.getLoginType();
            if (accNo.equalsIgnoreCase("8")) {
                PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
            } else if (accNo.equalsIgnoreCase("6")) {
                PbJYDataManager.getInstance().Request_HoldStock(cid, this.pageId, this.pageId, null, null);
            } else if (!accNo.equalsIgnoreCase("0") && !accNo.equalsIgnoreCase("5") && !accNo.equalsIgnoreCase("7")) {
                if (accNo.equalsIgnoreCase("10")) {
                    PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
                }
            } else {
                PbJYDataManager.getInstance().Request_ListQuery(6040, this.pageId, this.pageId, cid, "");
                PbJYDataManager.getInstance().Request_HoldStock(cid, this.pageId, this.pageId, null, null);
            }

            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0,
            // hence the + 1.
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(1);
            int monthNow = calendar.get(2) + 1;
            int dayNow = calendar.get(5);
            // Month and day are zero-padded to two digits, so month 3 and day 9 become "03" and
            // "09". The query value is "248:" followed by the eight-digit year-month-day text.
            String monthStr = monthNow < 10 ? "0" + monthNow : monthNow + "";
            String dayStr = dayNow < 10 ? "0" + dayNow : dayNow + "";
            String timeStr = String.format("%d%s%s", yearNow, monthStr, dayStr);
            String value = String.format("%s:%s", "248", timeStr);
            // Replies to this 6071 query are skipped by uiHandler under every message code.
            PbJYDataManager.getInstance().Request_ListQuery(6071, this.pageId, this.pageId, cid, value);
            // Clearing loginUser turns any repeated 6011 reply for this cid into a no-op.
            this.loginUser = null;
            this.checkLoginComplete();
        }
    }

    /**
     * A 6018 reply for the login in flight sets one of the two flags every login needs.
     */
    private void markLoginDataReceived(int cid) {
        if (this.loginCid == cid) {
            this.loginDataReceived = true;
            this.checkLoginComplete();
        }
    }

    /**
     * Counts only in read-only mode, where checkLoginComplete needs this flag as well.
     */
    private void markStockReady(int cid) {
        if (this.loginCid == cid && this.isReadOnly) {
            this.isTimeOutFlag = true;
            this.checkLoginComplete();
        }
    }

    /**
     * Set by a 6014 reply or by a 56004 status of 5, and only in read-only mode.
     */
    private void markHoldStockReady(int cid) {
        if (this.loginCid == cid && this.isReadOnly) {
            this.holdStockReady = true;
            this.checkLoginComplete();
        }
    }

    /**
     * Only a status of 5 in field "223" counts. Every other status is ignored.
     */
    private void handleLoginStatus(JSONObject packet, int cid) {
        int status = PbSTD.StringToInt(packet.getAsString("223"));
        if (status == 5) {
            this.markHoldStockReady(cid);
        }

    }

    // Signals completion only once every required login step has reported back
    private void checkLoginComplete() {
        // Read-only mode waits for four flags and normal mode for two. Either way the login
        // finishes in doLogin through MSG_LOGIN_COMPLETE on the handler, not directly here.
        if (this.isReadOnly) {
            if (this.accountDataReady && this.loginDataReceived && this.holdStockReady && this.isTimeOutFlag) {
                this.uiHandler.sendEmptyMessage(MSG_LOGIN_COMPLETE);
            }
        } else if (this.accountDataReady && this.loginDataReceived) {
            this.uiHandler.sendEmptyMessage(MSG_LOGIN_COMPLETE);
        }

    }

    /**
     * Finishes a login once all required replies are in. It closes the loading dialog, stops the
     * watchdog, saves or removes the account, clears the form, marks the trade data logged in and
     * current, and starts the keep-online timer. It then navigates or shows the link-account
     * dialog.
     */
    private void doLogin() {
        this.openDefaultAccount();
        this.stopRefreshTimer();
        this.checkZtmsStatus(this.loginType);
        // updateSavedAccount's argument means remove, so a ticked remember box saves the account
        // by passing false.
        if (this.isAccountSaved) {
            this.updateSavedAccount(false);
        } else {
            this.updateSavedAccount(true);
        }

        this.selectedUser = null;
        this.clearLoginInputs();
        // Nothing past this point runs when no trade data was registered for loginCid, for example
        // after a Count of zero in handleLoginResult.
        PbTradeData tradeData = PbJYDataManager.getInstance().mTradeDataMap.get(this.loginCid);
        if (tradeData != null) {
            tradeData.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(this.loginCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(this.pageId, this.pageId, this.loginType, this.loginCid);
            PbJYDataManager.getInstance().clearHistoryConnData(this.pageId, this.pageId);
            // The keep-online timer gets the minutes chosen in the timeout dialog, or the default
            // 30.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, this.onlineTimerInterval);
            this.dismissAlertDialog();
            this.openDefaultAccount();
            // Type 1 lets the user open password change, started without a cid, or go on to the
            // normal navigation. Type 2 was already stopped in interceptLinkAccount, so nothing
            // more happens for it here.
            if (1 == this.linkAccountType) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(this.getActivity());
                dialog.setLeftButton("取消", false);
                dialog.setRightButton("去修改", false);
                dialog.setContent(this.linkAccountMessage);
                dialog.setButtonListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onPositiveClicked(View imView, PbLinkAccountsDialogs dialogView) {
                        PbTradeLoginFragment.this.openPasswordChange(Integer.MAX_VALUE);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftClicked(View view, PbLinkAccountsDialogs dialogView) {
                        PbTradeLoginFragment.this.navigateAfterLogin();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (2 != this.linkAccountType) {
                this.navigateAfterLogin();
            }
        }

    }

    /**
     * Chooses the destination page, then shows the settlement notice, starts eligibility checks
     * and clears the login flags and cid.
     */
    private void navigateAfterLogin() {
        if (!this.fromSavedLoginType && !this.isLoginTypeFixed) {
            // A goto type of -2, or any other negative value except -1, goes to the guide. -1 and
            // non-negative values open the page for the login type.
            int loginTypeType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            if (loginTypeType < 0 && loginTypeType != -1) {
                this.navigateToTradeGuide(this.loginType);
            } else {
                this.navigateToLoginTypePage(this.loginType);
            }
        } else {
            this.navigateToTradeGuide(this.loginType);
        }

        this.showJsdNotice();
        this.refreshEligibility();
        // resetLoginState sets loginCid to -1, which is why it runs after refreshEligibility has
        // passed loginCid on.
        this.resetLoginState();
        if (this.loginType.equals("8")) {
            PbBindAccountManager.getInstance().checkBoundAccount();
        }

    }

    /**
     * Integer.MAX_VALUE means no cid, and the cid extra is then left out of the intent.
     */
    private void openPasswordChange(int cid) {
        this.openDefaultAccount();
        this.stopRefreshTimer();
        Intent intent = new Intent(this.getActivity(), PbTradePwdChangeActivity.class);
        if (cid != Integer.MAX_VALUE) {
            intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", cid);
        }

        this.startActivity(intent);
    }

    /**
     * Reads link-account type "86" and message "87" from the first reply row into fields doLogin
     * uses later. It returns true only for type 2, after showing a dialog that either opens
     * password change for this cid or closes the loading dialog and stops the watchdog.
     */
    private boolean interceptLinkAccount(final int cid, JSONObject item) {
        boolean result = false;
        String value = item.getAsString("86");
        if (value != null) {
            this.linkAccountType = PbSTD.StringToInt(value);
            this.linkAccountMessage = item.getAsString("87");
            if (TextUtils.isEmpty(this.linkAccountMessage)) {
                this.linkAccountMessage = "";
            }
        } else {
            this.linkAccountType = Integer.MAX_VALUE;
        }

        if (2 == this.linkAccountType) {
            final PbLinkAccountsDialogs dialogs = new PbLinkAccountsDialogs(this.getActivity());
            dialogs.setLeftButton("取消", false);
            dialogs.setRightButton("去修改", false);
            dialogs.setContent(this.linkAccountMessage);
            dialogs.setButtonListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                @Override
                public void onPositiveClicked(View imView, PbLinkAccountsDialogs dialogView) {
                    PbTradeLoginFragment.this.openPasswordChange(cid);
                    dialogs.dismiss();
                }

                @Override
                public void onLeftClicked(View view, PbLinkAccountsDialogs dialogView) {
                    PbTradeLoginFragment.this.openDefaultAccount();
                    PbTradeLoginFragment.this.stopRefreshTimer();
                    dialogs.dismiss();
                }
            });
            dialogs.show();
            result = true;
        }

        return result;
    }

    /**
     * Eligibility checks start only for login types "0", "5" and "6".
     */
    private void refreshEligibility() {
        if ("0".equalsIgnoreCase(this.loginType) || "5".equalsIgnoreCase(this.loginType) || "6".equalsIgnoreCase(this.loginType)) {
            PbEligibilityManager.getInstance().startCheck(this.loginCid);
        }

    }

    /**
     * Returns false for type "8" when no trade data exists for loginCid or its ZTMS is neither 2
     * nor 3. It returns true in every other case.
     */
    private boolean checkZtmsStatus(String type) {
        boolean result = true;
        boolean isOpen = false;
        if (type.equalsIgnoreCase("8")) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(this.loginCid);
            if (tradeData == null) {
                return isOpen;
            }

            int ztms = tradeData.GetZTMS();
            switch(ztms) {
                case 2:
                case 3:
                    break;
                default:
                    result = false;
            }
        }

        isOpen = result;
        return isOpen;
    }

    /**
     * pageId 802002 identifies this page as owner and receiver in the login requests. handler is
     * set to the same object as uiHandler, so posts and messages across this class share one
     * queue. password starts empty so the masking code has a string to work on.
     */
    @Override
    public View createContentView() {
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.pb_trade_login_fragment, null);
        this.pageId = 802002;
        this.handler = this.uiHandler;
        this.account = "";
        this.password = "";
        this.bindViews();
        PbActivityUtils.setSecureFlagForFragment(this);
        return this.rootView;
    }

    /**
     * initTradeModules must run before the check below, because it fills loginTypeArray. With at
     * most one configured type, the type row is hidden.
     */
    @Override
    public void initView() {
        super.initView();
        this.initTradeModules();
        if (this.loginTypeArray != null && this.loginTypeArray.size() <= 1) {
            this.rootView.findViewById(R.id.rlayout_jiaoyileixing).setVisibility(View.GONE);
        }

    }

    public void hideKeyboard(EditText edtFlag) {
        // "input_method" is the InputMethodManager service name, and flag 2 is HIDE_NOT_ALWAYS.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edtFlag.getWindowToken(), 2);
        }
    }

    private void initAccountInput() {
        this.accountLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_zhanghu_edit);
        this.accountEdit3 = (EditText) this.rootView.findViewById(R.id.edit_zhanghu);
        this.accountEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing filters the suggestion popup and shows the clear icon. Emptying the field
                // hides the popup and the icon.
                if (editable.length() > 0) {
                    PbTradeLoginFragment.this.updateAccountPopup(false);
                    PbTradeLoginFragment.this.accountDropdownIcon.setVisibility(View.VISIBLE);
                } else {
                    PbTradeLoginFragment.this.updateAccountPopup(true);
                    PbTradeLoginFragment.this.accountDropdownIcon.setVisibility(View.INVISIBLE);
                }

            }
        });
        this.accountEdit3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Action 1 is ACTION_UP. The lift focuses the field, opens the full history list
                // when there is one and blocks the system keyboard.
                if (event.getAction() == 1) {
                    PbTradeLoginFragment.this.accountEdit3.requestFocus();
                    if (PbTradeLoginFragment.this.accountUsers != null && !PbTradeLoginFragment.this.accountUsers.isEmpty()) {
                        PbTradeLoginFragment.this.showAccountPopup(PbTradeLoginFragment.this.accountLayout, PbTradeLoginFragment.this.accountUsers);
                    }

                    PbTradeLoginFragment.this.disableSoftKeyboard(PbTradeLoginFragment.this.accountEdit3);
                }

                // This part runs for every touch event, not only the lift, so accountKeyboard is
                // rebound and shown on down and up alike. Returning true consumes the event, so
                // the field's own touch handling never runs.
                if (PbTradeLoginFragment.this.accountKeyboard == null) {
                    PbTradeLoginFragment.this.accountKeyboard = new PbDigitKeyboard(PbTradeLoginFragment.this.activity, PbTradeLoginFragment.this.keyClickListener2, PbTradeLoginFragment.this.accountEdit3);
                    PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.accountKeyboard);
                } else {
                    PbTradeLoginFragment.this.accountKeyboard.setInputText(PbTradeLoginFragment.this.accountEdit3);
                }

                PbTradeLoginFragment.this.accountKeyboard.setOutsideTouchable(true);
                PbTradeLoginFragment.this.accountKeyboard.setFocusable(false);
                PbTradeLoginFragment.this.accountKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
    }

    /**
     * Filters accountUsers by prefix. With shouldDismissAll and an existing popup it only
     * dismisses. Otherwise an empty key shows every account, and a non-empty key shows the
     * accounts starting with it, or hides the popup when none match or one equals the key exactly.
     */
    private void updateAccountPopup(boolean shouldDismissAll) {
        if (shouldDismissAll && this.accountPopWindow != null) {
            this.accountPopWindow.dismiss();
        } else {
            String key = this.accountEdit3.getText().toString().trim();
            if (key.isEmpty()) {
                if (this.accountUsers != null && !this.accountUsers.isEmpty()) {
                    this.showAccountPopup(this.accountLayout, this.accountUsers);
                }
            } else {
                ArrayList<PbUser> filter = new ArrayList<>();
                if (this.accountUsers != null && !this.accountUsers.isEmpty()) {
                    Iterator<PbUser> iterator = this.accountUsers.iterator();

                    String account;
                    // Example: accounts 1234, 1299 and 5678 with key "12" collect 1234 and 1299
                    // and show them. Key "1234" stops at the exact match and hides the popup.
                    do {
                        if (!iterator.hasNext()) {
                            if (!filter.isEmpty()) {
                                this.showAccountPopup(this.accountLayout, filter);
                            } else if (this.accountPopWindow != null) {
                                this.accountPopWindow.dismiss();
                            }

                            return;
                        }

                        PbUser user = iterator.next();
                        account = user.getAccount();
                        if (account.startsWith(key)) {
                            filter.add(user);
                        }
                    } while (!account.equals(key));

                    // An exact account match hides the suggestion list
                    if (this.accountPopWindow != null) {
                        this.accountPopWindow.dismiss();
                    }
                } else if (this.accountPopWindow != null) {
                    this.accountPopWindow.dismiss();
                }
            }

        }
    }

    /**
     * Builds the popup window once and repositions it afterwards; both paths show it under the
     * anchor. The accounts are copied into accountsBackup, which the adapter reads, so the
     * callback's position indexes the displayed list.
     */
    protected void showAccountPopup(View view, ArrayList<PbUser> accounts) {
        if (this.accountPopWindow == null) {
            this.accountPopWindow = new PbHistoryAccountPopWindow(view, accounts.size());
        } else {
            this.accountPopWindow.updatePosition(view, accounts.size());
        }

        if (this.accountsBackup == null) {
            this.accountsBackup = new ArrayList<>();
        }

        this.accountsBackup.clear();
        this.accountsBackup.addAll(accounts);
        if (this.accountPopAdapter == null) {
            this.accountPopAdapter = new PbHistoryAccountPopWindowAdapter(this.activity, this.accountsBackup);
        } else {
            this.accountPopAdapter.notifyDataSetChanged();
        }

        // setAdapter runs on every call, so the list view takes up the refilled accountsBackup
        // even when the adapter already existed.
        this.accountPopWindow.setAdapter(this.accountPopAdapter);
        this.accountPopWindow.setCallBack(this.accountPopCallback);
    }

    private void initPasswordInput() {
        this.accountEdit = (EditText) this.rootView.findViewById(R.id.edit_mima);
        this.accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears passwordCleared. The clear button sets it again only after its
                // own setText has fired this watcher.
                if (editable.length() > 0) {
                    PbTradeLoginFragment.this.clearPasswordButton.setVisibility(View.VISIBLE);
                    PbTradeLoginFragment.this.passwordCleared = false;
                } else {
                    PbTradeLoginFragment.this.clearPasswordButton.setVisibility(View.INVISIBLE);
                    PbTradeLoginFragment.this.passwordCleared = false;
                }

            }
        });
        this.accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == 1) {
                    PbTradeLoginFragment.this.accountEdit.requestFocus();
                    PbTradeLoginFragment.this.disableSoftKeyboard(PbTradeLoginFragment.this.accountEdit);
                    // The visibility state is read from the checkbox on each tap, so
                    // keyClickListener appends real or mask characters to match it.
                    PbTradeLoginFragment.this.passwordVisible = PbTradeLoginFragment.this.cbSavePassword.isChecked();
                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(PbTradeLoginFragment.this.activity, PbTradeLoginFragment.this.keyClickListener, PbTradeLoginFragment.this.accountEdit);
                        PbTradeLoginFragment.this.registerKeyboardListener(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setInputText(PbTradeLoginFragment.this.accountEdit);
                    }

                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation((View) PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                return true;
            }
        });
    }

    /**
     * Only the three keyboard classes with a StateChangedListener get one, and each show or hide
     * is routed to onKeyboardStateChanged. Nothing is registered while handler is null, and the
     * password-digit and stock-letter keyboards are not registered.
     */
    private void registerKeyboardListener(PopupWindow window) {
        if (window != null && handler != null) {
            if (window instanceof PbDigitKeyboard) {
                final PbDigitKeyboard keyboard = (PbDigitKeyboard) window;
                keyboard.setStateChangedListener(new PbDigitKeyboard.StateChangedListener() {
                    @Override
                    public void onStateChanged(boolean shown, EditText text) {
                        PbTradeLoginFragment.this.onKeyboardStateChanged(shown, text, keyboard);
                    }
                });
            } else if (window instanceof PbABCKeyboard) {
                final PbABCKeyboard keyboard = (PbABCKeyboard) window;
                keyboard.setStateChangedListener(new PbABCKeyboard.StateChangedListener() {
                    @Override
                    public void onStateChanged(boolean shown, EditText text) {
                        PbTradeLoginFragment.this.onKeyboardStateChanged(shown, text, keyboard);
                    }
                });
            } else if (window instanceof PbSymbolKeyboard) {
                final PbSymbolKeyboard keyboard = (PbSymbolKeyboard) window;
                keyboard.setStateChangedListener(new PbSymbolKeyboard.StateChangedListener() {
                    @Override
                    public void onStateChanged(boolean shown, EditText text) {
                        PbTradeLoginFragment.this.onKeyboardStateChanged(shown, text, keyboard);
                    }
                });
            }
        }
    }

    /**
     * On show, the offset for the field is computed and applied on the next handler pass, and any
     * pending scroll reset is cancelled. On hide, the reset waits 100 ms so a keyboard switch can
     * cancel it.
     */
    private void onKeyboardStateChanged(boolean shown, EditText text, PopupWindow window) {
        if (shown) {
            keyboardOffset = calculatePopupOffset(window, text);
            handler.removeCallbacks(resetScrollRunnable);
            handler.post(scrollToOffsetRunnable);
        } else {
            handler.postDelayed(resetScrollRunnable, 100L);
        }
    }

    /**
     * Keeps the system keyboard away so only the custom keyboards type into the field. It hides
     * the keyboard, sets the window to always hidden, then turns off showing on focus through
     * reflection on a method whose name depends on the API level.
     */
    public void disableSoftKeyboard(EditText editText) {
        //Hide the keyboard
        hideKeyboard(editText);
        //Keep keyboard invisible
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //Stop the system keyboard from showing when the field gains focus
        int sdkInt = Build.VERSION.SDK_INT;
        String methodName;
        // API 16 and up name the method setShowSoftInputOnFocus, and 14 and 15 name it
        // setSoftInputShownOnFocus. Older levels fall back to TYPE_NULL input.
        if (sdkInt >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (sdkInt >= 14) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws ClassCastException when the host activity does not implement
     * PbOnTradeFragmentListener, which navigateToTradeGuide and navigateToLoginTypePage call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            tradeFragmentListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Becoming visible clears the inputs and reruns the page routing and the form reset. Becoming
     * hidden dismisses the history popup if one exists; only when none exists are the loading
     * dialog closed and the watchdog stopped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            clearLoginInputs();
            refreshLoginPage();
            resetLoginForm();
        } else if (accountPopWindow != null) {
            accountPopWindow.dismiss();
        } else {
            openDefaultAccount();
            stopRefreshTimer();
        }
    }

    /**
     * On resume while visible, the form is refreshed and the system keyboard is kept off the
     * password field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resetLoginForm();
            disableSoftKeyboard(accountEdit);
        } else if (accountPopWindow != null) {
            accountPopWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PbLog.d("LoginFragment OnPause==");
    }

    /**
     * Remembers the chosen node per login type. Null or empty types and negative indexes are
     * ignored.
     */
    private void saveNodeIndex(String loginType, int index) {
        if (loginType != null && !loginType.isEmpty() && index >= 0) {
            if (loginTypeIndexMap == null) {
                loginTypeIndexMap = new HashMap<>();
            }
            loginTypeIndexMap.put(loginType, index);
        }
    }

    /**
     * Returns 0 for a null or empty type, or for a type with no saved index, and creates the map
     * on first use.
     */
    private int getNodeIndex(String loginType) {
        int index;
        if (loginType != null && !loginType.isEmpty()) {
            if (loginTypeIndexMap == null) {
                loginTypeIndexMap = new HashMap<>();
            }
            Integer value = loginTypeIndexMap.get(loginType);
            index = value == null ? 0 : value.intValue();
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * Sets the type and marks it as given by the caller. bindViews reads the flag only while the
     * view is being created, so the back button and chooser tabs follow the value set before that.
     */
    public void setSpecifiedLoginType(String loginType, boolean specified) {
        this.loginType = loginType;
        this.fromSavedLoginType = specified;
    }

    /**
     * Also resets the remembered node for that type to 0, so the form opens on the first node.
     */
    public void setNewAccountLoginType(String loginType, boolean newAccount) {
        this.loginType = loginType;
        this.fromGotoLoginType = newAccount;
        saveNodeIndex(loginType, 0);
        nodeIndex = 0;
    }

    /**
     * Turns on read-only mode, which adds the hold-stock and 6040 replies to the completion check.
     */
    public void setExtraLoginMode(boolean extraLoginMode) {
        this.isReadOnly = extraLoginMode;
    }

    /**
     * Marks the type as fixed by another page. Like setSpecifiedLoginType, it decides the header
     * and routing choices that bindViews and refreshLoginPage make.
     */
    public void setOpenedFromOtherPage(boolean openedFromOtherPage) {
        this.isLoginTypeFixed = openedFromOtherPage;
    }

    /**
     * Finds and wires every view. Which parts are visible depends on fromSavedLoginType and
     * isLoginTypeFixed as they stand at this moment.
     */
    private void bindViews() {
        llayoutTypeSelector = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.ll_login_container_except_title);
        // The scroll position read here is restored by resetScrollRunnable whenever a keyboard
        // hides.
        originalScrollY = llayoutTypeSelector.getTop();
        closeButton = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_public_head_left_back);
        closeButton.setOnClickListener(this);
        // The back button shows only when the type was given by the caller or fixed by another
        // page. The login chooser tabs show in the opposite case.
        if (!fromSavedLoginType && !isLoginTypeFixed) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        tvTitle = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_public_head_middle_name);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(com.galrero.pbmobile.R.string.IDS_jydl);
        mTradeLoginLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login);
        m_lly_LoginChoose = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_login_choose);
        if (!fromSavedLoginType && !isLoginTypeFixed) {
            m_lly_LoginChoose.setVisibility(View.VISIBLE);
        } else {
            m_lly_LoginChoose.setVisibility(View.GONE);
        }
        btnPrimary = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login_dlzh);
        btnPrimary.setOnClickListener(this);
        mTradeLoginItemsLayout = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login_items);
        mTradeLoginItemsLayout.setVisibility(View.VISIBLE);
        btnSecondary = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login_ydlzh);
        btnSecondary.setOnClickListener(this);
        mAlreadyLoginAccLayout = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_already_login_acc);
        mAlreadyLoginAccLayout.setVisibility(View.GONE);
        loginTypeLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_jiaoyileixing);
        loginTypeLayout.setOnClickListener(this);
        loginTypeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_jiaoyileixing_input);
        loginTypeArrow = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_jiaoyileixing_btn);
        if (fromSavedLoginType) {
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeArrow.setVisibility(View.VISIBLE);
        }
        nodeLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_jiaoyifuwuqi);
        nodeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_jiaoyifuwuqi_input);
        nodeArrow = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_jiaoyifuwuqi_btn);
        accountRowLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_zhanghu);
        accountTypeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_zhanghu);
        initAccountInput();
        accountDropdownIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_zhanghu_clear);
        accountDropdownIcon.setOnClickListener(this);
        rememberCheck = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.cb_save_zhanghu);
        rememberCheck.setOnCheckedChangeListener(this);
        clearPasswordButton = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_mima_clear);
        clearPasswordButton.setOnClickListener(this);
        cbSavePassword = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.cb_mima_display);
        // The first mask state comes from the checkbox's default.
        passwordVisible = cbSavePassword.isChecked();
        cbSavePassword.setOnCheckedChangeListener(this);
        initPasswordInput();
        dynamicPwdLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_yanzhengma);
        codeTypeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_yanzhengma);
        clearDynamicPwdIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_yzm_clear);
        clearDynamicPwdIcon.setOnClickListener(this);
        accountEdit2 = (EditText) rootView.findViewById(com.galrero.pbmobile.R.id.edit_yanzhengma);
        // The verification field and the captcha start hidden. refreshVerifyTypeView shows them
        // when the node lists verify types.
        accountEdit2.setVisibility(View.GONE);
        captchaImage = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_showCode);
        // A first captcha is drawn now even though the image stays hidden until a node needs it.
        captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
        captchaImage.setOnClickListener(this);
        captchaImage.setVisibility(View.GONE);
        mCommPwdLabel = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_tongxunmima);
        commPwdLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_tongxunmima);
        commPwdInput = (EditText) rootView.findViewById(com.galrero.pbmobile.R.id.edit_tongxunmima);
        commPwdLayout.setVisibility(View.GONE);
        clearCommPwdIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_txmm_clear);
        clearCommPwdIcon.setOnClickListener(this);
        timeoutText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_baochitime);
        timeoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        timeoutText.getPaint().setAntiAlias(true);
        timeoutText.setOnClickListener(this);
        // Shows the saved keep-online minutes from the start.
        refreshTimeoutText();
        loginButton = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login);
        loginButton.setOnClickListener(this);
        futuresOptionText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_trade_register);
        futuresOptionText.setOnClickListener(this);
        // Tapping the blank login area posts the scroll reset.
        rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login).setOnClickListener(resetScrollClickListener);
        agreementCheck = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.ckb_read_file);
        agreementLinkText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_read_file_word1);
        agreementLinkTextAlt = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_read_file_word2);
        if ("" != null && !"".isEmpty()) {
            agreementCheck.setOnCheckedChangeListener(this);
            agreementAccepted = false;
            agreementLinkTextAlt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            agreementLinkTextAlt.getPaint().setAntiAlias(true);
            agreementLinkText.setOnClickListener(this);
            agreementLinkTextAlt.setOnClickListener(this);
        } else {
            agreementAccepted = true;
            agreementCheck.setVisibility(View.GONE);
            agreementLinkText.setVisibility(View.GONE);
            agreementLinkTextAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the trade and trade-speed modules, reads the server file and login types, and
     * routes the page.
     */
    private void initTradeModules() {
        // Pending connection data is cleared once and its flag reset before the modules are looked
        // up.
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        moduleObject = new PbModuleObject();
        // moduleObject backs the login request, and tradeModule backs the server file and the node
        // selection.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeModule);
        // Order matters: loadTradeSpeedServers fills loginTypesJson, which loadLoginTypes needs,
        // and refreshLoginPage needs both.
        readCommConfig();
        loadTradeSpeedServers();
        loadLoginTypes();
        loginTypeIndexMap = new HashMap<>();
        refreshLoginPage();
    }

    /**
     * A SelectServByAcc value greater than 0 in PbCommConfig.ini sets mSelectServerByAccount.
     */
    private void readCommConfig() {
        PbIniFile file = new PbIniFile();
        String confPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        file.setFilePathAndName(activity.getApplicationContext(), confPath);
        if (file != null) {
            mSelectServerByAccount = file.ReadInt("SelectServByAcc", "SelectServByAcc", 0) > 0;
        }
    }

    /**
     * Reads the server file through TSP_GetServerFromFile and parses it into loginTypesJson. Any
     * failure leaves loginTypesJson null.
     */
    private void loadTradeSpeedServers() {
        byte[] buffer = new byte[1024];
        int length = ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_GetServerFromFile(1024, buffer);
        if (length > 0) {
            // The first call returned the needed size, read again with a buffer large enough
            buffer = new byte[length + 1];
            PbTradeSpeedService speedService = (PbTradeSpeedService) tradeModule.mModuleObj;
            // For example, a first result of 300 allocates 301 bytes and asks for 301.
            length++;
            length = speedService.TSP_GetServerFromFile(length, buffer);
        }
        // -1 and -3 are logged as file and parse errors. Any other value goes on to parsing
        // whatever the buffer holds.
        if (length == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
        } else if (length == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
        } else if (buffer != null && buffer.length != 0) {
            // Skip the trailing zero bytes
            int end = buffer.length - 1;
            // For example, when bytes 0 to 5 hold text and 6 to 8 are zero, end stops at 5 and
            // ++end gives 6 bytes. An all-zero buffer ends at 0, which gives an empty string and
            // the error log below.
            while (true) {
                if (end < 0) {
                    end = 0;
                    break;
                }
                if (buffer[end] != 0) {
                    break;
                }
                end--;
            }
            m_sServerText = new String(buffer, 0, ++end);
            if (m_sServerText != null && !m_sServerText.isEmpty()) {
                // The parsed result is cast to JSONObject, so the file must hold a JSON object at
                // the top level; a null result shows a toast and leaves loginTypesJson
                // null.
                loginTypesJson = (JSONObject) JSONValue.parse(m_sServerText);
                // Parsing failures show a short toast. The other steps then run with
                // loginTypesJson null.
                if (loginTypesJson == null) {
                    Toast.makeText(activity, "\u914d\u7f6e\u6587\u4ef6\u6709\u8bef", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
        }
    }

    /**
     * Keeps the types that are both supported and listed in the file, in the order of the
     * supported list. For example, supported 0, 8, 6 with a file listing 8 and 0 gives 0, 8.
     * Without loginTypesJson, loginTypeArray stays null.
     */
    private void loadLoginTypes() {
        if (loginTypesJson != null) {
            JSONArray loginTypes = (JSONArray) loginTypesJson.get("LoginType");
            JSONArray supportedTypes = new JSONArray();
            for (String type : PbGlobalData.getInstance().getJYSupportTypeArray()) {
                int size = loginTypes.size();
                for (int i = 0; i < size; i++) {
                    if (type.equalsIgnoreCase((String) loginTypes.get(i))) {
                        supportedTypes.add(type);
                    }
                }
            }
            loginTypeArray = supportedTypes;
        }
    }

    /**
     * Decides what the page opens on. With a caller-set or fixed type the form is shown. Otherwise
     * the type and node rows are cleared and, when a login refresh is pending, the goto type
     * decides: non-negative continues with a logged-in account of that type, -1 picks among
     * logged-in accounts, and anything else shows the form.
     */
    private void refreshLoginPage() {
        if (!fromSavedLoginType && !isLoginTypeFixed) {
            loginTypeText.setText("");
            loginTypeJson = null;
            loginTypeIndex = 0;
            nodeText.setText("");
            loginConfig = null;
            nodeLayout.setClickable(false);
            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                showLoginForm();
            } else {
                // A single configured type becomes the goto type, so routing continues with it.
                if (loginTypeArray != null && loginTypeArray.size() == 1) {
                    String onlyType = (String) loginTypeArray.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(onlyType);
                }
                String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                int typeValue = PbSTD.StringToInt(gotoLoginType);
                if (typeValue >= 0) {
                    loginWithAlreadyLoginAccount(gotoLoginType);
                } else if (typeValue == -1) {
                    loginWithHistoryAccount();
                } else if (typeValue == -2) {
                    showLoginForm();
                } else {
                    showLoginForm();
                }
            }
        } else {
            showLoginForm();
        }
    }

    /**
     * Type "0" also accepts accounts logged in under "5". With none, the form opens for this type.
     * Otherwise the last account in the list becomes current and its type page opens, provided
     * trade data exists for it.
     */
    private void loginWithAlreadyLoginAccount(String loginType) {
        ArrayList<PbUser> alreadyLoginUserArrayFromLoginType = PbJYDataManager.getInstance()
                .getAlreadyLoginUserArrayFromLoginType(loginType);
        if (loginType.equalsIgnoreCase("0")) {
            alreadyLoginUserArrayFromLoginType.addAll(PbJYDataManager.getInstance()
                    .getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int size = alreadyLoginUserArrayFromLoginType.size();
        if (size == 0) {
            this.loginType = loginType;
            fromGotoLoginType = true;
            showLoginForm();
        } else {
            // Use the most recently logged in account
            PbUser user = alreadyLoginUserArrayFromLoginType.get(size - 1);
            // Makes the chosen account the current connection before any page reads the current
            // trade data.
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                navigateToLoginTypePage(user.getLoginType());
            }
        }
    }

    /**
     * Zero logged-in accounts show the form, one is reused directly, and more show the list to
     * choose from.
     */
    private void loginWithHistoryAccount() {
        loadAlreadyLoginUsers();
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        int size = accountList.size();
        if (size == 0) {
            showLoginForm();
        } else if (size == 1) {
            PbUser user = accountList.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                navigateToLoginTypePage(user.getLoginType());
            }
        } else {
            initAlreadyLoginList();
        }
    }

    private void showLoginForm() {
        setTabSelected(false);
        refreshLoginForm();
    }

    // true shows the already logged in accounts tab, false the login form tab
    private void setTabSelected(boolean alreadyLoginTab) {
        if (alreadyLoginTab) {
            btnPrimary.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color18));
            btnSecondary.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color1));
            mTradeLoginItemsLayout.setVisibility(View.GONE);
            mAlreadyLoginAccLayout.setVisibility(View.VISIBLE);
        } else {
            btnPrimary.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color1));
            btnSecondary.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color18));
            mTradeLoginItemsLayout.setVisibility(View.VISIBLE);
            mAlreadyLoginAccLayout.setVisibility(View.GONE);
        }
    }

    private void refreshLoginForm() {
        // History accounts are loaded first, because refreshing the login type row reads them.
        loadHistoryAccounts();
        updateLoginTypeVisibility();
    }

    /**
     * 打开已登陆账户列表
     */
    private void initAlreadyLoginList()
    {
        // Switches to the logged-in tab and fills it. With no logged-in accounts the tab is shown
        // but no adapter is set.
        setTabSelected(true);
        alreadyLoginAccountList = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        // 取已登陆账户
        loadAlreadyLoginUsers();
        if(accountList == null || accountList.isEmpty())
        {//无已登陆的账户
            return;
        }
        // The adapter receives uiHandler, whose 100030 message, with a list position in arg1, asks
        // to log that account out.
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(accountList, activity, uiHandler);

        // Highlights the current account, or none when findCurrentUserIndex returns -1.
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

                // Non-negative and -1 goto types both open the tapped account's own type page. -2
                // and other values open the guide.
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
        // Loads the history accounts into PbJYAccountDataManager, which loadAccountsForLoginType
        // and loadAccountList then read by type.
        PbJYAccountDataManager.getInstance().initHistoryAccountData(this.activity.getApplicationContext());
    }

    /**
     * 加载指定交易类型对应的账户
     * @param loginType
     */
    private void loadAccountsForLoginType(String loginType)
    {
        // Resets the account field, then fills it from the first saved account of the type. It
        // also syncs rememberCheck with the IsSaveAccount preference and moves the node to that
        // account's node.
        if (accountUsers != null)
        {
            accountUsers.clear();
        }

        account         = "";

        accountEdit3.setText("");

        // IsSaveAccount is written by updateSavedAccount after each login and read here each time
        // the form is refilled.
        isAccountSaved = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        // setChecked fires onCheckedChanged, which sets isAccountSaved again to the same value.
        rememberCheck.setChecked(isAccountSaved);
        ArrayList<PbUser> list = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);

        if (list != null && !list.isEmpty())
        {
            accountUsers = list;
            if (accountsBackup != null)
            {
                accountsBackup.clear();
                if (accountUsers != null && accountUsers.size() > 0)
                {
                    accountsBackup.addAll(accountUsers);
                }
            }
            selectedUser = accountUsers.get(0);
            refreshNodeSelection();

            String userAccount = selectedUser.getAccount();
            // Filling the field runs its TextWatcher, so the suggestion popup is updated to match.
            accountEdit3.setText(userAccount);
            accountEdit3.setSelection(userAccount.length());
        }
    }

    /**
     * 刷新托管时长
     */
    private void refreshTimeoutText()
    {
        // Timeout is 30 minutes when never saved.
        onlineTimerInterval = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        timeoutText.setText(onlineTimerInterval + "分钟");
    }

    /**
     *刷新交易类型布局
     */
    private void updateLoginTypeVisibility() {

        // A single type makes the row fixed. refreshLoginTypeState then loads that type's nodes
        // and accounts.
        if (loginTypeArray != null && !loginTypeArray.isEmpty()) {
            if (loginTypeArray.size() == 1) {
                loginTypeLayout.setClickable(false);
                loginTypeArrow.setVisibility(View.INVISIBLE);
            } else {
                loginTypeLayout.setClickable(true);
                loginTypeArrow.setVisibility(View.VISIBLE);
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
        // Builds the saved-account entry from type, account type code, account, node name, server
        // address and node id. It then adds or removes the entry and stores IsSaveAccount to
        // match.
        String loginTypeTemp = loginType;
        String serverTemp    = nodeName;
        String accountNoTemp = accountNo;
        String accountTemp   = account;
        PbUser user = new PbUser(loginTypeTemp, accountNoTemp, accountTemp, serverTemp, serverAddress, nodeId);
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
        // Dispatches taps by view id. Only the login button can start a request, and the chooser
        // rows open activities whose results come back in onActivityResult.
        int        viewId = view.getId();

        if (viewId == loginButton.getId())
        {//登陆交易
            // agreementAccepted gates the login. Without it an alert asks the user to confirm the
            // risk document.
            if (agreementAccepted)
            {
                submitLogin();
            }
            else
            {
                showAlertDialog("请确认已读电子交易风险书");
            }
        }
        else if (viewId == loginTypeLayout.getId())
        {//选择交易类型
            // && binds tighter than ||. The chooser opens whenever the type was not preset; for a
            // preset type it opens only if the type is "0" or "5" and both "0" and "5" are
            // configured.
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

                // Clearing mIsNeedLoginRefresh makes refreshLoginPage show the form when the page
                // comes back, instead of routing again.
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                // Request code 10 pairs with result code 11 in onActivityResult.
                startActivityForResult(intent, 10);
            }
        }
        else if (viewId == nodeLayout.getId())
        {//选择交易服务器
            boolean isNull = nodeText.getText().length() <= 0;
            Intent intent = new Intent(activity, PbTradeServerChooseActivity.class);
            if (loginTypeJson != null)
            {
                intent.putExtra("NodeList", loginTypeJson);
                intent.putExtra("CurrentLoginServerIndex", nodeIndex);
                intent.putExtra("InputNull", isNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request code 20 pairs with result code 21 in onActivityResult.
            startActivityForResult(intent, 20);
        }
        else if (viewId == accountTypeText.getId())
        {//选择交易账户
            // A new account type popup is built for every open, so it lists accountTypeNameList as
            // it is at that moment.
            if (accountTypePopup == null || !accountTypePopup.isShowing())
            {
                showAccountTypePopup();
                accountTypePopup.showAsDropDown(accountRowLayout);
            }
        }
        else if (viewId == codeTypeText.getId())
        {//选择验证码类型
            if (codeTypePopup == null || !codeTypePopup.isShowing())
            {
                showVerifyTypePopup();
                codeTypePopup.showAsDropDown(dynamicPwdLayout);
            }
        }
        else if (viewId == captchaImage.getId())
        {//生成图片验证码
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
            // Clearing the account field runs its TextWatcher, which hides the suggestion popup
            // and the clear icon.
            accountEdit3.setText("");
            accountEdit3.requestFocus();
        }
        else if (viewId == clearPasswordButton.getId())
        {//清空密码
            // password is not cleared here. The next key typed into the empty field restarts it,
            // and passwordCleared blocks the visibility toggle until then.
            accountEdit.setText("");
            accountEdit.requestFocus();
            passwordCleared = true;
        }
        else if (viewId == clearDynamicPwdIcon.getId())
        {//清空动态密码
            accountEdit2.setText("");
            accountEdit2.requestFocus();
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
            // Tapping either agreement text also ticks the box and accepts the agreement before
            // the document link is opened.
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
    private void submitLogin() 
    {
        // Runs its checks in order: SMS verification redirect, account type codes present, field
        // validation, duplicate login. Only then does it show the loading dialog, start the
        // watchdog, select the node in the trade-speed module and start WTLogin with the extras
        // built below.
        if (isSmsVerifyRequired() && !hasSmsVerifyPhone())
        {
            startSmsVerification();
            return;
        }

        if (accountTypeCodes != null)
        {
            // accountNo is the account type code for WTLogin, not the account itself.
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
                    // The trade-speed module numbers nodes from 1, hence nodeIndex + 1.
                    if (tradeSpeedEnabled)
                        ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex+1, true);
                    else
                        ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex+1);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Verify type 1 is checked only on the device. Any other listed type sends its
                    // code as "68" and the entered text as "69".
                    int code = codeTypes == null ? 0 : Integer.parseInt((String) codeTypes.get(verifyTypeIndex));

                    if (codeTypes != null && code != 1) {
                        hashMap.put("68", String.valueOf(code));
                        hashMap.put("69", accountEdit2.getText().toString());
                    }
                    if (commPwdRequired)
                    {
                        String commPassword = commPwdInput.getText().toString();
                        hashMap.put("349", "10");
                        hashMap.put("350", commPassword);
                    }
                    // The SMS-verified phone number is preferred, and the global phone number is
                    // used when none is saved.
                    String phoneNum = PbGlobalData.getInstance().getPhoneNum();
                    String smsVerifyPhoneNum = PbPreferenceEngine.getInstance().getString(
                            "tradeLoginConfig", "SmsVerifyPhoneNum", "");
                    if (TextUtils.isEmpty(smsVerifyPhoneNum))
                    {
                        smsVerifyPhoneNum = phoneNum;
                    }
                    // getDeviceJsonInfo receives the type, the phone number and the extras map,
                    // and its result becomes WTLogin's last argument.
                    String deviceJsonInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, smsVerifyPhoneNum, hashMap);
                    int pageId = this.pageId;
                    startWtLogin(pageId, pageId, loginType, accountNo, account, password, nodeName, nodeId, 0, deviceJsonInfo);
                }
            }
        }
    }

    private void hideAlreadyLoginAccounts()
    {
        setTabSelected(false);
    }

    /**
     * Scans the logged-in users for one with the same type, account type code and account whose
     * trade data is marked logged in.
     */
    private boolean isAccountAlreadyLoggedIn()
    {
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
        // The host switches to the guide. Clearing the refresh flag stops the next
        // refreshLoginPage from routing again.
        tradeFragmentListener.gotoTradeGuideFragment(type);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * 进入交易引导页，并按交易类型打开对应的交易页面
     */
    private void navigateToLoginTypePage(String type)
    {
        // Opens the guide first, then the trading page for the type by page id: 802301 for "8",
        // 802201 for "6", 802601 for "7", 802701 for "10" and 802101 for "0" and "5". Other types
        // stop at the guide.
        tradeFragmentListener.gotoTradeGuideFragment(type);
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
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * 当前账户在已登陆账户列表中的位置，没有则返回-1
     */
    private int findCurrentUserIndex()
    {
        // Matches on cid. It returns -1 when there is no current user or no match.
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
        // Refills the same list object in place, so every holder of this reference sees the new
        // contents.
        if (accountList == null)
        {
            accountList = new ArrayList<>();
        }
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
        // Closes an open dialog before building a new one. The grid position of the current
        // interval is found by matching REFRESH_INTERVALS; for example 15 minutes gives position
        // 2.
        View timeoutView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_set_online_time, null);
        timeoutDialogText = (TextView) timeoutView.findViewById(R.id.tv_current_baochitime);
        dismissTimeoutDialog();
        if (hintDialog == null)
        {
            hintDialog = new Dialog(activity, R.style.AlertDialogStyle);
        }

        hintDialog.setContentView(timeoutView);

        GridView timeList = (GridView) timeoutView.findViewById(R.id.gv_online_time_list);
        ArrayList<String> timeShow = new ArrayList<>();
        timeoutDialogText.setText(onlineTimerInterval + "分钟");

        // Labels and minutes share indexes, so tapping position i saves REFRESH_INTERVALS[i].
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

                // The new interval is saved at once, and the next login passes it to the
                // keep-online timer.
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
        // Calls cancel and then dismiss and drops the reference, so showTimeoutDialog builds a
        // fresh dialog. The minutes label on the form is refreshed here too, and nothing happens
        // unless the dialog is showing.
        if (hintDialog != null && hintDialog.isShowing())
        {
            hintDialog.cancel();
            hintDialog.dismiss();
            hintDialog = null;
            timeoutText.setText(onlineTimerInterval + "分钟");
        }
    }

    /**
     * 验证输入的数据
     * @return true: 合法，false: 非法
     */
    private boolean validateLoginInputs()
    {
        // Checks in a fixed order and stops at the first failure with one alert: type, node,
        // account, password, then verification by code type, then communication password.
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
        // Checks password, which holds the real characters, not the masked text in the field.
        if (password == null || password.length() == 0)
        {
            new PbAlertDialog(activity).build().setTitle("提示").setMessage("密码不能为空!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    accountEdit.setText("");
                }
            }).show();
            return false;
        }
        //身份验证
        String verifyCode = accountEdit2.getText().toString();
        // A null codeTypes reads as code 0, which skips both verification checks below.
        int code = codeTypes == null ? 0 : Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
        // Type 1 compares the entry with PbCheckCode's code, ignoring case. Type 2 needs only a
        // non-empty entry. Other types are not checked.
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
                        // A wrong captcha clears the entry and draws a new image.
                        accountEdit2.setText("");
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

        // The communication password is checked only when the node's CommunicationPassword is 1.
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

    /**
     * Masks text: charAt returns one fixed character while length and subSequence use the source,
     * so the field shows one mask per character typed.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new AsteriskPasswordTransformationMethod.PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence source;

            public PasswordCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                return '\u25cf';
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }
        }
    }

    /**
     * 创建验证类型下拉选择框
     */
    private void showVerifyTypePopup() {
        // The popup is half the screen wide. A new popup and adapter are built each time, so the
        // list reflects codeTypeNames as it is now.
        View view = LayoutInflater.from(activity).inflate(com.galrero.pbmobile.R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x / 2;
        codeTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background together with focusable lets the popup take focus and close
        // on outside touches.
        codeTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow可获取焦点
        codeTypePopup.setFocusable(true);

        lvAccountHistory = (ListView) view.findViewById(com.galrero.pbmobile.R.id.lv_trade_login_popwindow);
        ArrayList accountlist = new ArrayList<>();
        for (String codeTypeName : codeTypeNames) {
            accountlist.add(codeTypeName);
        }
        lvAccountHistory.setAdapter(new YanZhengAdapter(activity, accountlist));
    }

    /**
     * 创建账户类型下拉选择框
     */
    private void showAccountTypePopup() {
        // Same construction as the verify-type popup, listing accountTypeNameList. The adapter
        // highlights accountTypeIndex.
        View view = LayoutInflater.from(activity).inflate(com.galrero.pbmobile.R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x / 2;
        accountTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow可获取焦点
        accountTypePopup.setFocusable(true);

        accountTypeList = (ListView) view.findViewById(com.galrero.pbmobile.R.id.lv_trade_login_popwindow);
        ArrayList accountlist = new ArrayList<>();
        for (String accountTypeName : accountTypeNameList) {
            accountlist.add(accountTypeName);
        }
        accountTypeList.setAdapter(new AccountTypeAdapter(activity, accountlist));
    }

    /**
     * Applies a chooser's result only when data is returned. 10 with 11 switches the login type
     * and restores that type's remembered node. 20 with 21 records the chosen node as pending and
     * applies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == 10 && resultCode == 11) {//选择登录类型返回
                // The index refers to loginTypeArray as sent in the LoginTypeList extra.
                loginTypeIndex = bundle.getInt("LoginTypeIndex");
                loginType = (String) loginTypeArray.get(loginTypeIndex);
                if (!isReadOnly) {
                    // Outside read-only mode a chosen type counts as picked by the user, so
                    // refreshLoginTypeState may take loginType from loginTypeIndex.
                    fromSavedLoginType = false;
                }
                // A non-negative goto type follows the user's pick.
                if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                    PbJYDataManager.getInstance().setGotoLoginType(loginType);
                }
                // A type seen for the first time starts on its first node, so getNodeIndex
                // has a value to return.
                if (!loginTypeIndexMap.containsKey(loginType)) {
                    saveNodeIndex(loginType, 0);
                }
                nodeIndex = getNodeIndex(loginType);
                // A pending node from an earlier type is dropped, so the new type starts on its
                // remembered node.
                pendingServerIndex = -1;
                clearLoginInputs();
                refreshLoginTypeState();
            } else if (requestCode == 20 && resultCode == 21) {//选择登录服务器返回
                pendingServerIndex = bundle.getInt("LoginServerIndex");//记住选中的服务器节点,刷新时切换到该节点
                clearLoginInputs();
                refreshNodeSelection();
            }
        }
    }

    /**
     * Settles loginType and loginTypeIndex, refreshes the label and the futures link, and, for a
     * configured type, loads its history accounts and nodes. An unconfigured type only locks or
     * unlocks the row.
     */
    private void refreshLoginTypeState() {
        if (TextUtils.isEmpty(loginType) || (!fromSavedLoginType && !fromGotoLoginType)) {
            loginType = (String) loginTypeArray.get(loginTypeIndex);//按当前索引取登录类型
        }
        // The index follows the type, so a preset type selects its own row.
        for (int i = 0; i < loginTypeArray.size(); i++) {
            String loginTypeTemp = (String) loginTypeArray.get(i);
            if (loginTypeTemp.equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }
        // A "0" type stays "0" when configured, and otherwise becomes "5" when that type is
        // configured.
        if(loginType.equalsIgnoreCase("0") && loginTypeArray != null && !loginTypeArray.isEmpty()) {
            if(loginTypeArray.contains("0")) {
                loginType = "0";
            } else if(loginTypeArray.contains("5")) {
                loginType = "5";
            }
        }
        updateLoginTypeLabel(loginType);
        updateFuturesOptionView(loginType);
        // A type outside the configured list loads no accounts or nodes. Read-only mode locks the
        // type row and hides both arrows; otherwise the row stays open so a valid type can be
        // picked.
        if (!loginTypeArray.contains(loginType)) {
            if (isReadOnly){
                loginTypeLayout.setClickable(false);
                loginTypeArrow.setVisibility(View.INVISIBLE);
                nodeArrow.setVisibility(View.INVISIBLE);
            } else {
                loginTypeLayout.setClickable(true);
                loginTypeArrow.setVisibility(View.VISIBLE);
            }
        } else {
            // selectedUser is kept if already chosen and otherwise becomes the first history
            // account. accountsBackup is refilled for the popup.
            loadAccountList();
            if (accountUsers != null && !accountUsers.isEmpty()) {
                if (selectedUser == null) {
                    selectedUser = accountUsers.get(0);
                }
                if (accountsBackup != null) {
                    accountsBackup.clear();
                    accountsBackup.addAll(accountUsers);
                }
            } else {
                selectedUser = null;
            }
            loadLoginTypeNodes();
        }
    }

    /**
     * The label stays empty for a type that is not configured or not in the list.
     * validateLoginInputs treats an empty label as no type chosen.
     */
    private void updateLoginTypeLabel(String type) {
        loginTypeName = "";
        if(loginTypeArray.contains(type)) {
            if(type.equals("8")) {
                loginTypeName = "期货交易";
            } else if(type.equals("6")) {
                loginTypeName = "股票期权交易";
            } else if(type.equalsIgnoreCase("0")) {
                loginTypeName = "普通沪深交易";
            } else if(type.equalsIgnoreCase("5")) {
                loginTypeName = "融资融券交易(信用交易)";
            } else if(type.equalsIgnoreCase("7")) {
                loginTypeName = "黄金交易";
            } else if(type.equalsIgnoreCase("10")) {
                loginTypeName = "现货交易";
            }
        }
        loginTypeText.setText(loginTypeName);
    }

    /**
     * The futures account-opening link is shown and clickable only for type "8".
     */
    private void updateFuturesOptionView(String type) {
        if (type.equalsIgnoreCase("8")) {
            futuresOptionText.setClickable(true);
            futuresOptionText.setVisibility(View.VISIBLE);
        } else {
            futuresOptionText.setClickable(false);
            futuresOptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the LoginType_ object for the type, for example LoginType_8, and its NodeCount. A
     * single node locks the node row.
     */
    private void loadLoginTypeNodes() {
        loginTypeJson = (JSONObject) loginTypesJson.get("LoginType_" + loginType);
        int nodeCount = (Integer) loginTypeJson.getAsNumber("NodeCount");
        if (nodeCount == 1){
            nodeArrow.setVisibility(View.INVISIBLE);
            nodeLayout.setClickable(false);
        } else {
            nodeLayout.setOnClickListener(this);
            nodeArrow.setVisibility(View.VISIBLE);
        }
        refreshNodeSelection();
    }

    /**
     * Precedence for the node: the selected user's node first, then a pending chooser pick, which
     * is also remembered for the type. For example, a selected user on Node3 gives nodeIndex 2,
     * and a pending pick of 0 then replaces it so Node1 is read.
     */
    private void refreshNodeSelection() {
        if(loginTypeJson!=null) {
            if(selectedUser!=null) {
                nodeIndex = findNodeIndex(selectedUser)-1;
            }
            if(pendingServerIndex >= 0 && nodeIndex != pendingServerIndex) {
                nodeIndex = pendingServerIndex;
                saveNodeIndex(loginType, nodeIndex);
            }
            // Node keys are one-based: nodeIndex 2 reads Node3.
            loginConfig = (JSONObject) loginTypeJson.get("Node" + (nodeIndex + 1));
            if(loginConfig != null) {
                nodeName = loginConfig.getAsString("NodeName");
                nodeText.setText(nodeName);
                nodeId = loginConfig.getAsString("NodeId");
                String ppf = loginConfig.getAsString("PPFType");
                ppfType = (ppf == null) ?"" : ppf;
                refreshAccountTypeView();
                refreshVerifyTypeView();
            }
        }
    }

    /**
     * 返回用户所在节点的序号(从1开始),未找到时为1
     */
    private int findNodeIndex(PbUser user) {
        // Scans every node and keeps the last one whose NodeId matches the user's while the user's
        // type equals the current type. With fewer than two nodes it returns 1. The scan
        // overwrites loginConfig and nodeId, so callers read them again.
        int matchedIdx = 1;
        if(loginTypeJson != null) {
            int nodeCount = loginTypeJson.getAsNumber("NodeCount").intValue();
            if(nodeCount >= 2) {
                for(int i = 0; i<nodeCount; i++) {
                    loginConfig = (JSONObject) loginTypeJson.get("Node" + (i+1));
                    if(loginConfig != null) {
                        nodeId = loginConfig.getAsString("NodeId");
                        if(nodeId.equalsIgnoreCase(user.getNodeId())
                                && user.getLoginType().equalsIgnoreCase(loginType)) {
                            matchedIdx = i + 1;
                        }
                    }
                }
            }
        }
        return matchedIdx;
    }

    /**
     * 展示账户类型
     */
    private void refreshAccountTypeView() {
        // Uses AccTypeCount from the node. When it is 0 or less, the previous names and codes stay
        // in place. XWLB goes to businessType, which handleLoginResult sets on the user.
        int accountTypeCount = PbSTD.StringToInt(loginConfig.getAsString("AccTypeCount"));
        if (accountTypeCount > 0) {
            businessType = loginConfig.getAsString("XWLB");
            accountTypeNames = (JSONArray) loginConfig.get("AccTypeName");
            accountTypeCodes = (JSONArray) loginConfig.get("AccType");

            // Missing AccType or AccTypeName arrays leave the row as it was.
            if (accountTypeCodes == null || accountTypeNames == null) return;
            accountTypeIndex = 0;
            if (selectedUser != null) {
                // Picks the selected user's account type, or index 0 when that type is not listed.
                accountTypeIndex = findAccountTypeIndex(accountTypeCodes,selectedUser);
            }
            if (accountTypeNames != null && accountTypeNames.size() > 0){
                accountTypeText.setText((String)accountTypeNames.get(accountTypeIndex));
            }
            Drawable rightArrow = getResources().getDrawable(com.galrero.pbmobile.R.drawable.pb_trade_login_more);
            rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
            // Only more than one type shows the arrow and makes the text open the popup.
            if(accountTypeCount > 1) {
                accountTypeText.setCompoundDrawables(null, null, rightArrow, null);//设置右边下拉小三角
                accountTypeText.setOnClickListener(this);
            } else {
                accountTypeText.setCompoundDrawables(null, null, null, null);//去掉右边下拉小三角
                accountTypeText.setClickable(false);
            }
            accountTypeNameList.clear();
            // Exactly AccTypeCount names are copied for the popup.
            for (int i = 0; i < accountTypeCount; i++) {
                accountTypeNameList.add((String) accountTypeNames.get(i));
            }
        }
    }

    /**
     * Returns the first case-insensitive match of the user's account type. It returns 0 when the
     * array is empty or nothing matches.
     */
    private int findAccountTypeIndex(JSONArray array,PbUser user) {
        int defaultIdx = 0;
        if (array == null || array.isEmpty()) return defaultIdx;
        for(int i = 0; i < array.size(); i++) {
            String accountType = (String)array.get(i);
            if(accountType.equalsIgnoreCase(user.getAccountType())) {
                return i;
            }
        }
        return defaultIdx;
    }

    /**
     * Rebuilds the verification row from VerifyTypeCount and resets the choice to the first type.
     * It also decides whether the communication password row is shown.
     */
    private void refreshVerifyTypeView() {
        Drawable rightArrow = getResources().getDrawable(com.galrero.pbmobile.R.drawable.pb_trade_login_more);
        rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
        // VerifyTypeCount is parsed as a number and cast to int, so a missing value that parses to
        // 0 means no verification.
        int verifyTypeCount = (int) PbSTD.StringToValue(loginConfig.getAsString("VerifyTypeCount"));//登录验证类型数量
        if (verifyTypeCount > 0) {
            codeHints = (JSONArray) loginConfig.get("VerifyTypeName");//登录验证类型名称列表
            codeTypes = (JSONArray) loginConfig.get("VerifyType");//登录验证类型列表
            if (codeTypes == null || codeHints == null) return;

            if(verifyTypeCount > 1) {
                codeTypeText.setCompoundDrawables(null, null, rightArrow, null);//设置右边下拉小三角
                codeTypeText.setOnClickListener(this);
            } else {
                codeTypeText.setCompoundDrawables(null, null, null, null);//去掉右边下拉小三角
                codeTypeText.setClickable(false);
            }
            codeTypeNames.clear();
            verifyTypeIndex = 0;
            for (int i = 0; i < verifyTypeCount; i++) {
                codeTypeNames.add((String) codeHints.get(i));
            }
            codeTypeText.setText(codeTypeNames.get(verifyTypeIndex));
            accountEdit2.setVisibility(View.VISIBLE);
            // Type 1 shows a new captcha and numeric entry. Type 2 gives a password-style text
            // entry with a hint. Other types only hide the captcha.
            int type = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
            if(type == 1) { // 图形验证码
                captchaImage.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
                accountEdit2.setHint("");
                accountEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                captchaImage.setVisibility(View.GONE);
                if(type == 2) {//动态口令
                    accountEdit2.setHint(activity.getResources().getString(com.galrero.pbmobile.R.string.IDS_DongTaiKouLing_hint));
                    accountEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
            setupDynamicPasswordInput();
            //CommunicationPassword 为1时需要输入通讯密码
            int commPwdRequiredNum = (int) PbSTD.StringToValue(loginConfig.getAsString("CommunicationPassword"));
            if (commPwdRequiredNum == 1) {
                commPwdRequired = true;
                commPwdLayout.setVisibility(View.VISIBLE);
                setupCommPasswordInput();
            } else {
                commPwdRequired = false;
                commPwdLayout.setVisibility(View.GONE);
            }
        } else {
            // No verify types clear codeTypes and codeHints, which makes later code treat the
            // verify type as 0.
            codeTypes = null;
            codeHints = null;
            codeTypeText.setClickable(false);
            captchaImage.setVisibility(View.GONE);
            accountEdit2.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the verification field: a watcher toggles the clear icon, and a touch listener opens
     * digitKeyboard2 driven by keyClickListener3.
     */
    private void setupDynamicPasswordInput() {
        //输入框有内容时右边显示清除按钮
        accountEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearDynamicPwdIcon.setVisibility(View.VISIBLE);
                } else {
                    clearDynamicPwdIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        //点击输入框后弹出自定义的数字键盘
        accountEdit2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On lift the system keyboard is hidden and digitKeyboard2 is shown for the field.
                // Every touch is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        accountEdit2.requestFocus();
                        hideKeyboard(accountEdit2);
                        if (digitKeyboard2 == null) {
                            digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3, accountEdit2);
                            registerKeyboardListener(digitKeyboard2);
                        } else {
                            digitKeyboard2.setInputText(accountEdit2);
                        }
                        digitKeyboard2.setOutsideTouchable(true);
                        digitKeyboard2.setFocusable(false);
                        digitKeyboard2.showAtLocation((View) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Wires commPwdInput the same way, with commPwdKeyboard and keyboardKeyListener, and masks its
     * text on each tap.
     */
    private void setupCommPasswordInput() {
        commPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCommPwdIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommPwdIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        commPwdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On lift the field is focused and masked and the digit keyboard is shown. Every
                // touch is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        commPwdInput.requestFocus();
                        hideKeyboard(commPwdInput);
                        if (commPwdKeyboard == null) {
                            commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                            registerKeyboardListener(commPwdKeyboard);
                        } else {
                            commPwdKeyboard.setInputText(commPwdInput);
                        }
                        // 设置密码隐藏
                        commPwdInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        commPwdKeyboard.setOutsideTouchable(true);
                        commPwdKeyboard.setFocusable(false);
                        commPwdKeyboard.showAtLocation((View) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }

                return true;
            }
        });

    }

    /**
     * Empties every input and password, resets the account type choice and draws a new captcha.
     * The chosen type and node stay.
     */
    private void clearLoginInputs() {
        accountTypeIndex = 0;
        accountEdit3.setText("");
        accountEdit.setText("");
        password = "";
        accountEdit2.setText("");
        if(captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
        }
        commPwdInput.setText("");
    }

    /**
     * Runs on resume and when the page is shown. It closes the keyboards, refreshes the logged-in
     * list, refills the account from history when the field is empty, and clears the code fields.
     */
    private void resetLoginForm() {
        hideKeyboards();
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        // An empty account field is refilled from the first saved account of the type.
        if (TextUtils.isEmpty(accountEdit3.getText().toString())) {
            loadAccountsForLoginType(loginType);
        }

        // password is reset only when the password field is empty, so a typed password survives a
        // resume.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            accountEdit.setText("");
            password = "";
        }
        accountEdit2.setText("");
        if(captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
        }
        commPwdInput.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Redraws the password field from password: real text when checked, one mask character per
        // character otherwise, so "a1b" unchecked shows three masks. It is skipped right after the
        // clear button.
        if (buttonView.getId() == cbSavePassword.getId()) {
            if (password == null || passwordCleared)
                return;
            StringBuilder saStringBuilder = new StringBuilder();
            int i;
            if (isChecked) {
                saStringBuilder.append(password);
            } else {
                for (i = 0; i < password.length(); i++) {
                    saStringBuilder.append("●");
                }
            }
            accountEdit.setText(saStringBuilder.toString());
            accountEdit.setSelection(accountEdit.getText().length());
        } else if (buttonView.getId() == rememberCheck.getId()) {
            // The remember box only mirrors its state into isAccountSaved, which doLogin acts on.
            if (isChecked) {
                isAccountSaved = true;
            } else {
                isAccountSaved = false;
            }
        } else if (buttonView.getId() == agreementCheck.getId()) {
            if (isAgreement) {
                agreementCheck.setChecked(false);
                isAgreement = false;
            } else {
                agreementCheck.setChecked(true);
                isAgreement = true;
            }
        }
    }

    /**
     * Closes any loading dialog that is showing, then shows one. The dialog is built once and
     * reused until openDefaultAccount drops it, and it cannot be cancelled.
     */
    protected void startPageMonitor() {
        openDefaultAccount();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity, com.galrero.pbmobile.R.style.AlertDialogStyle);
            loadingDialog.setContentView(com.galrero.pbmobile.R.layout.pb_list_loading);
            ((TextView) loadingDialog.findViewById(com.galrero.pbmobile.R.id.loading_text)).setText("登录中，请稍候......");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back on the loading dialog finishes every activity in PbActivityStack.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PbActivityStack.getInstance().finishAllActivities();
                        return true;
                    }
                    return false;

                }
            });
        }
        loadingDialog.show();

    }

    /**
     * Closes and drops the loading dialog if it is showing. The failure, timeout and success paths
     * all call it before any alert or navigation.
     */
    protected void openDefaultAccount() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Dismisses the shared alert and drops it so the next alert is built fresh.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Both network failure paths stop the watchdog, close the keyboards and the loading dialog,
     * reset the login flags and cid, then show an alert.
     */
    private void showNetworkError() {
        onReleaseResources();
        hideKeyboards();
        openDefaultAccount();
        resetLoginState();
        showAlertDialog("网络请求异常,请检测网络!");
    }

    /**
     * Reached from message 1003 and from the watchdog, with the same cleanup as showNetworkError.
     */
    private void showNetworkTimeout() {
        onReleaseResources();
        hideKeyboards();
        openDefaultAccount();
        resetLoginState();
        showAlertDialog("网络请求超时!");
    }

    private void onReleaseResources() {
        stopRefreshTimer();
    }

    /**
     * Dismisses every custom keyboard that is showing.
     */
    private void hideKeyboards() {
        // Covers the twelve keyboards registered for scrolling. The password-digit and
        // stock-letter keyboards are not in this list.
        PopupWindow[] keyboards = {digitKeyboard, accountKeyboard, digitKeyboard2, commPwdKeyboard,
                abcKeyboard, abcKeyboard2, abcKeyboard3, abcKeyboard4,
                symbolKeyboard, symbolKeyboard2, symbolKeyboard3, symbolKeyboard4};
        for (PopupWindow keyboard : keyboards) {
            if (keyboard != null && keyboard.isShowing()) {
                keyboard.dismiss();
            }
        }
    }


    /**
     * Reuses one alert. If it is showing only the message changes. Otherwise it is set up with a
     * confirm button that clears account, password and the password, code and communication
     * fields.
     */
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
                            // Only the account variable is emptied here. accountEdit3 keeps its
                            // text.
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

    /**
     * Replaces any running watchdog. It first fires after 45000 ms and then every 45000 ms on the
     * Timer thread. When account data, login data and hold stock are not all in, it posts
     * showNetworkTimeout, which stops the timer.
     */
    public void startRefreshTimer() {
        stopRefreshTimer();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // isTimeOutFlag is not part of this check, and holdStockReady is set only in
                // read-only mode. Outside read-only mode the login must finish through doLogin,
                // which stops this timer before the first check.
                if (accountDataReady && loginDataReceived && holdStockReady) {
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

    /**
     * Cancels and drops the timer. Calling it with no timer does nothing.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Logs out the account at the given list position and refreshes the list. Positions at or past
     * the end are ignored.
     */
    protected void logoutAccountAt(int position) {
        if (accountList == null || position >= accountList.size()) {
            return;
        }
        Integer cid = accountList.get(position).getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        // 更新本地账户列表
        refreshAccountList();
    }

    /**
     * With no accounts left, the form tab is shown again.
     */
    private void refreshAccountList() {
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();
        if (accountList.isEmpty()) {
            hideAlreadyLoginAccounts();
        }
    }

    /**
     * Replaces accountUsers with the manager's list for the current type. A null type leaves it
     * unchanged.
     */
    public void loadAccountList() {
        if (loginType != null) {
            this.accountUsers = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    /**
     * -1 matches no cid, so later replies for the previous login fail every cid check.
     */
    public void resetLoginState() {
        loginCid = -1; // 重置cid
        accountDataReady = false;
        loginDataReceived = false;
        holdStockReady = false;
        isTimeOutFlag = false;
    }

    /**
     * smsverify values "1" and "2" require SMS verification. Any other value, or none, does not.
     */
    private boolean isSmsVerifyRequired() {

        boolean smsVerifyRequired = false;
        if (loginConfig != null) {
            String smsverify = loginConfig.getAsString("smsverify");
            if (smsverify != null) {
                if ("1".equalsIgnoreCase(smsverify) || "2".equalsIgnoreCase(smsverify)) {
                    smsVerifyRequired = true;
                }
            }
        }
        return smsVerifyRequired;
    }

    /**
     * Any saved SmsVerifyPhoneNum lets submitLogin go ahead without the verification screen.
     */
    private boolean hasSmsVerifyPhone() {

        String smsNumegModeSMPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        return !TextUtils.isEmpty(smsNumegModeSMPhone);
    }

    /**
     * Opens the verification screen after selecting the node. disabletestverify "true" and
     * showRiskDisclosure "1" become boolean extras, and smsverify "2" turns on upload mode with
     * the smsnumber.
     */
    private void startSmsVerification() {

        // 设置节点信息到 Trade模块中，以便 验证时使用
        if (tradeSpeedEnabled) {
            ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService) tradeModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
        }

        // Both flags stay false when loginConfig is null or the entries are missing.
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
        intent.putExtra("IsUploadType", false);
        intent.putExtra("disabletestverify", disabletestverify);
        intent.putExtra("showriskbook", showriskbook);
        // Only smsverify "2" sets IsUploadType to true. The default false is put first so the
        // extra is always present.
        if (loginConfig != null) {
            String smsverify = loginConfig.getAsString("smsverify");
            if (smsverify != null) {
                if ("2".equalsIgnoreCase(smsverify)) {
                    intent.putExtra("IsUploadType", true);
                    intent.putExtra("smsnumber", loginConfig.getAsString("smsnumber"));
                }
            }
        }
        startActivity(intent);
    }

    /**
     * For type "8" only, shows the settlement notice once per trade date per user, unless
     * getTradeJSDType is 0. The last shown date is stored under a key made of type, account type
     * code and account; for example "8", "0" and "12345" give "8012345".
     */
    public void showJsdNotice() {
        // 登录后的结算单提示处理
        if (loginType.equalsIgnoreCase("8")) {
            int tradeJsdType = PbGlobalData.getInstance().getTradeJSDType();
            if (tradeJsdType == 0) {
                return;
            }
            String userKeyID = loginType + accountNo + account;
            boolean isUserLoginAllow;
            String lastLoginDate = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", userKeyID, "");
            String currentLoginDate = "";
            PbTradeData usedata = PbJYDataManager.getInstance().getCurrentTradeData();
            if (usedata != null) {
                // The last trade date is preferred, and the trade date is used when it is empty.
                if (usedata.last_trade_date == null || usedata.last_trade_date.isEmpty()) {
                    currentLoginDate = usedata.trade_date;
                } else {
                    currentLoginDate = usedata.last_trade_date;
                }
            }
            // Shows when either date is missing or the two differ.
            if (TextUtils.isEmpty(lastLoginDate) || TextUtils.isEmpty(currentLoginDate) || !lastLoginDate.equalsIgnoreCase(currentLoginDate)) {
                isUserLoginAllow = true;
            } else {
                isUserLoginAllow = false;
            }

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
            // The date is saved only when the server gave one. Otherwise the local logged-in mark
            // set above stops a repeat.
            if (isUserLoginAllow) {
                // 1、保存登录状态
                if (!TextUtils.isEmpty(currentLoginDate)) {
                    PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", userKeyID, currentLoginDate);
                }
                // Type 1 opens page 802312, and other non-zero types open page 802309.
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

    /**
     * Real display height from getRealMetrics, called through reflection, minus the usable height;
     * for example 2340 and 2214 give 126. A reflection failure leaves 0.
     */
    public int getNavigationBarHeight() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, realDisplayMetrics);
            realHeight = realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * Returns how far to scroll the form so relativeView sits above popupWindow. It reuses
     * keyboardOffset while the field is unchanged. Otherwise it measures the popup and the field's
     * screen position, adding back the current offset to undo the existing scroll.
     */
    public int calculatePopupOffset(final PopupWindow popupWindow, EditText relativeView) {

        int offset = 0;
        // A non-null field different from focusedEditText is recorded and gets a fresh offset.
        // Otherwise the current offset is returned.
        if (focusedEditText != relativeView && relativeView != null) {
            if (relativeView == focusedEditText) {
                return keyboardOffset;
            } else {
                focusedEditText = relativeView;
            }
            int height = accountRowLayout.getHeight();

            int popViewHeight = 0;
            View popContentView = popupWindow.getContentView();
            // measure(0, 0) uses UNSPECIFIED specs, which gives the content's natural height
            // before it is laid out.
            popContentView.measure(0, 0);
            popViewHeight = popContentView.getMeasuredHeight();

            int[] position1 = new int[2];
            relativeView.getLocationOnScreen(position1);
            // Adding keyboardOffset turns the on-screen top back into the top before the current
            // scroll.
            int eidt1TopLocation = position1[1] + keyboardOffset;
            int edit1Height = relativeView.getHeight();

            PbSystemBarTintManager.SystemBarConfig systemBarConfig = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
            int navigationBarHeight = systemBarConfig.getNavigationBarHeight();

            int deviationHeight = 0;
            // Free space below the field is accountRowLayout's height plus the header height,
            // minus the popup height, plus the navigation bar, less the field's bottom. For
            // example 120 + 90 − 600 + 0 − (400 + 100) = −890, so the offset becomes the item
            // height plus 890.
            int emptyHeight = height + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height) - popViewHeight + navigationBarHeight - (eidt1TopLocation + edit1Height);
            int editHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
            // Space greater than 0 and up to one item height scrolls by one item height. Space
            // above that scrolls nothing.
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

    /**
     * Stops the watchdog and removes every pending runnable and message, so no timeout, scroll or
     * login step runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Wraps an inner PopupWindow that does all the showing. This code does not show the outer
     * window itself, and dismiss closes both.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        // 声明控件
        private ListView listView;
        private View anchorView;
        private int itemCount;
        // 初始化popwindow最外层控件
        private PopupWindow popupWindow;
        private PbMoreKLinePopWindow.PopWindowCallBack callBack;

        /**
         * Shows the list right away, under the anchor at its left edge and as wide as the anchor.
         * Up to three rows wrap their content; more are capped at 93 dp so the list scrolls.
         */
        public PbHistoryAccountPopWindow(View anchorView, int itemCount) {
            this.anchorView = anchorView;
            this.itemCount = itemCount;
            popupWindow = new PopupWindow(activity);
            // 加载popwindow布局
            View pbDetailPop = LayoutInflater.from(activity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            popupWindow.setContentView(pbDetailPop);
            popupWindow.setWidth(anchorView.getWidth());
            // The three-row rule is applied again in updatePosition whenever the list changes.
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
                    // callBack must be set before a row is tapped. showAccountPopup sets it on
                    // every call.
                    callBack.onItemSelected(position);
                    popupWindow.dismiss();
                }
            });
        }

        /**
         * Applies the height rule again and shows the inner window at the anchor's current
         * position.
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

        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            listView.setAdapter(adapter);
        }

        /**
         * Dismissing the outer window also closes the inner one, which is the window actually on
         * screen.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            popupWindow.dismiss();
        }

    }

    /**
     * Rows of the verify-type popup, with the row at verifyTypeIndex highlighted and checked.
     * Tapping sets verifyTypeIndex, sets up the code field for that type, updates the label,
     * empties the field and closes the popup.
     */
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
            // Inflates a new row on every call and sets the default colour first, so only the
            // selected row is highlighted.
            final View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl_pop_item = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            itemName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            itemName.setText(items.get(position));
            itemName.setTextColor(getResources().getColor(R.color.pb_color18));
            if (position == verifyTypeIndex) {
                itemName.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }

            rl_pop_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    // Codes are stored as strings and parsed on each tap.
                    int codetype = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
                    if (codetype == 1) {
                        captchaImage.setVisibility(View.VISIBLE);
                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createImage());
                        accountEdit2.setHint("");
                        accountEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        captchaImage.setVisibility(View.GONE);
                        if (codetype == 2) {
                            // Type 2's hint is the prompt prefix joined with that type's
                            // VerifyTypeName.
                            String eidtText = "请输入" + codeHints.get(verifyTypeIndex);
                            accountEdit2.setHint(eidtText);
                            accountEdit2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            accountEdit2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    codeTypeText.setText(codeTypeNames.get(verifyTypeIndex));
                    accountEdit2.setText("");
                    if (codeTypePopup != null) {
                        codeTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Rows of the account-type popup. Tapping sets accountTypeIndex, which submitLogin reads to
     * choose accountNo.
     */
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
                    // Changing the account type leaves the node and verification settings as they
                    // are.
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

    /**
     * Rows of the keep-online grid. Only the row at selectedIndex shows the choose icon, and none
     * does while it is -1.
     */
    class BaoChiTimeAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private int selectedIndex = -1;
        private ImageView chooseIcon;

        public BaoChiTimeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * The caller must call notifyDataSetChanged afterwards for the change to show, as the
         * grid's click handler does.
         */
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

        /**
         * Inflates a fresh row per call and shows or hides the choose icon by comparing the
         * position with selectedIndex.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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
