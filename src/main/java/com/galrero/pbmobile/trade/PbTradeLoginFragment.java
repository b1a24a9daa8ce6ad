package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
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
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Fragment for the trade login page
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Message code the handler treats as a request to start login.
     */
    public static final int MSG_CLICK_LOGIN = 6666;
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";

    // Time options in minutes
    public static final int[] REFRESH_INTERVALS = {5, 10, 15, 30, 60};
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
    private EditText accountEdit2;
    private CheckBox cbSavePassword;
    private EditText accountEdit;
    private EditText commPwdInput;
    private EditText accountEdit3;
    private TextView timeoutText;
    private TextView timeoutDialogText;
    private TextView futuresOptionText;
    private RelativeLayout accountLayout;
    private CheckBox rememberCheck;
    private ImageView loginTypeArrow;

    public PbSymbolKeyboard symbolKeyboard;
    public PbABCKeyboard abcKeyboard;
    public PbABCKeyboard abcKeyboard2;
    public PbABCKeyboard abcKeyboard3;
    public PbABCKeyboard abcKeyboard4;
    public PbDigitKeyboard digitKeyboard;
    public PbDigitKeyboard accountKeyboard;
    public PbDigitKeyboard digitKeyboard2;
    public PbDigitKeyboard commPwdKeyboard;
    // Trade fragment listener for home interaction
    private PbOnTradeFragmentListener tradeFragmentListener;
    private View rootView;
    private PbModuleObject moduleObject;
    private PbModuleObject moduleObject2;
    private RelativeLayout accountRowLayout;
    private Dialog progressDialog;
    private PbAlertDialog alertDialog;
    private String loginTitle;
    private boolean fromGotoLoginType;
    private boolean tradeSpeedEnabled;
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

    private Timer refreshTimer;
    private PbHistoryAccountPopWindow accountPopWindow;
    private PbHistoryAccountPopWindowAdapter accountPopAdapter;
    private PbUser selectedUser;
    private PbUser currentUser;
    private boolean accountPopShown;
    private int popWidth;
    private int popHeight;
    private EditText currentEdit;
    private int timeoutIndex;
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
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private int selectedIndex = -1;
    private int loginTypeIndex = 0;
    private int nodeIndex = 0;
    private boolean keyboardShown = false;
    private boolean passwordVisible = false;
    /**
     * Upper bound used for the number of accounts.
     */
    private int maxAccountCount = 4;

    // User data lists
    private ArrayList<String> loginTypeNames = new ArrayList<>();
    private ArrayList<String> nodeNames = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> accountsBackup = new ArrayList<>();
    /**
     * -1 until a cid is assigned.
     */
    private int loginCid = -1;

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (checkMessage(message, PbEligibilityManager.getInstance())) {
                JSONObject object = (JSONObject) data.get("jData");
                int moduleId = data.getInt("moduleId");
                int functionNo = data.getInt("functionNO");
                int reservId = data.getInt("reservId");
                int status = data.getInt("status");
                // Replies with function number 6071 are ignored entirely by this page, whatever
                // the message type.
                if (functionNo != 6071) {
                    switch (message.what) {
                        case 1000:
                            if (object != null) {
                                // Field "1" carries the result code; a negative value ends the
                                // login attempt, so the wait dialog, input, timer and login state
                                // are all reset before the error is shown.
                                if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                                    PbTradeLoginFragment.this.closeWaitDialog();
                                    PbTradeLoginFragment.this.resetInput();
                                    PbTradeLoginFragment.this.stopLoginTimer();
                                    PbTradeLoginFragment.this.resetLoginState();
                                    String errorMsg = (String) object.get("2");
                                    // Falls back to a generic server error text when the reply has
                                    // no message or an empty one.
                                    String errorText = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                                    PbTradeLoginFragment.this.showErrorMessage(errorText);
                                    break;
                                }
                                if (functionNo == 6011) {
                                    PbTradeLoginFragment.this.processFunction6011(object, reservId);
                                    break;
                                }
                                if (functionNo == 6018) {
                                    PbTradeLoginFragment.this.processFunction6018(reservId);
                                    break;
                                }
                                if (functionNo == 6014) {
                                    PbTradeLoginFragment.this.processFunction6014(reservId);
                                    break;
                                }
                                if (functionNo == 6040) {
                                    PbTradeLoginFragment.this.processFunction6040(reservId);
                                }
                            }
                            break;
                        case 1002:
                            // Only replies from module 90002 are handled here; other modules' 1002
                            // messages are dropped.
                            if (moduleId == 90002 && object != null) {
                                if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                                    PbTradeLoginFragment.this.closeWaitDialog();
                                    PbTradeLoginFragment.this.resetInput();
                                    PbTradeLoginFragment.this.stopLoginTimer();
                                    PbTradeLoginFragment.this.resetLoginState();
                                    String errorMsg = (String) object.get("2");
                                    String errorText = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                                    PbTradeLoginFragment.this.showErrorMessage(errorText);
                                    break;
                                }
                                if (functionNo == 56004) {
                                    PbTradeLoginFragment.this.processFunction56004(object, reservId);
                                    break;
                                }
                                if (functionNo == 6018) {
                                    PbTradeLoginFragment.this.processFunction6018(reservId);
                                    break;
                                }
                                if (functionNo == 6040) {
                                    PbTradeLoginFragment.this.processFunction6040(reservId);
                                    break;
                                }
                                if (functionNo == 56005) {
                                    ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPopWindow(object, reservId);
                                    break;
                                }
                                // Only 56003 and 6091 fall through to the push notice dialog; any
                                // other function number ends here.
                                if (functionNo != 56003 && functionNo != 6091) {
                                    break;
                                }
                                ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPushNoticeDialog(object);
                            }
                            break;
                        case 1003:
                            // Only modules 90002 and 90003 trigger processMessage1003.
                            if (moduleId != 90002 && moduleId != 90003) {
                                break;
                            }
                            PbTradeLoginFragment.this.processMessage1003();
                            break;
                        case 1004:
                            // For module 90002, a negative status with a positive reservId only
                            // matters when that trade data is marked as logged in; if that
                            // condition is not met, a 90002 message still reaches the 90003 check
                            // below and is ignored there.
                            if (status < 0 && reservId > 0 && moduleId == 90002) {
                                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(reservId);
                                if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
                                    PbTradeLoginFragment.this.processMessage1004();
                                }
                                break;
                            }
                            if (moduleId == 90003) {
                                PbTradeLoginFragment.this.processMessage1004();
                            }
                            break;
                        case MSG_CLICK_LOGIN:
                            PbTradeLoginFragment.this.doLogin();
                            break;
                        case 100030:
                            {
                                // arg1 holds the cid of the account to log out; it is captured
                                // here for the confirm button's callback.
                                int cid = message.arg1;
                                new PbAlertDialog(PbTradeLoginFragment.this.mActivity).builder().setTitle("提示")
                                        .setMsg("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PbTradeLoginFragment.this.logoutAccount(cid);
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

    PbMoreKLinePopWindow.PopWindowCallBack accountPopCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemClick(int position) {
            // position indexes accountsBackup, so the pop window must list the same entries in the
            // same order as this list.
            if (accountsBackup != null && !accountsBackup.isEmpty()) {
                selectedUser = accountsBackup.get(position);
                // A pick from the pop window clears selectedIndex to -1 before the views are
                // refreshed.
                selectedIndex = -1;
                updateAccountViews();
                // Auto-fill account
                String account = selectedUser.getAccount();
                accountEdit3.setText(account);
                // Moves the cursor to the end of the filled account text.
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
                // Every view routed here is cast to Button and its label is the character typed,
                // so this listener may only be attached to Button keys.
                Button btn = (Button) v;
                String text = btn.getText().toString();
                switch (v.getId()) {
                    case R.id.btn_zm_confirm:
                        passwordZmKeyBoard.dismiss();
                        break;

                    case R.id.btn_digit_del:
                        // Delete last character
                        if (accountEdit2.getText().length() > 0) {
                            String currentText = accountEdit2.getText().toString();
                            String newText = currentText.substring(0, currentText.length() - 1);
                            // The real characters live in password while accountEdit2 may show
                            // only "●" marks, so both must shrink by one together; the length
                            // check reads the displayed text, which relies on both always holding
                            // the same number of characters.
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
                        // An empty field restarts password from this key, so any leftover value in
                        // password is discarded rather than appended to. Example: field cleared,
                        // user presses 7, password becomes "7" and the field shows "●" while
                        // passwordVisible is false.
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
                                    // While hidden, each key adds one "●" to the display and the
                                    // real character to password, keeping display length equal to
                                    // password length. Example: typing 1, 2, 3 gives a display of
                                    // "●●●" and a password of "123".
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
                    // The space key appends its button text like a letter key, so whatever that
                    // label is becomes part of password.
                    case R.id.btn_zm_space:
                        // Same rule as the digit keys: the first key resets password, later keys
                        // append to it, and the display gets either "●" or the letter depending on
                        // passwordVisible.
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

                    case R.id.btn_digit_ABC:
                        if (passwordKeyboard != null) {
                            passwordKeyboard.dismiss();
                        }
                        // The letter keyboard is built once and then reused by pointing it at
                        // accountEdit2 again; the digit keyboard is dismissed first so only one of
                        // the two is on screen.
                        if (passwordZmKeyBoard == null) {
                            passwordZmKeyBoard = new PbStockZMKeyBoard(mActivity, keyboardClickListener, accountEdit2, true);
                        } else {
                            passwordZmKeyBoard.setEditText(accountEdit2);
                        }
                        passwordZmKeyBoard.setOutsideTouchable(true);
                        // Not focusable, so the popup does not take focus from accountEdit2 and
                        // the system soft keyboard is not raised while this keyboard types into
                        // the field.
                        passwordZmKeyBoard.setFocusable(false);
                        passwordZmKeyBoard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        break;

                    case R.id.btn_zm_123:
                        if (passwordZmKeyBoard != null) {
                            passwordZmKeyBoard.dismiss();
                        }
                        // Mirror of the ABC branch: the letter keyboard is dismissed and the digit
                        // keyboard is created on first use, then reused.
                        if (passwordKeyboard == null) {
                            passwordKeyboard = new PbPasswordDigitKeyBoard(mActivity, keyboardClickListener, accountEdit2);
                        } else {
                            passwordKeyboard.setEditText(accountEdit2);
                        }
                        passwordKeyboard.setOutsideTouchable(true);
                        passwordKeyboard.setFocusable(false);
                        passwordKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        break;

                    default:
                        break;
                }
            }
    };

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
            // Reads the list passed in by reference, so changes to that list show up here after
            // the adapter is notified.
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
            // Inflates a new row on every call without reusing convertView, so each row is rebuilt
            // when scrolled into view.
            View itemView = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tvHistoryAccount = (TextView) itemView.findViewById(R.id.tv_history_account_item);
            PbUser currentUser = accounts.get(position);
            tvHistoryAccount.setText(currentUser.getAccount());
            return itemView;
        }
    }
}
