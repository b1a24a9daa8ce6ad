/*
 * Makes a button that opens the share panel on market detail screens. The constructor reads the WX
 * and QQ app IDs from PbGlobalData and hides the button when both are empty. Only when its context
 * is a PbMarketDetailActivity does it build a share bean for each enabled target, hand them to the
 * PbShareManager singleton and listen for its own clicks. onClick then shows that panel over the
 * activity's window.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;

public class PbShareButton extends Button implements View.OnClickListener
{
    private PbMarketDetailActivity activity;
    private PbShareManager shareManager;
    private PbShareDataInterface.WxDataBean wxFriendData;
    private PbShareDataInterface.WxDataBean wxMomentsData;
    private PbShareDataInterface.QQDataBean qqData;
    private boolean wxEnabled;
    private boolean qqEnabled;

    public PbShareButton(Context context)
    {
        this(context, null);
    }

    public PbShareButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PbShareButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        String appId = PbGlobalData.getInstance().getWXAppID();
        wxEnabled = !TextUtils.isEmpty(appId);
        String QQAppId = PbGlobalData.getInstance().getQQAppID();
        qqEnabled = !TextUtils.isEmpty(QQAppId);

        // With neither ID set there is nothing to share, so the button is removed from layout and
        // no listener is attached.
        if(!wxEnabled && !qqEnabled) {
            setVisibility(View.GONE);
            return;
        }

        if(context instanceof PbMarketDetailActivity){
            activity = (PbMarketDetailActivity)context;
            if(wxEnabled){
                wxFriendData = new PbShareDataInterface.WxDataBean();
                // The two WX beans differ only in key ("0" for 微信, "1" for 朋友圈), label and icon.
                wxFriendData.key = "0";
                wxFriendData.shareType = "1";
                wxFriendData.appId = appId;
                wxFriendData.label = "微信";
                wxFriendData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
                wxFriendData.activity = activity;

                wxMomentsData = new PbShareDataInterface.WxDataBean();
                wxMomentsData.key = "1";
                wxMomentsData.shareType = "1";
                wxMomentsData.appId = appId;
                wxMomentsData.label = "朋友圈";
                wxMomentsData.iconRes = R.drawable.pb_share_icon_wx_friends;
                wxMomentsData.activity = activity;
            }
            if(qqEnabled){
                qqData = new PbShareDataInterface.QQDataBean();
                qqData.activity = activity;
                qqData.appId = QQAppId;
                qqData.label = "QQ";
                qqData.iconRes = R.drawable.pb_share_icon_qq;
                qqData.shareType = "1";
            }
            // A disabled target passes a null bean here; setShareData returns the manager, which
            // is kept for onClick.
            shareManager = PbShareManager.getInstance().setShareData(wxFriendData, wxMomentsData, qqData);
            this.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // activity is null when the context was not a PbMarketDetailActivity; no listener was set
        // in that case, and this check also covers a direct call.
        if(activity != null){
            shareManager.show(activity.getWindow().getDecorView(),activity);
        }
    }


}
