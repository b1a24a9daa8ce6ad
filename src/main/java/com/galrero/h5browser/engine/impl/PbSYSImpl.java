/*
 * Bridges a web page's JavaScript to native services: key-value stores, files in the app's files
 * directory, messages to the engine's handler, audio recording, trade-confirmation flags,
 * account-opening and ID-check managers, and the status bar height. Most entry points first call
 * isModuleAvailable() from PbBaseModule and return a neutral value ("", false, -1 or -4) without
 * touching any service when it fails. The Qualerex methods, startIdAuth and getStatusBarHeight
 * skip that check. Local files written by writeLocalFile are keyed as JGID-module-code, and
 * readLocalFile and isHasLocalFile rebuild the same pattern to find them. The only state held here
 * is a static status-bar height cache shared by every instance.
 */
package com.galrero.h5browser.engine.impl;

import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.audiorecordermanager.PbAudioRecorder;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.impl.confmanager.h5Log.PbH5LogManager;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * PbBaseModule supplies isModuleAvailable, getUrl, getHandler and the engine field that the
 * methods below rely on.
 */
public class PbSYSImpl extends PbBaseModule implements SYSInterface {
    /**
     * Height in dp, computed once and shared by all instances; -1 marks it as not yet computed.
     */
    private static float cachedStatusBarHeight = -1;

    protected PbSYSImpl(PbEngine engine) {
        super(engine);
    }

    /**
     * 存储私有数据
     *
     * @param key   key
     * @param value value
     * @return 返回boolean值。
     */
    @Override
    @JavascriptInterface
    public boolean storePrivateData(String key, String value) {
        // The && short-circuits, so the store is never written when the module is unavailable.
        return isModuleAvailable() && PbEWebStoreData.getInstance().put(key, value);
    }

    /**
     * 获取私有数据
     *
     * @param key key
     * @return 返回{Type: "string", desc: "数据的值"} , 格式 String
     */
    @Override
    @JavascriptInterface
    public String getPrivateData(String key) {
        // Stays empty when the module is unavailable, so a page cannot tell an unavailable module
        // from an unset key.
        String ret = "";
        if (isModuleAvailable()) {
            ret = PbEWebStoreData.getInstance().get(key);
        }
        return ret;
    }

    /**
     * 清理私有数据
     */
    @Override
    @JavascriptInterface
    public void privateClear() {
        if (isModuleAvailable()) {
            PbEWebStoreData.getInstance().clear();
        }
    }

    /**
     * 存储公共数据的字符串
     *
     * @param key   key
     * @param value value
     * @return 返回boolean
     */
    @Override
    @JavascriptInterface
    public boolean storePublicData(String key, String value) {
        // 限制存储字符串的长度（最大为1024个字符）
        return isModuleAvailable() && !TextUtils.isEmpty(value) && value.length() <= 1024 && PbLocalDataAccess.getInstance().put(key, value);
    }

    /**
     * 获取公共数据的字符串
     *
     * @param key key
     * @return 返回{Type: "string", desc: "数据的值"} , 格式 String
     */
    @Override
    @JavascriptInterface
    public String getPublicData(String key) {
        String ret = "";
        if (isModuleAvailable()) {
            ret = PbLocalDataAccess.getInstance().get(key);
        }
        return ret;
    }

    /**
     * 清理公共数据
     */
    @Override
    @JavascriptInterface
    public void publicClear() {
        if (isModuleAvailable()) {
            PbLocalDataAccess.getInstance().clear();
        }
    }

    /**
     * 读取某个文件的内容
     *
     * @param filename 文件名称
     * @return {Type: "string", desc: "文件内容"}, 格式 String
     */
    @Override
    @JavascriptInterface
    public String readConfig(String filename) {
        String ret = "";
        if (isModuleAvailable()) {
            // The path is built as JGID/filename, passed through redirectToUrl, then prefixed with
            // "pbres/". Any "/1000/" segment becomes "/public/", e.g. JGID "1000" and "a.json"
            // give "pbres/public/a.json".
            String JGIDPath = PbConfManager.getInstance().getJGID().concat("/").concat(filename);
            JGIDPath = PbConfManager.getInstance().redirectToUrl(JGIDPath);
            JGIDPath = "pbres/".concat(JGIDPath).replace("/1000/", "/public/").replace("/{1,}", "/");
            // Only a file inside pbres is read, so a page gets no other file of the app.
            File filesDir = PbGlobalData.getInstance().getContext().getFilesDir();
            try {
                // getCanonicalPath resolves ".." and links before the prefix test. The appended
                // separator keeps a sibling such as "pbres2" from passing. A filename like "../x"
                // lands outside pbres and leaves ret empty.
                if (new File(filesDir, JGIDPath).getCanonicalPath().startsWith(new File(filesDir, "pbres").getCanonicalPath() + File.separator)) {
                    ret = PbLocalDataAccess.getInstance().readConfig(JGIDPath);
                }
            } catch (IOException e) {
                // A path that cannot be resolved reads as an empty result rather than throwing to
                // the page.
                ret = "";
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public int writeLocalFile(String module, int code, String string) {
        // Result codes: -4 when the module is unavailable, the page URL has no module or the
        // string is empty; -2 for a code outside 1..5; -3 for a string that is too long; -1 when
        // the module differs from the page's; 0 when the file is written.
        int ret = -4;
        if (isModuleAvailable()) {
            // 首先判断传入的module是否是当前的module，不是则返回-1
            String currentModule = PbH5Utils.getModuleFromUri(getUrl());
            // The module is taken from the page's own URL, so a page can only write under its own
            // module name.
            if (currentModule != null) {
                if (TextUtils.isEmpty(string)) {
                    PbLog.e("write local file failed: string is empty");
                } else {
                    // 判断code范围（1~5）
                    if (code < 1 || code > 5) {
                        PbLog.e("code is invalid, range: 1~5");
                        // Range and length are checked before the module comparison, so a bad code
                        // returns -2 even for a foreign module.
                        return -2;
                    } else if (code >= 1 && code <= 2) {
                        // 判断string长度（0~3M）
                        int len = 3 * 1024 * 1024;
                        // Length counts chars, not bytes: codes 1 and 2 allow up to 3*1024*1024 =
                        // 3145728 chars.
                        if (string.length() > len) {
                            PbLog.e("write local file failed: string length is out of range");
                            return -3;
                        }
                    } else if (code >= 3 && code <= 5) {
                        // 判断string长度（0~300K）
                        int len = 300 * 1024;
                        // Codes 3 to 5 allow up to 300*1024 = 307200 chars.
                        if (string.length() > len) {
                            PbLog.e("write local file failed: string length is out of range");
                            return -3;
                        }
                    }
                    if (module.equalsIgnoreCase(currentModule)) {
                        // Key is JGID-module-code, e.g. JGID "1000", module "trade", code 2 give
                        // "1000-trade-2". The module part uses the URL-derived name, not the
                        // caller's spelling.
                        String key = PbGlobalData.getInstance().getJGID().concat("-").concat(currentModule).concat("-").concat(String.valueOf(code));
                        // Saving to the same key replaces the earlier content for that module and
                        // code.
                        new PbFileService(PbGlobalData.getInstance().getContext()).saveFileWithPath(key, string);
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public String readLocalFile(String module, int code) {
        String ret = "";
        if (isModuleAvailable()) {
            // Same JGID-module-code key as writeLocalFile, but the code range and the module of
            // the page are not checked here.
            String key = PbConfManager.getInstance().getJGID().concat("-").concat(module).concat("-").concat(String.valueOf(code));
            ret = new PbFileService(PbGlobalData.getInstance().getContext()).readFileWithPath(key);
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public boolean isHasLocalFile(String module, int code) {
        boolean ret = false;
        if (isModuleAvailable()) {
            // key存在则返回true，不存在或code超出范围则返回false
            String key = PbConfManager.getInstance().getJGID() + "-" + module + "-" + code;
            // Mirrors the 1..5 range enforced by writeLocalFile, so an out-of-range code reports
            // false without a lookup.
            if (code < 1 || code > 5) {
                ret = false;
            } else {
                ret = PbLocalDataAccess.getInstance().isHasLocalFile(key);
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public void startLoading() {
    }

    @Override
    @JavascriptInterface
    public void stopLoading() {
    }

    /**
     * 主动向Native层发送信息（可以是双向发送通道）
     *
     * @param key key
     * @param st  接收信息的JSON的String类型
     */
    @Override
    @JavascriptInterface
    public void sendMessageToNative(String key, String st) {
        if (isModuleAvailable()) {
            // Message type 5000 is posted to the engine's handler with the page's key and JSON
            // string.
            PbH5Utils.sendH5Msg(key, st, 5000, getHandler());
        }
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息.JSON
     */
    @Override
    @JavascriptInterface
    public String getDeviceJsonInfo() {
        String ret = "";
        if (isModuleAvailable()) {
            ret = PbLocalDataAccess.getInstance().getDeviceJsonInfo();
        }
        return ret;
    }

    /**
     * 是否需要显示期货确认交易界面
     *
     * @return boolean
     */
    @Override
    @JavascriptInterface
    public boolean showFutureTradeConfirm() {
        return isModuleAvailable() && PbLocalDataAccess.getInstance().showFutureTradeConfirm();
    }

    /**
     * 显示循环视图
     *
     * @param key   key
     * @param param param
     */
    @Override
    @JavascriptInterface
    public void showCircleView(String key, String param) {
        if (isModuleAvailable()) {
            // Show and hide share message type 5001.
            PbH5Utils.sendH5Msg(key, param, 5001, getHandler());
        }
    }

    /**
     * 隐藏循环视图
     *
     * @param key   key
     */
    @Override
    @JavascriptInterface
    public void hideCircleView(String key) {
        if (isModuleAvailable()) {
            // The empty parameter is what separates a hide from a show on type 5001.
            PbH5Utils.sendH5Msg(key, "", 5001, getHandler());
        }
    }

    /**
     * 获取交易认证信息
     *
     * @return 返回交易认证信息
     */
    @Override
    @JavascriptInterface
    public String getAppCertifyInfo(String param) {
        String ret = "";
        if (isModuleAvailable()) {
            ret = PbLocalDataAccess.getInstance().getAppCertifyInfo(param);
        }
        return ret;
    }

    /**
     * h5 write log
     *
     * @param message message
     */
    @Override
    @JavascriptInterface
    public void writeH5Log(String message) {
        if (isModuleAvailable()) {
            PbH5LogManager.getInstance().writeLog(message);
        }
    }

    /**
     * read h5 log
     *
     * @param message message
     * @return 返回日志文件读取到的内容
     */
    @Override
    @JavascriptInterface
    public String readH5Log(String message) {
        if (isModuleAvailable()) {
            return PbH5LogManager.getInstance().readLog();
        }
        return "";
    }

    /**
     * 登出后清除认证信息
     */
    @Override
    @JavascriptInterface
    public void clearAuthData() {
        if (isModuleAvailable()) {
            PbLocalDataAccess.getInstance().clearAuthData();
        }
    }

    /**
     * 启动录音
     *
     * @return 返回录音器的结果，未授权时返回-1
     */
    @Override
    @JavascriptInterface
    public int startRecord() {
        if (isModuleAvailable()) {
            // The recorder is re-created with 44100 before every start, and start's result is
            // passed back to the page.
            PbAudioRecorder.getInstance().Create(44100);
            return PbAudioRecorder.getInstance().start();
        }
        return -1;
    }

    /**
     * 停止录音
     *
     * @return 返回录音器的结果，未授权时返回-1
     */
    @Override
    @JavascriptInterface
    public int stopRecord() {
        if (isModuleAvailable()) {
            return PbAudioRecorder.getInstance().close();
        }
        return -1;
    }

    /**
     * 取消录音
     * @return 返回录音器的结果，未授权时返回-1
     */
    @Override
    @JavascriptInterface
    public int cancelRecord() {
        if (isModuleAvailable()) {
            return PbAudioRecorder.getInstance().cancelRecord();
        }
        return -1;
    }

    /**
     * 获取录音的路径
     *
     * @return 返回 获取最后录音的路径
     */
    @Override
    @JavascriptInterface
    public String getTheLastRecordPath() {
        if (isModuleAvailable()) {
            return PbAudioRecorder.getInstance().getLastRecordPath();
        }
        return "";
    }

    /**
     * 删除录音文件
     *
     * @param path 录音文件路径
     */
    @Override
    @JavascriptInterface
    public void removeRecord(String path) {
        if (isModuleAvailable()) {
            PbAudioRecorder.getInstance().removeRecord(path);
        }
    }

    /**
     * 获取录音文件二进制数据的base64字符串
     *
     * @param path 录音文件路径
     * @return 文件不在录音目录、不存在、为空或读取失败时返回null
     */
    @Override
    @JavascriptInterface
    public String getRecordBase64String(String path) {
        // Null covers every failure after the availability check; only an unavailable module
        // yields "".
        String ret = null;
        if (!isModuleAvailable()) {
            ret = "";
        } else {
            File file = new File(path);
            // isRecordFile limits reads to the recorder's own files, so a page cannot Base64
            // arbitrary paths.
            if (file.exists() && PbAudioRecorder.getInstance().isRecordFile(file)) {
                ByteArrayOutputStream bos = null;
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                    bos = new ByteArrayOutputStream();
                    // Reads one byte per call through the buffered stream until -1 marks end of
                    // file.
                    int ch = in.read();
                    while (ch != -1) {
                        bos.write(ch);
                        ch = in.read();
                    }
                    byte[] buffer = bos.toByteArray();
                    if (buffer.length != 0) {
                        // Base64.DEFAULT wraps its output with line breaks, so the page receives
                        // multi-line text.
                        ret = Base64.encodeToString(buffer, Base64.DEFAULT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed on success and on failure.
                    PbH5Utils.closeStream(in, bos);
                }
            }
        }
        return ret;
    }

    /**
     * 是否需要显示期权确认交易界面
     *
     * @return boolean
     */
    @Override
    @JavascriptInterface
    public boolean showOptionTradeConfrim() {
        return isModuleAvailable() && PbLocalDataAccess.getInstance().showOptionTradeConfrim();
    }

    /**
     * 是否需要显示黄金确认交易界面
     *
     * @return boolean
     */
    @Override
    @JavascriptInterface
    public boolean showMetalTradeConfrim() {
        return isModuleAvailable() && PbLocalDataAccess.getInstance().showMetalTradeConfrim();
    }

    /**
     * 是否需要显示现货确认交易界面
     *
     * @return boolean
     */
    @Override
    @JavascriptInterface
    public boolean showSpotTradeConfrim() {
        return isModuleAvailable() && PbLocalDataAccess.getInstance().showSpotTradeConfrim();
    }

    /**
     * 云开户登陆
     *
     * @param phone phone
     */
    @Override
    @JavascriptInterface
    public int QualerexLogin(String phone) {
        // Unlike most methods here, the Qualerex calls run even when isModuleAvailable() would be
        // false.
        Log.d("QualeRex", "QualerexLogin called?: ");
        return PbQualerexManager.getInstance().login(phone);
    }

    /**
     * 停止排队
     */
    @Override
    @JavascriptInterface
    public void QualerexStopQueuing(String message) {
        PbQualerexManager.getInstance().stopQueuing(message);
    }

    /**
     * 云开户登出
     */
    @Override
    @JavascriptInterface
    public void QualerexLogout() {
        PbQualerexManager.getInstance().logout();
    }

    /**
     * 设置开户页面方向
     * @param orientation 0一直横向；1允许竖着显示中间页；2强制竖着显示第一页；3强制竖着显示中间页
     */
    @Override
    @JavascriptInterface
    public void setOrientation(int orientation) {
        // Values 0..3 are passed on unchecked.
        PbQualerexManager.getInstance().setOrientation(orientation);
    }

    /**
     * 开启身份验证
     */
    @JavascriptInterface
    public void startIdAuth(boolean idNumber) {
        // A new manager is built per call from the engine's handler and activity, so nothing
        // carries over between calls.
        PrideRexManager prideRexManager = new PrideRexManager(engine.mHandler, engine.activity);
        prideRexManager.startIdAuth(idNumber);
    }

    /**
     * 获取状态栏的高度
     *
     * @return int 返回状态栏的高度
     */
    @Override
    public int getStatusBarHeight() {
        // 22 is returned only when no activity is attached and no height has been cached.
        int statusBarHeight = 22;
        if (cachedStatusBarHeight != -1) {
            return (int)cachedStatusBarHeight;
        }
        if (engine.activity == null) {
            return statusBarHeight;
        }
        try {
            // The resource id of status_bar_height is read by reflection from the platform's
            // internal dimen class, then resolved through the activity's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            // Pixel size is divided by display density to get dp. For example, 63 px at density
            // 2.625 gives 24. The result stays cached for later calls.
            cachedStatusBarHeight = engine.activity.getResources().getDimensionPixelSize(x);
            //px to dp
            DisplayMetrics dm = new DisplayMetrics();
            engine.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            cachedStatusBarHeight = cachedStatusBarHeight/dm.density;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The cast truncates any fraction, e.g. 24.6 dp becomes 24.
        statusBarHeight = (int)cachedStatusBarHeight;
        return statusBarHeight;
    }


    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        // Tells the base class which module this bridge belongs to for its availability checks.
        return PbMODULE_NAME.SYS;
    }
}
