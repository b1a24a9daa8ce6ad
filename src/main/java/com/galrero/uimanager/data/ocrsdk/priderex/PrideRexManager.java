/*
 * Runs an identity check with the PrideRex auth SDK in three stages. First, a signed,
 * AES-encrypted register request obtains a token. Next, the SDK authenticates with that token. On
 * SDK success, a second signed request queries the result, and its decrypted JSON goes to the
 * handler through sendImages. Most failed steps report through sendVerifyError, an SDK failure
 * reports through sendError, and an empty encryption result simply stops. The fields authDate,
 * sign and token are set by the register task and reused or overwritten by the query task, so the
 * query must follow the register step that stored the token.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.face.Config;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.AESUtil;
import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.callbacks.OnIDAuth;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexManager extends BaseOCRManager {
    private static final String TAG = "PrideRexDebug";

    /**
     * Sets static configuration used by the SDK before building the SDK instance with this class's
     * app credentials; the argument order here is handler then activity, the reverse of the base
     * constructor.
     */
    public PrideRexManager(Handler handler, Activity activity) {
        super(activity, handler);

        Config.appId = "YOUR_FACE_APP_ID";
        authSdk = new PriderexAuthSDK(activity, Const.APP_ID, Const.APP_SECRET);
        // Both requests below build their URLs from SDKConfig.baseUrl, so the global server
        // address set here decides where they are posted.
        SDKConfig.baseUrl = SDKConfig.serverUrl = PbGlobalData.getInstance().getPrideRexServer();
        PbLog.d(TAG, "PrideRexManager: " + Config.appId);

    }

    /**
     * Created in the constructor; recognize gives it the token and callback and then starts it.
     */
    PriderexAuthSDK authSdk;
    private OnIDAuth idAuthCallback;
    /**
     * authDate, sign and token are shared by the register task and the query task; each task sets
     * authDate and sign afresh, and the query reads the token that the register step stored.
     */
    long             authDate;// 认证时间
    String           sign;//    签名
    String           token;

    @Override
    public void recognize() {
        // Does nothing unless the inherited running flag is set; otherwise the whole register step
        // runs inside the task passed to the inherited execute.
        if (running) execute(() -> {
            authDate = System.currentTimeMillis();// 认证时间
            JSONObject requestJson = new JSONObject();
            Map        params      = new HashMap<>();

            // The register plaintext holds only the transaction type; it is AES-encrypted and
            // wrapped as a JSON object whose data field carries the ciphertext.
            requestJson.put("txntype", "NAME_ID");
            params.put("x-hmac-auth-date", "" + authDate);

            String encodedData = AESUtil.encrypt(requestJson.toJSONString());
            // An empty encryption result ends the task without sending any handler message.
            if (TextUtils.isEmpty(encodedData)) return;

            JSONObject jRequestBody = new JSONObject();
            jRequestBody.put("data", encodedData);

            // The signature covers the date header value and the exact body string that is posted,
            // so params must hold the same text that postJson sends.
            params.put("data", jRequestBody.toJSONString());
            sign = SDKUtil.getHmacSignature(params, Const.APP_SECRET);//加签
            String jRawResponse = Utils.postJson(SDKConfig.baseUrl + "/api/txn/register", jRequestBody.toJSONString(),
                    authDate, sign);
            PbLog.d(TAG, "transactionNumber: " + jRawResponse);

            if (TextUtils.isEmpty(jRawResponse)) {
                sendVerifyError(handler);
                return;
            }

            // Inside this try, a response that is not a JSON object, a missing status field or a
            // missing data object throws, and the catch turns that into a verify error.
            try {
                JSONObject transactionNumber = (JSONObject) JSONValue.parse(jRawResponse);
                int status = transactionNumber.getAsNumber("status").intValue();

                // Only a top-level status of -100 goes on to the encrypted payload; any other
                // status reports a verify error.
                if (status != -100) {
                    sendVerifyError(handler);
                } else {
                    String dd = transactionNumber.getAsString("aesData");
                    PbLog.d(TAG, "encodedData: " + dd);

                    if (TextUtils.isEmpty(dd)) {
                        sendVerifyError(handler);
                        return;
                    }

                    // The aesData field decrypts to a second JSON object whose own status must be
                    // 0 and whose data field holds the token inside a JSON string.
                    String ddd = AESUtil.decrypt(dd);
                    JSONObject decodedData = (JSONObject) JSONValue.parse(ddd);
                    // 解密数据中含有 token，日志中不输出明文
                    PbLog.d(TAG, "decodedData: " + (decodedData == null ? null : "***"));

                    if (decodedData == null) {
                        sendVerifyError(handler);
                        return;
                    }

                    int decodeStatus = decodedData.getAsNumber("status").intValue();
                    PbLog.d(TAG, "decodeStatus: " + decodeStatus);

                    if (decodeStatus != 0) {
                        sendVerifyError(handler);
                        return;
                    }

                    String dataJson = decodedData.getAsString("data");
                    JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(dataJson);
                    PbLog.d(TAG, "jDecodedResponse: " + (jDecodedResponse == null ? null : "***"));
                    // Stored in the field so that the query task started from the SDK callback can
                    // place it in its request body.
                    token = jDecodedResponse.getAsString("token");
                    PbLog.d(TAG, "token: " + (token == null ? null : "***"));

                    // The SDK calls onAuthenticationSuccess() or onAuthenticationFailed(int, String); the success
                    // branch posts a second signed request on a new background task.
                    authSdk.setToken(token).setCallBack(new AuthenticationCallBack() {
                        // The work here runs in a fresh task, so exceptions thrown inside it are
                        // outside the outer try and never reach its catch.
                        @Override
                        public void onAuthenticationSuccess() {
                            // 认证成功
                            execute(() -> {
                                // authDate and sign are replaced for this request, so the register
                                // values are no longer available afterwards.
                                authDate = System.currentTimeMillis();// 认证时间
                                JSONObject jRequestBody = new JSONObject();
                                Map        params      = new HashMap<>();

                                jRequestBody.put("token", "" + token);
                                jRequestBody.put("priderexSecretRoute", "YOUR_SECRET_ROUTE");
                                params.put("x-hmac-auth-date", "" + authDate);

                                String encodedData = AESUtil.encrypt(jRequestBody.toString());
                                JSONObject jRequest = new JSONObject();
                                jRequest.put("data", encodedData);
                                params.put("data", jRequest.toString());

                                sign = SDKUtil.getHmacSignature(params, Const.APP_SECRET);
                                String      jRawResponse2  = Utils.postJson(SDKConfig.baseUrl + "/api/txn/query", jRequest.toJSONString(), authDate, sign);
                                // The instanceof check turns an unparseable or non-object response
                                // into null, which reports a verify error just as a missing status
                                // does.
                                Object      jParsed  = JSONValue.parse(jRawResponse2);
                                JSONObject jRawResponse = jParsed instanceof JSONObject ? (JSONObject) jParsed : null;
                                PbLog.d(TAG, "jRawResponse: " + jRawResponse);

                                if (jRawResponse == null || jRawResponse.getAsNumber("status") == null) {
                                    sendVerifyError(handler);
                                    return;
                                }

                                int status = jRawResponse.getAsNumber("status").intValue();
                                PbLog.d(TAG, "status: " + status);

                                // As in the register step, only a top-level status of -100
                                // followed by a decrypted status of 0 leads on to the result.
                                if (status != -100) {
                                    sendVerifyError(handler);
                                } else {
                                    String dd = jRawResponse.getAsString("aesData");
                                    String decodedData = AESUtil.decrypt(dd);

                                    JSONObject jDecodedData = (JSONObject) JSONValue.parse(decodedData);
                                    PbLog.d(TAG, "jDecodedData: " + (jDecodedData == null ? null : "***"));

                                    if (jDecodedData.getAsNumber("status").intValue() != 0) {
                                        sendVerifyError(handler);
                                        return;
                                    }

                                    decodedData = decodedData.replace("[\r\n]", "");
                                    JSONObject jUserInfo = (JSONObject) JSONValue.parse(decodedData);

                                    // The decrypted JSON is parsed again and re-serialized, then
                                    // passed as the OCR text with both image arguments null.
                                    sendImages(handler, jUserInfo.toJSONString(), null, null);
                                }
                            });

                        }

                        // Sends the SDK's code and message as one string; for example, code 3 and
                        // message "timeout" give "code: 3, error: timeout".
                        @Override
                        public void onAuthenticationFailed(int code, String message) {
                            // 认证失败
                            sendError(handler, "code: " + code + ", error: " + message);
                        }
                    }).start();

                }
            } catch (Exception e) {
                // Any exception in the register step is printed and then reported as a verify
                // error.
                e.printStackTrace();

                sendVerifyError(handler);
            }
        });
    }

    /**
     * Nothing is released; the SDK instance and the stored token stay referenced by this object.
     */
    @Override
    public void release() {

    }

    /**
     * Static and empty, so activity results passed here have no effect.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }
}
