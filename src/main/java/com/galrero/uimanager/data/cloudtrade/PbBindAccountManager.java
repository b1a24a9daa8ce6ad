/*
 * Keeps one record per trading account of the current user, grouped by login type, and uses those
 * records to check, bind and unbind the account against a cloud trade HTTP service and to list
 * condition orders. startBoundAccountCheck stores a fresh record through saveCurrentUser, then
 * runs a chain of JSON POST requests on syncExecutor and updates the record's status as it goes.
 * Back on the main thread it either notifies bindingListener or opens a confirm dialog that
 * carries the record, and bindAccount completes the binding on unbindExecutor. Records are looked
 * up by login type, trade account and account type, compared without regard to case. Status
 * changes go through synchronized setters, and the progress and dialog screens are started only
 * when their activity classes have been set.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.register.PbRegisterDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbBindAccountManager {

    /**
     * Called once when an account is found bound or a bind succeeds. It is set to null right after
     * each call, so a listener fires at most once until it is set again.
     */
    OnBindingAccount bindingListener;
    /**
     * Copied from global data only after startBoundAccountCheck passes its URL and registration
     * guards. Until then it is null, yet bindAccount and the unbind calls still read it.
     */
    String cloudTradeUrl;
    private Handler mainHandler;
    /**
     * Set false when the configured URL is empty and true once a check passes both guards. An
     * unregistered user leaves it unchanged.
     */
    private boolean cloudTradeAvailable;
    /**
     * While true, each check writes the public key it receives to a file under the SD card
     * directory.
     */
    boolean debugEnabled = true;
    /**
     * Runs the bound-account checks and clearUserIdAsync, with up to three tasks at once.
     */
    private ExecutorService syncExecutor;
    /**
     * Runs bind and unbind requests, separate from the check pool and also with three threads.
     */
    private ExecutorService unbindExecutor;
    /**
     * Key is the exact login type string. Each set holds at most one record per login type, trade
     * account and account type triple, because BasicUserInfo equality uses only those fields.
     */
    private Map<String, LinkedHashSet<BasicUserInfo>> accountsByLoginType;
    /**
     * Trade module object that encrypts the password with the server's public key, keyed by the
     * record's trade cid.
     */
    private PbTradeRequestService tradeService;
    private Class<? extends Activity> dialogActivity;
    private Class<? extends Activity> progressActivity;
    private boolean progressEnabled;
    private String extraText;

    /**
     * Runs on the first getInstance call. new Handler() binds to the calling thread's Looper, so
     * that first call must come from a thread that has one.
     */
    private PbBindAccountManager() {
        accountsByLoginType = new ConcurrentHashMap<>();
        cloudTradeAvailable = false;
        mainHandler = new Handler();
        syncExecutor = Executors.newFixedThreadPool(3);
        unbindExecutor = Executors.newFixedThreadPool(3);
        progressEnabled = false;
        PbModuleObject moduleObject = new PbModuleObject();
        // The controller fills moduleObject with the trade module, and the cast assumes that
        // object is a PbTradeRequestService.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        extraText = "";
    }

    /**
     * Screen used for error messages and for the bind or replace confirmation. Without it, both
     * are silently skipped.
     */
    public void setDialogActivity(Class<? extends Activity> dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    /**
     * Progress screen class. Both opening and dismissing it need this class set and
     * progressEnabled true.
     */
    public void setProgressActivity(Class<? extends Activity> progressActivity) {
        this.progressActivity = progressActivity;
    }

    public synchronized void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public void setBindingListener(OnBindingAccount bindingListener) {
        this.bindingListener = bindingListener;
    }

    /**
     * Drops every stored record, which also makes status and user id lookups return their
     * not-found values. The next check stores the current user again.
     */
    public void clearAccounts() {
        accountsByLoginType.clear();
    }

    /**
     * Double-checked locking: the unsynchronized read of the volatile field avoids locking once
     * the instance exists, and the second read inside the lock stops two threads from both
     * constructing one.
     */
    public static PbBindAccountManager getInstance() {
        PbBindAccountManager manager = instance;
        if (manager == null) {
            synchronized (PbBindAccountManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new PbBindAccountManager();
                    instance = manager;
                }
            }
        }
        return manager;
    }

    /**
     * Same as checkBoundAccount(false, null): no error callback, and a record marked cancelled
     * ends the check.
     */
    public void checkBoundAccount() {
        checkBoundAccount(false, null);
    }

    public void checkBoundAccount(boolean forceInit, OnQueryBoundAccountError listener) {
        startBoundAccountCheck(forceInit, listener, true);
    }

    /**
     * Runs with no error callback. The caller decides whether a cancelled record should stop the
     * check.
     */
    public void checkBoundAccountQuietly(boolean bindingAccount) {
        startBoundAccountCheck(false, null, bindingAccount);
    }

    /**
     * Result list has the operation name at index 0 and the record at index 1. Every failure is
     * sent as an error whose message is empty unless the server or a local check supplied one, and
     * only a non-empty message is shown to the user.
     */
    public void startBoundAccountCheck(final boolean forceInit, final OnQueryBoundAccountError listener, final boolean bindingAccount) {
        String url = PbGlobalData.getInstance().getCloudTradeUrl();
        if (TextUtils.isEmpty(url)) {
            // No URL means no cloud trading at all, so the flag is cleared and nothing else runs.
            cloudTradeAvailable = false;
            return;
        }
        if (!this.isRegistered()) {
            return;
        }
        this.cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        this.cloudTradeAvailable = true;
        final String account = PbJYDataManager.getInstance().getCurrentUser().getAccount();
        final String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        final String accountType = PbJYDataManager.getInstance().getCurrentUser().getAccountType();
        // Replaces any stored record for this triple with a fresh one, so the record the worker
        // finds below starts at status -5 with cancelled false and an empty password. The status 0
        // and 1 branches only see changes made to that new record after it was stored, for example
        // by an overlapping check.
        saveCurrentUser();
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emit) throws Exception {
                // Index 0 is filled in later with add(0, …), which pushes the record to index 1
                // where the subscriber reads it.
                List<Object> msg = new LinkedList<>();
                String msgErr = "";
                // Registration is checked again on the worker thread because the token can
                // disappear between the call and the time this runs.
                if (!isRegistered()) {
                    //将当前账户状态置为- 1
                    setAccountStatus(account, loginType, accountType, -1);
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                BasicUserInfo info = findBasicUserInfo(account, loginType, accountType);
                if (info == null) {
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                // id came from the cloud certify user id when saveCurrentUser built the record. A
                // value of "0" stops the check with status -1.
                if ("0".equals(info.id)) {//id为0时不进行后续操作
                    setInfoStatus(info, -1);
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                msg.add(info);
                // Cancelling counts only when the caller passed bindingAccount true; quiet checks
                // with false go past it.
                if (info.cancelled && bindingAccount) {//手动取消
                    setInfoStatus(info, -1);
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                if (info.status == 0) {//已经检测过了
                    setInfoStatus(info, 0);
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                if (info.status == 1) {//已经在检测中
                    emit.onError(new Throwable(msgErr));
                    return;
                }
                //将信息置为检测中
                setInfoStatus(info, 1);
                try {
                    // First request uses func 1001 with type "1" and the account triple.
                    String data = buildAccountQueryRequest(info);
                    BaseHttpBuilder httpGet = PbHttpUtils.createBuilder(cloudTradeUrl);
                    if (httpGet == null) {
                        setInfoStatus(info, -3);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    String result = httpGet.doPost(data, null);
                    if (TextUtils.isEmpty(result)) {
                        setInfoStatus(info, -3);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    // A reply that is not a JSON object makes this cast or the next call throw,
                    // and the catch block then sets status -1.
                    JSONObject rst = (JSONObject) JSONValue.parse(result);
                    String status = rst.getAsString("status");
                    // Only the status string "0" counts as success. Anything else carries the
                    // server's msg into the error dialog and sets -3.
                    if (TextUtils.isEmpty(status) || !status.equals("0")) {
                        msgErr = rst.getAsString("msg");
                        setInfoStatus(info, -3);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    // Must run before the pubKey check below: it replaces info.password with the
                    // encrypted form. A missing key throws in here and lands in the catch block,
                    // while an empty key passes through and is caught by the next check.
                    applyPublicKeyEncryption(info, rst);
                    JSONObject subRst = (JSONObject) rst.get("data");
                    String pubKey = subRst.getAsString("pubKey");
                    if (TextUtils.isEmpty(pubKey)) {
                        msgErr = "从服务器获取公钥失败";
                        setInfoStatus(info, -1);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    // The password checked here is the encrypted string from
                    // applyPublicKeyEncryption, not the original one.
                    if (TextUtils.isEmpty(info.password.trim())) {
                        msgErr = "密码为空";
                        setInfoStatus(info, -1);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    // Seconds since the epoch, so checks within the same second write to the same
                    // file. writeDebugFile appends a second ".txt".
                    String fileName = System.currentTimeMillis() / 1000 + ".txt";
                    if (debugEnabled) {
                        String content = "pubkey=" + pubKey + "\r\n";
                        writeDebugFile(fileName, content);
                    }

                    // Second request, func 1017, sends marketAccount. saveCurrentUser fills that
                    // field with the login name.
                    String data2 = buildMarketAccountRequest(info);
                    BaseHttpBuilder postHttpUtil = PbHttpUtils.createBuilder(cloudTradeUrl);
                    // Unlike the other failures, this path completes without an error, so the
                    // subscriber only dismisses the progress screen and the record stays at -3.
                    if (postHttpUtil == null) {
                        setInfoStatus(info, -3);
                        emit.onComplete();
                        return;
                    }
                    result = postHttpUtil.doPost(data2, null);
                    rst = (JSONObject) JSONValue.parse(result);
                    // List of accounts the server already has bound for this market account.
                    JSONArray jsonArray = (JSONArray) rst.get("data");
                    if (jsonArray == null) {
                        setInfoStatus(info, -3);
                        emit.onError(new Throwable(msgErr));
                        return;
                    }
                    //云通账户
                    if (jsonArray.size() < 1) {//当前没有绑定的云通账户
                        msg.add(0, "bindCurrentAccount");
                        emit.onNext(msg);
                        emit.onComplete();
                        return;
                    }
                    //map中包含交易用户信息，则直接将用户userId进行保存
                    boolean replaceCurrent = false;//替换当前绑定账户
                    // The first entry that matches all three fields leads to activation. An entry
                    // that matches login type and account type but names another account, when
                    // reached before any full match, ends the loop with a replace. For example,
                    // entries [A-other, A-current] produce a replace, while [A-current, A-other]
                    // produce activation.
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JSONObject accountObj = (JSONObject) jsonArray.get(j);
                        String loginType = accountObj.getAsString("loginType");
                        String account2 = accountObj.getAsString("account");
                        String accountType2 = accountObj.getAsString("type");
                        if (info.loginType.equalsIgnoreCase(loginType) && info.tradeAccount.equalsIgnoreCase(account2) && info.accountType.equalsIgnoreCase(accountType2)) {//该用户查询到已绑定的云通账号
                            // The listed userID is kept and status set to 0 before activation, so
                            // the record holds an id even if the activation step below fails and
                            // sets -1.
                            info.userId = accountObj.getAsString("userID");//将userId备份
                            setInfoStatus(info, 0);
                            //激活账户
                            String registerQueryData = buildRegisterRequest(info);
                            httpGet = PbHttpUtils.createBuilder(cloudTradeUrl);
                            if (httpGet == null) {
                                msgErr = "";
                                setInfoStatus(info, -1);
                                emit.onError(new Throwable(msgErr));
                                return;
                            }
                            result = httpGet.doPost(registerQueryData, null);
                            JSONObject queryResult = (JSONObject) JSONValue.parse(result);
                            if (!"0".equals(queryResult.getAsString("status"))) {
                                msgErr = "";
                                setInfoStatus(info, -1);
                                emit.onError(new Throwable(msgErr));
                                return;
                            }
                            // The id from the activation reply overwrites the one taken from the
                            // list.
                            queryResult = (JSONObject) queryResult.get("data");
                            info.userId = queryResult.getAsString("userID");
                            setInfoStatus(info, 0);
                            msg.add(0, "explicitJumpingToCloudTradePage");
                            emit.onNext(msg);
                            emit.onComplete();
                            return;
                        }
                        if (info.loginType.equalsIgnoreCase(loginType)
                                && info.accountType.equalsIgnoreCase(accountType2)
                                && !info.tradeAccount.equalsIgnoreCase(account2)) {//交易用户信息修改了，进行绑定账户的替换
                            replaceCurrent = true;
                            break;
                        }
                    }
                    if (replaceCurrent) {//替换当前交易用户信息
                        msg.add(0, "replaceCurrentBound");
                        emit.onNext(msg);
                        emit.onComplete();
                        return;
                    }
                    //直接绑定该交易用户信息
                    msg.add(0, "bindCurrentAccount");
                    emit.onNext(msg);
                    //bind current account
                    emit.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    setInfoStatus(info, -1);
                    msgErr = "";
                    emit.onError(new Throwable(msgErr));
                }
            }
        }).subscribeOn(Schedulers.from(syncExecutor))
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        openCloudTradePage();
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object value) throws Exception {
                // If registration was lost by the time the result arrives, it is ignored. The
                // completion action that follows still dismisses the progress screen.
                if (!isRegistered()) {
                    return;
                }
                // Only emitted lists reach here: operation string at index 0, record at index 1.
                List<Object> msgInfoArrayList = (List<Object>) value;
                BasicUserInfo info = (BasicUserInfo) msgInfoArrayList.get(1);
                // The result is acted on when any one of account, login type or account type still
                // matches the current user. Only when all three differ is the record set to -3.
                if (info.tradeAccount.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccount())
                        || info.loginType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getLoginType())
                        || info.accountType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccountType())) {
                    String operation = (String) msgInfoArrayList.get(0);
                    if ("explicitJumpingToCloudTradePage".equalsIgnoreCase(operation)) {//直接跳转云通页面
                        dismissProgress();
                        if (null != bindingListener) {
                            bindingListener.onAccountBound();
                            bindingListener = null;
                        }
                    } else if ("bindCurrentAccount".equalsIgnoreCase(operation)) {//绑定账户
                        // The confirm dialog gets the record as a parcel extra, so the screen
                        // works with a copy rather than the stored object.
                        String des = "是否绑定当前交易账号";
                        showConfirmDialog(des, "绑定", info);
                    } else if ("replaceCurrentBound".equalsIgnoreCase(operation)) {//替换绑定的用户交易信息
                        String des = "是否替换当前绑定交易账号,替换后将清空全部条件单数据";
                        showConfirmDialog(des, "替换", info);
                    }
                } else {//账户信息已全部变化，将当前账户状态置为不可用
                    setInfoStatus(info, -3);
                }
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs on the main thread for every failure. The listener receives the forceInit
                // flag the check was started with.
                Throwable throwable = (Throwable) o;
                dismissProgress();
                String msgErr = throwable.getMessage();
                if (!TextUtils.isEmpty(msgErr)) {
                    showErrorDialog(throwable.getMessage());
                    Toast.makeText(PbGlobalData.getInstance().getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
                PbLog.e(throwable.getMessage());
                if (null != listener) {
                    listener.onResult(forceInit);
                }
            }
        }, new Action() {
            // Completion also follows a successful onNext, so the progress screen is dismissed
            // after the list has been handled too.
            @Override
            public void run() throws Exception {
                dismissProgress();
            }
        });
    }

    /**
     * Any existing progress screen is dismissed first, then the progress activity is started
     * again. Nothing happens unless a class is set and progress is enabled.
     */
    public final void openCloudTradePage() {
        if (progressActivity != null && progressEnabled) {
            dismissProgress();
            Context context = PbGlobalData.getInstance().getContext();
            Intent intent = new Intent(context, progressActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须有这个标志否则无效
            context.startActivity(intent);
        }
    }

    /**
     * Closing is requested by starting the same progress activity with the boolean extra
     * dismissProgress set to true, not by a direct call.
     */
    public final void dismissProgress() {
        if (progressActivity != null && progressEnabled) {
            Context context = PbGlobalData.getInstance().getContext();
            Intent intent = new Intent(context, progressActivity);
            intent.putExtra("dismissProgress", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须有这个标志否则无效
            context.startActivity(intent);
        }
    }

    /**
     * Passes the message as the errMsg extra. If no dialog activity is set, the error is not
     * shown.
     */
    private void showErrorDialog(String errMsg) {
        if (dialogActivity != null) {
            Context context = PbGlobalData.getInstance().getContext();
            Intent intent = new Intent(context, dialogActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须有这个标志否则无效
            intent.putExtra("errMsg", errMsg);
            context.startActivity(intent);
        }
    }

    /**
     * Makes two requests: a phone-number account query whose data.userID keys a second query for
     * condition orders. Each order's conditionValue is itself a JSON string, and its Stock field
     * is a further JSON string holding MarketID and PBCode. A missing builder, reply, userID or
     * data array completes without onSuccess or onError, so oqi then hears nothing.
     */
    public void queryConditionCodes(final OnQueryInterface oqi) {
        // Reads the URL at call time rather than the cloudTradeUrl field, so this query does not
        // depend on a prior check.
        final String url = PbGlobalData.getInstance().getCloudTradeUrl();
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emit) throws Exception {
                List<Object> codeInfoList = new LinkedList<>();
                try {
                    String data = buildPhoneAccountRequest();
                    BaseHttpBuilder postHttpUtil = PbHttpUtils.createBuilder(url);
                    if (postHttpUtil == null) {
                        emit.onComplete();
                        return;
                    }
                    String result = postHttpUtil.doPost(data, null);
                    JSONObject rst = (JSONObject) JSONValue.parse(result);
                    // Also reached when the reply is empty or cannot be parsed. Whether the
                    // null-reply case can occur depends on JSONValue.parse.
                    if (rst == null) {
                        emit.onComplete();
                        return;
                    }
                    JSONObject resultObj = (JSONObject) rst.get("data");
                    // A reply without a data object throws here, and the catch block reports a
                    // generic "error occurred".
                    String userId = resultObj.getAsString("userID");
                    if (userId == null) {
                        emit.onComplete();
                        return;
                    }
                    String conditionCodeMessage = buildUserIdQueryRequest(userId);
                    postHttpUtil = PbHttpUtils.createBuilder(url);
                    if (postHttpUtil == null) {
                        emit.onComplete();
                        return;
                    }
                    result = postHttpUtil.doPost(conditionCodeMessage, null);
                    rst = (JSONObject) JSONValue.parse(result);
                    JSONArray message = (JSONArray) rst.get("data");
                    if (message == null) {
                        emit.onComplete();
                        return;
                    }
                    // No orders gives onSuccess with an empty list rather than the silent
                    // completion used for missing data.
                    if (message.size() < 1) {//当前没有条件单
                        emit.onNext(codeInfoList);
                        emit.onComplete();
                        return;
                    }
                    // Items that are null or lack any of the nested fields are skipped, so the
                    // list can be shorter than the array.
                    for (int i = 0; i < message.size(); i++) {
                        JSONObject object = (JSONObject) message.get(i);
                        if (object != null) {
                            // The cast assumes conditionValue is a JSON string. Any other type
                            // throws, and the whole query then fails.
                            String conditionValue = (String) object.get("conditionValue");
                            if (conditionValue != null) {
                                JSONObject objectValue = (JSONObject) JSONValue.parse(conditionValue);
                                if (objectValue != null) {
                                    String stockJson = objectValue.getAsString("Stock");
                                    if (stockJson != null) {
                                        JSONObject stockObj = (JSONObject) JSONValue.parse(stockJson);
                                        if (stockObj != null) {
                                            String marketID = stockObj.getAsString("MarketID");
                                            String pbCode = stockObj.getAsString("PBCode");
                                            if (marketID != null && pbCode != null) {
                                                // The cast keeps only the low 16 bits. For example,
                                                // 70000 becomes 4464.
                                                short shortID = (short) PbSTD.StringToInt(marketID);
                                                PbCodeInfo codeInfo = new PbCodeInfo(shortID, pbCode);
                                                codeInfoList.add(codeInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    emit.onNext(codeInfoList);
                    emit.onComplete();
                } catch (Exception e) {
                    emit.onError(new Throwable("error occurred"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object value) throws Exception {
                        if (null != oqi) {
                            //noinspection unchecked
                            oqi.onSuccess((List<Object>) value);
                        }
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        if (null != oqi) {
                            oqi.onError((Throwable) throwable);
                        }
                    }
                });
    }

    /**
     * Uses type "3" with the cloud certify token and user id, plus the userID to query.
     */
    private String buildUserIdQueryRequest(String userId) {
        JSONObject subData = new JSONObject();
        // 条件单查询的协议号
        subData.put("func", "1005");
        subData.put("token", PbGlobalData.getInstance().getCloudCertifyToken());
        subData.put("id", PbGlobalData.getInstance().getCloudCertifyUserId());
        subData.put("orgCode", PbGlobalData.getInstance().getJGID());
        subData.put("os", PbGlobalData.getInstance().getAndroidInfo());
        subData.put("type", "3");
        subData.put("userID", userId);// 查询对应userID的条件单
        // 条件单查询参数
        subData.put("begin", "0");// 条件单查询的起始索引 从0开始
        // queryConditionCodes calls this once, so only the first 100 orders from index 0 are read.
        subData.put("total", "100");// 条件单查询的数量大小
        return subData.toJSONString();
    }

    //根据登录类型loginType，交易账号 type  设置当前用户的登录状态
    final synchronized void setAccountStatus(String tradeAccount, String loginType, String type, int status) {
        BasicUserInfo info = findBasicUserInfo(tradeAccount, loginType, type);
        if (info != null)
            info.status = status;
    }

    /**
     * Uses func 1018. pwd is whatever info.password holds at the time; in the check it has already
     * been replaced by the encrypted form.
     */
    final String buildRegisterRequest(final BasicUserInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        fillCommonParams(info, data, "1018");
        data.put("userID", info.userId);
        data.put("account", info.tradeAccount);
        data.put("pwd", info.password);
        data.put("accountType", info.accountType);
        data.put("loginType", info.loginType);
        data.put("seatNumber", info.seatNumber);
        return data.toJSONString();
    }

    /**
     * Passes the key bytes, in the platform default charset, to the trade module for this cid. It
     * then asks for the encrypted password with a 255-byte buffer. A positive return n means the
     * buffer is reallocated to n + 1 bytes and the call repeated, for example 172 gives a 173-byte
     * buffer. The whole buffer is then decoded into info.password.
     */
    private void applyPublicKeyEncryption(final BasicUserInfo info, JSONObject rst) {
        JSONObject resultObj = (JSONObject) rst.get("data");
        String publicKeyStr = resultObj.getAsString("pubKey");
        byte[] pubKey = publicKeyStr.getBytes();
        tradeService.WTSetPubKey(info.tradeCid, pubKey, pubKey.length);

        byte[] encryptedPassWord = new byte[255];
        int n = tradeService.WTGetEncryptPwd(info.tradeCid, encryptedPassWord, encryptedPassWord.length);
        if (n > 0) {
            encryptedPassWord = new byte[n + 1];
            tradeService.WTGetEncryptPwd(info.tradeCid, encryptedPassWord, n + 1);
        }
        info.password = new String(encryptedPassWord);
    }

    /**
     * func 1001 with type "1", the same code as buildPhoneAccountRequest but keyed by the trade
     * account triple.
     */
    private String buildAccountQueryRequest(final BasicUserInfo info) {
        JSONObject data = new JSONObject();
        fillCommonParams(info, data, "1001");
        data.put("account", info.tradeAccount);
        data.put("accountType", info.accountType);
        data.put("loginType", info.loginType);
        return data.toJSONString();
    }

    /**
     * Queries by phone number with empty login and account types and type "3". id is put as global
     * data returns it, while fillCommonParams stores it converted to a string.
     */
    final String buildPhoneAccountRequest() {
        JSONObject data = new JSONObject();
        data.put("func", "1001");// 协议号
        data.put("token", PbGlobalData.getInstance().getCloudCertifyToken());
        data.put("account", PbGlobalData.getInstance().getPhoneNum());// 手机号
        data.put("accountType", "");
        data.put("orgCode", PbGlobalData.getInstance().getJGID());// 机构编码
        data.put("id", PbGlobalData.getInstance().getCloudCertifyUserId());
        data.put("os", PbGlobalData.getInstance().getAndroidInfo());
        data.put("loginType", "");
        data.put("type", "3");
        return data.toJSONString();
    }

    /**
     * Besides filling the request, this overwrites t.id with the current cloud certify user id, so
     * each request refreshes the id on the record it is built from.
     */
    private void fillCommonParams(final BasicUserInfo t, final JSONObject data, final String func) {
        data.put("func", func);
        data.put("token", t.token);
        t.id = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        data.put("id", t.id);
        data.put("orgCode", t.orgCode);
        data.put("os", t.os);
        data.put("type", "1");
    }

    /**
     * The map lookup uses the exact login type as key, so a login type that differs only in case
     * finds nothing even though the scan ignores case. ConcurrentHashMap.get throws on a null key.
     * Returns the first match in insertion order, or null.
     */
    final BasicUserInfo findBasicUserInfo(String tradeAccount, String loginType, String type) {
        LinkedHashSet<BasicUserInfo> basicUserInfos = accountsByLoginType.get(loginType);
        if (PbCloudUtils.isEmpty(basicUserInfos)) {
            return null;
        }
        for (BasicUserInfo t : basicUserInfos) {
            if (t.tradeAccount.equalsIgnoreCase(tradeAccount) && t.loginType.equalsIgnoreCase(loginType) && t.accountType.equalsIgnoreCase(type)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Maps a possibly copied record, such as one sent back from the dialog, to the stored record
     * with the same triple.
     */
    private BasicUserInfo findMatchingUser(final BasicUserInfo currentInfo) {
        if (currentInfo == null) {
            return null;
        }
        return findBasicUserInfo(currentInfo.tradeAccount, currentInfo.loginType, currentInfo.accountType);
    }

    /**
     * Content and button text are added only when non-empty. The action is set to the activity
     * class name, and the record goes in as the current_user_info parcel extra.
     * EXCLUDE_FROM_RECENTS keeps the dialog task out of the recent apps list.
     */
    private void showConfirmDialog(String dialogContent, @Nullable String OKBtnDes, BasicUserInfo info) {
        if (dialogActivity != null) {
            Intent intent = new Intent();
            Context context = PbGlobalData.getInstance().getContext();
            intent.setClass(context, dialogActivity);
            if (!TextUtils.isEmpty(dialogContent)) {
                intent.putExtra("dialog_content", dialogContent);//设置对话框内容
            }
            if (!TextUtils.isEmpty(OKBtnDes)) {
                intent.putExtra("positive_btn_content", OKBtnDes);//设置OK按钮的内容
            }
            intent.setAction(dialogActivity.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("current_user_info", info);
            context.startActivity(intent);
        }
    }

    /**
     * func 1017, whose reply the check reads as the list of already-bound accounts.
     */
    private String buildMarketAccountRequest(final BasicUserInfo info) {
        JSONObject marketSubData = new JSONObject();
        fillCommonParams(info, marketSubData, "1017");
        marketSubData.put("marketAccount", info.marketAccount);
        return marketSubData.toJSONString();
    }

    /**
     * Request fields come from rInfo itself, while status and userId updates go to the stored
     * record matched by the triple. Success requires status "0" and a non-empty userID. An
     * exception thrown inside subscribe, such as a missing status field, is passed to the error
     * consumer by RxJava.
     */
    public void bindAccount(final BasicUserInfo rInfo) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String msgErr = "";
                setInfoStatus(rInfo, 1);
                BaseHttpBuilder httpBuilder = PbHttpUtils.createBuilder(cloudTradeUrl);
                if (httpBuilder == null) {
                    setInfoStatus(rInfo, -3);
                    emitter.onError(new Throwable(msgErr));
                    return;
                }
                String query = buildBindRequest(rInfo);
                String result = httpBuilder.doPost(query, null);
                if (TextUtils.isEmpty(result)) {
                    setInfoStatus(rInfo, -3);
                    emitter.onError(new Throwable(msgErr));
                    return;
                }
                JSONObject rst = (JSONObject) JSONValue.parse(result);
                //status为"0"表示成功
                if (!rst.getAsString("status").equalsIgnoreCase("0")) {
                    msgErr = rst.getAsString("msg");
                    setInfoStatus(rInfo, -3);
                    emitter.onError(new Throwable(msgErr));
                    return;
                }
                JSONObject resultObj = (JSONObject) rst.get("data");
                String userId = resultObj.getAsString("userID");
                if (TextUtils.isEmpty(userId)) {
                    msgErr = "";
                    setInfoStatus(rInfo, -3);
                    emitter.onError(new Throwable(msgErr));
                    return;
                }
                //备份userId 并将当前号置为已验证
                setInfoStatus(rInfo, 0);
                // Stored through a triple lookup so the map's record gets the id even when rInfo
                // is a parcelled copy.
                setUserId(rInfo, userId);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.from(unbindExecutor))
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        dismissProgress();
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            showErrorDialog(throwable.getMessage());
                        }
                    }
                }, new Action() {
                    // Notifies and clears bindingListener, the same as the activation path in
                    // startBoundAccountCheck.
                    @Override
                    public void run() throws Exception {
                        Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        if (null != bindingListener) {
                            bindingListener.onAccountBound();
                            bindingListener = null;
                        }
                    }
                });
    }

    private void setUserId(BasicUserInfo info, String userId) {
        BasicUserInfo userInfo = findMatchingUser(info);
        if (userInfo != null) {
            userInfo.userId = userId;
        }
    }

    /**
     * func 1015 with the trade account, password and seat number. Returns null for a null record.
     */
    public String buildBindRequest(BasicUserInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        fillCommonParams(info, data, "1015");
        data.put("marketAccount", info.marketAccount);
        data.put("account", info.tradeAccount);//交易账户
        data.put("pwd", info.password);//登陆密码
        data.put("loginType", info.loginType);
        data.put("accountType", info.accountType);
        data.put("seatNumber", info.seatNumber);//席位号
        return data.toJSONString();
    }

    //清除该证券账户的userID
    public void clearUserIdAsync(final String loginType, final String accountType, final String tradeAccount) {
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BasicUserInfo info = findBasicUserInfo(tradeAccount, loginType, accountType);
                if (info != null) {
                    info.userId = "";
                    info.status = -5;
                }
            }
        });
    }

    /**
     * Returns null when there is no current user or no stored record for it.
     */
    public BasicUserInfo getCurrentUserInfo() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return findBasicUserInfo(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType());
    }

    public void unbindCurrentAccount() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            unbindAccount(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType());
        }
    }

    /**
     * When no record matches, nothing is sent and no toast appears.
     */
    public void unbindAccount(final String tradeAccount, final String loginType, final String type) {
        final BasicUserInfo info = findBasicUserInfo(tradeAccount, loginType, type);
        if (info != null) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // Server failures come back as a toast with the server's msg. A missing
                    // builder turns into an error whose message is "connection failed".
                    JSONObject msg = unbindRequest(buildUnbindRequest(info));
                    if (!"0".equalsIgnoreCase(msg.getAsString("status"))) {//解绑失败
                        emitter.onError(new Throwable(msg.getAsString("msg")));
                        return;
                    }
                    // Looked up again after the request because saveCurrentUser may have replaced
                    // the record during the call. The fresh lookup clears whichever record is
                    // stored now.
                    BasicUserInfo info = findBasicUserInfo(tradeAccount, loginType, type);
                    if (info != null) {
                        info.userId = "";
                        info.status = -5;
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.from(unbindExecutor))
                    .observeOn(AndroidSchedulers.mainThread(), false, 100)
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {

                        }
                    }, new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            Throwable throwable = (Throwable) o;
                            Toast.makeText(PbGlobalData.getInstance().getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            Toast.makeText(PbGlobalData.getInstance().getContext(), "解绑成功", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Throws instead of returning null so callers get the failure through the Rx error path. An
     * empty or unparsable reply is returned as whatever the parser produced.
     */
    private JSONObject unbindRequest(final String query) throws Exception {
        BaseHttpBuilder httpGet = PbHttpUtils.createBuilder(cloudTradeUrl);
        if (httpGet == null) {
            throw new Exception("connection failed");
        }
        String result = httpGet.doPost(query, null);
        return (JSONObject) JSONValue.parse(result);
    }

    /**
     * func 1016 with the market account and account triple.
     */
    final String buildUnbindRequest(final BasicUserInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        fillCommonParams(info, data, "1016");
        data.put("marketAccount", info.marketAccount);
        data.put("account", info.tradeAccount);
        data.put("accountType", info.accountType);
        data.put("loginType", info.loginType);
        return data.toJSONString();
    }

    /**
     * Dismisses progress, sets cancelled on the given object, and sets status -3 on the stored
     * record found by the triple. A later check skips on cancelled only when run with
     * bindingAccount true.
     */
    public void cancelBinding(final BasicUserInfo info) {
        dismissProgress();
        if (null != info) {
            info.cancelled = true;
            setInfoStatus(info, -3);//将当前用户状态置为错误
        }
    }

    /**
     * Registered means the register manager reports that a cloud certify token is present.
     */
    final boolean isRegistered() {
        return !PbRegisterDataManager.getInstance().isCloudCertifyTokenMissing();
    }

    public boolean isCloudTradeAvailable() {
        return cloudTradeAvailable;
    }

    /**
     * Returns "" when no record matches. A record that has never been bound returns null, because
     * userId is null until set.
     */
    public String getCurrentUserId() {
        return getUserId(PbJYDataManager.getInstance().getCurrentUser().getAccount(), PbJYDataManager.getInstance().getCurrentUser().getLoginType(), PbJYDataManager.getInstance().getCurrentUser().getAccountType());
    }

    public String getUserId(String tradeAccount, String loginType, String type) {
        BasicUserInfo info = findBasicUserInfo(tradeAccount, loginType, type);
        return info == null ? "" : info.userId;
    }

    /**
     * Uses the current user's login type to choose the set, then matches that same user inside
     * getAccountStatus.
     */
    public synchronized int getCurrentStatus() {
        return getAccountStatus(PbJYDataManager.getInstance().getCurrentUser().getLoginType());
    }

    /**
     * Fixed codes cover the early exits: -1 not registered, -2 no current user, -3 no records for
     * this login type, -4 no matching record. Otherwise it returns the record's own status. For
     * example, with a registered user but nothing stored under the login type, the result is -3.
     */
    public synchronized int getAccountStatus(String loginType) {
        if (!isRegistered()) {
            return -1;
        }
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return -2;
        }
        LinkedHashSet<BasicUserInfo> infoList = getAccountsByLoginType(loginType);
        if (PbCloudUtils.isEmpty(infoList)) {
            return -3;
        }
        for (BasicUserInfo info : infoList) {
            if (info == null) {
                continue;
            }
            if (currentUser.getAccountType().equalsIgnoreCase(info.accountType)
                    && currentUser.getAccount().equalsIgnoreCase(info.tradeAccount)
                    && currentUser.getLoginType().equalsIgnoreCase(info.loginType)) {
                return info.status;
            }
        }
        return -4;
    }

    /**
     * Returns the live set from the map, or null if none is stored, so changes by the caller
     * affect lookups here.
     */
    public LinkedHashSet<BasicUserInfo> getAccountsByLoginType(String loginType) {
        return accountsByLoginType.get(loginType);
    }

    /**
     * Goes through a triple lookup so a copied record still updates the stored one. A null info
     * throws here.
     */
    private synchronized void setInfoStatus(BasicUserInfo info, int status) {
        setAccountStatus(info.tradeAccount, info.loginType, info.accountType, status);
    }

    /**
     * Builds a record from global data and the current user with an empty password and status -5.
     * marketAccount gets the login name and tradeCid gets the current cid.
     */
    private void saveCurrentUser() {
        String currentUserId = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        String orgCode = PbGlobalData.getInstance().getJGID();
        String id = PbGlobalData.getInstance().getLoginName();
        String os = PbGlobalData.getInstance().getAndroidInfo();
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        String tradeAccount = "";
        String accountType = "";
        if (currentUser != null) {
            tradeAccount = currentUser.getAccount();
            accountType = currentUser.getAccountType();
        }

        int cid = PbJYDataManager.getInstance().getCurrentCid();
        String seatNumber = "";
        if (currentUser != null) {
            seatNumber = currentUser.getXwlb();
        }
        final BasicUserInfo info = new BasicUserInfo(token, orgCode, currentUserId, id, os, loginType, tradeAccount, accountType, cid, "", seatNumber);
        LinkedHashSet<BasicUserInfo> currentBasicUserInfos = accountsByLoginType.get(loginType);
        if (currentBasicUserInfos == null) {
            currentBasicUserInfos = new LinkedHashSet<>();
            accountsByLoginType.put(loginType, currentBasicUserInfos);
        }
        // Removing first matters: HashSet.add leaves an existing equal element in place. Without
        // this step, the old record with its old status and password would stay and the fresh one
        // would be dropped.
        if (currentBasicUserInfos.contains(info)) {
            currentBasicUserInfos.remove(info);
        }
        currentBasicUserInfos.add(info);
    }

    /**
     * Creates the directory under the SD card if it is missing. Write errors are printed and
     * otherwise ignored, and the writer is closed either way.
     */
    private void writeDebugFile(String name, String content) {
        String dir = PbFileService.getSDCardDirectory() + "/PbMobile/CloudTradeDebug/";
        File debugDir = new File(dir);
        if (!debugDir.exists()) {
            debugDir.mkdirs();
        }
        File file = new File(debugDir, name + ".txt");
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (char cha : content.toCharArray()) {
                writer.append(cha);
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PbCloudUtils.closeQuietly(writer);
        }
    }

    /**
     * Callbacks run on the main thread. onSuccess receives PbCodeInfo objects typed as Object.
     */
    public interface OnQueryInterface {

        void onSuccess(List<Object> list);

        void onError(Throwable e);

    }

    /**
     * Called on the main thread when a check ends with an error, with the forceInit value it was
     * started with.
     */
    public interface OnQueryBoundAccountError {
        void onResult(boolean isForceInit);
    }

    /**
     * Record of one trading account, passed to the dialog activity as a Parcelable. Identity is
     * the login type, trade account and account type only, and compared with case; the manager's
     * lookups ignore case.
     */
    public static class BasicUserInfo implements Parcelable {
        public boolean bindFlag;
        public String password;//交易登录密码
        public String seatNumber;
        public String userId;
        public int tradeCid;
        public String token;
        public String orgCode;
        public String id;
        public String marketAccount;
        public String os;
        public String loginType;
        public String tradeAccount;
        public String accountType;
        public boolean cancelled;
        public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>() {
            @Override
            public BasicUserInfo createFromParcel(Parcel in) {
                return new BasicUserInfo(in);
            }

            @Override
            public BasicUserInfo[] newArray(int size) {
                return new BasicUserInfo[size];
            }
        };
        /**
         * Starts at -5 and is changed only by the enclosing manager. It is carried through the
         * parcel, so a copied record shows the status at the time it was sent.
         */
        private int status = -5;

        /**
         * Reads fields in exactly the order writeToParcel writes them. Changing either side alone
         * corrupts every later field.
         */
        protected BasicUserInfo(Parcel in) {
            bindFlag = in.readByte() != 0;
            status = in.readInt();
            password = in.readString();
            seatNumber = in.readString();
            userId = in.readString();
            tradeCid = in.readInt();
            token = in.readString();
            orgCode = in.readString();
            id = in.readString();
            marketAccount = in.readString();
            os = in.readString();
            loginType = in.readString();
            tradeAccount = in.readString();
            accountType = in.readString();
            cancelled = in.readByte() != 0;
        }

        /**
         * status keeps its -5 default, and userId stays null until a check or bind sets it. The
         * fourth argument becomes marketAccount.
         */
        BasicUserInfo(String token, String orgCode, String id, String marketAccount, String os, String loginType, String tradeAccount, String accountType, int cid, String pwdEncrypt, String seatNumber) {
            this.token = token;
            this.orgCode = orgCode;
            this.id = id;
            this.marketAccount = marketAccount;
            this.os = os;
            this.loginType = loginType;
            this.tradeAccount = tradeAccount;
            this.accountType = accountType;
            this.tradeCid = cid;
            this.password = pwdEncrypt;
            this.seatNumber = seatNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor. Booleans are written as single bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (bindFlag ? 1 : 0));
            dest.writeInt(status);
            dest.writeString(password);
            dest.writeString(seatNumber);
            dest.writeString(userId);
            dest.writeInt(tradeCid);
            dest.writeString(token);
            dest.writeString(orgCode);
            dest.writeString(id);
            dest.writeString(marketAccount);
            dest.writeString(os);
            dest.writeString(loginType);
            dest.writeString(tradeAccount);
            dest.writeString(accountType);
            dest.writeByte((byte) (cancelled ? 1 : 0));
        }

        /**
         * Uses only the three identity fields, compared with case, so two records for the same
         * account with different status or password are equal. A null identity field throws.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BasicUserInfo that = (BasicUserInfo) o;

            return loginType.equals(that.loginType)
                    && tradeAccount.equals(that.tradeAccount)
                    && accountType.equals(that.accountType);
        }

        /**
         * Built from the same three fields as equals, so equal records hash alike inside the
         * LinkedHashSet.
         */
        @Override
        public int hashCode() {
            int result = loginType.hashCode();
            result = 31 * result + tradeAccount.hashCode();
            result = 31 * result + accountType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "BasicUserInfo{" +
                    "pwd='" + password + '\'' +
                    ", seatNumber='" + seatNumber + '\'' +
                    ", userId='" + userId + '\'' +
                    ", tradeCid=" + tradeCid +
                    ", token='" + token + '\'' +
                    ", orgCode='" + orgCode + '\'' +
                    ", id='" + id + '\'' +
                    ", marketAccount='" + marketAccount + '\'' +
                    ", os='" + os + '\'' +
                    ", loginType='" + loginType + '\'' +
                    ", tradeAccount='" + tradeAccount + '\'' +
                    ", type='" + accountType + '\'' +
                    '}';
        }
    }

    /**
     * volatile makes the lock-free read in getInstance see a fully built instance.
     */
    private static volatile PbBindAccountManager instance;

}
