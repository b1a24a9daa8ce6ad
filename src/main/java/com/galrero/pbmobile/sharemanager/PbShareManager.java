/*
 * A process-wide singleton that turns share beans into platform share objects and shows them in a
 * grid popup. setShareData replaces the current share list, and show builds or reuses the popup
 * over that list. setItemClickListener stores the callback for the current popup and for any popup
 * built later. The popup keeps the same list object as shares, so calling setShareData and then
 * show reaches an existing grid through refresh.
 */
package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.sharemanager.sharedestination.PbSystemShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentQQShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentWXShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbWeiBoShare;

import java.util.ArrayList;
import java.util.List;

/**
 *创建分享
 */
public class PbShareManager {

    /**
     * This list is public and mutable, and the popup's adapter keeps this same object.
     */
    public List<PbShareInterface> shares = new ArrayList<>();
    private static final PbShareManager INSTANCE = new PbShareManager();
    private PbShareManager() {

    }
    /**
     * 获取到单例
     * @return
     */
    public static PbShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * 将数据传递到class对应的Share，并且将PbShareInterface实现类集合到PbShareManager
     * @return PbShareManager的实例
     */
    public PbShareManager setShareData(PbShareDataInterface... datas) {
        // Clearing first makes each call replace the earlier platforms. A call with no arguments
        // leaves the list empty, and show then does nothing.
        shares.clear();
        for(PbShareDataInterface data : datas){
            // Null beans and beans with an empty appId are skipped. For example, passing a WeChat
            // bean with appId "a", then null, then a QQ bean with appId "" yields one share.
            if (data == null || TextUtils.isEmpty(data.getAppId())){
                continue;
            }
            PbShareInterface share = null;
            if (data instanceof PbShareDataInterface.SystemDataBean){
                share = new PbSystemShare((PbShareDataInterface.SystemDataBean) data);
            } else if (data instanceof PbShareDataInterface.WxDataBean) {
                share = new PbTencentWXShare((PbShareDataInterface.WxDataBean) data);
            } else if (data instanceof PbShareDataInterface.WeiboDataBean) {
                share = new PbWeiBoShare((PbShareDataInterface.WeiboDataBean) data);
            } else if (data instanceof PbShareDataInterface.QQDataBean) {
                share = new PbTencentQQShare((PbShareDataInterface.QQDataBean) data);
            }
            shares.add(share);
        }
        return this;
    }

    private PbShareGridViewPopupWindow popupWindow;
    private PbShareGridViewPopupWindow.onItemClick listener;
    private Context popupContext;

    /**
     * 显示分享的弹框
     */
    public void show(View parent, Context context) {
        //没有可分享的平台时不显示
        if (shares.size() == 0){
            return;
        }
        //是否已经初始化
        if (popupWindow == null || popupContext != context){
            // The popup is built again whenever the context changes. Later calls with the same
            // context reuse it.
            popupWindow = new PbShareGridViewPopupWindow(shares, context);
            popupContext = context;
            // The stored listener may still be null here, and the popup ignores a null listener.
            popupWindow.setItemClickListener(listener);
        }else{
            // Reuses the popup, redrawing it from the current shares list.
            popupWindow.refresh();
        }
        // Shows the popup centered, with no offset, in the window of parent.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置回调接口
     * @param listener
     */
    public PbShareManager setItemClickListener(PbShareGridViewPopupWindow.onItemClick listener) {
        // Kept for the popups that show() builds.
        this.listener = listener;
        // Also updates a popup that already exists. A null listener is ignored there, so the
        // popup's old callback stays in place.
        if (popupWindow != null){
            popupWindow.setItemClickListener(listener);
        }
        return this;
    }

}
