package com.galrero.pbmobile.trade;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Login screen for trade accounts. A login finishes only after the connection id from WTLogin is
 * set and the later data callbacks for that same id have all reported back.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int MSG_LOGIN_COMPLETE = 6666;
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    /**
     * These pair by index with REFRESH_INTERVAL_LABELS, so both arrays must keep the same length
     * and order.
     */
    public static final int[] REFRESH_INTERVALS = new int[]{5, 10, 15, 30, 60};
    public static final String[] REFRESH_INTERVAL_LABELS = new String[]{"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    private View rootView;
    private TextView tvTitle;
    private RelativeLayout accountRowLayout;
    private RelativeLayout accountLayout;

    private RelativeLayout loginTypeLayout;
    private EditText accountEdit3;
    private ImageView accountDropdownIcon;
    private EditText accountEdit;
    private ImageView closeButton;
    private LinearLayout llayoutTypeSelector;
    private ImageView clearPasswordButton;
    private CheckBox cbSavePassword;
    private LinearLayout llayoutNotice;
    private Button btnPrimary;
    private Button btnSecondary;
    private TextView loginTypeText;
    private RelativeLayout commPwdLayout;
    private LinearLayout llayoutPassword;
    private ListView lvAccountHistory;
    public PbDigitKeyboard digitKeyboard;
    public PbDigitKeyboard accountKeyboard;

    private String loginType;
    private String serverAddress;
    private String account;
    private String password;
    private String ppfType;
    private String nodeId;
    private String businessType;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private PbModuleObject moduleObject;

    private boolean passwordCleared = false;
    private boolean isAccountSaved = false;
    private boolean passwordVisible = false;
    private boolean fromSavedLoginType;
    private boolean isReadOnly;
    private boolean isLoginTypeFixed;
    private boolean accountDataReady;
    private boolean isDataReadyB;
    private boolean holdStockReady;
    private boolean isTimeOutFlag;

    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> accountsBackup = new ArrayList<>();
    private PbHistoryAccountPopWindow accountPopWindow;
    private PbHistoryAccountPopWindowAdapter accountPopAdapter;

    private PbUser loginUser;
    private PbUser selectedUser;
    /**
     * The connection id of the login in progress. It stays -1 until WTLogin returns a non-negative
     * id, so callbacks for other connections are ignored.
     */
    private int loginCid = -1;

    private int linkAccountType;
    private String linkAccountMessage;

    private int onlineTimerInterval;
    private JSONArray loginTypeArray;

    public PbSymbolKeyboard symbolKeyboard2;

    /**
     * Backs the history-account popup. Each row shows only the account string of the PbUser at
     * that position.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> accounts) {
            this.context = context;
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return this.accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_history_account_item);
            textView.setText((this.accounts.get(position)).getAccount());
            return view;
        }
    }

    /**
     * Calls WTLogin on a worker thread so the UI thread never waits on the network. A non-negative
     * id builds loginUser and then sets loginCid. A negative id resets the screen.
     */
    private void startWtLogin(final int loginType, final int businessType, final String account,
                              final String password, final String serverIp, final String nodeNo,
                              final String userType, final String userTag,
                              final int port, final String extra) {
        final PbTradeRequestService service = (PbTradeRequestService) moduleObject.mModuleObj;
        Thread trade = new Thread(new Runnable() {
            @Override
            public void run() {
                int cid = service.WTLogin(loginType, businessType,
                        account.getBytes(),
                        password.getBytes(),
                        serverIp.getBytes(),
                        nodeNo.getBytes(),
                        port,
                        extra);

                // loginUser is set before loginCid, so a reply that matches loginCid always finds
                // a user to attach to.
                if (cid >= 0) {
                    PbTradeLoginFragment.this.loginUser = new PbUser(account, password, serverIp, userType, userTag);
                }

                if (cid < 0) {
                    // The failure path touches views, so it is posted to uiHandler instead of
                    // running on the worker thread.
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
     * Runs only for the current login: cid must equal loginCid and loginUser must be non-null.
     * loginUser is cleared at the end, so a repeated reply for the same cid does nothing.
     */
    private void handleLoginResult(JSONObject packet, int cid) {
        if (this.loginCid == cid && packet != null && this.loginUser != null) {
            JSONArray data = (JSONArray) packet.get("data");
            String accNo;
            JSONObject item;
            if (data != null && !data.isEmpty()) {
                item = (JSONObject) data.get(0);
                // A link type of 2 stops here. Its dialog takes over, no trade data is stored, and
                // accountDataReady stays false.
                if (this.interceptLinkAccount(cid, item)) {
                    return;
                }

                PbTradeData tradeData = new PbTradeData(this.moduleObject);
                tradeData.mReconnected = false;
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
                accNo = PbJYDataManager.getInstance().getLoginList();
                // The login list is JSON. A Count of 0 or less returns at once. That skips storing
                // the trade data and the follow-up requests, and leaves loginUser set.
                if (!accNo.isEmpty()) {
                    try {
                        JSONObject jsonObj = (JSONObject) JSONValue.a(accNo);
                        if (jsonObj != null) {
                            int accNum = jsonObj.getAsNumber("Count").intValue();
                            if (accNum <= 0) {
                                return;
                            }

                            JSONArray accList = (JSONArray) jsonObj.get("Accinfo");
                            if (accList != null && !accList.isEmpty()) {
                                for (int i = 0; i < accList.size(); ++i) {
                                    JSONObject accInfo = (JSONObject) accList.get(i);
                                    // Only the entry with the same CID gives the server address.
                                    // For example, ServiceIP "h" and Port 8000 give "h:8000".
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
                // With link type 1 the notice is not shown here, because doLogin shows its own
                // link-account dialog for that type.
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

            // The follow-up requests depend on the login type string. Types 0, 5 and 7 query list
            // 6040 and holdings. Type 6 queries holdings only. Types 8 and 10 send the batch-over
            // request. Any other type sends nothing.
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

            // Builds the date as year plus zero-padded month and day. For example, month 3 and day
            // 7 become "03" and "07", giving an eight-digit string.
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(1);
            int monthNow = calendar.get(2) + 1;
            int dayNow = calendar.get(5);
            String monthStr = monthNow < 10 ? "0" + monthNow : monthNow + "";
            String dayStr = dayNow < 10 ? "0" + dayNow : dayNow + "";
            String timeStr = String.format("%d%s%s", yearNow, monthStr, dayStr);
            String value = String.format("%s:%s", "248", timeStr);
            PbJYDataManager.getInstance().Request_ListQuery(6071, this.pageId, this.pageId, cid, value);
            // With loginUser cleared, a second reply for this cid fails the null check above.
            this.loginUser = null;
            this.checkLoginComplete();
        }
    }

    /**
     * The data-received flag counts only for the current connection.
     */
    private void markLoginDataReceived(int cid) {
        if (this.loginCid == cid) {
            this.isDataReadyB = true;
            this.checkLoginComplete();
        }
    }

    /**
     * This flag and holdStockReady are set only in read-only mode, and only that mode waits for
     * them.
     */
    private void markStockReady(int cid) {
        if (this.loginCid == cid && this.isReadOnly) {
            this.isTimeOutFlag = true;
            this.checkLoginComplete();
        }
    }

    private void markHoldStockReady(int cid) {
        if (this.loginCid == cid && this.isReadOnly) {
            this.holdStockReady = true;
            this.checkLoginComplete();
        }
    }

    /**
     * Only status 5 counts as holdings ready. Every other status is ignored.
     */
    private void handleLoginStatus(JSONObject packet, int cid) {
        int status = PbSTD.StringToInt(packet.getAsString("223"));
        if (status == 5) {
            this.markHoldStockReady(cid);
        }

    }

    // Signals completion only once every required login step has reported back
    private void checkLoginComplete() {
        // Read-only mode needs four flags. Otherwise account data and the data-received flag are
        // enough.
        if (this.isReadOnly) {
            if (this.accountDataReady && this.isDataReadyB && this.holdStockReady && this.isTimeOutFlag) {
                this.uiHandler.sendEmptyMessage(MSG_LOGIN_COMPLETE);
            }
        } else if (this.accountDataReady && this.isDataReadyB) {
            this.uiHandler.sendEmptyMessage(MSG_LOGIN_COMPLETE);
        }

    }

    /**
     * Saves or updates the account and clears the inputs first. The remaining steps run only if
     * trade data was stored for loginCid, which handleLoginResult does.
     */
    private void doLogin() {
        this.openDefaultAccount();
        this.stopRefreshTimer();
        this.checkZtmsStatus(this.loginType);
        if (this.isAccountSaved) {
            this.updateSavedAccount(false);
        } else {
            this.updateSavedAccount(true);
        }

        this.selectedUser = null;
        this.clearLoginInputs();
        PbTradeData tradeData = PbJYDataManager.getInstance().mTradeDataMap.get(this.loginCid);
        if (tradeData != null) {
            tradeData.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(this.loginCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(this.pageId, this.pageId, this.loginType, this.loginCid);
            PbJYDataManager.getInstance().clearHistoryConnData(this.pageId, this.pageId);
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, this.onlineTimerInterval);
            this.dismissAlertDialog();
            this.openDefaultAccount();
            // Link type 1 asks the user before navigating. Type 2 was already stopped in
            // interceptLinkAccount, so it never navigates here. Every other type navigates at
            // once.
            if (1 == this.linkAccountType) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(this.getActivity());
                dialog.setLeftButton("取消", false);
                dialog.setRightButton("去修改", false);
                dialog.setContent(this.linkAccountMessage);
                dialog.setButtonListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onPositiveClicked(View imView, PbLinkAccountsDialogs dialogView) {
                        // Integer.MAX_VALUE means no cid extra is attached to the password-change
                        // intent.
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
     * Goes to the trade guide when the login type came from saved settings or is fixed. Otherwise
     * it uses the stored goto type: a negative value other than -1 leads to the guide, anything
     * else to the login-type page.
     */
    private void navigateAfterLogin() {
        if (!this.fromSavedLoginType && !this.isLoginTypeFixed) {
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
        // Reset comes after navigation and the eligibility check, which still read loginType and
        // loginCid.
        this.resetLoginState();
        if (this.loginType.equals("8")) {
            PbBindAccountManager.getInstance().checkBoundAccount();
        }

    }

    /**
     * Leaves the login state and timer stopped before opening the password change screen.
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
     * Returns true only for link type 2, after showing its dialog. A missing field sets the type
     * to Integer.MAX_VALUE, which matches neither 1 nor 2.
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
     * The eligibility check starts only for login types 0, 5 and 6.
     */
    private void refreshEligibility() {
        if ("0".equalsIgnoreCase(this.loginType) || "5".equalsIgnoreCase(this.loginType) || "6".equalsIgnoreCase(this.loginType)) {
            PbEligibilityManager.getInstance().startCheck(this.loginCid);
        }

    }

    /**
     * Non-8 types always give true. Type 8 gives true only for status 2 or 3, and false when no
     * trade data exists for loginCid.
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

    @Override
    public View createContentView() {
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.pb_trade_login_fragment, null);
        // pageId and handler are set before the views are built, because requests and callbacks
        // use them.
        this.pageId = 802002;
        this.handler = this.uiHandler;
        this.account = "";
        this.password = "";
        this.initSharedViews();
        PbActivityUtils.setSecureFlagForFragment(this);
        return this.rootView;
    }

    @Override
    public void initView() {
        super.initView();
        this.initLoginTypeView();
        // The type selector is hidden when at most one login type exists. A null array leaves it
        // visible.
        if (this.loginTypeArray != null && this.loginTypeArray.size() <= 1) {
            this.rootView.findViewById(R.id.rlayout_jiaoyileixing).setVisibility(View.GONE);
        }

    }

    public void hideKeyboard(EditText edtFlag) {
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
                // The dropdown icon shows only while the account field has text. Clearing the
                // field dismisses the popup.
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
                // 1 is MotionEvent.ACTION_UP, so the popup and focus respond only when the finger
                // lifts.
                if (event.getAction() == 1) {
                    PbTradeLoginFragment.this.accountEdit3.requestFocus();
                    if (PbTradeLoginFragment.this.accountUsers != null && !PbTradeLoginFragment.this.accountUsers.isEmpty()) {
                        PbTradeLoginFragment.this.showAccountPopup(PbTradeLoginFragment.this.accountLayout, PbTradeLoginFragment.this.accountUsers);
                    }

                    PbTradeLoginFragment.this.showKeyboard(PbTradeLoginFragment.this.accountEdit3);
                }

                // The account keyboard is created once and rebound to this field on every touch
                // event.
                if (PbTradeLoginFragment.this.accountKeyboard == null) {
                    PbTradeLoginFragment.this.accountKeyboard = new PbDigitKeyboard(PbTradeLoginFragment.this.activity, PbTradeLoginFragment.this.keyClickListener2, PbTradeLoginFragment.this.accountEdit3);
                    PbTradeLoginFragment.this.attachKeyboard(PbTradeLoginFragment.this.accountKeyboard);
                } else {
                    PbTradeLoginFragment.this.accountKeyboard.setEditText(PbTradeLoginFragment.this.accountEdit3);
                }

                PbTradeLoginFragment.this.accountKeyboard.setOutsideTouchable(true);
                PbTradeLoginFragment.this.accountKeyboard.setFocusable(false);
                PbTradeLoginFragment.this.accountKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning true consumes the touch, so the field gets no default touch handling.
                return true;
            }
        });
    }

    /**
     * Passing true dismisses the popup. Otherwise it shows every saved account for an empty key,
     * or the accounts whose number starts with the key.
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
                    // The loop ends early on an exact match, which dismisses the popup. Running
                    // out of accounts shows the prefix matches, or dismisses the popup when there
                    // are none.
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
     * accountsBackup is the list the adapter holds. It is refilled in place, so the adapter
     * created once always sees the current entries, and a caller's list is never shared with it.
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

        this.accountPopWindow.setAdapter(this.accountPopAdapter);
        this.accountPopWindow.setCallBack(this.popCallBack);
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
                // passwordCleared goes back to false on every edit, whether the field is empty or
                // not.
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
                    PbTradeLoginFragment.this.showKeyboard(PbTradeLoginFragment.this.accountEdit);
                    // passwordVisible follows the checkbox at the moment the password field is
                    // touched.
                    PbTradeLoginFragment.this.passwordVisible = PbTradeLoginFragment.this.cbSavePassword.isChecked();
                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(PbTradeLoginFragment.this.activity, PbTradeLoginFragment.this.keyClickListener, PbTradeLoginFragment.this.accountEdit);
                        PbTradeLoginFragment.this.attachKeyboard(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setEditText(PbTradeLoginFragment.this.accountEdit);
                    }

                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                return true;
            }
        });
    }

}
