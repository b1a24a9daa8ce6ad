package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22 (sharing): the share panel an H5 page asks for (PbWebViewBaseActivity.shareFromBundle builds
 * the same WeChat friend, WeChat moments and QQ entries) sends the chosen share.
 */
@RunWith(RobolectricTestRunner.class)
public class PbShareTest {

    private Activity activity;
    private final List<String> tapped = new ArrayList<>();

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowToast.reset();
    }

    private PopupWindow openPanel(String appId) {
        PbShareDataInterface.WxDataBean friend = new PbShareDataInterface.WxDataBean();
        friend.shareType = PbShareDataInterface.typeWebpage;
        friend.url = "https://example.org/news/1";
        friend.title = "今日要闻";
        friend.key = "0";
        friend.appId = appId;
        friend.label = "微信";
        friend.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        friend.activity = activity;
        PbShareDataInterface.QQDataBean qq = new PbShareDataInterface.QQDataBean();
        qq.shareType = PbShareDataInterface.typeWebpage;
        qq.targetUrl = friend.url;
        qq.title = friend.title;
        qq.key = "2";
        qq.appId = appId;
        qq.label = "QQ";
        qq.iconRes = R.drawable.pb_share_icon_qq;
        qq.activity = activity;
        PbShareManager manager = PbShareManager.getInstance().setShareData(friend, qq);
        manager.show(activity.getWindow().getDecorView(), activity);
        manager.setItemClickListener(new PbShareGridViewPopupWindow.onItemClick() {
            @Override
            public void onShare(PbShareInterface share, String key) {
                tapped.add(key);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private void tap(PopupWindow panel, int position) {
        GridView grid = (GridView) panel.getContentView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatThatCannotBeReachedIsReported() {
        PopupWindow panel = openPanel("wx0000000000000001");
        assertTrue(panel.isShowing());
        assertEquals(2, ((GridView) panel.getContentView().findViewById(R.id.gridview)).getAdapter().getCount());

        tap(panel, 0);
        assertFalse(panel.isShowing());
        assertEquals("0", tapped.get(0));
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());

        // installed but not signed as WeChat: the served SDK does not take it for WeChat either
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        ShadowToast.reset();
        tap(openPanel("wx0000000000000001"), 0);
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqNeedsTheQQApp() {
        tap(openPanel("1100000001"), 1);
        assertEquals("请先安装QQ软件!", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        ShadowToast.reset();
        tap(openPanel("1100000001"), 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("2", tapped.get(1));
    }

    @Test
    public void noConfiguredAppIdShowsNoPanel() {
        PbShareDataInterface.WxDataBean friend = new PbShareDataInterface.WxDataBean();
        friend.appId = "";
        PbShareManager.getInstance().setShareData(friend).show(activity.getWindow().getDecorView(), activity);
        assertTrue(PbShareManager.getInstance().shares.isEmpty());
    }
}
