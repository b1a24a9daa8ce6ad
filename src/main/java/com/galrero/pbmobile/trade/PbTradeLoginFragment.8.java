package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static final int MSG_LOGIN_COMPLETE = 6666;
    public static final int DEFAULT_TIMEOUT_SECONDS = 45;
    private ImageView mTradeCloseButton;
    private LinearLayout m_lly_LoginChoose;
    private LinearLayout mLoginContainer;
    private Button mLoginAccountTab;
    private LinearLayout mTradeLoginItemsLayout;
    private Button mLoggedAccountTab;
    private LinearLayout mAlreadyLoginAccLayout;
    private TextView mTradeTitle;
    private RelativeLayout mTradeLoginTypeLayout;
    private TextView mTradeLoginTypeText;
    private ImageView mTradeLoginTypeArrow;
    private RelativeLayout mTradeNodeLayout;
    private TextView mTradeNodeText;
    private ImageView mTradeNodeArrow;
    private Button mTradeLoginButton;
    private EditText mAccountEdit;
    private CheckBox mTradePasswordDisplayCheck;
    private EditText mTradeCheckCodeEdit;
    private EditText mTradeCommPwdEdit;
    private EditText mPasswordEdit;
    private TextView mKeepTimeText;
    private TextView mAccountLabel;
    private CheckBox mSaveAccountCheck;
    private ImageView mAccountClearIcon;
    private PbOnTradeFragmentListener mOnFragmentInteractionListener;
    private View rootView;
    private PbModuleObject m_moduleObj;
    private PbModuleObject m_moduleObjTradeSpeed;
    private RelativeLayout mTradeLoginLayout;
    private String m_sServerText;
    private boolean mSelectServerByAccount;
    private boolean mIsSpecifiedLoginType;
    private boolean mIsNewAccountLogin;
    private boolean mExtraLoginMode;
    private boolean mIsOpenedFromOtherPage;
    // 登录类型
    private String m_loginType;
    private ImageView mPasswordClearIcon;
    private ImageView mCheckCodeClearIcon;
    private ImageView mTradeClearCommPwdIcon;
    private TextView mCheckCodeLabel;
    private TextView mCommPwdLabel;
    private TextView mTradeRegisterText;
    private ImageView mTradeCheckCodeImage;
    private RelativeLayout mTradeAccountRowLayout;
    private RelativeLayout mTradeCheckCodeLayout;
    private RelativeLayout mTradeCommPwdLayout;
    private ListView mHistoryAccountListView;
    private CheckBox mReadFileCheck;
    private TextView mReadFileText1;
    private TextView mReadFileText2;
    private PbHistoryAccountPopWindow myAccountPopWindow;// 弹窗
    private int mContainerTop;
    private int mScrollOffset;
    private JSONObject m_jsonObjAllLoginType;
    private JSONObject m_jsonObjCurrentLoginType;
    private JSONObject m_jsonServerTrade;
    private JSONArray mSupportedLoginTypes;
    // Selected server node index per login type
    private Map<String, Integer> mNodeIndexMap;
    private List<PbUser> mAlreadyLoginAccArray;
    private boolean mAgreementAccepted = true;
    private int mLoginTypeIndex = 0;
    private int mSelectedNodeIndex = -1;
    private boolean mPasswordVisility = false;

    // Scroll the form so that the edited field stays above the keyboard
    private final Runnable mScrollToInputRunnable = new Runnable() {
        @Override
        public void run() {
            PbTradeLoginFragment.this.mLoginContainer.scrollTo(0, PbTradeLoginFragment.this.mScrollOffset);
        }
    };

    // Scroll the form back to its original position
    private final Runnable mScrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing mCurrentEdit along with the offset means no field counts as edited until a
            // keyboard opens again.
            PbTradeLoginFragment.this.mScrollOffset = 0;
            PbTradeLoginFragment.this.mCurrentEdit = null;
            PbTradeLoginFragment.this.mLoginContainer.scrollTo(0, PbTradeLoginFragment.this.mContainerTop);
        }
    };

    /**
     * Tapping the login layout outside a field scrolls the form back.
     */
    private View.OnClickListener mScrollBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PbTradeLoginFragment.this.mHandler.post(PbTradeLoginFragment.this.mScrollBackRunnable);
        }
    };

    /**
     * Only the three custom keyboard types are watched; any other PopupWindow, or a null handler,
     * leaves the window without a listener.
     */
    private void registerKeyboardListener(PopupWindow window) {
        if (window != null && mHandler != null) {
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
     * Showing a keyboard cancels any pending scroll back so a quick hide then show does not undo
     * the new offset.
     */
    private void onKeyboardStateChanged(boolean shown, EditText text, PopupWindow window) {
        if (shown) {
            mScrollOffset = calculateScrollOffset(window, text);
            mHandler.removeCallbacks(mScrollBackRunnable);
            mHandler.post(mScrollToInputRunnable);
        } else {
            // The 100 ms delay lets a following show event cancel the scroll back when focus moves
            // from one field to another.
            mHandler.postDelayed(mScrollBackRunnable, 100L);
        }
    }

    /**
     * Custom keyboards take the place of the system one, so it is hidden and kept from opening on
     * focus.
     */
    public void disableSoftKeyboard(EditText editText) {
        //Hide the keyboard
        hideKeyboard(editText);
        //Keep keyboard invisible
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //Stop the system keyboard from showing when the field gains focus
        int sdkInt = Build.VERSION.SDK_INT;
        String methodName;
        // API 16 and later use setShowSoftInputOnFocus, API 14 and 15 use
        // setSoftInputShownOnFocus, and older versions fall back to TYPE_NULL.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PbOnTradeFragmentListener, otherwise attaching fails at
        // once.
        try {
            mOnFragmentInteractionListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible clears the inputs first, then refreshes the page and the form in that
        // order.
        if (!hidden) {
            clearLoginInputs();
            refreshLoginPage();
            resetLoginForm();
        } else if (myAccountPopWindow != null) {
            myAccountPopWindow.dismiss();
        } else {
            openDefaultAccount();
            stopRefreshTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while hidden only dismisses the history popup.
        if (!isHidden()) {
            resetLoginForm();
            disableSoftKeyboard(mPasswordEdit);
        } else if (myAccountPopWindow != null) {
            myAccountPopWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PbLog.d("LoginFragment OnPause==");
    }

    /**
     * Null or empty login types and negative indexes are ignored, so the map never holds them.
     */
    private void saveNodeIndex(String loginType, int index) {
        if (loginType != null && !loginType.isEmpty() && index >= 0) {
            if (mNodeIndexMap == null) {
                mNodeIndexMap = new HashMap<>();
            }
            mNodeIndexMap.put(loginType, index);
        }
    }

    /**
     * Any login type with no saved index, or a null or empty type, maps to node 0.
     */
    private int getNodeIndex(String loginType) {
        int index;
        if (loginType != null && !loginType.isEmpty()) {
            if (mNodeIndexMap == null) {
                mNodeIndexMap = new HashMap<>();
            }
            Integer value = mNodeIndexMap.get(loginType);
            index = value == null ? 0 : value.intValue();
        } else {
            index = 0;
        }
        return index;
    }

    public void setSpecifiedLoginType(String loginType, boolean specified) {
        this.m_loginType = loginType;
        this.mIsSpecifiedLoginType = specified;
    }

    /**
     * A new account login always starts at node 0 for that type.
     */
    public void setNewAccountLoginType(String loginType, boolean newAccount) {
        this.m_loginType = loginType;
        this.mIsNewAccountLogin = newAccount;
        saveNodeIndex(loginType, 0);
        mSelectedNodeIndex = 0;
    }

    public void setExtraLoginMode(boolean extraLoginMode) {
        this.mExtraLoginMode = extraLoginMode;
    }

    public void setOpenedFromOtherPage(boolean openedFromOtherPage) {
        this.mIsOpenedFromOtherPage = openedFromOtherPage;
    }

    private void bindViews() {
        mLoginContainer = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.ll_login_container_except_title);
        // getTop is read during setup, which may be before layout, so this is the offset the
        // scroll back returns to.
        mContainerTop = mLoginContainer.getTop();
        mTradeCloseButton = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_public_head_left_back);
        mTradeCloseButton.setOnClickListener(this);
        // The close button and the login type tabs are shown in opposite cases: close only when
        // the type is set or the page was opened from elsewhere.
        if (!mIsSpecifiedLoginType && !mIsOpenedFromOtherPage) {
            mTradeCloseButton.setVisibility(View.GONE);
        } else {
            mTradeCloseButton.setVisibility(View.VISIBLE);
        }
        mTradeTitle = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_public_head_middle_name);
        mTradeTitle.setVisibility(View.VISIBLE);
        mTradeTitle.setText(com.galrero.pbmobile.R.string.IDS_jydl);
        mTradeLoginLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login);
        m_lly_LoginChoose = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_login_choose);
        if (!mIsSpecifiedLoginType && !mIsOpenedFromOtherPage) {
            m_lly_LoginChoose.setVisibility(View.VISIBLE);
        } else {
            m_lly_LoginChoose.setVisibility(View.GONE);
        }
        mLoginAccountTab = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login_dlzh);
        mLoginAccountTab.setOnClickListener(this);
        mTradeLoginItemsLayout = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login_items);
        mTradeLoginItemsLayout.setVisibility(View.VISIBLE);
        mLoggedAccountTab = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login_ydlzh);
        mLoggedAccountTab.setOnClickListener(this);
        mAlreadyLoginAccLayout = (LinearLayout) rootView.findViewById(com.galrero.pbmobile.R.id.llayout_already_login_acc);
        mAlreadyLoginAccLayout.setVisibility(View.GONE);
        mTradeLoginTypeLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_jiaoyileixing);
        mTradeLoginTypeLayout.setOnClickListener(this);
        mTradeLoginTypeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_jiaoyileixing_input);
        mTradeLoginTypeArrow = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_jiaoyileixing_btn);
        // A set login type cannot be changed, so its arrow is hidden but keeps its space.
        if (mIsSpecifiedLoginType) {
            mTradeLoginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            mTradeLoginTypeArrow.setVisibility(View.VISIBLE);
        }
        mTradeNodeLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_jiaoyifuwuqi);
        mTradeNodeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_jiaoyifuwuqi_input);
        mTradeNodeArrow = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_jiaoyifuwuqi_btn);
        mTradeAccountRowLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_zhanghu);
        mAccountLabel = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_zhanghu);
        initAccountInput();
        mAccountClearIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_zhanghu_clear);
        mAccountClearIcon.setOnClickListener(this);
        mSaveAccountCheck = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.cb_save_zhanghu);
        mSaveAccountCheck.setOnCheckedChangeListener(this);
        mPasswordClearIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_mima_clear);
        mPasswordClearIcon.setOnClickListener(this);
        mTradePasswordDisplayCheck = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.cb_mima_display);
        // The visibility flag starts from the checkbox state before the listener is attached, so
        // the initial state causes no callback.
        mPasswordVisility = mTradePasswordDisplayCheck.isChecked();
        mTradePasswordDisplayCheck.setOnCheckedChangeListener(this);
        initPasswordInput();
        mTradeCheckCodeLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_yanzhengma);
        mCheckCodeLabel = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_yanzhengma);
        mCheckCodeClearIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_yzm_clear);
        mCheckCodeClearIcon.setOnClickListener(this);
        mTradeCheckCodeEdit = (EditText) rootView.findViewById(com.galrero.pbmobile.R.id.edit_yanzhengma);
        mTradeCheckCodeEdit.setVisibility(View.GONE);
        mTradeCheckCodeImage = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_showCode);
        // The check code image is loaded now but stays hidden with its field until a login type
        // needs it.
        mTradeCheckCodeImage.setImageBitmap(PbCheckCode.getInstance().getBitmap());
        mTradeCheckCodeImage.setOnClickListener(this);
        mTradeCheckCodeImage.setVisibility(View.GONE);
        mCommPwdLabel = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_tongxunmima);
        mTradeCommPwdLayout = (RelativeLayout) rootView.findViewById(com.galrero.pbmobile.R.id.rlayout_tongxunmima);
        mTradeCommPwdEdit = (EditText) rootView.findViewById(com.galrero.pbmobile.R.id.edit_tongxunmima);
        mTradeCommPwdLayout.setVisibility(View.GONE);
        mTradeClearCommPwdIcon = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.iv_txmm_clear);
        mTradeClearCommPwdIcon.setOnClickListener(this);
        mKeepTimeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_baochitime);
        mKeepTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mKeepTimeText.getPaint().setAntiAlias(true);
        mKeepTimeText.setOnClickListener(this);
        initKeepTimeView();
        mTradeLoginButton = (Button) rootView.findViewById(com.galrero.pbmobile.R.id.btn_trade_login);
        mTradeLoginButton.setOnClickListener(this);
        mTradeRegisterText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_trade_register);
        mTradeRegisterText.setOnClickListener(this);
        rootView.findViewById(com.galrero.pbmobile.R.id.llayout_trade_login).setOnClickListener(mScrollBackClickListener);
        mReadFileCheck = (CheckBox) rootView.findViewById(com.galrero.pbmobile.R.id.ckb_read_file);
        mReadFileText1 = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_read_file_word1);
        mReadFileText2 = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_read_file_word2);
        if ("" != null && !"".isEmpty()) {
            mReadFileCheck.setOnCheckedChangeListener(this);
            mAgreementAccepted = false;
            mReadFileText2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mReadFileText2.getPaint().setAntiAlias(true);
            mReadFileText1.setOnClickListener(this);
            mReadFileText2.setOnClickListener(this);
        } else {
            mAgreementAccepted = true;
            mReadFileCheck.setVisibility(View.GONE);
            mReadFileText1.setVisibility(View.GONE);
            mReadFileText2.setVisibility(View.GONE);
        }
    }

    /**
     * Stale connection data is cleared before the modules are queried, and the flag reset so this
     * happens once.
     */
    private void initTradeModules() {
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        m_moduleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, m_moduleObj);
        m_moduleObjTradeSpeed = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, m_moduleObjTradeSpeed);
        // Config, servers and login types are read in this order because loadLoginTypes needs the
        // parsed server file.
        readCommConfig();
        loadTradeSpeedServers();
        loadLoginTypes();
        // The node map is recreated here, dropping node indexes saved earlier.
        mNodeIndexMap = new HashMap<>();
        refreshLoginPage();
    }

    private void readCommConfig() {
        PbIniFile file = new PbIniFile();
        String confPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        file.setFilePathAndName(activity.getApplicationContext(), confPath);
        if (file != null) {
            mSelectServerByAccount = file.ReadInt("SelectServByAcc", "SelectServByAcc", 0) > 0;
        }
    }

    private void loadTradeSpeedServers() {
        byte[] buffer = new byte[1024];
        // The first call uses a 1024-byte buffer, and a positive return is taken as the size
        // needed, so the second call gets one extra byte; a return of -1 means a file error and -3
        // a parse error.
        int length = ((PbTradeSpeedService) m_moduleObjTradeSpeed.mModuleObj).TSP_GetServerFromFile(1024, buffer);
        if (length > 0) {
            // The first call returned the needed size, read again with a buffer large enough
            buffer = new byte[length + 1];
            PbTradeSpeedService speedService = (PbTradeSpeedService) m_moduleObjTradeSpeed.mModuleObj;
            // The length passed on the second call matches the new buffer size (length + 1), so
            // the service can fill the whole buffer.
            length++;
            length = speedService.TSP_GetServerFromFile(length, buffer);
        }
        if (length == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
        } else if (length == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
        } else if (buffer != null && buffer.length != 0) {
            // Skip the trailing zero bytes
            int end = buffer.length - 1;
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
            // Pre-increment turns the index of the last non-zero byte into a count, for example
            // end 9 gives 10 bytes.
            m_sServerText = new String(buffer, 0, ++end);
            if (m_sServerText != null && !m_sServerText.isEmpty()) {
                // The parsed result is cast to JSONObject, so the file must hold a JSON object at
                // the top level; a null result shows a toast and leaves m_jsonObjAllLoginType
                // null.
                m_jsonObjAllLoginType = (JSONObject) JSONValue.parse(m_sServerText);
                if (m_jsonObjAllLoginType == null) {
                    Toast.makeText(activity, "\u914d\u7f6e\u6587\u4ef6\u6709\u8bef", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
        }
    }

    private void loadLoginTypes() {
        if (m_jsonObjAllLoginType != null) {
            // "LoginType" must be a JSONArray of strings in the file, or the casts here and below
            // throw.
            JSONArray loginTypes = (JSONArray) m_jsonObjAllLoginType.get("LoginType");
            JSONArray supportedTypes = new JSONArray();
            // The result keeps the order of the global supported-type array and only keeps types
            // also listed in the file, compared without case; a type listed twice in the file is
            // added twice.
            for (String type : PbGlobalData.getInstance().getJYSupportTypeArray()) {
                int size = loginTypes.size();
                for (int i = 0; i < size; i++) {
                    if (type.equalsIgnoreCase((String) loginTypes.get(i))) {
                        supportedTypes.add(type);
                    }
                }
            }
            mSupportedLoginTypes = supportedTypes;
        }
    }

    private void refreshLoginPage() {
        // Without a set login type, the type and server selection are cleared each time and the
        // node row stops taking clicks until a type is chosen.
        if (!mIsSpecifiedLoginType && !mIsOpenedFromOtherPage) {
            mTradeLoginTypeText.setText("");
            m_jsonObjCurrentLoginType = null;
            mLoginTypeIndex = 0;
            mTradeNodeText.setText("");
            m_jsonServerTrade = null;
            mTradeNodeLayout.setClickable(false);
            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                showLoginForm();
            } else {
                // When only one login type is supported it becomes the goto type, so the page
                // jumps straight to that type instead of asking.
                if (mSupportedLoginTypes != null && mSupportedLoginTypes.size() == 1) {
                    String onlyType = (String) mSupportedLoginTypes.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(onlyType);
                }
                String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                // The goto type is read as a number: 0 or more is a login type with already logged
                // in accounts, -1 means pick from the history accounts, and -2 or any other
                // negative value shows the login form.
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

    private void loginWithAlreadyLoginAccount(String loginType) {
        ArrayList<PbUser> alreadyLoginUserArrayFromLoginType = PbJYDataManager.getInstance()
                .getAlreadyLoginUserArrayFromLoginType(loginType);
        // Login type "0" also takes the accounts logged in under type "5", so both are tried
        // together.
        if (loginType.equalsIgnoreCase("0")) {
            alreadyLoginUserArrayFromLoginType.addAll(PbJYDataManager.getInstance()
                    .getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int size = alreadyLoginUserArrayFromLoginType.size();
        // With no logged in account for this type, the form opens as a new account login for that
        // type.
        if (size == 0) {
            this.m_loginType = loginType;
            mIsNewAccountLogin = true;
            showLoginForm();
        } else {
            // Use the most recently logged in account
            PbUser user = alreadyLoginUserArrayFromLoginType.get(size - 1);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // The trade page opens only when resetting the current cid produced trade data; if
            // not, nothing is shown here.
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                gotoTradePage(user.getLoginType());
            }
        }
    }

    private void loginWithHistoryAccount() {
        loadAlreadyLoginAccounts();
        // An empty list stands in for null so the size checks below always run.
        if (mAlreadyLoginAccArray == null) {
            mAlreadyLoginAccArray = new ArrayList<>();
        }
        int size = mAlreadyLoginAccArray.size();
        if (size == 0) {
            showLoginForm();
        } else if (size == 1) {
            PbUser user = mAlreadyLoginAccArray.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                gotoTradePage(user.getLoginType());
            }
        } else {
            showAlreadyLoginAccounts();
        }
    }

    private void showLoginForm() {
        setTabSelected(false);
        refreshLoginForm();
    }

    // true shows the already logged in accounts tab, false the login form tab
    private void setTabSelected(boolean alreadyLoginTab) {
        if (alreadyLoginTab) {
            mLoginAccountTab.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color18));
            mLoggedAccountTab.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color1));
            mTradeLoginItemsLayout.setVisibility(View.GONE);
            mAlreadyLoginAccLayout.setVisibility(View.VISIBLE);
        } else {
            mLoginAccountTab.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color1));
            mLoggedAccountTab.setTextColor(getResources().getColor(com.galrero.pbmobile.R.color.pb_color18));
            mTradeLoginItemsLayout.setVisibility(View.VISIBLE);
            mAlreadyLoginAccLayout.setVisibility(View.GONE);
        }
    }

    private void refreshLoginForm() {
        // Views are updated before the login button so its state reflects the current fields.
        updateLoginFormViews();
        refreshLoginButton();
    }
}
