/*
 * Runs a phone-number verification screen for trade registration in one of two modes, chosen by
 * intent extras. In the down mode the user types a phone number, requests an SMS code, may have to
 * read and accept a risk disclosure, and then submits the code. In the up mode the screen shows a
 * locally generated code, lets the user text it to a displayed number, and then asks the backend
 * to confirm that it arrived. Backend requests run on background threads, and their replies come
 * back as messages to MyHandler, which matches them against verifyRequestId and mRequestCode. One
 * Timer guards each pending request and either raises a timeout alert or retries the check once. A
 * confirmed success stores the phone number in preferences and closes the screen.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbFileUtils;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeSmsVerificationActivity extends PbBaseActivity implements View.OnClickListener
{

    /**
     * Length of the risk dialog's confirm countdown. It is used only while the disclosure is
     * unread, both in the button title and in startCountDown.
     */
    static final int COUNTDOWN_SECONDS = 3;

    /**
     * Delay before the verify timer fires: 10 * 1000 = 10000 ms after startVerifyTimer.
     */
    private static final int TIMEOUT_SECONDS = 10;

    /**
     * Holds the activity only weakly. onDestroy clears its pending callbacks and messages.
     */
    final MyHandler handler = new MyHandler(this);

    String loginType;

    /**
     * Decides which layout block is shown. Only the chosen mode's views are looked up, so the
     * other mode's view fields stay null.
     */
    private boolean isUploadType;

    private boolean showRiskBook;

    /**
     * Number shown in up mode and read back from that view by openSmsApp. When the extra is
     * missing or empty, a built-in number is used instead.
     */
    private String smsNumber;
    /**
     * When true, isTestAccount always returns false, so the fixed test pair cannot skip the
     * backend check.
     */
    private boolean disableTestVerify;

    // Views
    private TextView titleView;
    private ImageView backImage;
    private TextView riskBookNoticeView;
    CheckBox riskBookCheckBox;

    private EditText phoneEdit;
    private EditText codeEdit;

    private Button registerUpButton;
    private Button verifyUpButton;
    private Button verifyDownButton;
    private TextView yhMsgView;
    private TextView yhPhoneView;

    private PbTimeButton codeTimeButton;

    /**
     * Re-read from the edit on every request and check, and overwritten by the up-mode reply in
     * buildPushMessage. saveVerifyPhone stores whatever value it holds.
     */
    String phoneNum = "";
    /**
     * In up mode this is the generated code. In down mode it is the code the user typed.
     * buildPushMessage compares the reply against it.
     */
    String verifyCode = "";

    /**
     * Becomes true only through the disclosure dialog's confirm button, or when the risk book is
     * disabled. The checkbox listener refuses ticks until then.
     */
    boolean riskBookRead = false;

    /**
     * A value of -1 means no code request is outstanding. The background thread stores the id
     * returned by the code request here, and the handler resets it on an error reply. checkSmsCode
     * refuses to proceed while it is negative.
     */
    int verifyRequestId = -1;

    /**
     * Slot 0 holds the request number of the user's check and slot 1 holds the number of the
     * timer's retry. The handler accepts a check reply only when its requestNo matches one of the
     * slots. Both slots start at 0.
     */
    public int[] mRequestCode = new int[2];

    RiskBookClickListener riskBookListener = new RiskBookClickListener();
    /**
     * At most one timer is live, because startVerifyTimer cancels the previous one before
     * scheduling.
     */
    private Timer verifyTimer;

    private PbRiskBookDialog riskBookDialog;
    /**
     * Caches the asset text after its first read, so the dialog reads the file only while this is
     * empty.
     */
    private String riskDisclosure;

    /**
     * Tracks only the risk-book alert, so a newer alert can dismiss the older one. Dialogs from
     * showAlert are not kept here.
     */
    private PbAlertDialog alertDialog;

    /**
     * Intent extras must be read before updatePageName, because the layout choice depends on
     * isUploadType.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_sms_verify_activity);

        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
        pbSystemBarEngine.applySystemBarTint();

        final Intent intent = getIntent();
        loginType = intent.getStringExtra("LoginType");
        isUploadType = intent.getBooleanExtra("IsUploadType", false);
        disableTestVerify = intent.getBooleanExtra("disabletestverify", false);
        showRiskBook = intent.getBooleanExtra("showriskbook", false);
        smsNumber = intent.getStringExtra("smsnumber");
        if (TextUtils.isEmpty(smsNumber)) {
            smsNumber = "95000000000";
        }
        // uiId is also passed as both id arguments on every backend request below. uiHandler
        // routes replies to this activity's handler.
        uiId = 802006;
        uiHandler = handler;

        updatePageName();
    }

    private void updatePageName() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("交易注册");

        backImage = (ImageView)findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        // Only one of the two init methods runs, so each mode's buttons get listeners only when
        // that mode is shown.
        if (isUploadType) {
            initUpLayout();
        } else {
            initDownLayout();
        }

        PbActivityUtils.setSecureFlag(this, true);
    }

    private void initDownLayout() {

        findViewById(R.id.ll_smsverify_down_type).setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.edit_register_phonenum);
        codeEdit = (EditText) findViewById(R.id.edit_register_yzm);
        codeTimeButton = (PbTimeButton) findViewById(R.id.btn_register_hqyzm);
        // The button shows its "before" text until pressed, then counts down over 60000 ms, which
        // is 60 s.
        codeTimeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setCountDownMillis(60000L);
        codeTimeButton.setOnClickListener(this);

        verifyDownButton = (Button) findViewById(R.id.btn_sms_verify_down);
        verifyDownButton.setOnClickListener(this);

        initRiskBook();
    }

    /**
     * When the risk book is disabled, both views are hidden and riskBookRead is forced true, so no
     * gate applies.
     */
    private void initRiskBook() {

        riskBookCheckBox = (CheckBox) findViewById(R.id.checkbox_risk_book);
        riskBookNoticeView = (TextView) findViewById(R.id.tv_notice_risk_book);

        if (isRiskBookEnabled()) {
            riskBookCheckBox.setVisibility(View.VISIBLE);
            riskBookNoticeView.setVisibility(View.VISIBLE);
            riskBookRead = false;
            riskBookCheckBox.setOnCheckedChangeListener(riskBookListener);
            final String text1 = getString(R.string.IDS_sms_verify_risk_book_text1);
            final String text3 = getString(R.string.IDS_sms_verify_risk_book_text3);
            setRiskBookNotice(text1, text3);
        } else {
            riskBookCheckBox.setVisibility(View.GONE);
            riskBookNoticeView.setVisibility(View.GONE);
            riskBookRead = true;
        }
    }

    /**
     * Decides on riskBookRead alone and ignores isChecked. Once the dialog has set riskBookRead,
     * the box toggles freely. Before that, any tick is undone and the alert is shown instead.
     */
    class RiskBookClickListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView.getId() == riskBookCheckBox.getId()) {
                if (!riskBookRead) {
                    showRiskBookAlert("请先阅读\n");
                    riskBookCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Builds text1 followed by text3, then colors text3 and makes it clickable to open the
     * disclosure. For example, a text1 of 6 chars and a text3 of 10 chars gives a span over 6..16.
     */
    private void setRiskBookNotice(String text1, String text3) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text1);
        ssb.append(text3);
        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.pb_color1));
        ssb.setSpan(foregroundColorSpan, text1.length(), text1.length() + text3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new NolineClickSpan() {
            @Override
            public void onClick(View widget) {
                showRiskBookDialog();
            }
        }, text1.length(), text1.length() + text3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        riskBookNoticeView.setText(ssb);
        // The click span receives taps only with LinkMovementMethod set. The transparent highlight
        // hides the press color.
        riskBookNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        riskBookNoticeView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Appends text3 to the prompt and bolds only text3. For the "请先阅读\n" prompt, which is 5 chars,
     * the bold span starts at index 5.
     */
    private void showRiskBookAlert(String text) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        String text3 = getResources().getString(R.string.IDS_sms_verify_risk_book_text3);
        ssb.append(text3);
        final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ssb.setSpan(styleSpan, text.length(), text.length() + text3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Dismisses any earlier alert first, so repeated prompts never stack.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = new PbAlertDialog(this)
                .build()
                .setMessageText(ssb)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alertDialog.show();
    }

    private boolean isRiskBookEnabled() {
        return showRiskBook;
    }

    private String getRiskBookText() {

        return getResources().getString(R.string.IDS_sms_verify_risk_book_text2);
    }

    /**
     * The cache is filled here and nowhere else. An empty asset text leaves the cache empty, so
     * the asset is read again on the next open.
     */
    private String loadRiskDisclosure() {

        this.riskDisclosure = PbFileUtils.readAssetText(this, "PbOptionRiskDisclosure");
        return this.riskDisclosure;
    }

    private void showRiskBookDialog() {

        // Closes any open alert or earlier disclosure dialog, so only this dialog is on screen.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }
        String disclosure = TextUtils.isEmpty(riskDisclosure) ? loadRiskDisclosure() : riskDisclosure;
        // While unread, the title carries the countdown, for example "确认(3)" with
        // COUNTDOWN_SECONDS = 3. Once read, the plain title is used and the button is enabled at
        // once.
        String title = riskBookRead ? "确认" : String.format("确认(%d)", COUNTDOWN_SECONDS);
        riskBookDialog = new PbRiskBookDialog(this)
                .builder()
                .setTitle(getRiskBookText())
                .setContent(disclosure)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(title, view -> {
                    // Must be set before setChecked, because setChecked fires
                    // RiskBookClickListener, which undoes the tick while riskBookRead is false.
                    riskBookRead = true;
                    riskBookCheckBox.setChecked(true);
                });
        // The dialog is shown first, then either its button is enabled or its countdown is
        // started.
        riskBookDialog.show();
        if (riskBookRead) {
            riskBookDialog.setPositiveButtonEnabled(true);
        } else {
            riskBookDialog.startCountDown(COUNTDOWN_SECONDS);
        }
    }

    private void initUpLayout() {

        findViewById(R.id.ll_smsverify_up_type).setVisibility(View.VISIBLE);

        registerUpButton = (Button) findViewById(R.id.btn_sms_register_up);
        registerUpButton.setOnClickListener(this);

        verifyUpButton = (Button) findViewById(R.id.btn_sms_verify_up);
        verifyUpButton.setOnClickListener(this);

        yhMsgView = (TextView) findViewById(R.id.yhmsg);
        yhPhoneView = (TextView) findViewById(R.id.yhphone);

        fillUpLayout();
    }

    /**
     * Each time the up layout is created, a fresh code is generated and displayed. openSmsApp and
     * the backend check both use this same value.
     */
    private void fillUpLayout() {
        yhPhoneView.setText(smsNumber);

        verifyCode = generateVerifyCode();
        yhMsgView.setText(verifyCode);
    }

    /**
     * Builds six SecureRandom digits, then appends the last two characters of the identity hash of
     * that string. If the hash string is shorter than two, two more random digits are used
     * instead. For example, "042917" with a hash of 1234567 becomes "04291767". The result is
     * always 8 characters.
     */
    private String generateVerifyCode() {
        SecureRandom random = new SecureRandom();
        String randomBase = new String();
        for (int i = 0; i < 6; i++) {
            int n = random.nextInt(10);
            randomBase += n;
        }

        String hashCode = String.valueOf(System.identityHashCode(randomBase));
        String verifyCode;
        if (hashCode.length() >= 2) {
            verifyCode = randomBase + hashCode.substring(hashCode.length() - 2, hashCode.length());
        } else {
            verifyCode = randomBase + random.nextInt(10) + random.nextInt(10);
        }

        return verifyCode;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending timer so no timeout alert or retry fires while the screen is stopped.
        stopVerifyTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages and the runnables posted by timer tasks, so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (riskBookDialog != null) {
            riskBookDialog.release();
        }
    }

    /**
     * Dispatches on view id for both modes. Only the shown mode's buttons ever have this listener.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_register_hqyzm) {
            requestSmsCode();
        } else if (id == R.id.btn_sms_verify_down) {
            checkSmsCode(false);
        } else if (id == R.id.btn_sms_register_up) {
            openSmsApp();
        } else if (id == R.id.btn_sms_verify_up) {
            startUpVerify();
        }
    }

    private void requestSmsCode() {

        // Cleared first, so checkSmsCode refuses until this new request returns an id.
        verifyRequestId  = -1;

        phoneNum = phoneEdit.getText().toString();

        if (!TextUtils.isEmpty(phoneNum)) {
            codeTimeButton.setWorkFlag(true);

            // With false, the timer ends in the timeout alert unless a 6403 reply stops it within
            // 10 s.
            startVerifyTimer(false);

            new Thread(() -> {
                // The returned id is written from the worker thread and later used by checkSmsCode
                // and matched in the handler's error path.
                verifyRequestId  = PbJYDataManager.getInstance().Request_GetSMSVerifyCode(uiId, uiId, phoneNum, loginType);
            }).start();
        } else {
            codeTimeButton.setWorkFlag(false);
            showAlert("手机号码不能为空，请重新输入！");
        }
    }

    /**
     * Gates run in this order: empty fields, risk book unread, box unchecked, test account, then
     * missing request id. needToast false is the user's click, which uses slot 0 and arms a timer
     * that retries. True is that retry, which uses slot 1 and arms a timer that ends in the
     * timeout alert. Because the retry re-reads both edits, it can stop at a gate instead of
     * sending.
     */
    private void checkSmsCode(boolean needToast) {

        phoneNum = phoneEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();

        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(verifyCode)) {
            showAlert("手机号码或验证码不能为空，请重新输入！");
            return;
        }
        if (isRiskBookEnabled()) {
            if (!riskBookRead) {
                showRiskBookAlert("请先阅读\n");
                return;
            }
            if (!riskBookCheckBox.isChecked()) {
                showRiskBookAlert("请选勾选 我已阅读并同意 \n");
                return;
            }
        }

        // The test pair skips the backend entirely, including the verifyRequestId check.
        if (isTestAccount()) {
            showVerifySuccess();
        } else {

            if (verifyRequestId < 0) {
                showAlert("未获取验证码，请重新点击获取验证码！");
                return;
            }
            if (!needToast) {
                startVerifyTimer(true);

                new Thread(() -> {
                    mRequestCode[0] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(verifyRequestId, uiId, uiId, phoneNum, verifyCode, 0);
                }).start();
            } else {
                startVerifyTimer(false);

                new Thread(() -> {
                    mRequestCode[1] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(verifyRequestId, uiId, uiId, phoneNum, verifyCode, 1);
                }).start();
            }
        }
    }

    /**
     * Returns true only when disableTestVerify is false and both the phone and the code equal the
     * fixed literals, ignoring case.
     */
    private boolean isTestAccount() {
        boolean isTest;
        if (disableTestVerify) {
            isTest = false;
        } else {
            isTest = "19912345678".equalsIgnoreCase(phoneNum) && "123456".equalsIgnoreCase(verifyCode);
        }
        return isTest;
    }

    /**
     * Opens the messaging app addressed to the displayed number, with the body prefilled with the
     * generated code.
     */
    private void openSmsApp() {
        Uri uri = Uri.parse("smsto:" + yhPhoneView.getText().toString());
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", verifyCode);
        startActivity(it);
    }

    /**
     * Asks the backend to confirm that the generated code was received. A non-negative id means
     * the answer will arrive as a 6405 reply. A negative id means the request was not sent, so the
     * timer is stopped and an alert is posted to the UI thread.
     */
    private void startUpVerify() {
        startVerifyTimer(false);

        new Thread(() -> {
            verifyRequestId = PbJYDataManager.getInstance().Request_CheckSMSVerifyCodeUp(uiId, uiId, verifyCode, loginType);

            if (verifyRequestId < 0) {
                stopVerifyTimer();

                runOnUiThread(() -> {
                    showAlert("交易连接失败");
                });
            }
        }).start();
    }

    /**
     * Creates a new, untracked dialog on each call, so several alerts can be open at once.
     */
    final void showAlert(String alert) {
        new PbAlertDialog(this)
                .build()
                .setTitle("提示")
                .setMessage(alert)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }


    protected void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    }

    /**
     * The number is saved and the screen closed only when the user presses the dialog's button.
     */
    private void showVerifySuccess() {
        new PbAlertDialog(this)
                .build()
                .setTitle("提示")
                .setMessage("手机号验证完成")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveVerifyPhone();
                        PbTradeSmsVerificationActivity.this.finish();
                    }
                })
                .show();
    }

    private void saveVerifyPhone() {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", phoneNum);
    }

    /**
     * A missing or empty "data" array shows the reply's field "2" as the alert text. Otherwise,
     * field "281" of the first entry replaces phoneNum, and field "357" must equal verifyCode,
     * ignoring case, for success.
     */
    private void buildPushMessage(JSONObject jsonObject) {
        JSONArray list = (JSONArray) jsonObject.get("data");
        if (list == null || list.isEmpty()) {
            showAlert((String)jsonObject.get("2"));
        } else {
            JSONObject obj = (JSONObject) list.get(0);
            phoneNum = obj.getAsString("281");
            String code = obj.getAsString("357");
            if (verifyCode.equalsIgnoreCase(code)) {
                showVerifySuccess();
            } else {
                showAlert("验证请求失败,请重新验证");
            }
        }
    }


    /**
     * The Timer runs its task on its own thread, so the work is posted to handler and runs with
     * the handler's messages. With matchInfo true, expiry retries the check through slot 1. With
     * false, expiry shows the timeout alert.
     */
    public void startVerifyTimer(boolean matchInfo)
    {
        stopVerifyTimer();

        verifyTimer = new Timer();
        verifyTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(() ->
                {
                    if(matchInfo){
                        // retry the check with the second request slot
                        checkSmsCode(true);
                    }else{
                        processTimeout();
                    }
                });
            }

        }, TIMEOUT_SECONDS * 1000);
    }

    /**
     * Clears the field even when no timer exists, so a later start always begins from null.
     */
    public void stopVerifyTimer()
    {
        if(null != verifyTimer)
        {
            verifyTimer.cancel();
        }
        verifyTimer = null;
    }

    public void processTimeout() {
        showAlert("请求超时");
    }

    /**
     * Acts only on messages whose bundle has moduleId 90002, what 1000 and a non-null jData. Field
     * "1" of jData is parsed as errorNo, and a negative value counts as failure. Messages that
     * arrive after the activity is collected are dropped.
     */
    static class MyHandler extends PbHandler {

        private final WeakReference<PbTradeSmsVerificationActivity> activityRef;

        public MyHandler(PbTradeSmsVerificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final PbTradeSmsVerificationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Bundle msgBundle = msg.getData();
            if(null != msgBundle)
            {
                int moduleID = msgBundle.getInt("moduleId");
                msgBundle.getInt("reservId");
                int requestNo = msgBundle.getInt("requestNO");
                int functionNo = msgBundle.getInt("functionNO");
                JSONObject data = (JSONObject) msgBundle.getSerializable("jData");
                if (moduleID == 90002) {
                    switch (msg.what) {
                        case 1000:
                            if(data != null){
                                int errorNo = PbSTD.StringToInt(data.getAsString("1"));
                                // A reply to the code request stops the timer. On failure it also
                                // clears verifyRequestId, so the next check asks the user to
                                // request a new code.
                                if(functionNo == 6403){
                                    activity.stopVerifyTimer();

                                    if(errorNo < 0){
                                        activity.verifyRequestId = -1;
                                        activity.showAlert("验证码请求失败");
                                    }else{
                                        activity.showToast("验证码已发出，请注意查收");
                                    }
                                }else if(functionNo == 6404){
                                    // The first reply that matches either slot clears both slots,
                                    // so a late reply to the other slot matches neither. For
                                    // example, with slot 0 at 17 and the retry at 18, a reply to
                                    // 18 clears both, and a later reply to 17 is ignored.
                                    if(activity.mRequestCode[0] == requestNo)
                                    {
                                        activity.mRequestCode[0] = -1;
                                        activity.mRequestCode[1] = -1;

                                        activity.stopVerifyTimer();
                                        if(errorNo < 0){
                                            activity.showAlert("验证失败,请重新获取验证码");
                                        }else{
                                            activity.showVerifySuccess();
                                        }
                                    }
                                    else if(activity.mRequestCode[1] == requestNo)
                                    {
                                        activity.mRequestCode[0] = -1;
                                        activity.mRequestCode[1] = -1;

                                        activity.stopVerifyTimer();

                                        if(errorNo < 0){
                                            activity.showAlert("验证失败,请重新获取验证码");
                                        }else{
                                            activity.showVerifySuccess();
                                        }
                                    }
                                }else if(functionNo == 6405){
                                    activity.stopVerifyTimer();
                                    activity.buildPushMessage(data);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
