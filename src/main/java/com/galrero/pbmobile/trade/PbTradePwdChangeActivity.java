/*
 * Lets a logged-in trading user change one of the password types listed in PbTradeConfig.ini.
 * onPreCreated loads the type list, binds the views and looks up the trade module. Touching a
 * password field hides the system keyboard and opens an in-app digit, letter or symbol keyboard.
 * That keyboard's listener builds the real text in mPwdOld, mPwdNew or mPwdConfirm, while the
 * field itself shows only dots. submitChange validates those strings, encrypts the old and new
 * ones through the trade service, sends function 6023 and starts a ten-second timer. mHandler
 * takes the reply, and mChangeSuccess is the flag the reply and the timer share.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

/**
 * 密码修改界面
 */
public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Capacity of each byte buffer that receives an encrypted password in submitChange. The same
     * value is handed to WTEncrypt as the output limit, so buffer size and limit change together
     * if this is edited.
     */
    public static final int CACHE_SIZE = 2048;
    /**
     * Map key, inside each type's config, for field 2 of its 类别N entry. submitChange sends it
     * parsed as an int. After success, the confirm button finishes the page when it is 1 and logs
     * the account out for any other value.
     */
    private static final String KEY_PW_TYPE = "pw_type";
    /**
     * Keys for the titles of the old, new and confirm fields. loadConfig stores field 1 of entries
     * 输入框N_1 to 输入框N_3 under them, in the order mTitleKeys lists them.
     */
    private static final String KEY_PW_TITLE1 = "pw_title1";
    private static final String KEY_PW_TITLE2 = "pw_title2";
    private static final String KEY_PW_TITLE3 = "pw_title3";
    /**
     * Keys for the hints of the three fields. They are filled from field 2 of each 输入框N_M entry
     * and read back by refreshHints through mHintKeys.
     */
    private static final String KEY_PW_HINT1 = "pw_hint1";
    private static final String KEY_PW_HINT2 = "pw_hint2";
    /**
     * Extra read from the type picker's result to get the chosen index. The picker is started with
     * a different extra, MimaTypeIndex, so both names have to agree with the picker's own code.
     */
    public static final String KEY_MIMA_TYPE_INDEX = "MIMA_TYPE";
    private static final String KEY_PW_HINT3 = "pw_hint3";
    /**
     * onActivityResult applies a picker result only when the request code is this one and the
     * result code is RESULT_CODE_MIMA_TYPE. Any other pair is ignored.
     */
    public static final int REQUEST_CODE_MIMA_TYPE = 0;
    public static final int RESULT_CODE_MIMA_TYPE = 1;
    /**
     * One map per configured password type, parallel to mTypeNames. loadConfig adds to both lists
     * in the same loop iteration, so an index valid in one list is valid in the other.
     */
    private ArrayList<Map<String, String>> mPwdConfigs;
    /**
     * Display names of the types, shown in the selector and labels and handed to the picker as an
     * ArrayList extra.
     */
    private ArrayList<String> mTypeNames;

    /**
     * Plain text of the three passwords, built key by key by the keyboard listeners. The EditTexts
     * hold only one dot per key press, so submitChange validates and encrypts these strings, not
     * the fields.
     */
    private String mPwdOld, mPwdNew, mPwdConfirm;

    private ImageView mImgBack;
    private TextView mTvTitle;
    private TextView mTvOldLabel; // 原密码的标题控件
    private TextView mTvNewLabel; // 新密码的标题控件
    private TextView mTvTypeInput; // 密码类型
    /**
     * Type selector row. updatePageName makes it open the picker only when more than one type is
     * configured.
     */
    private RelativeLayout mLayoutType;
    private Button mBtnChange;

    // 密码输入框
    private EditText mEditOld;
    private EditText mEditNew;
    private EditText mEditConfirm;

    /**
     * Trade module handle. initTradeService assigns it only when at least one type was loaded;
     * otherwise it stays null.
     */
    private PbTradeRequestService mTradeService;
    /**
     * Both ids are set to this page's uiId, 802004. They go to WTRequest and to the timeout
     * message as sender and receiver.
     */
    private int mOwnerId;
    private int mRecverId;

    // 请求小菊花
    private Dialog mProgressDialog;
    /**
     * Timeout timer for the pending change request. A new Timer is made for each request, and
     * closeCircleProgress cancels it, so the timeout task only does its work when no reply closed
     * the dialog first.
     */
    private Timer mTimer;
    /**
     * Outcome flag shared by the reply handler and the timeout task. submitChange clears it before
     * sending and a successful reply sets it. The task dispatches the timeout message only while
     * it is still false.
     */
    private boolean mChangeSuccess;

    private ImageView mImgTypeArrow;
    /**
     * Positions 0, 1 and 2 stand for the old, new and confirm fields. The inner loop index wi in
     * loadConfig picks the key, and mHintKeys follows the same order.
     */
    private String[] mTitleKeys = {KEY_PW_TITLE1, KEY_PW_TITLE2, KEY_PW_TITLE3};
    private String[] mHintKeys = {KEY_PW_HINT1, KEY_PW_HINT2, KEY_PW_HINT3};

    /**
     * Index of the selected type into both mPwdConfigs and mTypeNames. It starts at the first type
     * and changes only through the picker result.
     */
    private int mTypeIndex = 0;
    
    /**
     * Letter keyboards, one per field. Each is built on the first switch to letters and reused
     * afterwards, with setInputText rebinding it to its field.
     */
    public PbABCKeyboard mPbABCKeyboardold;
    public PbABCKeyboard mPbABCKeyboardnew;
    public PbABCKeyboard mPbABCKeyboardtwo;

    /**
     * Digit keyboards, the ones a touch on a field opens. Each is built on the first touch and
     * reused afterwards.
     */
    public PbDigitKeyboard mPbDigitKeyboardold;// 原密码数字键盘
    public PbDigitKeyboard mPbDigitKeyboardnew;// 新密码数字键盘
    public PbDigitKeyboard mPbDigitKeyboardtwo;// 确认密码数字键盘

    /**
     * Symbol keyboards, built the first time a field switches to symbols and reused afterwards.
     */
    public PbSymbolKeyboard mPbSymbolKeyboardnew;// 新密码符号键盘
    public PbSymbolKeyboard mPbSymbolKeyboardold;// 原密码符号键盘
    public PbSymbolKeyboard mPbSymbolKeyboardtwo;// 确认密码符号键盘

    /**
     * 处理网络消息返回
     */
    PbHandler mHandler = new PbHandler() {
        // Receives trade replies that PbJYDataManager routes here while the page is resumed, plus
        // the timeout message built by dispatchNetMsg. The reply fields are read from the message
        // Bundle, and only the module and function numbers this page sends are acted on.
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A message without a Bundle has nothing to read, so it is dropped before
            // preHandleMessage sees it.
            if (data == null) return;
            
            // The base class gets the first look. When preHandleMessage returns false, the switch
            // below is skipped.
            boolean isHandleMsg = preHandleMessage(msg);
            if (!isHandleMsg){
                return;
            }

            int moduleID = data.getInt("moduleId");
            int reservID = data.getInt("reservId");
            int functionNO = data.getInt("functionNO");
            // jData can be absent. Only case 1000 checks for null; case 1002 passes it on as it
            // is.
            JSONObject object = (JSONObject) data.getSerializable("jData");

            switch (msg.what) {
                // Reply to a request. Only module 90002 with function 6023, the number
                // submitChange sends, is handled here.
                case 1000: {
                    if (object == null) return;

                    // Result code from key 1. Any negative value means the change failed; zero or
                    // above means success.
                    int ret = PbSTD.StringToInt(object.getAsString("1"));
                    if (moduleID == 90002) {
                        if (functionNO == 6023) {
                            if (ret < 0) {
                                // closeCircleProgress also cancels the timer, so no timeout
                                // message follows this reply. The alert appears only when key 2
                                // holds a text. Without it, the failure shows only as the closed
                                // progress dialog.
                                mChangeSuccess = false;
                                closeCircleProgress();
                                String retmsg = (String) object.get("2");
                                if (retmsg != null) {
                                    new PbAlertDialog(PbTradePwdChangeActivity.this)
                                            .build()
                                            .setTitle("提示")
                                            .setMessage(retmsg)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                }
                            } else {
                                // The flag is set before the progress closes, so a timeout
                                // runnable already queued on the handler sees success and only
                                // closes the dialog.
                                mChangeSuccess = true;
                                closeCircleProgress();
                                new PbAlertDialog(PbTradePwdChangeActivity.this)
                                    .build()
                                    .setTitle("提示")
                                    .setMessage("密码修改成功")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The type is read when the user confirms, using the
                                            // index selected at that moment. Type 1 only closes
                                            // this page.
                                            int passwordType = (int) PbSTD.StringToValue(mPwdConfigs.get(mTypeIndex)
                                                    .get(KEY_PW_TYPE));
                                            if (passwordType == 1) {
                                                finish();
                                            }else{
                                                // Any other type logs the account out. The refresh
                                                // flag is cleared, the current account id is logged
                                                // out and cleared, alerts are dropped, and a UI
                                                // command opens page 802002 with the same id in the
                                                // pageId extra.
                                                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                                                int currentCid = PbJYDataManager.getInstance().getCurrentCid();
                                                PbJYDataManager.getInstance().logoutAccount(currentCid);
                                                PbJYDataManager.getInstance().clearCurrentCid();
                                                ProfitCheckManager.getInstance().clearAlerts();
                                                Intent intent = new Intent();
                                                intent.putExtra("pageId", 802002);
                                                PbUICommand uiCommand = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                                                PbUIManager.getInstance().execUICommand(uiCommand);
                                            }
                                        }
                                    }).show();
                            }
                        }
                    }
                    break;
                }
                // Function 56005 carries a pop-up notice. processPopWindow shows it together with
                // the reply's reservId.
                case 1002:
                    if (functionNO == 56005) {
                        // 弹出提示窗口
                        processPopWindow(object, reservID);
                    }
                    break;
                // 504 opens the local relogin dialog, whose button also leads to page 802002.
                case 504:
                    showReloginDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_change_activity);
        // System bar tinting is applied right after the layout is set.
        PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
        systemBar.applySystemBarTint();

        // 802004 identifies this page. The handler is also assigned as the page's uiHandler, and
        // the same id serves as owner and receiver of requests.
        uiId = 802004;
        uiHandler = mHandler;
        mOwnerId = uiId;
        mRecverId = uiId;

        // Containers and strings are created here because loadConfig clears the lists, and
        // submitChange calls isEmpty on the strings, which needs them non-null even when nothing
        // was typed.
        mPwdConfigs = new ArrayList<Map<String, String>>();
        mTypeNames = new ArrayList<String>();
        mPwdOld = "";
        mPwdNew = "";
        mPwdConfirm = "";

        loadConfig();
        updatePageName();
        initTradeService();
    }

    @Override
    protected void onResume() {
        // Registering here and clearing in onPause means the data manager holds this handler only
        // while the page is in the foreground. The system keyboard is also suppressed again on
        // each return.
        super.onResume();
        PbJYDataManager.getInstance().setHandler(mHandler);
        hideSoftInputMethod(mEditNew);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }

    /**
     * Binds the header, type row, password fields and submit button from
     * pb_trade_mima_change_activity. It needs loadConfig to have run, since it reads the type
     * count and the hints.
     */
    private void updatePageName() {
        mImgBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        // The shared header's back image is made visible and routed to onClick, which finishes the
        // page.
        mImgBack.setImageResource(R.drawable.pb_my_setting_back_selector);
        mImgBack.setVisibility(View.VISIBLE);
        mImgBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setText(R.string.IDS_MiMaXiuGai);
        mTvTitle.setVisibility(View.VISIBLE);
        mLayoutType = (RelativeLayout) findViewById(R.id.rlayout_mimaleixing);

        mTvTypeInput = (TextView) findViewById(R.id.tv_mimaleixing_input);

        mImgTypeArrow = (ImageView) findViewById(R.id.img_mimaleixing_btn);

        // With zero or one type there is nothing to choose, so the row is made non-clickable and
        // the arrow hidden. With two or more, tapping the row opens the picker through onClick.
        if (1 >= mPwdConfigs.size()) {
            mLayoutType.setClickable(false);
            mImgTypeArrow.setVisibility(View.GONE);
        } else {
            mLayoutType.setOnClickListener(this);
            mImgTypeArrow.setVisibility(View.VISIBLE);
        }

        mTvOldLabel = (TextView) findViewById(R.id.tv_mima_old);
        mTvNewLabel = (TextView) findViewById(R.id.tv_mima);

        mEditOld = (EditText) findViewById(R.id.edit_mima_old);
        mEditNew = (EditText) findViewById(R.id.edit_mima);
        mEditConfirm = (EditText) findViewById(R.id.edit_mima2);
        // Touch listeners, not focus listeners, open the in-app keyboards, so every touch on a
        // field reopens its digit keyboard.
        mEditOld.setOnTouchListener(oldPwdTouchListener);
        mEditNew.setOnTouchListener(newPwdTouchListener);
        mEditConfirm.setOnTouchListener(confirmPwdTouchListener);

        mBtnChange = (Button) findViewById(R.id.btn_trade_mima_change);
        mBtnChange.setOnClickListener(this);
        // Hints for the first type are applied here. The type labels wait for initTradeService.
        refreshHints();
        PbActivityUtils.setSecureFlag(this, true);
    }

    // 刷新输入框提示
    private void refreshHints() {
        // Sets the three hints from the selected type's map and returns early when no type exists.
        // A hint key missing from the map yields setHint(null), which leaves that field without a
        // hint. Example: with mTypeIndex 1 the hints come from the second type's pw_hint1 to
        // pw_hint3.
        if (mPwdConfigs == null || mPwdConfigs.isEmpty()) {
            return;
        }
        Map<String, String> config = mPwdConfigs.get(mTypeIndex);
        mEditOld.setHint(config.get(mHintKeys[0]));
        mEditNew.setHint(config.get(mHintKeys[1]));
        mEditConfirm.setHint(config.get(mHintKeys[2]));
    }

    private void initTradeService() {
        // The label refresh and the trade-service lookup both need at least one type. With an
        // empty list, refreshTypeLabels would ask mTypeNames for index 0 and throw, so neither
        // runs.
        if (mTypeNames.size() > 0) {
            refreshTypeLabels();
            PbModuleObject obj = new PbModuleObject();
            // The trade module is obtained by name through the platform controller, which fills
            // obj.mModuleObj. It is then cast to the request service used for encryption and for
            // sending.
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
            mTradeService = (PbTradeRequestService) obj.mModuleObj;
        }
    }

    /**
     * Rebuilds both type lists from section modify_pwd of PbTradeConfig.ini. Each type entry gives
     * a name and a type value, and each of its three field entries gives a title and a hint.
     */
    private void loadConfig() {
        mPwdConfigs.clear();
        mTypeNames.clear();
        PbIniFile iniFile = new PbIniFile();
        iniFile.setFilePathAndName(this, PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini"));
        // Keys are numbered from 1. For i = 0 the type key is 类别1, and for type 2, field 3 the
        // field key is 输入框2_3.
        String strTypeKey = "类别%d";
        String strHintKey = "输入框%d_%d";
        // At most 10 types are read. The first missing or empty 类别N entry ends the scan, so later
        // numbers are never reached after a gap.
        for (int i = 0; i < 10; i++) { // 最多10个类别
            String iniValue = iniFile.ReadString("modify_pwd", String.format(strTypeKey, i + 1), "");
            if (iniValue.isEmpty()) { // 配置文件里面没有配置，就结束
                break;
            }

            // The name is field 1 and the type value field 2 of the comma-separated entry, as
            // PbSTD.GetValue numbers them.
            String typeName = PbSTD.GetValue(iniValue, 1, ',');
            // An entry whose name field is empty is skipped with continue, not break, so later
            // numbered entries are still read. The skipped number adds nothing to either list.
            if (typeName.isEmpty()) {
                continue;
            }
            mTypeNames.add(typeName);
            String typeCon = PbSTD.GetValue(iniValue, 2, ',');
            Map<String, String> typeConfig = new HashMap<String, String>();
            typeConfig.put(KEY_PW_TYPE, typeCon);
            // wi 0, 1 and 2 are the old, new and confirm fields. A field entry with no title is
            // skipped entirely. A title without a hint is stored alone, so refreshHints later sets
            // that hint to null.
            for (int wi = 0; wi < 3; wi++) { // 每个类别{原密码，新密码，确认密码}
                iniValue = iniFile.ReadString("modify_pwd", String.format(strHintKey, i + 1, wi + 1), "");
                // typeName and typeCon are reused here for a field's title and hint, after the
                // type's own values were stored.
                typeName = PbSTD.GetValue(iniValue, 1, ',');

                if (typeName.isEmpty()) {
                    continue;
                }
                typeConfig.put(mTitleKeys[wi], typeName);

                typeCon = PbSTD.GetValue(iniValue, 2, ',');
                if (typeCon.isEmpty()) {
                    continue;
                }
                typeConfig.put(mHintKeys[wi], typeCon);
            }
            // The map is added in the same iteration as the type name. This keeps the two lists
            // index-aligned even when every field entry was missing.
            mPwdConfigs.add(typeConfig);
        }
    }

    /**
     * Handles the page's own clicks: back closes the page, the type row opens the picker with the
     * current index and the name list, and the change button submits.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;

            case R.id.rlayout_mimaleixing:
                it = new Intent();
                it.putExtra("MimaTypeIndex", mTypeIndex);
                // The picker receives the names as an ArrayList extra and reports its choice back
                // through onActivityResult.
                it.putExtra("TypeNameArray", mTypeNames);
                it.setClass(this, PbTradeMimaTypeActivity.class);
                startActivityForResult(it, REQUEST_CODE_MIMA_TYPE);
                break;
            case R.id.btn_trade_mima_change:
                // Control falls through into default, which only breaks.
                submitChange();
            default:
                break;
        }
    }

    /**
     * Applies a type chosen in the picker. The new index replaces mTypeIndex, then labels and
     * hints are redrawn. Passwords already typed are kept as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent carries no index and is ignored.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (requestCode == REQUEST_CODE_MIMA_TYPE && resultCode == RESULT_CODE_MIMA_TYPE) {
            // The index must be a valid position in mTypeNames, because refreshTypeLabels and
            // refreshHints index both lists with it without checking.
            mTypeIndex = bundle.getInt(KEY_MIMA_TYPE_INDEX);
            refreshTypeLabels();
            refreshHints();
        }
    }

    /**
     * The type name fills the selector and prefixes the two labels with 原 and 新. For a name X the
     * labels read 原X and 新X. The confirm field's label is not set here.
     */
    private void refreshTypeLabels() {
        mTvTypeInput.setText(mTypeNames.get(mTypeIndex));
        mTvOldLabel.setText("原" + mTypeNames.get(mTypeIndex));
        mTvNewLabel.setText("新" + mTypeNames.get(mTypeIndex));
    }

    /**
     * Sends the change request once both checks pass. Each check shows its own alert and stops the
     * submit. A missing account id also stops it, without any alert.
     */
    private void submitChange() {
        String pwdOld = mPwdOld;
        String pwdNew = mPwdNew;
        String pwdConfirm = mPwdConfirm;

        // checkMatch runs only when all three strings are non-empty, so the user sees at most one
        // alert per tap.
        if (checkNotEmpty(pwdOld, pwdNew, pwdConfirm) && checkMatch(pwdNew, pwdConfirm)) {

            byte[] tempc = new byte[CACHE_SIZE];

            // cid优先取自Intent，否则取当前已登录的交易账户
            int cidlocal = getIntent().getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", Integer.MAX_VALUE);
            // Integer.MAX_VALUE marks an absent extra. In that case the current trade account is
            // used, but only when its login flag is set.
            if (cidlocal == Integer.MAX_VALUE) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (null != tradeData) {
                    if (tradeData.mTradeLoginFlag) {
                        cidlocal = tradeData.cid;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            // Each password is encrypted for this account into its own CACHE_SIZE buffer. The
            // whole buffer is then turned into a string by PbSTD.getStringFromBytes. The confirm
            // value is never sent; it only served checkMatch.
            mTradeService.WTEncrypt(cidlocal, pwdOld.getBytes(), pwdOld.length(), tempc, CACHE_SIZE);
            String sourcePwd = PbSTD.getStringFromBytes(tempc, 0, tempc.length);

            byte[] tempn = new byte[CACHE_SIZE];
            mTradeService.WTEncrypt(cidlocal, pwdNew.getBytes(), pwdNew.length(), tempn, CACHE_SIZE);

            String changePwd = PbSTD.getStringFromBytes(tempn, 0, tempn.length);

            // The type value comes from the selected type's map. It is sent as a decimal string
            // alongside the two encrypted passwords.
            int pwType = (int) PbSTD.StringToValue(mPwdConfigs.get(mTypeIndex).get(KEY_PW_TYPE));

            // Keys 253, 166 and 167 carry the encrypted old password, the encrypted new password
            // and the type. The reply comes back to mHandler as function 6023.
            JSONObject jData = new JSONObject();
            jData.put("253", sourcePwd);
            jData.put("166", changePwd);
            jData.put("167", String.valueOf(pwType));

            // The flag is cleared before sending, so the timeout task treats the request as
            // pending until a successful reply arrives.
            mChangeSuccess = false;
            mTradeService.WTRequest(mOwnerId, mRecverId, cidlocal,
                    6023, jData.toJSONString());
            // The account id is passed as requestID, so a timeout message carries it as reservId.
            showCircleProgress(mOwnerId, mRecverId, cidlocal);
        }
    }

    /**
     * Returns true only when all three strings have at least one character. On failure, the
     * alert's button clears all three fields, while the strings keep their text until the next key
     * pressed on an empty field replaces them.
     */
    private boolean checkNotEmpty(String pName, String pPwd, String pConfirm) {
        if (pName.isEmpty() || pPwd.isEmpty() || pConfirm.isEmpty()) {
            new PbAlertDialog(this).build().setTitle("提示")
                    .setMessage("密码不能为空,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditOld.setText("");
                            mEditNew.setText("");
                            mEditConfirm.setText("");
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Compares the new password with the confirmation, ignoring letter case, so "Abc1" and "abc1"
     * pass. On a mismatch, the alert's button clears all three fields, the old one included.
     */
    private boolean checkMatch(String pPwd, String pConfirm) {
        if (!pPwd.equalsIgnoreCase(pConfirm)) {
            new PbAlertDialog(this).build().setTitle("提示")
                    .setMessage("两次输入密码不一致,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditOld.setText("");
                            mEditNew.setText("");
                            mEditConfirm.setText("");
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * 显示小菊花
     * 
     * @param ownerId
     *            消息发出方
     * @param recverId
     *            消息接收方
     * @param requestID
     *            超时消息的reservId
     */
    public void showCircleProgress(final int ownerId, final int recverId, final int requestID) {
        // Closes any dialog and timer left from a previous request, then shows the dialog and arms
        // a 10-second timer. The null check reuses a dialog only when one exists but is not
        // showing, because closeCircleProgress nulls a dialog that is showing.
        closeCircleProgress();
        if (mProgressDialog == null) {
            // The dialog is built on the activity at the top of PbActivityStack, not necessarily
            // this one, and setCancelable(false) keeps back from closing it.
            mProgressDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            mProgressDialog.setContentView(R.layout.pb_list_loading);
            TextView t = (TextView) mProgressDialog.findViewById(R.id.loading_text);
            t.setText("密码修改中，请稍后......");
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
        mTimer = new Timer();
        // The task runs on the Timer's own thread and posts to mHandler, so the dialog and the
        // flag are touched on the handler's thread. On timeout without success it closes the
        // dialog and sends the err -1 message. If success was already set, it only closes.
        mTimer.schedule(new TimerTask() {

            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!mChangeSuccess) {
                            closeCircleProgress();
                            dispatchNetMsg(-1, ownerId, recverId, requestID);
                            mTimer.cancel();
                        } else {
                            closeCircleProgress();
                            mTimer.cancel();
                        }
                    }
                });
            }
        }, 10000);// 超时时间10秒

    }

    // 虚拟化一个网络错误包
    public void dispatchNetMsg(int err, int owner, int recver, int subType) {
        // Builds a what 2001 message with an empty data string and the given error, owner,
        // receiver and reservId, then sends it through mHandler. In handleMessage's own switch,
        // 2001 takes the default branch.
        Message msg = mHandler.obtainMessage();
        msg.what = 2001;
        Bundle b = new Bundle();
        b.putString("data", "");
        b.putInt("err", err);
        b.putInt("owner", owner);
        b.putInt("recver", recver);
        b.putInt("reservId", subType);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * 关闭小菊花
     */
    public void closeCircleProgress() {
        // Can be called repeatedly. The dialog is cancelled, dismissed and dropped only while it
        // is showing, and the timer is cancelled whenever one exists. Timer.cancel accepts
        // repeated calls.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 显示本地重新登陆窗口
     */
    private void showReloginDialog() {
        // Shown for message 504. Its only button issues a UI command to page 802002, here with an
        // empty Intent and no pageId extra.
        new PbAlertDialog(this).build().setTitle("提示")
                .setMessage("在线时间过长，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        PbUICommand uiCommand = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                        PbUIManager.getInstance().execUICommand(uiCommand);
                    }
                }).show();
    }

    /**
     * On each touch event on the old-password field, hides the system keyboard and shows the old
     * field's digit keyboard at the bottom centre of update_layout. The keyboard is built once and
     * rebound on later touches.
     */
    private View.OnTouchListener oldPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            hideSoftInputMethod(mEditOld);
            if (mPbDigitKeyboardold == null) {
                mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        mOldKeyboardClickListener, mEditOld);
            } else {
                mPbDigitKeyboardold.setInputText(mEditOld);
            }
            // A new transformation object is set on each touch. It shows every character of the
            // field as a dot.
            mEditOld.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mPbDigitKeyboardold.setOutsideTouchable(true);
            mPbDigitKeyboardold.setFocusable(false);
            mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                    Gravity.BOTTOM | Gravity.CENTER, 0, 0);// 在显示位置的底部中间显示
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // itself.
            return false;
        }
    };

    /**
     * Same steps as the old-field listener, bound to the new-password field and its digit
     * keyboard.
     */
    private View.OnTouchListener newPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            hideSoftInputMethod(mEditNew);
            if (mPbDigitKeyboardnew == null) {
                mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        mNewKeyboardClickListener, mEditNew);
            } else {
                mPbDigitKeyboardnew.setInputText(mEditNew);
            }
            mEditNew.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mPbDigitKeyboardnew.setOutsideTouchable(true);
            mPbDigitKeyboardnew.setFocusable(false);
            mPbDigitKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                    Gravity.BOTTOM | Gravity.CENTER, 0, 0);// 在显示位置的底部中间显示
            return false;
        }
    };

    /**
     * Same steps for the confirm field, with its own digit keyboard and listener.
     */
    private View.OnTouchListener confirmPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            hideSoftInputMethod(mEditConfirm);
            if (mPbDigitKeyboardtwo == null) {
                mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        mConfirmKeyboardClickListener, mEditConfirm);
            } else {
                mPbDigitKeyboardtwo.setInputText(mEditConfirm);
            }
            mEditConfirm.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mPbDigitKeyboardtwo.setOutsideTouchable(true);
            mPbDigitKeyboardtwo.setFocusable(false);
            mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                    Gravity.BOTTOM | Gravity.CENTER, 0, 0);// 在显示位置的底部中间显示
            return false;
        }
    };

    /**
     * One listener serves all three keyboards of the old-password field, so its switch covers the
     * letter (zm), digit and symbol (fh) button ids. Key presses extend mPwdOld and add one dot to
     * mEditOld. Layout keys dismiss one keyboard and show another. The field holds one dot per key
     * press recorded in mPwdOld.
     */
    private View.OnClickListener mOldKeyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // mPbABCKeyboardold is non-null here, because this id comes only from a letter
                // keyboard, and this listener's letter keyboard is built in the switch cases
                // below.
                case R.id.zm_btn_finish: // ABC键盘关闭按钮
                    mPbABCKeyboardold.dismiss();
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
                    // The pressed key's label is the character entered. The field itself only ever
                    // shows dots.
                    Button oldbtn = (Button) v;
                    String oldCode = oldbtn.getText().toString();
                    // An empty field starts a new value and replaces whatever mPwdOld held. This
                    // discards the old text after an alert cleared the field. Example: with the
                    // field cleared and mPwdOld "ab", pressing q sets it to "q" and the field to
                    // one dot.
                    if(mEditOld.getText().length()==0){ //第一次输入不用走下面的逻辑
                    	mPwdOld= oldCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        // Otherwise the label is appended and one dot added. Example: mPwdOld "ab"
                        // and field "●●", pressing c gives "abc" and "●●●". setSelection then
                        // moves the cursor to the end, since setText places it at the start.
                        if (oldCode != null) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ oldCode;
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                    break;
                    
                // Removes one dot and the last stored character together. Example: "ab1" and "●●●"
                // become "ab" and "●●". If the field has dots but mPwdOld is empty, the field is
                // cleared so the two match again.
                case R.id.zm_btn_delete: // ABC键盘删除按钮
                    if (mEditOld.getText().length() > 0) {
                        String nowText = mEditOld.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdOld.length() > 0) {
                        	mPwdOld = mPwdOld.substring(0, mPwdOld.length() - 1);
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        } else {
                        	mEditOld.setText("");
                        }
                    }
                    break;
                // Switches from letters to digits. The letter keyboard is dismissed, the digit
                // keyboard is built if needed or rebound to mEditOld, and it is shown at the same
                // spot.
                case R.id.btn_zm_123: // ABC键盘切换数字键盘
                    if (null != mPbABCKeyboardold) {
                    	mPbABCKeyboardold.dismiss();
                    }
                    if (mPbDigitKeyboardold == null) {
                    	mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else {
                    	mPbDigitKeyboardold.setInputText(mEditOld);
                    }
                    mPbDigitKeyboardold.setOutsideTouchable(true);
                    mPbDigitKeyboardold.setFocusable(false);
                    mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // A first press on an empty field stores the button label. Later presses append a
                // single space character, whatever the label.
                case R.id.zm_btn_space:
                    Button btnSpace = (Button) v;
                    String btnSpaceCode = btnSpace.getText().toString();
                    if(mEditOld.getText().length()==0){ //第一次输入不用走下面的逻辑
                    	mPwdOld= btnSpaceCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        if (null != btnSpaceCode || " " == btnSpaceCode) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ " ";
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                    break;
                // The ABC key on the letter keyboard switches to the symbol keyboard and builds it
                // on first use.
                case R.id.btn_zm_ABC:
                    if (null != mPbABCKeyboardold) {
                    	mPbABCKeyboardold.dismiss();
                    }
                    if (mPbSymbolKeyboardold == null) {
                    	mPbSymbolKeyboardold = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else{
                    	mPbSymbolKeyboardold.setInputText(mEditOld);
                    }
                    mPbSymbolKeyboardold.setOutsideTouchable(true);
                    mPbSymbolKeyboardold.setFocusable(false);
                    mPbSymbolKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // The digit keyboard's done key only dismisses it. The entered text stays.
                case R.id.digit_btn_finish:
                	mPbDigitKeyboardold.dismiss();
                	break;
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_1:
                case R.id.digit_btn_4:
                case R.id.digit_btn_7:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_2:
                case R.id.digit_btn_5:
                case R.id.digit_btn_8:
                case R.id.digit_btn_0:
                case R.id.digit_btn_3:
                case R.id.digit_btn_6:
                case R.id.digit_btn_9:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                    // Digit keys, including the punctuation keys in this group, follow the same
                    // append rule as letters.
                    Button digitPwd = (Button) v;
                    String digitPwdCode = digitPwd.getText().toString();
                    if(mEditOld.getText().length()==0){  //第一次输入不用走下面的逻辑
                    	mPwdOld= digitPwdCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        if (digitPwdCode != null) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ digitPwdCode;
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                	break;
                // Switches from digits to letters and creates mPbABCKeyboardold on the first
                // switch.
                case R.id.digit_btn_abc: // 数字键盘切换ABC键盘
                    if (mPbDigitKeyboardold != null) {
                    	mPbDigitKeyboardold.dismiss();
                    }
                    if (mPbABCKeyboardold == null) {
                    	mPbABCKeyboardold = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else {
                    	mPbABCKeyboardold.setInputText(mEditOld);
                    }
                    mPbABCKeyboardold.setOutsideTouchable(true);
                    mPbABCKeyboardold.setFocusable(false);
                    mPbABCKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break; 
                // Space on the digit keyboard behaves as on the letter keyboard: the label on an
                // empty field, a literal space afterwards.
                case R.id.digit_btn_Space:
                	Button digitbtnSpace = (Button) v;
                	String digitbtnSpaceCode = digitbtnSpace.getText().toString();
                	if(mEditOld.getText().length()==0){  //第一次输入不用走下面的逻辑
                    	mPwdOld= digitbtnSpaceCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        if (null != digitbtnSpaceCode || " " == digitbtnSpaceCode) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ " ";
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                	break;
                // Same paired delete as the letter keyboard: one dot and one stored character.
                case R.id.digit_btn_delete:
                	if (mEditOld.getText().length() > 0) {
                        String nowText = mEditOld.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdOld.length() > 0) {
                        	mPwdOld = mPwdOld.substring(0, mPwdOld.length() - 1);
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        } else {
                        	mEditOld.setText("");
                        }
                    }
                    break;
                // The add key switches from digits to symbols, building the symbol keyboard on
                // first use.
                case R.id.digit_btn_add:
                    if (null != mPbDigitKeyboardold) {
                    	mPbDigitKeyboardold.dismiss();
                    }
                    if (mPbSymbolKeyboardold == null) {
                    	mPbSymbolKeyboardold = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else{
                    	mPbSymbolKeyboardold.setInputText(mEditOld);
                    }
                    mPbSymbolKeyboardold.setOutsideTouchable(true);
                    mPbSymbolKeyboardold.setFocusable(false);
                    mPbSymbolKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // The symbol keyboard's done key dismisses it. mPbSymbolKeyboardold exists because
                // only that keyboard sends this id.
                case R.id.fh_btn_finish:  //符号键盘完成按钮
                	mPbSymbolKeyboardold.dismiss();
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
                	// Symbol keys append their label as letter keys do, and start a new value on
                	// an empty field.
                	Button fhbtn = (Button) v;
                    String fhCode = fhbtn.getText().toString();
                    if(mEditOld.getText().length()==0){ //第一次输入不用走下面的逻辑
                    	mPwdOld=fhCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        if (fhCode != null) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ fhCode;
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                    break;
                // Same paired delete as the other keyboards.
                case R.id.fh_btn_delete: // 删除
                	if (mEditOld.getText().length() > 0) {
                        String nowText = mEditOld.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdOld.length() > 0) {
                        	mPwdOld = mPwdOld.substring(0, mPwdOld.length() - 1);
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        } else {
                        	mEditOld.setText("");
                        }
                    }
                    break;
                // Switches from the symbol keyboard back to digits.
                case R.id.btn_fh_123: // 符号键盘切换数字键盘
                    if (null != mPbSymbolKeyboardold) {
                    	mPbSymbolKeyboardold.dismiss();
                    }
                    if (mPbDigitKeyboardold == null) {
                    	mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else {
                    	mPbDigitKeyboardold.setInputText(mEditOld);
                    }
                    mPbDigitKeyboardold.setOutsideTouchable(true);
                    mPbDigitKeyboardold.setFocusable(false);
                    mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break; 
                // Space on the symbol keyboard follows the same rule as the other space keys.
                case R.id.fh_btn_space:
                	Button fhbtnSpace = (Button) v;
                	String fhbtnSpaceCode = fhbtnSpace.getText().toString();
                	if(mEditOld.getText().length()==0){  //第一次输入不用走下面的逻辑
                    	mPwdOld=fhbtnSpaceCode;
                    	mEditOld.setText("●");
                    	mEditOld.setSelection(mEditOld.getText().length());
                    } else {
                        if (null != fhbtnSpaceCode || " " == fhbtnSpaceCode) {
                            String nowText = mEditOld.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdOld=mPwdOld+ " ";
                            mEditOld.setText(newText);
                            mEditOld.setSelection(mEditOld.getText().length());
                        }
                    }
                	break;
                // Switches from the symbol keyboard to letters, building mPbABCKeyboardold if no
                // switch to letters happened yet.
                case R.id.btn_fh_ABC: // 符号键盘切换ABC键盘
                    if (mPbSymbolKeyboardold != null) {
                    	mPbSymbolKeyboardold.dismiss();
                    }
                    if (mPbABCKeyboardold == null) {
                    	mPbABCKeyboardold = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                                mOldKeyboardClickListener, mEditOld);
                    } else {
                    	mPbABCKeyboardold.setInputText(mEditOld);
                    }
                    mPbABCKeyboardold.setOutsideTouchable(true);
                    mPbABCKeyboardold.setFocusable(false);
                    mPbABCKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // Any id not listed is ignored.
                default:
                	break;
            }
        }
    };

    // 新密码
    private View.OnClickListener mNewKeyboardClickListener = new View.OnClickListener() {

        // New-password counterpart of the old-field listener. It has the same cases, writes
        // mPwdNew and mEditNew, and switches among the three new-field keyboards.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The letter keyboard exists here because only it sends this id.
                case R.id.zm_btn_finish: // ABC键盘关闭按钮
                    mPbABCKeyboardnew.dismiss();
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
                    Button newbtn = (Button) v;
                    String newCode = newbtn.getText().toString();
                    // An empty field restarts mPwdNew from this key's label.
                    if (mEditNew.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdNew = newCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        // Appends the label and one dot. Example: "x1" and "●●" become "x1k" and
                        // "●●●" when k is pressed.
                        if (newCode != null) {
                            String nowText = mEditNew.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdNew = mPwdNew + newCode;
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        }
                    }
                    break;

                // Removes the last dot and the last character of mPwdNew together. If only the
                // field has content, it is cleared.
                case R.id.zm_btn_delete: // ABC键盘删除按钮
                    if (mEditNew.getText().length() > 0) {
                        String nowText = mEditNew.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdNew.length() > 0) {
                        	mPwdNew = mPwdNew.substring(0, mPwdNew.length() - 1);
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        } else {
                        	mEditNew.setText("");
                        }
                    }
                    break;
                // Letters to digits for the new field. The digit keyboard is rebound to mEditNew
                // before showing.
                case R.id.btn_zm_123: // ABC键盘切换数字键盘
                    if (null != mPbABCKeyboardnew) {
                    	mPbABCKeyboardnew.dismiss();
                    }
                    if (mPbDigitKeyboardnew == null) {
                    	mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else {
                    	mPbDigitKeyboardnew.setInputText(mEditNew);
                    }
                    mPbDigitKeyboardnew.setOutsideTouchable(true);
                    mPbDigitKeyboardnew.setFocusable(false);
                    mPbDigitKeyboardnew.showAtLocation(
                            (View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout), Gravity.BOTTOM
                                    | Gravity.CENTER, 0, 0);
                    break;
                case R.id.zm_btn_space:
                    Button btnSpace = (Button) v;
                    String btnSpaceCode = btnSpace.getText().toString();
                    if (mEditNew.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdNew = btnSpaceCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        // Only a null label stops the append. Any other label adds a single space
                        // to mPwdNew.
                        if (btnSpaceCode == null && " " != btnSpaceCode) {
                            break;
                        }
                        String nowText = mEditNew.getText().toString();
                        String b = "●";
                        String newText = nowText + b;
                        mPwdNew = mPwdNew + " ";
                        mEditNew.setText(newText);
                        mEditNew.setSelection(mEditNew.getText().length());
                    }
                    break;
                // The ABC key on the letter keyboard opens the symbol keyboard for the new field.
                case R.id.btn_zm_ABC:
                    if (null != mPbABCKeyboardnew) {
                    	mPbABCKeyboardnew.dismiss();
                    }
                    if (mPbSymbolKeyboardnew == null) {
                    	mPbSymbolKeyboardnew = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else {
                    	mPbSymbolKeyboardnew.setInputText(mEditNew);
                    }
                    mPbSymbolKeyboardnew.setOutsideTouchable(true);
                    mPbSymbolKeyboardnew.setFocusable(false);
                    mPbSymbolKeyboardnew.showAtLocation(
                            (View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout), Gravity.BOTTOM
                                    | Gravity.CENTER, 0, 0);
                    break;
                // Dismisses the new field's digit keyboard and keeps the text.
                case R.id.digit_btn_finish:
                	mPbDigitKeyboardnew.dismiss();
                	break;
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_1:
                case R.id.digit_btn_4:
                case R.id.digit_btn_7:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_2:
                case R.id.digit_btn_5:
                case R.id.digit_btn_8:
                case R.id.digit_btn_0:
                case R.id.digit_btn_3:
                case R.id.digit_btn_6:
                case R.id.digit_btn_9:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                    // Digit and punctuation keys use the same append rule as letters.
                    Button digitPwd = (Button) v;
                    String digitPwdCode = digitPwd.getText().toString();
                    if (mEditNew.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdNew = digitPwdCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        if (digitPwdCode != null) {
                            String nowText = mEditNew.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdNew = mPwdNew + digitPwdCode;
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        }
                    }
                    break;
                // Digits to letters for the new field, creating the letter keyboard on first use.
                case R.id.digit_btn_abc: // 数字键盘切换ABC键盘
                    if (null != mPbDigitKeyboardnew) {
                    	mPbDigitKeyboardnew.dismiss();
                    }
                    if (mPbABCKeyboardnew == null) {
                    	mPbABCKeyboardnew = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else {
                    	mPbABCKeyboardnew.setInputText(mEditNew);
                    }
                    mPbABCKeyboardnew.setOutsideTouchable(true);
                    mPbABCKeyboardnew.setFocusable(false);
                    mPbABCKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // Space on the digit keyboard: the label on an empty field, otherwise a literal
                // space unless the label is null.
                case R.id.digit_btn_Space:
                    Button digitbtnSpace = (Button) v;
                    String digitbtnSpaceCode = digitbtnSpace.getText().toString();
                    if (mEditNew.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdNew = digitbtnSpaceCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        if (digitbtnSpaceCode == null && " " != digitbtnSpaceCode) {
                            break;
                        }
                        String nowText = mEditNew.getText().toString();
                        String b = "●";
                        String newText = nowText + b;
                        mPwdNew = mPwdNew + " ";
                        mEditNew.setText(newText);
                        mEditNew.setSelection(mEditNew.getText().length());
                    }
                    break;
                // Paired delete for the new field.
                case R.id.digit_btn_delete:
                    if (mEditNew.getText().length() > 0) {
                        String nowText = mEditNew.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdNew.length() > 0) {
                        	mPwdNew = mPwdNew.substring(0, mPwdNew.length() - 1);
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        } else {
                        	mEditNew.setText("");
                        }
                    }
                    break;
                // Digits to symbols for the new field.
                case R.id.digit_btn_add:
                    if (null != mPbDigitKeyboardnew) {
                    	mPbDigitKeyboardnew.dismiss();
                    }
                    if (mPbSymbolKeyboardnew == null) {
                    	mPbSymbolKeyboardnew = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else{
                    	mPbSymbolKeyboardnew.setInputText(mEditNew);
                    }
                    mPbSymbolKeyboardnew.setOutsideTouchable(true);
                    mPbSymbolKeyboardnew.setFocusable(false);
                    mPbSymbolKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // Dismisses the new field's symbol keyboard.
                case R.id.fh_btn_finish: // 符号键盘完成按钮
                	mPbSymbolKeyboardnew.dismiss();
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
                	// Symbol keys append their label to mPwdNew, one dot each.
                	Button fhbtn = (Button) v;
                    String fhCode = fhbtn.getText().toString();
                    if(mEditNew.getText().length()==0){ //第一次输入不用走下面的逻辑
                    	mPwdNew=fhCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        if (fhCode != null) {
                            String nowText = mEditNew.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdNew=mPwdNew+ fhCode;
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        }
                    }
                    break;
                // Paired delete on the symbol keyboard.
                case R.id.fh_btn_delete: // 删除
                	if (mEditNew.getText().length() > 0) {
                        String nowText = mEditNew.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdNew.length() > 0) {
                        	mPwdNew = mPwdNew.substring(0, mPwdNew.length() - 1);
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        } else {
                        	mEditNew.setText("");
                        }
                    }
                    break;
                // Symbols back to digits for the new field.
                case R.id.btn_fh_123: // 符号键盘切换数字键盘
                    if (null != mPbSymbolKeyboardnew) {
                    	mPbSymbolKeyboardnew.dismiss();
                    }
                    if (mPbDigitKeyboardnew == null) {
                    	mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else {
                    	mPbDigitKeyboardnew.setInputText(mEditNew);
                    }
                    mPbDigitKeyboardnew.setOutsideTouchable(true);
                    mPbDigitKeyboardnew.setFocusable(false);
                    mPbDigitKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break; 
                // Space on the symbol keyboard appends a literal space after the first character.
                case R.id.fh_btn_space:
                	Button fhbtnSpace = (Button) v;
                	String fhbtnSpaceCode = fhbtnSpace.getText().toString();
                	if(mEditNew.getText().length()==0){  //第一次输入不用走下面的逻辑
                    	mPwdNew=fhbtnSpaceCode;
                    	mEditNew.setText("●");
                    	mEditNew.setSelection(mEditNew.getText().length());
                    } else {
                        if (null != fhbtnSpaceCode || " " == fhbtnSpaceCode) {
                            String nowText = mEditNew.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdNew=mPwdNew+ " ";
                            mEditNew.setText(newText);
                            mEditNew.setSelection(mEditNew.getText().length());
                        }
                    }
                	break;
                // Symbols to letters for the new field.
                case R.id.btn_fh_ABC: // 符号键盘切换ABC键盘
                    if (mPbSymbolKeyboardnew != null) {
                    	mPbSymbolKeyboardnew.dismiss();
                    }
                    if (mPbABCKeyboardnew == null) {
                    	mPbABCKeyboardnew = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                                mNewKeyboardClickListener, mEditNew);
                    } else {
                    	mPbABCKeyboardnew.setInputText(mEditNew);
                    }
                    mPbABCKeyboardnew.setOutsideTouchable(true);
                    mPbABCKeyboardnew.setFocusable(false);
                    mPbABCKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                default:
                	break;
            }
        }

    };

    // 确认密码
    private View.OnClickListener mConfirmKeyboardClickListener = new View.OnClickListener() {

        // Confirm-field counterpart, writing mPwdConfirm and mEditConfirm. checkMatch later
        // compares this string with mPwdNew, so both must be built by the same key rules.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The letter keyboard exists here because only it sends this id.
                case R.id.zm_btn_finish: // ABC键盘关闭按钮
                    mPbABCKeyboardtwo.dismiss();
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
                    Button newbtn = (Button) v;
                    String newCode = newbtn.getText().toString();
                    // An empty field restarts mPwdConfirm from this key's label.
                    if (mEditConfirm.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdConfirm = newCode;
                    	mEditConfirm.setText("●");
                    	mEditConfirm.setSelection(mEditConfirm.getText().length());
                    } else {
                        if (newCode != null) {
                            String nowText = mEditConfirm.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            // Appends the label to mPwdConfirm and one dot to the field.
                            mPwdConfirm = mPwdConfirm + newCode;
                            mEditConfirm.setText(newText);
                            mEditConfirm.setSelection(mEditConfirm.getText().length());
                        }
                    }
                    break;
                // Paired delete for the confirm field.
                case R.id.zm_btn_delete: // ABC键盘删除按钮
                    if (mEditConfirm.getText().length() > 0) {
                        String nowText = mEditConfirm.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdConfirm.length() > 0) {
                        	mPwdConfirm = mPwdConfirm.substring(0, mPwdConfirm.length() - 1);
                            mEditConfirm.setText(newText);
                            mEditConfirm.setSelection(mEditConfirm.getText().length());
                        } else {
                        	mEditConfirm.setText("");
                        }
                    }
                    break;
                // Letters to digits for the confirm field.
                case R.id.btn_zm_123: // ABC键盘切换数字键盘
                    if (null != mPbABCKeyboardtwo) {
                    	mPbABCKeyboardtwo.dismiss();
                    }
                    if (mPbDigitKeyboardtwo == null) {
                    	mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                                mConfirmKeyboardClickListener, mEditConfirm);
                    } else {
                    	mPbDigitKeyboardtwo.setInputText(mEditConfirm);
                    }
                    mPbDigitKeyboardtwo.setOutsideTouchable(true);
                    mPbDigitKeyboardtwo.setFocusable(false);
                    mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                case R.id.zm_btn_space:
                    Button btnSpace = (Button) v;
                    String btnSpaceCode = btnSpace.getText().toString();
                    if (mEditConfirm.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdConfirm = btnSpaceCode;
                    	mEditConfirm.setText("●");
                    	mEditConfirm.setSelection(mEditConfirm.getText().length());
                    } else {
                        // Only a null label stops the append. Otherwise a single space is added.
                        if (btnSpaceCode == null && " " != btnSpaceCode) {
                            break;
                        }
                        String nowText = mEditConfirm.getText().toString();
                        String b = "●";
                        String newText = nowText + b;
                        mPwdConfirm = mPwdConfirm + " ";
                        mEditConfirm.setText(newText);
                        mEditConfirm.setSelection(mEditConfirm.getText().length());
                    }
                    break;
                // The ABC key on the letter keyboard opens the confirm field's symbol keyboard.
                case R.id.btn_zm_ABC:
                    if (null != mPbABCKeyboardtwo) {
                    	mPbABCKeyboardtwo.dismiss();
                    }
                    if (mPbSymbolKeyboardtwo == null) {
                    	mPbSymbolKeyboardtwo = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mConfirmKeyboardClickListener, mEditConfirm);
                    } else {
                    	mPbSymbolKeyboardtwo.setInputText(mEditConfirm);
                    }
                    mPbSymbolKeyboardtwo.setOutsideTouchable(true);
                    mPbSymbolKeyboardtwo.setFocusable(false);
                    mPbSymbolKeyboardtwo.showAtLocation(
                            (View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout), Gravity.BOTTOM
                                    | Gravity.CENTER, 0, 0);
                    break;
                // Dismisses the confirm field's digit keyboard.
                case R.id.digit_btn_finish:
                	mPbDigitKeyboardtwo.dismiss();
                	break;
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_1:
                case R.id.digit_btn_4:
                case R.id.digit_btn_7:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_2:
                case R.id.digit_btn_5:
                case R.id.digit_btn_8:
                case R.id.digit_btn_0:
                case R.id.digit_btn_3:
                case R.id.digit_btn_6:
                case R.id.digit_btn_9:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                    // Digit and punctuation keys append their label.
                    Button digitPwd = (Button) v;
                    String digitPwdCode = digitPwd.getText().toString();
                    if (mEditConfirm.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdConfirm = digitPwdCode;
                    	mEditConfirm.setText("●");
                    	mEditConfirm.setSelection(mEditConfirm.getText().length());
                    } else {
                        if (digitPwdCode != null) {
                            String nowText = mEditConfirm.getText().toString();
                            String b = "●";
                            String newText = nowText + b;
                            mPwdConfirm = mPwdConfirm + digitPwdCode;
                            mEditConfirm.setText(newText);
                            mEditConfirm.setSelection(mEditConfirm.getText().length());
                        }
                    }
                    break;
                // Digits to letters for the confirm field.
                case R.id.digit_btn_abc: // 数字键盘切换ABC键盘
                    if (null != mPbDigitKeyboardtwo) {
                    	mPbDigitKeyboardtwo.dismiss();
                    }
                    if (mPbABCKeyboardtwo == null) {
                    	mPbABCKeyboardtwo = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                                mConfirmKeyboardClickListener, mEditConfirm);
                    } else {
                    	mPbABCKeyboardtwo.setInputText(mEditConfirm);
                    }
                    mPbABCKeyboardtwo.setOutsideTouchable(true);
                    mPbABCKeyboardtwo.setFocusable(false);
                    mPbABCKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                // Space on the digit keyboard follows the same rule as on the letter keyboard.
                case R.id.digit_btn_Space:
                    Button digitbtnSpace = (Button) v;
                    String digitbtnSpaceCode = digitbtnSpace.getText().toString();
                    if (mEditConfirm.getText().length() == 0) { // 第一次输入不用走下面的逻辑
                    	mPwdConfirm = digitbtnSpaceCode;
                    	mEditConfirm.setText("●");
                    	mEditConfirm.setSelection(mEditConfirm.getText().length());
                    } else {
                        if (digitbtnSpaceCode == null && " " != digitbtnSpaceCode) {
                            break;
                        }
                        String nowText = mEditConfirm.getText().toString();
                        String b = "●";
                        String newText = nowText + b;
                        mPwdConfirm = mPwdConfirm + " ";
                        mEditConfirm.setText(newText);
                        mEditConfirm.setSelection(mEditConfirm.getText().length());
                    }
                    break;
                // Paired delete on the digit keyboard.
                case R.id.digit_btn_delete:
                    if (mEditConfirm.getText().length() > 0) {
                        String nowText = mEditConfirm.getText().toString();
                        String newText = nowText.substring(0, nowText.length() - 1);
                        if (mPwdConfirm.length() > 0) {
                        	mPwdConfirm = mPwdConfirm.substring(0, mPwdConfirm.length() - 1);
                            mEditConfirm.setText(newText);
                            mEditConfirm.setSelection(mEditConfirm.getText().length());
                        } else {
                        	mEditConfirm.setText("");
                        }
                    }
                    break;
                // Digits to symbols for the confirm field.
                case R.id.digit_btn_add:
                    if (mPbDigitKeyboardtwo != null) {
                    	mPbDigitKeyboardtwo.dismiss();
                    }
                    if (mPbSymbolKeyboardtwo == null) {
                    	mPbSymbolKeyboardtwo = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                                mConfirmKeyboardClickListener, mEditConfirm);
                    } else{
                    	mPbSymbolKeyboardtwo.setInputText(mEditConfirm);
                    }
                    mPbSymbolKeyboardtwo.setOutsideTouchable(true);
                    mPbSymbolKeyboardtwo.setFocusable(false);
                    mPbSymbolKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
                            Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    break;
                    
                // Dismisses the confirm field's symbol keyboard.
                case R.id.fh_btn_finish: // 符号键盘完成按钮
                	mPbSymbolKeyboardtwo.dismiss();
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
			    	// Symbol keys append their label to mPwdConfirm.
			    	Button fhbtn = (Button) v;
			        String fhCode = fhbtn.getText().toString();
			        if(mEditConfirm.getText().length()==0){ //第一次输入不用走下面的逻辑
			        	mPwdConfirm=fhCode;
			        	mEditConfirm.setText("●");
			        	mEditConfirm.setSelection(mEditConfirm.getText().length());
			        } else {
			            if (fhCode != null) {
			                String nowText = mEditConfirm.getText().toString();
			                String b = "●";
			                String newText = nowText + b;
			                mPwdConfirm=mPwdConfirm+ fhCode;
			                mEditConfirm.setText(newText);
			                mEditConfirm.setSelection(mEditConfirm.getText().length());
			            }
			        }
			        break;
			    // Paired delete on the symbol keyboard.
			    case R.id.fh_btn_delete: // 删除
			    	if (mEditConfirm.getText().length() > 0) {
			            String nowText = mEditConfirm.getText().toString();
			            String newText = nowText.substring(0, nowText.length() - 1);
			            if (mPwdConfirm.length() > 0) {
			            	mPwdConfirm = mPwdConfirm.substring(0, mPwdConfirm.length() - 1);
			                mEditConfirm.setText(newText);
			                mEditConfirm.setSelection(mEditConfirm.getText().length());
			            } else {
			            	mEditConfirm.setText("");
			            }
			        }
			        break;	    
			    // Symbols back to digits.
			    case R.id.btn_fh_123: // 符号键盘切换数字键盘
			        if (null != mPbSymbolKeyboardtwo) {
			        	mPbSymbolKeyboardtwo.dismiss();
			        }
			        if (mPbDigitKeyboardtwo == null) {
			        	mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
			                    mConfirmKeyboardClickListener, mEditConfirm);
			        } else {
			        	mPbDigitKeyboardtwo.setInputText(mEditConfirm);
			        }
			        mPbDigitKeyboardtwo.setOutsideTouchable(true);
			        mPbDigitKeyboardtwo.setFocusable(false);
			        mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
			                Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			        break;			        
			    // Space on the symbol keyboard appends a literal space after the first character.
			    case R.id.fh_btn_space:
			    	Button fhbtnSpace = (Button) v;
			    	String fhbtnSpaceCode = fhbtnSpace.getText().toString();
			    	if(mEditConfirm.getText().length()==0){  //第一次输入不用走下面的逻辑
			        	mPwdConfirm=fhbtnSpaceCode;
			        	mEditConfirm.setText("●");
			        	mEditConfirm.setSelection(mEditConfirm.getText().length());
			        } else {
			            if (null != fhbtnSpaceCode || " " == fhbtnSpaceCode) {
			                String nowText = mEditConfirm.getText().toString();
			                String b = "●";
			                String newText = nowText + b;
			                mPwdConfirm=mPwdConfirm+ " ";
			                mEditConfirm.setText(newText);
			                mEditConfirm.setSelection(mEditConfirm.getText().length());	                
			            }
			        }
			    	break;	    
			    // Symbols to letters for the confirm field.
			    case R.id.btn_fh_ABC: // 符号键盘切换ABC键盘
			        if (mPbSymbolKeyboardtwo != null) {
			        	mPbSymbolKeyboardtwo.dismiss();
			        }
			        if (mPbABCKeyboardtwo == null) {
			        	mPbABCKeyboardtwo = new PbABCKeyboard(PbTradePwdChangeActivity.this,
			                    mConfirmKeyboardClickListener, mEditConfirm);
			        } else {
			        	mPbABCKeyboardtwo.setInputText(mEditConfirm);
			        }
			        mPbABCKeyboardtwo.setOutsideTouchable(true);
			        mPbABCKeyboardtwo.setFocusable(false);
			        mPbABCKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this.findViewById(R.id.update_layout),
			                Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			        break;
			    // Any id not listed is ignored.
			    default:
			    	break;
			    	
            }
         }

    };

    /**
     * Display-only masking. The field's characters are drawn as ● while getText still returns the
     * real content, which here is already dots written by the keyboard listeners.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Returns a new wrapper per call. The wrapper keeps a reference to the source rather
            // than a copy, so its length follows later edits.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public char charAt(int index) {
                // Every position maps to the dot, whatever the source holds there.
                return '●';
            }

            @Override
            public int length() {
                // The length mirrors the source, so cursor and layout positions stay aligned with
                // the real text.
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Sub-ranges come straight from the source, unmasked.
                return mSource.subSequence(start, end);
            }

        }
    }


    /**
     * Asks the input method manager to hide the system keyboard from this field's window, only
     * while an input method reports itself active.
     */
    public void hideSysSoftInputMethod(EditText editText) {
        // 隐藏系统软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Keeps the system keyboard away so only the in-app keyboards appear. It hides the keyboard
     * now, sets the window to keep it hidden, and turns off show-on-focus for this field.
     */
    public void hideSoftInputMethod(EditText editText) {
        hideSysSoftInputMethod(editText);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 4.0以上的设置方法
        String methodName = null;
        // SDK 16 and up use setShowSoftInputOnFocus, and 14 or 15 use setSoftInputShownOnFocus.
        // Below 14 no name is set, and the field's input type becomes TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // The method is looked up by reflection as a public method taking a boolean and called
            // with false. The field still takes focus and a cursor, but it does not raise the
            // system keyboard.
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus; // 4.0以上版本的软键盘
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // When the method is not found, the TYPE_NULL fallback applies. The other
                // reflection failures are only printed and leave the field unchanged.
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

}
