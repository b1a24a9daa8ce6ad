/*
 * Shares to QQ through the Tencent SDK, using a QQDataBean. share creates a Tencent instance for
 * the bean's appId and activity. If the QQ package is not installed, it stops with a toast.
 * Otherwise shareToQQ sends either the current screenshot or a link card. Every request from one
 * instance uses the same IUiListener, created on first use.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

public class PbTencentQQShare implements PbShareInterface{
    private PbShareDataInterface.QQDataBean dataBean;
    private IUiListener listener;
    private Tencent tencent;

    @Override
    public Object getData() {
        return getDataBean();
    }

    public PbTencentQQShare(PbShareDataInterface.QQDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void share() {
        // The Tencent instance is created before the install check, so the field is set even when
        // the method returns early.
        tencent = Tencent.createInstance(dataBean.appId, dataBean.activity);
        if (!isQQInstalled(dataBean.activity)){
            Toast.makeText(dataBean.activity, "请先安装QQ软件!", Toast.LENGTH_SHORT).show();
            return;
        }
        shareToQQ();
    }

    public PbShareDataInterface.QQDataBean getDataBean(){
        return dataBean;
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        // A link card is sent only when shareType equals typeWebpage and targetUrl is non-empty.
        // For example, shareType "0" with an empty targetUrl, or shareType "1" with a URL, both
        // send the screenshot.
        if (TextUtils.isEmpty(dataBean.targetUrl) || !PbShareDataInterface.typeWebpage.equals(dataBean.shareType)) {
            //纯图片的分享
            params.putInt("req_type", 5);
            params.putString("title", dataBean.title);
            // Attaches the screenshot file path from PbScreenUtils. The title, targetUrl and
            // summary are still sent alongside it.
            params.putString("imageLocalUrl", PbScreenUtils.getScreenShotPath());
            params.putString("targetUrl", dataBean.targetUrl);
            params.putString("summary",dataBean.summary);
            tencent.shareToQQ(dataBean.activity,params,getListener());
        } else {
            //进行连接的分享
            params.putInt("req_type", 1);
            params.putString("title", dataBean.title);
            params.putString("summary", dataBean.summary);
            params.putString("targetUrl", dataBean.targetUrl);
            // The app name shown on the card comes from the activity's IDS_APP_NAME string
            // resource.
            params.putString("appName", dataBean.activity.getResources().getString(R.string.IDS_APP_NAME));
            tencent.shareToQQ(dataBean.activity, params, getListener());
        }
    }

    private void shareToQzone()
    {
        // Builds a Qzone link request that carries the bean's list of image URLs, and sends it
        // through the same listener.
        final Bundle params = new Bundle();
        // 分享类型
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", dataBean.title);
        // 摘要
        params.putString("summary", dataBean.summary);
        // 内容地址
        params.putString("targetUrl", dataBean.targetUrl);
        // 图片
        params.putStringArrayList("imageUrl", dataBean.imageUrls);
        tencent.shareToQzone(dataBean.activity, params, getListener());
    }

    /**
     * Scans getInstalledPackages(0) in order for the QQ package name and stops at the first match.
     * A null list counts as not installed.
     */
    public static boolean isQQInstalled(Context ctx) {
        boolean isInstalled = false;
        PackageManager manager = ctx.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos == null){
            return isInstalled;
        }
        for (int i = 0; i < packageInfos.size(); i++){
            PackageInfo info = packageInfos.get(i);
            if (info.packageName.equals("com.tencent.mobileqq")){
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * Creates the listener lazily and keeps it, so repeated shares from this instance pass the
     * same object to the SDK.
     */
    private IUiListener getListener() {
        if (listener == null) {
            listener = new IUiListener() {
                @Override
                public void onCancel() {}
                @Override
                public void onError(UiError uiError) {}
                @Override
                public void onComplete(Object response) {}
            };
        }
        return listener;
    }
}
