/*
 * Defines the data each share platform must supply to the share grid: a label and an icon for its
 * cell, an appId, and a key that identifies the tapped platform. The four nested beans carry that
 * data and the platform's own payload in public fields. Callers fill these fields and then pass
 * the beans to PbShareManager.setShareData, which wraps each bean in its matching share class. The
 * string constants are the codes those share classes compare against. The type codes decide what
 * PbTencentWXShare and PbTencentQQShare send. The mode codes are matched against a WeChat bean's
 * key to pick the target scene.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * 各平台分享所需的接口数据要求
 */
public interface PbShareDataInterface
{
    /**
     * 获取分享到平台的文字描述
     * @return
     */
    String getLabel();
    /**
     * 获取分享到平台的icon资源id
     * @return
     */
    int getIconRes();
    /**
     * 获取获得的appId
     * @return
     */
    String getAppId();
    /**
     * 获取唯一标识符
     * @return
     */
    String getKey();

    /**
     * Fields declared in an interface are implicitly public static final, so these labels and the
     * codes below are shared constants that every implementing bean can reach without a prefix.
     */
    String wechatLabel = "微信";
    String momentsLabel = "朋友圈";
    String qqLabel = "QQ";

    //分享的类型
    String typeWebpage = "0";//分享网页
    /**
     * PbTencentWXShare switches on these codes, and any value other than "0" or "3" goes down its
     * screenshot-image path. PbTencentQQShare sends an image for anything other than "0", so "1"
     * and "3" both produce an image there.
     */
    String typeImage = "1";//分享图片
    String typeText = "3";//本文分享

    //分享到微信 的类型
    String modeSession = "0";//聊天面会话 默认
    /**
     * These codes are matched against WxDataBean.key. PbTencentWXShare picks the session scene for
     * key "0" and the timeline scene for key "1". Keys "2" and "3" change no scene.
     */
    String modeTimeline = "1";//微信朋友圈
    String modeFavorite = "2";//微信收藏夹
    String modeText = "3";//文字形式

    /**
     * Holds the label and key for a system share. PbSystemShare switches on actionType when its
     * share method is called.
     */
    class SystemDataBean implements PbShareDataInterface
    {
        /** 分享到的平台名字 */
        public String label;
        /** 点击分享的平台进行标识区分 */
        public String key;
        /** 点击平台后，进行直接分享 */
        public int actionType;
        /** 分享到的平台图标 */
        private int iconRes;

        /**
         * 可以获取到到设置的label
         * @return
         */
        @Override
        public String getLabel()
        {
            return label;
        }

        /**
         * 可以获取到到设置的图标
         * @return
         */
        @Override
        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * 无法获取到系统的appId, 返回空字符串
         * @return
         */
        @Override
        public String getAppId() {
            return "";
        }

        /**
         * 提供给外部进行分享平台区分
         * @return
         */
        @Override
        public String getKey() { return key; }
    }

    /**
     * PbTencentWXShare reads activity, appId, key, shareType, title, description and url. Both key
     * and shareType must be non-null, because that class switches on them and a switch on a null
     * String throws NullPointerException.
     */
    class WxDataBean implements PbShareDataInterface
    {
        /** 分享到的平台名字 */
        public String label;
        /** 分享到的平台图标 */
        public int iconRes;
        /** 分享到的平台对应的appId */
        public String appId;

        /** 上下文，直接在方法使用的activity */
        public Activity activity;
        /** 点击分享的平台进行标识区分 */
        public String key;
        /** 分享类型: 0 网页、1 图片、3 文本 */
        public String shareType;
        /** 分享的描述内容 */
        public String description;
        /** 分享的标题 */
        public String title;
        /** 分享的链接 */
        public String url;
        /** 分享图片的地址集合 */
        public ArrayList<String> imageUrls;

        /**
         * 可以获取到到设置的label
         * @return
         */
        @Override
        public String getLabel()
        {
            return label;
        }

        /**
         * 可以获取到到设置的图标
         * @return
         */
        @Override
        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * 传递进来的appId
         * @return
         */
        @Override
        public String getAppId() {
            // This value must be non-empty, or PbShareManager.setShareData leaves the bean out of
            // the share list.
            return appId;
        }

        /**
         * 提供给外部进行分享平台区分
         * @return
         */
        @Override
        public String getKey() { return key; }
    }

    /**
     * 命名参照wx
     */
    class QQDataBean implements PbShareDataInterface
    {
        /** 分享到的平台名字 */
        public String label;
        /** 分享到的平台图标 */
        public int iconRes;
        /** 分享到的平台对应的appId */
        public String appId;

        /** 上下文，直接在方法使用的activity */
        public Activity activity;
        /** 点击分享的平台进行标识区分 */
        public String key;
        /** 分享类型 */
        public String shareType;

        /** 分享的标题 */
        public String title;
        /** 分享内容 */
        public String summary;
        /** 点击跳转的url */
        public String targetUrl;
        /** 图片链接 */
        public ArrayList<String> imageUrls;

        /**
         * 可以获取到到设置的label
         * @return
         */
        @Override
        public String getLabel()
        {
            return label;
        }

        /**
         * 可以获取到到设置的图标
         * @return
         */
        @Override
        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * 传递进来的appId
         * @return
         */
        @Override
        public String getAppId() {
            // An empty appId makes PbShareManager.setShareData skip this bean.
            return appId;
        }

        /**
         * 提供给外部进行分享平台区分
         * @return
         */
        @Override
        public String getKey() { return key; }
    }

    /**
     * shareType is an int here, unlike the String codes of the other beans. In PbWeiBoShare, 1
     * means text, 0 with a non-empty imageUrl means a webpage card, and every other case shares
     * the screenshot. PbWeiBoShare's constructor copies context, so context must be set before the
     * bean is passed to setShareData.
     */
    class WeiboDataBean implements PbShareDataInterface
    {
        /** 分享到的平台名字 */
        public String label;
        /** 分享到的平台图标 */
        private int iconRes;
        /** 分享到的平台对应的appId */
        public String appId;

        /** 上下文,需要进行注册*/
        public Context context;

        /** 点击分享的平台进行标识区分 */
        public String key;
        /** 点击跳转的url */
        public String webpageUrl;
        /** 图片链接 */
        public String imageUrl;
        /** 分享内容 */
        public String description;
        /** 图片本地路径 */
        public ArrayList<String> imagePaths;
        /** 分享的类型 */
        public int shareType;

        /**
         * 可以获取到到设置的label
         * @return
         */
        @Override
        public String getLabel()
        {
            return label;
        }

        /**
         * 可以获取到到设置的图标
         * @return
         */
        @Override
        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * 传递进来的appId
         * @return
         */
        @Override
        public String getAppId() {
            return appId;
        }

        /**
         * 提供给外部进行分享平台区分
         * @return
         */
        @Override
        public String getKey() { return key; }
    }
}
