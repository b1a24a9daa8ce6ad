/*
 * Drives cloud-account login, device binding and the market-data connection, and reports outcomes
 * to a registered Handler. tryAutoLogin, reloginWithSavedAccount and loginOrShowAuth read the
 * saved account from PbGlobalData. Each then reuses the token, calls postLogin, or signals that
 * the auth page or a guest login is needed. postLogin posts the credentials asynchronously and
 * stores the returned token info on success. syncMarketsAndConnect starts or stops push, builds
 * the market list and connect request for the HQ module, and asks for device binding when
 * certifying. bindCloudEquipment and unbindCloudEquipment wrap it with self-stock sync handling.
 */
package com.galrero.pbmobile.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbRegisterManager {
    private static final int FLAG_PRIMARY = 1;
    private static final int FLAG_SECONDARY = 2;
    private static PbRegisterManager instance;
    /**
     * Filled on demand by queryModule under "PbModuleHQ". mModuleObj stays null until the platform
     * controller supplies it.
     */
    private PbModuleObject hqModule = new PbModuleObject();
    /**
     * Filled on demand by queryModule under "PbModuleYunTZ" before each bind or unbind request.
     */
    private PbModuleObject yuntzModule = new PbModuleObject();

    /**
     * Receives every result sent by sendResult. While it is null, results are dropped without
     * notice.
     */
    private Handler handler;

    public static synchronized PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    private PbRegisterManager() {

    }
    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null token and an empty token both count as missing.
     */
    public boolean isCloudTokenMissing() {
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        return (token == null || token.isEmpty()) ? true : false;
    }
    /**
     * true gives "/reg/index.html?visitor=1" and false gives "?visitor=0". The URL is passed as
     * the "url" extra of a UI command issued from the current activity.
     */
    public void openRegisterPage(boolean showHasAccount) {
        String url = "";

        url = ("/reg/index.html");
        if (showHasAccount) {
            url += ("?visitor=1");
        } else {
            url += ("?visitor=0");
        }
        
        Bundle bundle=  new Bundle();
        bundle.putString("url", url);
        
		Intent intent = new Intent();
		intent.putExtras(bundle);
		PbUICommand command = new PbUICommand(
				                800001,
				                PbActivityStack.getInstance().getCurrentActivity(),
				                intent,
				                false);
		PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * The order matters. The first step reconnects without certification, which stops push. The
     * self-stock parameters are then reapplied while the old token and user id still exist. Only
     * after that are the token, token file and bound accounts cleared, and the unbind request is
     * sent last.
     */
    public void unbindCloudEquipment() {
        syncMarketsAndConnect(false);
        boolean isSyncChecked = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSyncChecked,
                PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());

        // 清空云帐号信息并删除本地token文件
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();
        // 清空帐号列表
        PbBindAccountManager.getInstance().clearAccounts();
        requestUnbindEquipment();
        PbLog.e("YTZ", "unBindCloudEquipment");
    }

    /**
     * Certifying through syncMarketsAndConnect also sends the bind request. Local self-stocks are
     * uploaded only when the sync setting is off.
     */
    public void bindCloudEquipment() {
        // 连接行情 立即绑定
        syncMarketsAndConnect(true);
        boolean isSyncChecked = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSyncChecked,
                PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());

        if(!isSyncChecked){
            // 将本地的自选股信息同步到服务器上
            PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
        }
    }
    /**
     * The last argument, 1 here and 2 in requestUnbindEquipment, is the only difference between
     * the two requests. The top page id is passed for both of the first two arguments.
     */
    public void requestBindEquipment() {
        if (yuntzModule == null) {
            yuntzModule = new PbModuleObject();
        }

        if (yuntzModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, yuntzModule);
        }
        ((PbYunTZRequestService) yuntzModule.mModuleObj).CloudRequestBindingEquipment(PbUIManager.getInstance().getTopPageId(), PbUIManager.getInstance().getTopPageId(), 1);
    }

    public void requestUnbindEquipment() {
        if (yuntzModule == null) {
            yuntzModule = new PbModuleObject();
        }

        if (yuntzModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, yuntzModule);
        }
        ((PbYunTZRequestService) yuntzModule.mModuleObj).CloudRequestBindingEquipment(PbUIManager.getInstance().getTopPageId(), PbUIManager.getInstance().getTopPageId(), 2);
    }

    // 根据本地保存的登录信息，使用已有帐号认证、显示认证页面或直接游客登录
    public void tryAutoLogin(boolean showAuth) {
        // Sent before any branch, so the handler always gets this message before the final result.
        sendResult(201, 75, "");

        // With a saved login name, an unexpired token reports arg1 1 at once and an expired one
        // triggers postLogin. Without a saved name, arg1 is -2 only when showAuth is true and
        // getRegLoadType is 0. Every other case reports -3.
        if (PbGlobalData.getInstance().existHQLoginName()) {
            // token未过期则直接返回成功，否则重新登录
            if(!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                sendResult(200, 1, "本地token未过期");
            } else {
                postLogin(PbGlobalData.getInstance().getLoginName(), PbGlobalData.getInstance().getLoginType(),
                        PbGlobalData.getInstance().getLoginPwd());
            }
        } else {
            if (showAuth) {
                if(PbGlobalData.getInstance().getRegLoadType() == 0){
                    sendResult(200, -2, "显示认证页面");
                } else {
                    // 不需要显示注册
                    sendResult(200, -3, "直接游客登录");
                }
            } else {
                sendResult(200, -3, "直接游客登录");
            }

        }
    }

    /**
     * Unlike tryAutoLogin, this sends no handler result when no account is saved. A reg load type
     * of 0 clears the token and opens the register page with visitor=0. Any other type connects
     * without certification.
     */
    public void reloginWithSavedAccount() {
        if (PbGlobalData.getInstance().existHQLoginName()) {
            postLogin(PbGlobalData.getInstance().getLoginName(), PbGlobalData.getInstance().getLoginType(),
                    PbGlobalData.getInstance().getLoginPwd());
        } else {
            if(PbGlobalData.getInstance().getRegLoadType() == 0){
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                openRegisterPage(false);
            } else{
                PbRegisterManager.getInstance().syncMarketsAndConnect(false);
            }
        }
    }

    /**
     * Skips the token-expiry check, so a saved login name always leads to a fresh postLogin.
     */
    public void loginOrShowAuth(){
        if (PbGlobalData.getInstance().existHQLoginName()) {
            postLogin(PbGlobalData.getInstance().getLoginName(), PbGlobalData.getInstance().getLoginType(),
                    PbGlobalData.getInstance().getLoginPwd());
        } else {
            if(PbGlobalData.getInstance().getRegLoadType() == 0){
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                sendResult(200, -2, "显示认证页面");
            } else{
                sendResult(200, -3, "直接游客登录");
            }
        }
    }
    // 向云认证服务器提交帐号进行登录认证
    private int postLogin(final String loginName, final int loginType, final String loginPwd) {
        sendResult(201, 80, "");
        PbAsyncHttpClient client = new PbAsyncHttpClient();

        PbRequestParams params = new PbRequestParams();
        String version = "3.3.42.0";
        if (version.isEmpty()) {
            version = "1.0.0.0";
        }

        String poboNumber = PbGlobalData.getInstance().getPoboNumber();
        // A missing or empty poboNumber falls back to "123".
        if (poboNumber == null || poboNumber.isEmpty()) {
            poboNumber = "123";
        }

        params.put("poboNumber", poboNumber);
        params.put("loginName", loginName);
        params.put("loginType", PbSTD.IntToString(loginType));
        params.put("pwd", loginPwd);
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        // The deviceId sent is the local IP address.
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", version);

        // Execute the request
        client.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // An empty or null body returns without any handler message.
                if (response == null || response.isEmpty()) {
                    return;
                }

                //This will parse the JSON string and automatically create the necessary objects
                try {
                    Object obj = JSONValue.parse(response);
                    // A parse result that is not a JSON object throws ClassCastException, which
                    // the catch below reports as a format error.
                    JSONObject jsonObj = (JSONObject) obj;
                    if (jsonObj == null) {
                        sendResult(200, -1, "服务器返回数据格式错误！");
                        return;
                    }
                    JSONObject userJson = (JSONObject) jsonObj.get("loginUser");
                    if (userJson == null) {
                        sendResult(200, -1, "服务器返回数据格式错误！");
                        return;
                    }
                    // A missing returnFlag throws on intValue and lands in the same catch.
                    int returnFlag = userJson.getAsNumber("returnFlag").intValue();
                    String token = userJson.getAsString("token");
                    // Success needs returnFlag 0 and a non-empty token, and the whole loginUser
                    // object is then stored as token info. Otherwise arg1 is -1 and the message
                    // text is the response's loginName field.
                    if (returnFlag == 0 &&
                            token != null && !token.isEmpty()) {
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(userJson);
                        sendResult(200, 0, "认证成功");
                    } else {
                        String loginName = userJson.getAsString("loginName");
                        sendResult(200, -1, loginName);
                    }
                } catch (Exception ex) {
                    sendResult(200, -1, "服务器返回数据格式错误！");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Any transport failure ends with arg1 -1.
                sendResult(200, -1, "服务器通讯失败！");
            }
        });

        return -1;
    }

    /**
     * Push is started or stopped before the HQ module check, so this happens even when the method
     * returns -1. The result is 0 only when the HQ module is available.
     */
    public int syncMarketsAndConnect(boolean isCertification) {
        int result = -1;

        if(isCertification){
            PbYTZDataPushManager.getInstance().startPush();
        } else{
            PbYTZDataPushManager.getInstance().stopPush();
        }
        result = 0;

        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        }
        if (hqModule.mModuleObj != null) {

            // Each supported quote category adds its market ids. The same id can be added by more
            // than one category.
            ArrayList<String> platMarket = new ArrayList<String>();
            if (PbGlobalData.getInstance().isHQSupport("8")) {
                platMarket.addAll(PbGlobalData.getInstance().getQHMarketSet());
                ArrayList<String> qhqqMarket = PbGlobalData.getInstance()
                        .getQHQQHQMarketFromMainCfg();
                if (qhqqMarket.size() > 0) {
                    platMarket.addAll(qhqqMarket);
                }
            }

            if (PbGlobalData.getInstance().isHQSupport("10")) {
                platMarket.addAll(PbGlobalData.getInstance()
                        .getXHMarketSet());
            }
            if (PbGlobalData.getInstance().isHQSupport("9")) {
                platMarket.addAll(PbGlobalData.getInstance().getWPMarketSet());
            }
            if (PbGlobalData.getInstance().isHQSupport("6")) {
                platMarket.addAll(PbGlobalData.getInstance()
                        .getQQHQMarketFromMainCfg());
                platMarket.add(String.valueOf(1000));
                platMarket.add(String.valueOf(1001));

            }
            if (PbGlobalData.getInstance().isHQSupport("0")) {
                platMarket.addAll(PbGlobalData.getInstance()
                        .getGPHQMarketFromMainCfg());
                platMarket.add(String.valueOf(20000));

                // 加入股指期货和股指期权合约所属的市场
                ArrayList<PbCodeInfo> hgGNArray = new ArrayList<PbCodeInfo>();
                hgGNArray.addAll(PbGlobalData.getInstance().getGNZhiGZQHArray());
                hgGNArray.addAll(PbGlobalData.getInstance().getGuZhiQQArray());
                for (int i = 0; i < hgGNArray.size(); i++) {
                    PbCodeInfo code = hgGNArray.get(i);
                    platMarket.add(String.valueOf(code.MarketID));
                }
            }
            if (PbGlobalData.getInstance().isHQSupport("7")) {
                platMarket.addAll(PbGlobalData.getInstance()
                        .getGJSMarketSet());
            }
            // The HashSet removes duplicates, and sorting compares strings, so "9", "1000" and
            // "20000" come out as "1000", "20000", "9".
            HashSet<String> addSet = new HashSet<String>(platMarket);
            ArrayList<String> intlist = new ArrayList<String>(addSet);
            Collections.sort(intlist);

            PbJSONObject j_request = new PbJSONObject();
            PbJSONArray j_Market = new PbJSONArray();
            if (intlist != null) {
                Iterator<String> keyIterator = intlist.iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Each id is wrapped in literal quotes before being added, so 1000 becomes
                    // "\"1000\"".
                    String msg = "\"" + key + "\"";
                    j_Market.add(msg);
                }
            }

            PbJSONObject j_Info = new PbJSONObject();

            // serverType 1 always sends the institution account and password, even when
            // certifying. Other server types send the cloud user id and token only when
            // certifying, and otherwise use the same fields as type 1.
            int serverType=PbGlobalData.getInstance().getCloudCertifyServerType();
            if(serverType==1){
                j_Info.put("2", PbGlobalData.getInstance().getJGAccount(),false);
                j_Info.put("7", PbGlobalData.getInstance().getLocalMacAddress(),false);
                j_Info.put("9", PbGlobalData.getInstance().getSoftVersionInfo(),false);
                j_Info.put("3", PbGlobalData.getInstance().getJGPwd(),false);
                j_Info.put("11", PbGlobalData.getInstance().getJGID(),false);
            }else if(isCertification){
                j_Info.put("2", PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId()),false);
                j_Info.put("7", PbGlobalData.getInstance().getLocalMacAddress(),false);
                j_Info.put("9", PbGlobalData.getInstance().getSoftVersionInfo(),false);
                j_Info.put("11", PbGlobalData.getInstance().getJGID(),false);
                j_Info.put("13", PbGlobalData.getInstance().getCloudCertifyToken(),false);
            }else{
                j_Info.put("2", PbGlobalData.getInstance().getJGAccount(),false);
                j_Info.put("7", PbGlobalData.getInstance().getLocalMacAddress(),false);
                j_Info.put("9", PbGlobalData.getInstance().getSoftVersionInfo(),false);
                j_Info.put("3", PbGlobalData.getInstance().getJGPwd(),false);
                j_Info.put("11", PbGlobalData.getInstance().getJGID(),false);
            }

            // These two entries are added on every path.
            j_Info.put("14",PbSTD.IntToString(5090002),false);
            j_Info.put("15",PbGlobalData.getInstance().getJGAccount(),false);

            j_request.put("info", j_Info.getString(), true);
            j_request.put("market", j_Market.getString(), true);

            String request = j_request.toJSONString();
            // Mode 1 is used only when certifying with a serverType other than 1. Every other case
            // connects with mode 0.
            if (!isCertification||serverType==1) {
                ((PbHQService) hqModule.mModuleObj).HQConnect(0, request);
            } else {
                ((PbHQService) hqModule.mModuleObj).HQConnect(1, request);
            }
            // System params are reported and push is initialised after every successful connect,
            // certified or not.
            PbYTZSystemParamManager.getInstance().reportSystemParams();
            PbYTZSystemParamManager.getInstance().initPush();
            // This is the only place where the bind request is sent, so bindCloudEquipment gets
            // its binding through this call.
            if (isCertification) {
                requestBindEquipment();
                PbLog.e("YTZ", "bindCloudEquipment");
            }
        } else {
            result = -1;
        }

        return result;
    }

    // 同步自选股的数据
    public void syncSelfStocks() {
        // Reapplies the sync setting and current token to the self-stock manager before any
        // transfer.
        boolean isSyncChecked = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSyncChecked
                , PbGlobalData.getInstance().getCloudCertifyToken()
                , PbGlobalData.getInstance().getCloudCertifyUserId());

        // 未开启同步且存在云帐号token时，将本地自选股上传到云端
        if (!isSyncChecked
                && !isCloudTokenMissing()) {
            PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
        }


        // Runs in every case, after the optional upload.
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    public void initH5LocalData() {
        // 一开始初始化H5本地数据
        boolean qhXdcConfig = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        PbGlobalData.getInstance().initH5QHLocalData("3.3.42.0", qhXdcConfig);

        boolean qqXdcConfig = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        PbGlobalData.getInstance().initH5QQLocalData("3.3.42.0", qqXdcConfig);

        qhXdcConfig = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        PbGlobalData.getInstance().initH5GJSLocalData("3.3.42.0", qhXdcConfig);

        qhXdcConfig = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        PbGlobalData.getInstance().initH5XHLocalData("3.3.42.0", qhXdcConfig);

        PbConfManager.getInstance();

    }


    /**
     * The first argument becomes Message.what, the second becomes arg1 and the text becomes obj.
     * Nothing is sent while no handler is set.
     */
    private void sendResult(int token, int what, String message) {
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.what = token;
            msg.arg1 = what;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }
}
