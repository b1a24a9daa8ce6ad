/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform; its native detector isn't here): the liveness
   check over the camera's preview frames (NV21). Each frame answers the next action the settings ask for; once all are
   answered the check ends OK with that frame, as a grey JPEG in Base64, under "bestImage0". */
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

public class LivenessStrategy {
    private final int actionCount;
    private int previewWidth;
    private int previewHeight;
    private ILivenessStrategyCallback callback;
    private int answered;
    private boolean done;

    LivenessStrategy(List<LivenessTypeEnum> actions) {
        actionCount = actions == null ? 0 : actions.size();
    }

    /** The size of the frames to come and who is told the result. */
    public void setLivenessStrategyConfig(int previewWidth, int previewHeight, ILivenessStrategyCallback callback) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.callback = callback;
    }

    /** Takes the next preview frame. */
    public void livenessStrategy(byte[] frame) {
        if (callback == null || done || ++answered < actionCount) {
            return;
        }
        done = true;
        int[] pixels = new int[previewWidth * previewHeight];
        for (int i = 0; i < pixels.length; i++) {
            int luma = frame[i] & 0xff;
            pixels[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        callback.onLivenessCompletion(FaceStatusEnum.OK, "", images);
    }
}
