package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.util.ArrayList;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";
    public static final int[] REFRESH_INTERVALS = {5,10,15,30,60};
    private boolean fromSavedLoginType;
    private boolean fromGotoLoginType;
    private boolean isReadOnly;
    private String loginType;
    private String nodeName;
    private String nodeId;
    private String ppfType;
    private String loginTypeName;
    private String businessType;
    /*密码*/
    private String password;
    private PbUser selectedUser;
    private JSONObject loginTypeJson;
    private JSONObject loginTypesJson;
    private JSONObject loginConfig;
    private JSONArray loginTypeArray;
    private JSONArray accountTypeNames;
    private JSONArray accountTypeCodes;
    private JSONArray codeHints;
    private JSONArray codeTypes;
    private Map<String, Integer> loginTypeIndexMap;
    private RelativeLayout mainLayout, commPwdLayout;
    private ListView accountTypeList,alreadyLoginList,lvAccountHistory;
    private CheckBox cbSavePassword, rememberCheck, agreementCheck;
    private ImageView clearDynamicPwdIcon, clearCommPwdIcon, captchaImage, loginTypeArrow, nodeArrow;
    private View rootView;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private PopupWindow accountTypePopup, codeTypePopup;
    public PbDigitKeyboard digitKeyboard2;
    public PbSymbolKeyboard symbolKeyboard2;
    public PbDigitKeyboard commPwdKeyboard;
    private Dialog loadingDialog;
    private PbAlertDialog alertDialog;
    private TextView futuresOptionText, loginTypeText, nodeText,accountTypeText,codeTypeText,accountHintText;
    private RelativeLayout loginTypeLayout,nodeLayout,checkCodeLayout,accountRowLayout;
    private ArrayList<String> accountTypeNameList = new ArrayList<>();
    private ArrayList<String> codeTypeNames = new ArrayList<>();//登录验证类型
    private ArrayList<PbUser> accountUsers = new ArrayList<>();//账户列表
    private boolean commPwdRequired;
    private PbModuleObject moduleObject;
    private PbModuleObject tradeModule;
    private EditText accountEdit,accountEdit2,accountEdit3;
    private EditText commPwdInput;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private boolean isAgreement = true;
    private ImageView accountDropdownIcon;
    private TextView agreementText;
    private int loginTypeIndex = 0;
    private int nodeIndex = 0;
    private int pendingServerIndex = -1;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;//登录验证类型索引
    private boolean isAccountSaved = false;//是否将以下框内信息保存
    private boolean passwordCleared = false;
    private Dialog hintDialog;
    private ArrayList<PbUser> accountsBackup = new ArrayList<PbUser>();

    /**
     * Masks each character of the communication password with a filled circle while keeping the
     * real text in the field.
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
        View view = LayoutInflater.from(activity).inflate(com.galrero.pbmobile.R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Half the display width, e.g. 540 px on a 1080 px wide screen.
        int width = size.x / 2;
        codeTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside touches and the back key to close
        // it, so a transparent one is set.
        codeTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow可获取焦点
        codeTypePopup.setFocusable(true);

        lvAccountHistory = (ListView) view.findViewById(com.galrero.pbmobile.R.id.lv_trade_login_popwindow);
        // Copied into a new list so the adapter does not share codeTypeNames, which
        // refreshVerifyTypeView clears and refills.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            // Request 10 with result 11 is the login type picker. The chosen index is read back
            // into loginTypeArray, so the picker must use the same order.
            if (requestCode == 10 && resultCode == 11) {//选择登录类型返回
                loginTypeIndex = bundle.getInt("LoginTypeIndex");
                loginType = (String) loginTypeArray.get(loginTypeIndex);
                if (!isReadOnly) {
                    // A read-only screen keeps the saved-type flag, so refreshLoginTypeState will
                    // not swap the type for the indexed one.
                    fromSavedLoginType = false;
                }
                // The goto type is overwritten only when the current one parses to a non-negative
                // number.
                if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                    PbJYDataManager.getInstance().setGotoLoginType(loginType);
                }
                // A type seen for the first time starts on its first node, so getSavedNodeIndex
                // has a value to return.
                if (!loginTypeIndexMap.containsKey(loginType)) {
                    saveNodeIndex(loginType, 0);
                }
                nodeIndex = getSavedNodeIndex(loginType);
                // A pending server choice belongs to the old login type, so it is dropped before
                // the refresh.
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
     * Settles loginType and its index, then loads accounts and nodes, but only when the type is in
     * loginTypeArray.
     */
    private void refreshLoginTypeState() {
        // A type from saved or goto state is kept as is. Otherwise the type at loginTypeIndex
        // wins.
        if (TextUtils.isEmpty(loginType) || (!fromSavedLoginType && !fromGotoLoginType)) {
            loginType = (String) loginTypeArray.get(loginTypeIndex);//按当前索引取登录类型
        }
        // The match ignores case. If nothing matches, loginTypeIndex keeps its old value.
        for (int i = 0; i < loginTypeArray.size(); i++) {
            String loginTypeTemp = (String) loginTypeArray.get(i);
            if (loginTypeTemp.equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }
        // For type "0", use "0" if the list has it, otherwise "5". If neither is present, "0"
        // stays and fails the contains check below.
        if(loginType.equalsIgnoreCase("0") && loginTypeArray != null && !loginTypeArray.isEmpty()) {
            if(loginTypeArray.contains("0")) {
                loginType = "0";
            } else if(loginTypeArray.contains("5")) {
                loginType = "5";
            }
        }
        updateLoginTypeLabel(loginType);
        updateFuturesOptionView(loginType);
        // An unlisted type loads no accounts or nodes. It only sets whether the type row can be
        // tapped.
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
            loadAccountList();
            if (accountUsers != null && !accountUsers.isEmpty()) {
                // The first account is picked only when none is selected yet, so an earlier choice
                // survives a refresh.
                if (selectedUser == null) {
                    selectedUser = accountUsers.get(0);
                }
                // The backup holds a copy of the accounts list as it was at this point.
                if (accountsBackup != null) {
                    accountsBackup.clear();
                    accountsBackup.addAll(accountUsers);
                }
            } else {
                // With no accounts there is nothing to preselect, so node and account type fall
                // back to their defaults.
                selectedUser = null;
            }
            loadLoginTypeNodes();
        }
    }

    /**
     * Only types in loginTypeArray get a label. Any other type, or an unlisted code, shows an
     * empty text.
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
     * Only type "8" shows the tappable futures option text. Every other type hides it and removes
     * its space.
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
     * Reads the "LoginType_<type>" block. NodeCount must be present here, or the unboxing fails.
     */
    private void loadLoginTypeNodes() {
        loginTypeJson = (JSONObject) loginTypesJson.get("LoginType_" + loginType);
        int nodeCount = (Integer) loginTypeJson.getAsNumber("NodeCount");
        // With one node there is nothing to pick, so the node row is locked and its arrow hidden.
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
     * Picks the node to show. The selected user's node comes first, then any pending server
     * choice, which is also saved.
     */
    private void refreshNodeSelection() {
        if(loginTypeJson!=null) {
            if(selectedUser!=null) {
                // findNodeIndex counts from 1 and the node index counts from 0, e.g. a match on
                // "Node3" gives nodeIndex 2.
                nodeIndex = findNodeIndex(selectedUser)-1;
            }
            if(pendingServerIndex >= 0 && nodeIndex != pendingServerIndex) {
                nodeIndex = pendingServerIndex;
                saveNodeIndex(loginType, nodeIndex);
            }
            // Node keys start at 1, so nodeIndex 0 reads "Node1". A missing key leaves the labels
            // and views as they were.
            loginConfig = (JSONObject) loginTypeJson.get("Node" + (nodeIndex + 1));
            if(loginConfig != null) {
                nodeName = loginConfig.getAsString("NodeName");
                nodeText.setText(nodeName);
                nodeId = loginConfig.getAsString("NodeId");
                String ppf = loginConfig.getAsString("PPFType");
                // A missing PPFType is stored as an empty string so later string use needs no null
                // check.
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
        // Stays 1 when nothing matches or when there are fewer than two nodes, which maps to the
        // first node.
        int matchedIdx = 1;
        if(loginTypeJson != null) {
            int nodeCount = loginTypeJson.getAsNumber("NodeCount").intValue();
            if(nodeCount >= 2) {
                for(int i = 0; i<nodeCount; i++) {
                    // This loop also rewrites the loginConfig and nodeId fields, leaving them at
                    // the last node read. The caller reloads loginConfig afterwards.
                    loginConfig = (JSONObject) loginTypeJson.get("Node" + (i+1));
                    if(loginConfig != null) {
                        nodeId = loginConfig.getAsString("NodeId");
                        // Both the node id and the login type must match. The loop does not break,
                        // so the last matching node wins.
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
        int accountTypeCount = PbSTD.StringToInt(loginConfig.getAsString("AccTypeCount"));
        if (accountTypeCount > 0) {
            businessType = loginConfig.getAsString("XWLB");
            accountTypeNames = (JSONArray) loginConfig.get("AccTypeName");
            accountTypeCodes = (JSONArray) loginConfig.get("AccType");

            // Both arrays are needed. If one is missing the method stops, so the label, the arrow
            // and the list stay as they were.
            if (accountTypeCodes == null || accountTypeNames == null) return;
            accountTypeIndex = 0;
            if (selectedUser != null) {
                // With no selected user, or no match, the first account type is shown.
                accountTypeIndex = findAccountTypeIndex(accountTypeCodes,selectedUser);
            }
            if (accountTypeNames != null && accountTypeNames.size() > 0){
                accountTypeText.setText((String)accountTypeNames.get(accountTypeIndex));
            }
            Drawable rightArrow = getResources().getDrawable(com.galrero.pbmobile.R.drawable.pb_trade_login_more);
            rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
            if(accountTypeCount > 1) {
                accountTypeText.setCompoundDrawables(null, null, rightArrow, null);//设置右边下拉小三角
                accountTypeText.setOnClickListener(this);
            } else {
                accountTypeText.setCompoundDrawables(null, null, null, null);//去掉右边下拉小三角
                accountTypeText.setClickable(false);
            }
            accountTypeNameList.clear();
            // Reads AccTypeCount names, so AccTypeName must hold at least that many entries.
            for (int i = 0; i < accountTypeCount; i++) {
                accountTypeNameList.add((String) accountTypeNames.get(i));
            }
        }
    }

    /**
     * Case-insensitive lookup of the user's account type code. It returns 0 for an empty array or
     * no match.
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
     * Sets up the verification code row and the communication password row from the current node's
     * config.
     */
    private void refreshVerifyTypeView() {
        Drawable rightArrow = getResources().getDrawable(com.galrero.pbmobile.R.drawable.pb_trade_login_more);
        rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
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
            // The verification type always resets to the first entry on every refresh.
            verifyTypeIndex = 0;
            for (int i = 0; i < verifyTypeCount; i++) {
                codeTypeNames.add((String) codeHints.get(i));
            }
            codeTypeText.setText(codeTypeNames.get(verifyTypeIndex));
            accountEdit2.setVisibility(View.VISIBLE);
            // Verification codes are numeric strings. 1 is a picture code with a fresh image and
            // number input. 2 is a dynamic password with masked text.
            int type = Integer.parseInt((String) codeTypes.get(verifyTypeIndex));
            if(type == 1) { // 图形验证码
                captchaImage.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                accountEdit2.setHint("");
                accountEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                captchaImage.setVisibility(View.GONE);
                if(type == 2) {//动态口令
                    accountEdit2.setHint(activity.getResources().getString(com.galrero.pbmobile.R.string.IDS_DongTaiKouLing_hint));
                    accountEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
            // Each call adds one more text watcher to accountEdit2. The touch listener is replaced
            // each time.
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
        }
    }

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
                // Only ACTION_UP opens the keyboard. Returning true consumes every touch event, so
                // the system keyboard never opens from a tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        accountEdit2.requestFocus();
                        hideSoftInput(accountEdit2);
                        // The keyboard is made once and reused. Later taps only rebind it to the
                        // field.
                        if (digitKeyboard2 == null) {
                            digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3, accountEdit2);
                            initKeyboardWindow(digitKeyboard2);
                        } else {
                            digitKeyboard2.setEditText(accountEdit2);
                        }
                        digitKeyboard2.setOutsideTouchable(true);
                        // A non-focusable popup leaves focus on the field, so the custom keys type
                        // into it.
                        digitKeyboard2.setFocusable(false);
                        digitKeyboard2.showAtLocation(rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }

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
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        commPwdInput.requestFocus();
                        hideSoftInput(commPwdInput);
                        // Same pattern as the dynamic password keyboard, but with its own key
                        // listener and field.
                        if (commPwdKeyboard == null) {
                            commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                            initKeyboardWindow(commPwdKeyboard);
                        } else {
                            commPwdKeyboard.setEditText(commPwdInput);
                        }
                        // 设置密码隐藏
                        commPwdInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        commPwdKeyboard.setOutsideTouchable(true);
                        commPwdKeyboard.setFocusable(false);
                        commPwdKeyboard.showAtLocation(rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }

                return true;
            }
        });

    }

    /**
     * Clears every typed field and the stored password, and draws a new picture code, e.g. after
     * the login type or server changes.
     */
    private void clearLoginInputs() {
        accountTypeIndex = 0;
        accountEdit3.setText("");
        accountEdit.setText("");
        password = "";
        accountEdit2.setText("");
        if(captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPwdInput.setText("");
    }

    /**
     * Unlike clearLoginInputs, this keeps a typed account and fills in the default one only when
     * the field is empty.
     */
    private void resetLoginForm() {
        hideKeyboards();
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoginAccounts();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit3.getText().toString())) {
            loadDefaultAccount(loginType);
        }

        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            accountEdit.setText("");
            password = "";
        }
        accountEdit2.setText("");
        if(captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPwdInput.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == cbSavePassword.getId()) {
            // Nothing is shown when there is no password or it has been cleared.
            if (password == null || passwordCleared)
                return;
            StringBuilder saStringBuilder = new StringBuilder();
            int i;
            // Checked shows the plain password in accountEdit. Unchecked shows one "●" per
            // character, e.g. five bullets for a 5-char password.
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
            if (isChecked) {
                isAccountSaved = true;
            } else {
                isAccountSaved = false;
            }
        } else if (buttonView.getId() == agreementCheck.getId()) {
            // The agreement flag is flipped from its own state rather than from isChecked, and the
            // box is set to match it.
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
     * Shows a loading dialog that cannot be cancelled, after dismissing any dialog still showing.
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
                    // Back while loading finishes every activity in the stack, not just this
                    // screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PbActivityStack.getInstance().finishAllActivities(true);
                        return true;
                    }
                    return false;

                }
            });
        }
        loadingDialog.show();

    }

    /**
     * Dismisses the loading dialog. The field is set to null only when the dialog was showing, so
     * a hidden one is kept for reuse.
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

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Network error and timeout run the same teardown and differ only in the message shown.
     */
    private void showNetworkError() {
        onReleaseResources();
        hideKeyboards();
        openDefaultAccount();
        resetLoginState();
        showMessage("网络请求异常,请检测网络!");
    }

    private void showNetworkTimeout() {
        onReleaseResources();
        hideKeyboards();
        openDefaultAccount();
        resetLoginState();
        showMessage("网络请求超时!");
    }

    private void onReleaseResources() {
    }

}
