/*
 * Shares to Weibo through the Sina SDK, using a WeiboDataBean. Each share call creates a new
 * IWeiboShareAPI and registers the app when the environment check passes. It then sends one
 * request whose media object is a webpage card, a text object or the current screenshot, chosen
 * from imageUrl and the int shareType. The context is taken from the bean when this object is
 * constructed.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class PbWeiBoShare implements PbShareInterface{
    /**
     * The thumbnail is stretched to exactly 150 by 150, whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    PbShareDataInterface.WeiboDataBean dataBean;
    Context context;
    IWeiboShareAPI shareApi;


    @Override
    public Object getData() {
        return getDataBean();
    }

    public PbWeiBoShare(PbShareDataInterface.WeiboDataBean dataBean) {
        this.dataBean = dataBean;
        // The context is copied once here, so setting the bean's context after construction has no
        // effect on this share.
        context = dataBean.context;
    }

    @Override
    public void share() {
        //创建面向第三方的微博分享的IWeiboShareAPI接口对象
        shareApi = WeiboShareSDK.createWeiboAPI(context, dataBean.appId);
        //进行检查是否可以进行分享,并进行是否注册
        if (shareApi.checkEnvironment(true)){
            // Registration happens only when checkEnvironment(true) passes, but the request below
            // is sent either way.
            shareApi.registerApp();
        }
        //获取微博当前版本是否支持API
        if (!shareApi.isWeiboAppSupportAPI()){
            // This only registers the listener. The request is still built and sent afterwards.
            shareApi.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(context, "download WeiBo Please!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        //创建请求对象
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // Current milliseconds as a string give each request its own transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        WeiboMessage weiboMessage = new WeiboMessage();

        // Chooses the media object. shareType 0 with imageUrl "x" gives a webpage card. shareType
        // 0 with an empty imageUrl, or any non-zero shareType, goes to getImageObj.
        if (dataBean.imageUrl == null || dataBean.imageUrl.isEmpty() || dataBean.shareType != 0){
            weiboMessage.mediaObject = getImageObj();
        } else {
            weiboMessage.mediaObject = getWebpageObj();
        }
        request.message = weiboMessage;
        shareApi.sendRequest(request);
    }

    public PbShareDataInterface.WeiboDataBean getDataBean(){
        return dataBean;
    }

    /**
     * 生成文本对象，或将截图变成ImageObject
     */
    private BaseMediaObject getImageObj() {
        // Created up front but returned only on the screenshot branch.
        ImageObject obj = new ImageObject();
        //类型1为文本分享
        if (dataBean.shareType == 1){
            // shareType 1 gives a text object holding description. Every other value that reaches
            // here, including 0 with no imageUrl, shares the screenshot.
            TextObject textObject = new TextObject();
            textObject.text = dataBean.description;
            return textObject;
        } else {
            // decodeFile returns null for a missing or unreadable file, and that null is passed to
            // setImageObject unchanged.
            Bitmap bitmap = BitmapFactory.decodeFile(PbScreenUtils.getScreenShotPath());
            obj.setImageObject(bitmap);
            return obj;
        }
    }

    /**
     * 将网页变成webpageObject
     * @return
     */
    private WebpageObject getWebpageObj() {
        WebpageObject obj = new WebpageObject();
        // A new GUID identifies each webpage object.
        obj.identify = Utility.generateGUID();
        obj.actionUrl = dataBean.webpageUrl;
        obj.description = dataBean.description;
        // imagePaths must hold at least one entry, since get(0) on an empty list throws
        // IndexOutOfBoundsException. An undecodable file leaves the thumbnail unset.
        Bitmap bitmap = BitmapFactory.decodeFile(dataBean.imagePaths.get(0));
        if (bitmap != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            // The full image is recycled once the 150x150 thumbnail exists, unless it is the thumbnail.
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            //图片不能太大，使用thumb
            obj.setThumbImage(thumb);
        }
        //图片地址
        obj.imageUrl = dataBean.imageUrl;
        // The page URL doubles as the default text.
        obj.defaultText = dataBean.webpageUrl;
        return obj;
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value of 100 is ignored. When
     * needRecycle is true, the bitmap is recycled right after compression, as in the WeChat
     * version.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
