/*
 * Integer codes for messages handled inside the app, mostly in the 1000xx range. The comments tie
 * codes to actions such as reading authorization state, news search, closing a page, showing a
 * toast, push messages, tabbar button clicks, entering trading, opening a URL in an external
 * browser and jumping to settings or customer service pages.
 */
package com.galrero.pbmobile.utils;

/**
 * MSG_100003_ALIAS and MSG_100003 share the value 100003, so only one of them can be a case label
 * in a single switch.
 */
public class PbLocalHandleMsg {
    /**
     * 获取授权状态
     */
    public static final int MSG_100000 = 100000;

    /**
     * 获取授权信息
     */
    public static final int MSG_100001 = 100001;

    //查询新闻搜索
    public static final int MSG_100002 = 100002;

    //停牌提示
    public static final int MSG_100003_ALIAS = 100003;

    //关闭网页
    public static final int MSG_100004 = 100004;

    //获取客户端信息
    public static final int MSG_100005 = 100005;

    //弹出toast,
    public static final int MSG_100006 = 100006;

    //获得后台推送消息
    public static final int MSG_100007 = 100007;

    public static final int MSG_100100 = 100100;

    public static final int MSG_100101 = 100101;

    public static final int MSG_100102 = 100102;

    //停牌提示
    public static final int MSG_100003 = 100003;

    //网址切换（需在线获取一下）
    public static final int MSG_100011 = 100011;

    //读状态
    public static final int MSG_100013 = 100013;

    //写状态
    public static final int MSG_100014 = 100014;

    //自定义tabbar按钮点击
    public static final int MSG_100015 = 100015;

    //获得推送消息
    public static final int MSG_100012 = 100012;

    public static final int MSG_100010 = 100010;

    //进入交易
    public static final int MSG_100020 = 100020;

    //调用第三方浏览器打开网址
    public static final int MSG_100030 = 100030;

    //跳转登陆设置页
    public static final int MSG_100031 = 100031;
    //跳转  跳转在线客服页
    public static final int MSG_100032 = 100032;

    public static final int MSG_NEGATIVE_2000 = -2000;
}
