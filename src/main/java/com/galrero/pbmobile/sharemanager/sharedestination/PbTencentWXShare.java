/*
 * Sends a WeChat message built from a WxDataBean. share registers the IWXAPI and checks that
 * WeChat is installed. It then picks the scene from the bean's key, and sendMessage builds a
 * screenshot image, plain text or webpage message from shareType and submits it. The IWXAPI is
 * held in a static field, so it is created and registered once, with the appId and activity of the
 * first share in the process. Every later instance reuses it.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class PbTencentWXShare implements PbShareInterface {

    /**
     * Thumbnails are scaled to exactly 150 by 150 without keeping the aspect ratio, so a 1080x1920
     * screenshot becomes a squashed 150x150 image.
     */
    private static final int THUMB_SIZE = 150;

    private PbShareDataInterface.WxDataBean dataBean;
    private static IWXAPI api;
    /**
     * Starts at 0 and keeps its value between share calls on the same instance.
     */
    private int scene = 0;

    @Override
    public Object getData() {
        return getDataBean();
    }

    public PbTencentWXShare(PbShareDataInterface.WxDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void share() {
        //进行注册
        registerApp(dataBean.activity);
        //是否安装对应软件
        if (!api.isWXAppInstalled()) {
            // Nothing is sent when WeChat is missing, and this toast is the only feedback.
            Toast.makeText(dataBean.activity, "请先安装微信!", Toast.LENGTH_SHORT).show();
        } else {
            //根据key选择会话或朋友圈，其他key保持当前场景
            switch (dataBean.key) {
                // dataBean.key must be non-null, since a switch on a null String throws
                // NullPointerException.
                case PbShareDataInterface.modeSession:
                    scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case PbShareDataInterface.modeTimeline:
                    scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                default:
                    break;
            }
            sendMessage();
        }
    }

    public PbShareDataInterface.WxDataBean getDataBean(){
        return dataBean;
    }

    /**
     * 将该app注册到微信
     */
    private void registerApp(Activity activity) {
        // The static field guards this block, so a later bean with a different appId does not
        // create or register a new API.
        if (api == null){
            api = WXAPIFactory.createWXAPI(activity, dataBean.appId, true);
            // 将该app注册到微信
            api.registerApp(dataBean.appId);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        WXMediaMessage msg = new WXMediaMessage();
        // shareType must be non-null. Because default shares the case with typeImage, any code
        // other than "3" or "0", such as "1" or "5", sends the screenshot.
        switch (dataBean.shareType){
            default:
            case PbShareDataInterface.typeImage:

                /**
                 * 分享本地截图
                 */
                Bitmap image = BitmapFactory.decodeFile(PbScreenUtils.getScreenShotPath());
                // If the screenshot file is missing or cannot be decoded, the method returns
                // without sending a request and without a toast.
                if (image == null){
                    return;
                }
                //设置微信原图
                msg.mediaObject = new WXImageObject(image);
                //设置缩略图
                Bitmap thumb = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
                // The source is recycled only after the scaled copy has been made from it, unless it
                // is that copy.
                if (thumb != image) {
                    image.recycle();
                }
                // With needRecycle set to true, thumb is recycled once it is compressed and must
                // not be used after this line.
                msg.thumbData = bitmapToBytes(thumb, true);
                int length = msg.thumbData.length;
                break;
            case PbShareDataInterface.typeText:
                //进行文字分享
                WXTextObject textObject = new WXTextObject();
                // In a text share the bean's title serves as both the body text and the message
                // title.
                textObject.text = dataBean.title;
                msg.mediaObject = textObject;
                msg.title = dataBean.title;
                break;

            case PbShareDataInterface.typeWebpage:
                //进行网页链接
                if (TextUtils.isEmpty(dataBean.url)) {
                    Toast.makeText(dataBean.activity, "网页连接不能为空", Toast.LENGTH_SHORT).show();
                    // An empty URL aborts the share with a toast, and no request is built.
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = dataBean.url;
                msg.mediaObject = webpage;
                // An empty description falls back to the URL, so description "" with url "u" gives
                // "u". An empty title falls back to a fixed prompt.
                msg.description = TextUtils.isEmpty(dataBean.description) ? dataBean.url: dataBean.description;
                msg.title = TextUtils.isEmpty(dataBean.title) ? "点击查看" : dataBean.title;
                // The webpage thumbnail comes from the app's pb_icon drawable, not from the
                // screenshot. It is decoded at resource size and then scaled to 150x150.
                Bitmap bmp = BitmapFactory.decodeResource(dataBean.activity.getResources(), R.drawable.pb_icon);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                msg.thumbData = bitmapToBytes(thumbBmp, true);
                break;
        }

        //发送
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction作为唯一标识
        req.transaction = String.valueOf(System.currentTimeMillis());
        //设置要发送的消息
        req.message = msg;
        // Uses the scene chosen in share, or this instance's earlier value when the key matched
        // neither mode.
        req.scene = scene;
        // A false return from sendReq is the only send failure reported here, and it is shown as a
        // toast.
        if(!api.sendReq(req)){
            Toast.makeText(dataBean.activity, "分享失败，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 进行转成byte[]
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        // Compresses the bitmap to JPEG at quality 50 in memory. When needRecycle is true, the
        // bitmap is recycled right after compression. Closing a ByteArrayOutputStream has no
        // effect, so the catch only guards the declared exception.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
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
