/*
 * Runs an app and resource upgrade through the PbUpdateService module, which it gets from the
 * platform controller, and reports each stage to a UI handler. checkUpdate reads the stored
 * version info, then startUpdate begins a service session and dispatchNextStep issues one of four
 * asynchronous requests. Replies return through onCallback, which matches each request number
 * against requestIds and then either issues the next request, shows the new-version dialog or ends
 * the session. All of these methods share the singleton's updateStep, updateStatus, chainedUpdate
 * and the two PbUpdateInfo objects, and notifyStatus turns each status code into a UI message or a
 * further step. A 5000 ms timer is re-armed by every request and callback, and when it fires it
 * posts a timeout status. init must run before checkUpdate, because the context, paths and user
 * key come from it.
 */
package com.galrero.pbmobile.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpgradeManager
{
    /**
     * Holds one entry of the service's VerList, either type 0 (app) or type 1 (resources). exists
     * tells whether the most recently parsed list held such an entry.
     */
    public class PbUpdateInfo
    {
        public String localVer = "";                // 本地版本号
        public String remoteVer = "";               // 服务器版本号
        public String shortVersion = "";            // 服务器版本号，由前四位组成，如1.0.0.0
        public String verDate = "";                 // 更新日期
        public int type = 0;                        // 更新类型，0表示程序版本， 1表示资源版本
        public String method = "";                  // 更新方式，1表示强制更新，0表示提示更新
        public String info = "";                    //更新版本信息
        public String versionNote = "";             //版本更新说明
        public boolean exists = false;              //更新是否存在

        private PbUpdateInfo(){}

        /**
         * Restores the defaults, so an entry missing from a newly parsed VerList ends up with
         * exists false.
         */
        public void reset()
        {
            localVer = "";
            remoteVer = "";
            shortVersion = "";
            verDate = "";
            type = 0;
            method = "";
            info = "";
            versionNote = "";
            exists = false;
        }
    }

    /**
     * Created lazily by getInstance.
     */
    private static PbUpgradeManager instance = null;
    private Context context = null;
    /**
     * Receives what 103 messages for stage statuses and what 102 when a session finishes or fails.
     * When it is null those messages are dropped, but the status handling (ending, restarting)
     * still runs.
     */
    private Handler uiHandler = null;
    /**
     * The platform controller fills this with the update service. Every call into the service
     * first checks that mModuleObj is non-null.
     */
    private PbModuleObject moduleObject = null;
    private String appVersion = "";    // 应用版本号
    /**
     * Set from the service's AppVersion or from the local config file. queryUpdateInfo compares it
     * with appVersion to decide whether to rewrite the config file.
     */
    private String remoteAppVersion = "";    //后台获取到的应用版本
    private String resVersion = "";    // 资源版本号
    private String versionDate = "";    // 更新日期
    /**
     * The last LocalVer reported in a version-list or feedback reply. It is also saved in the
     * application preferences under appresver.
     */
    private String localResVersion = "";
    /**
     * ResOwner and PriCompanyID are sent with each service call and overwritten from each reply,
     * so the service's latest values are echoed back on the next request.
     */
    private String resOwner;
    private String priCompanyId;
    private String rootPath;
    private String jgId;
    private String user;
    /**
     * The last status code. 1 to 7 mark finished stages and negative values the matching errors,
     * as listed in notifyStatus; init sets -1.
     */
    private int updateStatus = 0;
    /**
     * The step at which the service reports a session stopped. startUpdate resumes from it, and
     * dispatchNextStep maps it to the next request.
     */
    private int updateStep = 0;
    /**
     * Set when a resumed session must be followed by a fresh one from step 0. startUpdate clears
     * it on entry, so each setting causes at most one restart.
     */
    private boolean chainedUpdate = false;
    /**
     * Request numbers of the pending calls: slot 0 is the version check, 1 the resource download,
     * 2 the resource update and 3 the feedback. onCallback sets a slot to -1 once its reply has
     * been handled.
     */
    private int requestIds[] = new int[4];

    private static final String APP_ID = "10001";
    private static final String PLAT_ID = "2";
    /**
     * Used as both the first delay and the repeat period of the timeout timer, in milliseconds.
     */
    private static final int TIMER_PERIOD= 5000;
    private Timer timer = null;

    /**
     * Set when the user taps 更新 in the optional dialog, so that resume later ends the session.
     * Only checkUpdate clears it.
     */
    private boolean updateClicked = false;

    private PbAlertDialog alertDialog;
    /**
     * Both objects are filled in place by applyVersionInfo and handleVersionList and are never
     * replaced.
     */
    private PbUpdateInfo appUpdateInfo;
    private PbUpdateInfo resUpdateInfo;

    /**
     * Asks the platform controller to bind the module named PbModuleUpgrade into moduleObject.
     * checkUpdate repeats this request if the binding is still empty.
     */
    private PbUpgradeManager()
    {
        moduleObject = new PbModuleObject();
        if(moduleObject != null) {
            if (moduleObject.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
            }
        }
        appUpdateInfo = new PbUpdateInfo();
        resUpdateInfo = new PbUpdateInfo();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Building the instance also
     * creates messageHandler, whose no-argument Handler binds to the calling thread's Looper, so
     * the first call must come from a thread that has one.
     */
    public synchronized static PbUpgradeManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbUpgradeManager();
        }

        return instance;
    }

    public synchronized void setHandler(Handler handler)
    {
        uiHandler = handler;
    }

    /**
     * Must be called before checkUpdate. It sets ResOwner to "0", clears PriCompanyID, sets status
     * -1 and places the resource root at the app files directory plus "/pbres".
     */
    public void init(Context context)
    {
        this.context = context;
        resOwner = "0";
        priCompanyId = "";
        rootPath = this.context.getFilesDir().getAbsolutePath() + "/pbres";
        jgId = PbGlobalData.getInstance().getJGID();
        updateStatus = -1;
        updateStep = 0;
        String loginName = PbGlobalData.getInstance().getLoginName();
        // The user key is the login name followed by the JGID; for example, login "abc" with JGID
        // "1000" gives "abc1000". Without a login name, the JG account is used as it is.
        if (loginName != null && !loginName.isEmpty())
        {
            user = loginName + jgId ;
        }
        else
        {
            user = PbGlobalData.getInstance().getJGAccount();
        }

        String versionName = "";
        // If the package lookup throws NameNotFoundException, appVersion stays "".
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = versionName;
    }

    /**
     * Finishes the session after the user left through the 更新 link: it closes the dialog, resets
     * the service step and ends with reporting. It does nothing unless updateClicked was set.
     */
    public void resume()
    {
        if(updateClicked)
        {
            if(alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
            resetUpdateStep(true);
            endUpdate(true);
        }
    }

    /**
     * Starts a check. It rebinds the module if needed, reads the stored version info and reports
     * status 1 or -1. Only on success does it arm the timeout and begin the session.
     */
    public void checkUpdate()
    {
        updateClicked = false;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
        }
        int ret = queryUpdateInfo();
        // Reporting -1 makes notifyStatus call endUpdate(false), so a failed query closes the
        // session right away.
        if (ret < 0)
        {
            updateStatus = -1;
        }
        else
        {
            updateStatus = 1;
        }
        notifyStatus(updateStatus);
        if(updateStatus>=0) {
            startTimeoutTimer();
            startUpdate();
        }
    }

    /**
     * Asks the service for the stored version info, sending the current ResOwner and PriCompanyID.
     * Returns 0 when the reply parses to a JSON object and -1 otherwise, including when the module
     * is not bound.
     */
    private int queryUpdateInfo()
    {
        int ret = -1;
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            JSONObject jsondata = new JSONObject();

            if (resOwner == null)
            {
                resOwner = "";
            }
            jsondata.put("ResOwner", resOwner);

            if (priCompanyId == null)
            {
                priCompanyId = "";
            }
            jsondata.put("PriCompanyID", priCompanyId);

            String strjson = jsondata.toJSONString();
            // The service writes its JSON reply into this fixed 1024-byte buffer; nOutLen gives it
            // the size.
            byte[] bOutData = new byte[1024];

            int nOutLen = 1024;
            if (((PbUpdateService)moduleObject.mModuleObj).GetUpdateAppInfo(bOutData, nOutLen, strjson) >= 0)

            {
                // A reply that is not a JSON object throws ClassCastException here. The exception
                // is caught and ret stays -1.
                try {
                    JSONObject jData = (JSONObject)JSONValue.parse(bOutData);
                    if (applyVersionInfo(jData) == true)
                    {
                        ret = 0;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the query succeeded. The config file is rewritten whenever the
            // installed version name differs from remoteAppVersion, ignoring case.
            if(appVersion.compareToIgnoreCase(remoteAppVersion)!=0)
            {
                saveVersionConfig();
            }
        }
        return ret;
    }

    /**
     * Copies the reply into the shared fields, turning missing strings into "", and rebuilds both
     * info entries from VerList. Returns true for any non-null object. If VerList is absent, the
     * previous entries are kept.
     */
    private boolean applyVersionInfo(JSONObject jData)
    {
        boolean ret = false;
        if (jData != null)
        {
            remoteAppVersion = jData.getAsString("AppVersion");
            if (remoteAppVersion == null)
            {
                remoteAppVersion = "";
            }

            resOwner = jData.getAsString("ResOwner");
            if (resOwner == null)
            {
                resOwner = "";
            }

            priCompanyId = jData.getAsString("PriCompanyID");
            if (priCompanyId == null)
            {
                priCompanyId = "";
            }

            resVersion = jData.getAsString("ResVersion");
            if (resVersion == null)
            {
                resVersion = "";
            }

            versionDate = jData.getAsString("VersionDate");
            if (versionDate == null)
            {
                versionDate = "";
            }

            //获取更新信息
            updateStep = PbSTD.StringToInt(jData.getAsString("UpdateStep"));

            JSONArray jsonarray = (JSONArray) jData
                    .get("VerList");
            if (jsonarray != null)
            {
                // Both entries are reset only when a VerList is present, so a type missing from
                // the new list ends up with exists false.
                appUpdateInfo.reset();
                resUpdateInfo.reset();

                for (int i = 0; i < jsonarray.size(); i++) {

                    JSONObject verData = (JSONObject)jsonarray.get(i);
                    if (verData != null)
                    {
                        // Types other than 0 and 1 are skipped. If two entries share a type, the
                        // later one overwrites the fields of the earlier one.
                        int type = PbSTD.StringToInt(verData.getAsString("Type"));
                        if(type==0)
                        {
                            appUpdateInfo.exists = true;
                            appUpdateInfo.type = type;
                            // localVer of both entries is the last known local resource version,
                            // not the app version.
                            appUpdateInfo.localVer = localResVersion;
                            appUpdateInfo.method = verData.getAsString("Method");
                            appUpdateInfo.remoteVer = verData.getAsString("RemoteVer");
                            String shortVer = "";
                            if(appUpdateInfo.remoteVer != null && !appUpdateInfo.remoteVer.isEmpty())
                            {
                                String tmpVer[] = appUpdateInfo.remoteVer.split("\\.");
                                if(tmpVer!=null && tmpVer.length > 4)
                                {
                                    shortVer = tmpVer[0] + "."+tmpVer[1] + "."+tmpVer[2] + "."+tmpVer[3];
                                }
                            }
                            if(null == shortVer || shortVer.isEmpty())
                            {
                                shortVer = appUpdateInfo.remoteVer;
                            }
                            appUpdateInfo.shortVersion = shortVer;
                            appUpdateInfo.verDate = verData.getAsString("VerDate");
                            appUpdateInfo.versionNote = verData.getAsString("VersionNote");
                            appUpdateInfo.info = verData.getAsString("Info");
                        }

                        if(type==1)
                        {
                            resUpdateInfo.exists = true;
                            resUpdateInfo.type = type;
                            // Uses the same fields and the same shortVersion rule as the type 0
                            // entry above.
                            resUpdateInfo.localVer = localResVersion;
                            resUpdateInfo.method = verData.getAsString("Method");
                            resUpdateInfo.remoteVer = verData.getAsString("RemoteVer");
                            String shortVer = "";
                            if(resUpdateInfo.remoteVer != null && !resUpdateInfo.remoteVer.isEmpty())
                            {
                                String tmpVer[] = resUpdateInfo.remoteVer.split("\\.");
                                if(tmpVer!=null && tmpVer.length > 4)
                                {
                                    shortVer = tmpVer[0] + "."+tmpVer[1] + "."+tmpVer[2] + "."+tmpVer[3];
                                }
                            }
                            if(null == shortVer || shortVer.isEmpty())
                            {
                                shortVer = resUpdateInfo.remoteVer;
                            }
                            resUpdateInfo.shortVersion = shortVer;
                            resUpdateInfo.verDate = verData.getAsString("VerDate");
                            resUpdateInfo.versionNote = verData.getAsString("VersionNote");
                            resUpdateInfo.info = verData.getAsString("Info");
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Reads pbres/<company>/conf/VersionConfig.cfg through PbFileService. If the file holds a JSON
     * object, its values overwrite remoteAppVersion, resVersion and versionDate; a missing key
     * gives null. Parse errors are swallowed and leave the fields unchanged.
     */
    public void loadLocalVersionConfig()
    {
        //从本地资源中读取版本信息  pbres/*/conf/VersionConfig.cfg
        String companyID = PbGlobalData.getInstance().getJGID();
        // When PbSTD.StringToInt gives 1000 for the JGID, the folder name "public" is used.
        // saveVersionConfig applies the same rule, so both methods address the same file.
        if (PbSTD.StringToInt(companyID) == 1000)
        {
            companyID = "public";
        }
        String relativePath = "pbres/"+companyID+"/conf/VersionConfig.cfg";
        PbFileService fileService = new PbFileService(context);
        String jsonData = fileService.readFileWithPath(relativePath);
        if(jsonData!=null && !jsonData.isEmpty())
        {
            try {
                JSONObject jData = (JSONObject)JSONValue.parse(jsonData);
                if(jData!=null)
                {
                    remoteAppVersion = jData.getAsString("AppVersion");
                    resVersion = jData.getAsString("ResVersion");
                    versionDate = jData.getAsString("VersionDate");
                }
            }
            catch (Exception e)
            {

            }
        }

    }

    //保存版本信息到本地
    public void saveVersionConfig() {
        // Writes AppVersion (the installed version), ResOwner and PriCompanyID as JSON to the file
        // that loadLocalVersionConfig reads.
        String companyID = PbGlobalData.getInstance().getJGID();
        if (PbSTD.StringToInt(companyID) == 1000) {
            companyID = "public";
        }
        String relativePath = "pbres/" + companyID + "/conf/VersionConfig.cfg";

        JSONObject jsondata = new JSONObject();
        if (appVersion == null) {
            appVersion = "";
        }
        jsondata.put("AppVersion", appVersion);
        jsondata.put("ResOwner", resOwner);
        jsondata.put("PriCompanyID", priCompanyId);
        String strData = jsondata.toJSONString();

        if(strData != null && !strData.isEmpty())
        {
            PbFileService fileService = new PbFileService(context);
            fileService.saveFileWithPath(relativePath, strData);
        }
    }

    /**
     * Returns the live shared object, which later replies reset and refill.
     */
    public PbUpdateInfo getAppUpdateInfo()
    {
        return appUpdateInfo;
    }

    public String getLocalResVersion()
    {
        return localResVersion;
    }

    public String getAppVersion()
    {
        return appVersion;
    }
    public String getRemoteAppVersion()
    {
        return remoteAppVersion;
    }

    /**
     * Decides whether to show the new-version dialog for the app entry, and how the session
     * continues afterwards. handleVersionList passes dirAction true, which means continue with a
     * resource download if one is listed, or else reset and end. False means continue with
     * dispatchNextStep(updateStep).
     */
    public void showUpdateDialog(final boolean dirAction)
    {
        // The timer is stopped while the user decides, so a dialog left open does not trigger the
        // timeout.
        cancelTimeoutTimer();
        String avoidVersion = PbPreferenceEngine.getInstance()
                .getString("com.zhongxinzhengquan.preference.application", "UpdateAvoidVersion", "");
        boolean bDlgAvoid = false;
        int upadteMethod = 0;
        if(appUpdateInfo != null)
        {
            // UpdateAvoidVersion holds the shortVersion the user chose to skip, or "" if none. A
            // match, ignoring case, suppresses the dialog, unless the method is 1, which always
            // shows it.
            if(avoidVersion!= null && !avoidVersion.isEmpty())
            {
                if(appUpdateInfo.shortVersion != null && avoidVersion.compareToIgnoreCase(appUpdateInfo.shortVersion) == 0)
                {
                    bDlgAvoid = true;
                }
            }
            upadteMethod = PbSTD.StringToInt(appUpdateInfo.method);
        }
        if(bDlgAvoid && upadteMethod != 1)
        {
            if(dirAction == true) {
                if(resUpdateInfo.exists) {
                    requestDownloadResource();
                }
                else
                {
                    resetUpdateStep(true);
                    endUpdate(true);
                }
            }
            else
            {
                dispatchNextStep(updateStep);
            }
            return;
        }

        // Forced update: there is a single 更新 button, the dialog cannot be cancelled, and the
        // service step is reset at once without reporting a successful result.
        if(upadteMethod == 1)
        {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setTitle("发现新版本")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setKeepOpenOnNegative(true);
            if(alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
            if(appUpdateInfo != null && appUpdateInfo.versionNote != null && !appUpdateInfo.versionNote.isEmpty()) {
                alertDialog.setMessage(appUpdateInfo.versionNote);
            }
            alertDialog.setPositiveButton("更新"
                    , new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(appUpdateInfo != null) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // info is parsed as a URI and opened with ACTION_VIEW. If no
                                // activity can handle it, ActivityNotFoundException is only logged
                                // and the dialog stays as it is.
                                Uri content_url = Uri.parse(appUpdateInfo.info);
                                intent.setData(content_url);
                                try {
                                    PbActivityStack.getInstance().getCurrentActivity().startActivity(intent);
                                }catch (ActivityNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setButtonTextColor(Color.argb(255, 0, 111, 255));
            resetUpdateStep(false);
        }
        else
        {
            // Optional update: the checkbox lets the user suppress this version, 跳过 continues the
            // session, and 更新 opens the link and leaves the session open until resume.
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setTitle("发现新版本")
                    .setCancelable(false).setCheckBox(false, "不再提示本次更新").setCanceledOnTouchOutside(false).setKeepOpenOnNegative(true);
            if(alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
            if(appUpdateInfo != null && appUpdateInfo.versionNote != null && !appUpdateInfo.versionNote.isEmpty()) {
                alertDialog.setMessage(appUpdateInfo.versionNote);
            }
            alertDialog.setNegativeButton("跳过"
                    , new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // When the box is checked, shortVersion is stored under
                            // UpdateAvoidVersion, which the check near the top of this method
                            // compares on later calls.
                            if (alertDialog.isChecked()) {
                                if (appUpdateInfo != null)
                                {
                                    PbPreferenceEngine.getInstance()
                                            .saveString("com.zhongxinzhengquan.preference.application", "UpdateAvoidVersion", appUpdateInfo.shortVersion);
                                }
                                else
                                {
                                    PbPreferenceEngine.getInstance()
                                            .saveString("com.zhongxinzhengquan.preference.application", "UpdateAvoidVersion", "");
                                }
                            }
                            // Continues the session the same way as the suppressed-dialog path
                            // above.
                            if(dirAction == true) {
                                if(resUpdateInfo.exists) {
                                    requestDownloadResource();
                                }
                                else
                                {
                                    resetUpdateStep(true);
                                    endUpdate(true);
                                }
                            }
                            else
                            {
                                dispatchNextStep(updateStep);
                            }
                            alertDialog.dismiss();
                        }
                    })
                    .setPositiveButton("更新"
                            , new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (appUpdateInfo != null)
                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(appUpdateInfo.info);
                                        intent.setData(content_url);
                                        try {
                                            PbActivityStack.getInstance().getCurrentActivity().startActivity(intent);
                                        }catch (ActivityNotFoundException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        // The session is not ended here; resume ends it when the
                                        // user comes back.
                                        updateClicked = true;
                                    }
                                }
                            })
                    .setButtonTextColor(Color.argb(255, 0, 111, 255));
        }
        alertDialog.show();
    }

    /**
     * Begins a service session, sending the app, platform, channel, company, resource path, user
     * and MAC identifiers, then issues the first request. When updateStep is 0 a fresh session
     * starts; otherwise BeginUpdate(1) returns the step to resume from.
     */
    public void startUpdate()
    {
        // A pending chain restarts from step 0 and is cleared, so this restart happens only once
        // per chain.
        if(chainedUpdate == true)
        {
            updateStep = 0;
            chainedUpdate = false;
        }
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            JSONObject jsondata = new JSONObject();

            jsondata.put("AppVersion", appVersion);
            jsondata.put("AppID", APP_ID);
            jsondata.put("PlatID", PLAT_ID);

            String channelId = PbGlobalData.getInstance().getUpgradeChannel();
            if (channelId == null)
            {
                channelId = "";
            }
            jsondata.put("ChannelID", channelId);
            jsondata.put("CompanyID", jgId);
            jsondata.put("RootPath", rootPath);
            jsondata.put("User", user);
            jsondata.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());

            jsondata.put("ResOwner", resOwner);
            jsondata.put("PriCompanyID", priCompanyId);

            String strjson = jsondata.toJSONString();

            // For a fresh session, only the sign of BeginUpdate's result matters. Success always
            // leads to the version check for step 0.
            if(updateStep == 0) {
                int nStepOut = 0;
                nStepOut = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(0, strjson);
                updateStep = 0;
                if (nStepOut < 0) {
                    updateStatus = -3;
                    notifyStatus(updateStatus);
                } else {
                    updateStatus = 3;
                    notifyStatus(updateStatus);
                    dispatchNextStep(updateStep);
                }
            }
            else
            {
                // For a resume, the returned value becomes updateStep. A negative value is treated
                // as a begin error, and the step is set back to 0.
                updateStep = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(1, strjson);
                if (updateStep < 0)
                {
                    updateStep = 0;
                    updateStatus = -3;
                    notifyStatus(updateStatus);
                }
                else
                {
                    updateStatus = 3;
                    notifyStatus(updateStatus);
                    // Steps 1 to 5 resume mid-session. chainedUpdate is set so that a full session
                    // from step 0 follows, and the version info is read again; on success this
                    // also overwrites updateStep with the service's UpdateStep. Example:
                    // BeginUpdate returns 3 and the query finds no resource entry. The step is
                    // reset and the session ended, then notifyStatus(0) sees the chain and calls
                    // startUpdate from step 0.
                    if(updateStep>0 && updateStep<6)
                    {
                        this.chainedUpdate = true;
                        if(queryUpdateInfo() < 0)
                        {
                            dispatchNextStep(updateStep);
                        }
                        else
                        {
                            if(resUpdateInfo!=null && resUpdateInfo.exists)
                            {
                                dispatchNextStep(updateStep);
                            }
                            else
                            {
                                resetUpdateStep(true);
                                endUpdate(true);
                            }
                        }
                    }
                    else
                    {
                        // Step 0, step 6 and any other value go straight to dispatchNextStep.
                        // Values outside 0 to 6 issue no request.
                        dispatchNextStep(updateStep);
                    }
                }
            }
        }
        else
        {
            updateStatus = -3;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Stops the timer and closes the service session. With report set, a result of 0 becomes
     * status 0 and anything else becomes -8; without report, only the return value carries the
     * result. Without a bound module, -8 is always reported and -1 returned.
     */
    public int endUpdate(boolean report)
    {
        cancelTimeoutTimer();
        int ret = -1;
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            ret = ((PbUpdateService) moduleObject.mModuleObj).EndUpdate("");
            if (report)
            {
                if (ret == 0)
                {
                    notifyStatus(0);
                }
                else
                {
                    notifyStatus(-8);
                }
            }
        }
        else
        {
            updateStatus = -8;
            notifyStatus(updateStatus);
        }

        return ret;
    }

    /**
     * Each request method arms the timeout, records the request number in its requestIds slot and
     * reports its own error status (-4 here) when the call returns a negative value or no module
     * is bound. The reply arrives later in onCallback.
     */
    public void requestVersionCheck()
    {
        startTimeoutTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            requestIds[0] = ((PbUpdateService) moduleObject.mModuleObj).RequestVersionCheck(0, 0, "");
            if (requestIds[0] < 0)
            {
                updateStatus = -4;
                notifyStatus(updateStatus);
            }
        }
        else
        {
            updateStatus = -4;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Uses slot 1 and error status -5. A successful reply leads onCallback to
     * requestUpdateResource.
     */
    public void requestDownloadResource()
    {
        startTimeoutTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            requestIds[1] = ((PbUpdateService) moduleObject.mModuleObj).RequestDownloadResource(0, 0, "");
            if (requestIds[1] < 0)
            {
                updateStatus = -5;
                notifyStatus(updateStatus);
            }
        }
        else
        {
            updateStatus = -5;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Uses slot 2 and error status -6. A successful reply leads to requestUpdateFeedback.
     */
    public void requestUpdateResource()
    {
        startTimeoutTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            requestIds[2] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateResource(0, 0, "");
            if (requestIds[2] < 0)
            {
                updateStatus = -6;
                notifyStatus(updateStatus);
            }
        }
        else
        {
            updateStatus = -6;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Uses slot 3 and error status -7. A successful reply ends the session, or restarts it when a
     * chain is pending.
     */
    public void requestUpdateFeedback()
    {
        startTimeoutTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            requestIds[3] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateFeedback(0, 0, "");
            if (requestIds[3] < 0)
            {
                updateStatus = -7;
                notifyStatus(updateStatus);
            }
        }
        else
        {
            updateStatus = -7;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Asks the service to reset its stored step: status 2 on success, -2 otherwise. With report
     * false the outcome is only kept in updateStatus, except that a missing module always reports
     * -2.
     */
    public void resetUpdateStep(boolean report)
    {
        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            int ret = ((PbUpdateService) moduleObject.mModuleObj).ResetUpdateStep("");
            if (ret == 0)
            {
                updateStatus = 2;
            }
            else
            {
                updateStatus = -2;
            }
            if (report)
            {
                notifyStatus(updateStatus);
            }
        }
        else
        {
            updateStatus = -2;
            notifyStatus(updateStatus);
        }
    }

    /**
     * Handles the version-check reply. It records the ownership fields and the local resource
     * version, rebuilds both info entries and picks the next stage: the app dialog first, then a
     * resource download, and otherwise reset and end.
     */
    private void handleVersionList(JSONObject jData)
    {
        // Both entries are reset before the null check, unlike in applyVersionInfo, so a null
        // reply leaves both absent and leads to reset and end.
        appUpdateInfo.reset();
        resUpdateInfo.reset();
        if (jData != null) {
            // These values are not turned into "" here, so a missing key leaves them null in the
            // next request's JSON.
            resOwner = jData.getAsString("ResOwner");
            priCompanyId = jData.getAsString("PriCompanyID");

            localResVersion = jData.getAsString("LocalVer");
            PbPreferenceEngine.getInstance()
                    .saveString("com.zhongxinzhengquan.preference.application", "appresver", localResVersion);

            JSONArray jsonarray = (JSONArray) jData.get("VerList");
            if (jsonarray != null)
            {
                // Uses the same parsing and shortVersion rule as applyVersionInfo.
                for (int i = 0; i < jsonarray.size(); i++) {

                    JSONObject verData = (JSONObject)jsonarray.get(i);
                    if (verData != null) {

                        int type = PbSTD.StringToInt(verData.getAsString("Type"));
                        if(type==0)
                        {
                            appUpdateInfo.exists = true;
                            appUpdateInfo.type = type;
                            appUpdateInfo.localVer = localResVersion;
                            appUpdateInfo.method = verData.getAsString("Method");
                            appUpdateInfo.remoteVer = verData.getAsString("RemoteVer");
                            String shortVer = "";
                            if(appUpdateInfo.remoteVer != null && !appUpdateInfo.remoteVer.isEmpty())
                            {
                                String tmpVer[] = appUpdateInfo.remoteVer.split("\\.");
                                if(tmpVer!=null && tmpVer.length > 4)
                                {
                                    shortVer = tmpVer[0] + "."+tmpVer[1] + "."+tmpVer[2] + "."+tmpVer[3];
                                }
                            }
                            if(null == shortVer || shortVer.isEmpty())
                            {
                                shortVer = appUpdateInfo.remoteVer;
                            }
                            appUpdateInfo.shortVersion = shortVer;
                            appUpdateInfo.verDate = verData.getAsString("VerDate");
                            appUpdateInfo.versionNote = verData.getAsString("VersionNote");
                            appUpdateInfo.info = verData.getAsString("Info");
                        }

                        if(type==1)
                        {
                            resUpdateInfo.exists = true;
                            resUpdateInfo.type = type;
                            resUpdateInfo.localVer = localResVersion;
                            resUpdateInfo.method = verData.getAsString("Method");
                            resUpdateInfo.remoteVer = verData.getAsString("RemoteVer");
                            String shortVer = "";
                            if(resUpdateInfo.remoteVer != null && !resUpdateInfo.remoteVer.isEmpty())
                            {
                                String tmpVer[] = resUpdateInfo.remoteVer.split("\\.");
                                if(tmpVer!=null && tmpVer.length > 4)
                                {
                                    shortVer = tmpVer[0] + "."+tmpVer[1] + "."+tmpVer[2] + "."+tmpVer[3];
                                }
                            }
                            if(null == shortVer || shortVer.isEmpty())
                            {
                                shortVer = resUpdateInfo.remoteVer;
                            }
                            resUpdateInfo.shortVersion = shortVer;
                            resUpdateInfo.verDate = verData.getAsString("VerDate");
                            resUpdateInfo.versionNote = verData.getAsString("VersionNote");
                            resUpdateInfo.info = verData.getAsString("Info");
                        }
                    }
                }
            }
        }
        // A resource entry is downloaded directly only when there is no app entry. When both
        // exist, the dialog's continuation (dirAction true) starts the download.
        if(appUpdateInfo.exists) {
            showUpdateDialog(true);
        }
        else if(resUpdateInfo.exists)
        {
            requestDownloadResource();
        }
        else
        {
            resetUpdateStep(true);
            endUpdate(true);
        }

    }

    private void onResourceDownloaded(JSONObject jData)
    {
        //不对资源下载进度进行通知
    }

    private void onResourceUpdated(JSONObject jData)
    {
    }

    /**
     * Saves the feedback reply's LocalVer in localResVersion and in the appresver preference. A
     * null reply changes nothing.
     */
    private void saveLocalResVersion(JSONObject jData)
    {
        if (jData != null) {

            localResVersion = jData.getAsString("LocalVer");

            PbPreferenceEngine.getInstance()
                    .saveString("com.zhongxinzhengquan.preference.application", "appresver", localResVersion);
        }
    }

    /**
     * Only arms the timeout timer.
     */
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        startTimeoutTimer();
    }

    /**
     * Handles a service reply carried in the bundle under requestNO, functionNO, errorCode and
     * jData. Each callback re-arms the timer, so the 5000 ms limit counts from the latest reply.
     */
    public void onCallback(Bundle bundle)
    {
        startTimeoutTimer();

        int requestNO = bundle.getInt("requestNO");
        int functionNO = bundle.getInt("functionNO");
        long errorCode = bundle.getLong("errorCode");
        Serializable object = bundle.getSerializable("jData");
        JSONObject jData = (JSONObject) object;
        // Errors are checked before request matching, so a failed reply leaves its requestIds slot
        // set. An unknown functionNO is reported as a version-check error (-4).
        if (errorCode < 0)
        {
            switch (functionNO)
            {
                case 1: // 版本检查
                    updateStatus = -4;
                    break;
                case 2: // 下载资源
                    updateStatus = -5;
                    break;
                case 3: // 更新资源
                    updateStatus = -6;
                    break;
                case 4: // 更新反馈
                    updateStatus = -7;
                    break;
                default:
                    updateStatus = -4;
                    break;
            }
            notifyStatus(updateStatus);
        }
        else if (requestNO == requestIds[0])
        {
            updateStatus = 4;
            notifyStatus(updateStatus);
            handleVersionList(jData);
            requestIds[0] = -1;
        }
        else if (requestNO == requestIds[1])
        {
            // A successful download moves straight on to the resource update request.
            updateStatus = 5;
            onResourceDownloaded(jData);
            notifyStatus(updateStatus);
            requestUpdateResource();
            requestIds[1] = -1;
        }
        else if (requestNO == requestIds[2])
        {
            updateStatus = 6;
            onResourceUpdated(jData);
            notifyStatus(updateStatus);
            requestUpdateFeedback();
            requestIds[2] = -1;
        }
        else if (requestNO == requestIds[3])
        {
            updateStatus = 7;
            saveLocalResVersion(jData);
            notifyStatus(updateStatus);
            // A chained session is ended without a report and restarted from step 0. Otherwise
            // ending reports status 0 or -8.
            if(chainedUpdate == true)
            {
                endUpdate(false);
                startUpdate();
            }
            else
            {
                endUpdate(true);
            }
            requestIds[3] = -1;
        }
    }
    /**
     * Called from startUpdate, showUpdateDialog and onCallback, and from messageHandler for what
     * 101 with arg1 as the step. A step with no matching case issues no request.
     */
    private void dispatchNextStep(int status)
    {
        switch (status)
        {
            case 0:
            case 6:
                requestVersionCheck();
                break;
            case 1:
            case 2:
                requestDownloadResource();
                break;
            case 3:
            case 4:
                requestUpdateResource();
                break;
            case 5:
                requestUpdateFeedback();
                break;
            default:
                break;
        }
    }
    /**
     * Turns a status into a UI message or further work. Stages 1 to 8 post what 103 with a fixed
     * arg1 that rises from 10 to 70. End and error statuses post what 102, unless chainedUpdate
     * hands control back to startUpdate.
     */
    private void notifyStatus(int status)
    {
        switch (status)
        {
            case 1: //开始查询更新信息
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 10;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 2: //重置更新步骤完成
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 15;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 3: //开始更新
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 25;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 4: //版本检查完成
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 35;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 5: //资源下载完成
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 45;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 6: //资源更新完成
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 55;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 7:  //更新反馈完成
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 65;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            case 8:
                if(uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 103;
                    msg.arg1 = 70;
                    msg.obj = "";
                    uiHandler.sendMessage(msg);
                }
                break;
            // On success with a chain pending, startUpdate begins the fresh session instead of the
            // finish message being posted.
            case 0: //更新完成
                if (chainedUpdate) {
                    startUpdate();
                }
                else if(uiHandler != null)
                {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 102;
                    uiHandler.sendMessage(msg);
                }
                break;
            // Request errors and the timeout (-9) first close the service session. The chain
            // restarts only when that close returned 0; otherwise what 102 is posted.
            case -1: //查询更新信息错误
            case -6: //资源更新错误
            case -7: //更新反馈错误
            case -5: //资源下载错误
            case -4: //版本检查错误
            case -9:    //请求超时
                int ret = endUpdate(false);
                if (ret == 0)
                {
                    if (chainedUpdate)
                    {
                        startUpdate();
                    }
                    else if(uiHandler != null)
                    {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 102;
                        uiHandler.sendMessage(msg);
                    }
                }
                else if(uiHandler != null)
                {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 102;
                    uiHandler.sendMessage(msg);
                }
                break;
            // With a chain pending, startUpdate runs again. Because it clears chainedUpdate on
            // entry, a second failure posts what 102 instead of looping.
            case -3: //开始更新错误
                if (chainedUpdate)
                {
                    startUpdate();
                }
                else if(uiHandler != null && !chainedUpdate)
                {
                    cancelTimeoutTimer();
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 102;
                    uiHandler.sendMessage(msg);
                }
                break;
            // Reset errors follow the same rule as begin errors.
            case -2: //重置错误
                if (chainedUpdate)
                {
                    startUpdate();
                }
                else if(uiHandler != null)
                {
                    cancelTimeoutTimer();
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 102;
                    uiHandler.sendMessage(msg);
                }
                break;
            // Closing the session failed, so any pending chain is dropped before the finish
            // message.
            case -8: //结束更新流程错误
                chainedUpdate = false;
                if(uiHandler != null) {
                    cancelTimeoutTimer();
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 102;
                    uiHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any running timer with a new one. When its task first runs, after TIMER_PERIOD, it
     * cancels the timer and posts what 104 with arg1 -9 to messageHandler, which passes it to
     * notifyStatus on that handler's thread.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling here stops the periodic schedule after this run.
                if (timer!=null) {
                    timer.cancel();
                }
                //通知请求超时
                Message msg = new Message();
                msg.what = 104;
                msg.arg1 = -9;
                messageHandler.sendMessage(msg);
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    /**
     * With no timer running, this only sets the field to null.
     */
    private void cancelTimeoutTimer(){
        if (timer!=null) {
            timer.cancel();
        }
        timer = null;
    }


    /**
     * Runs on the thread whose Looper was current when the singleton was built. For what 100 and
     * 104, arg1 goes to notifyStatus; for 101, to dispatchNextStep. Other messages go only to the
     * base class.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int step=msg.arg1;
            switch (msg.what){

                case 100:
                    notifyStatus(step);
                    break;
                case 101:
                    dispatchNextStep(step);
                    break;
                case 104:
                    notifyStatus(step);
                    break;

            }

            super.handleMessage(msg);
        }
    };
}
