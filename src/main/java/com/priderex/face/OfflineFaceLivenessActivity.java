/*
 * Runs a face liveness check on top of FaceLivenessActivity and hands the outcome back to the
 * caller. On creation it reads a FaceLivenessTypeHelper from the "data" extra and passes the
 * Config values to FaceSDKManager. It then turns the helper's numeric codes into the SDK's action
 * list with fixed quality thresholds, and asks for any missing phone-state, storage or camera
 * permission. When onLivenessCompletion reports success, the decoded best image is stored in
 * PriderexAuthSDK.faceImage and result code 2008 is set. The three timeout statuses instead return
 * RESULT_OK (-1) with a "bestimage_path" extra, and both outcomes close the activity.
 */
package com.priderex.face;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.priderex.idl.face.platform.ui.FaceLivenessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineFaceLivenessActivity extends FaceLivenessActivity {
    private String bestImagePath;
    private AlertDialog.Builder dialogBuilder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a FaceLivenessTypeHelper under the "data" extra; its codes drive the
        // action list built in configureLiveness.
        FaceLivenessTypeHelper ft = (FaceLivenessTypeHelper) getIntent().getSerializableExtra("data");
        // SDK setup and configuration happen before the permission prompt, which is asynchronous
        // and does not hold them back.
        initFaceSdk(ft);
        dialogBuilder = new AlertDialog.Builder(this);
        requestPermissions();
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one prompt with request
     * code 100; when all three are already granted, no request is made.
     */
    private void requestPermissions() {
        List<String> requestPermissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }

        if (requestPermissions.size() > 0) {
            String[] permissions = new String[requestPermissions.size()];
            requestPermissions.toArray(permissions);
            ActivityCompat.requestPermissions(this,
                    permissions, 100);
        }
    }
    /**
     * Config.appId and Config.licenseFileName go to FaceSDKManager first; configureLiveness then
     * reads, edits and sets back the manager's FaceConfig.
     */
    private void initFaceSdk(FaceLivenessTypeHelper ft) {
        FaceSDKManager.getInstance().a(this, Config.appId,
                Config.licenseFileName);
        configureLiveness(ft);
    }

    /**
     * Maps each code to an action in array order (1 Eye, 2 Mouth, 3 HeadLeft, 4 HeadRight, 5
     * HeadUp, 6 HeadDown); other codes are dropped and repeats are kept, so {2, 5, 9, 2} yields
     * [Mouth, HeadUp, Mouth].
     */
    private void configureLiveness(FaceLivenessTypeHelper ft) {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        int[] types = ft.getLivenessTypes();
        List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case 1:
                    livenessList.add(LivenessTypeEnum.Eye);
                    break;
                case 2:
                    livenessList.add(LivenessTypeEnum.Mouth);
                    break;
                case 3:
                    livenessList.add(LivenessTypeEnum.HeadLeft);
                    break;
                case 4:
                    livenessList.add(LivenessTypeEnum.HeadRight);
                    break;
                case 5:
                    livenessList.add(LivenessTypeEnum.HeadUp);
                    break;
                case 6:
                    livenessList.add(LivenessTypeEnum.HeadDown);
                    break;
                default:
                    break;
            }
        }
        config.setLivenessTypeList(livenessList);

        // 设置活体动作，通过 config 类中【LivenessTypeEnum.Eye,
        // LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadUp,
        // LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
        // LivenessTypeEnum.HeadRight】这6个枚举配置

        // 活体检测的质量、超时与角度等参数
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40.0f);
       config.setCropFaceValue(400);
       config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
       config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setLivenessRandom(false);
        config.setLivenessRandomCount(4);
       config.setSound(true);
        FaceSDKManager.getInstance().setFaceConfig(config);

        // 保存 config 配置
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // The superclass handler runs first; livenessPassed, checked next, is inherited from
        // FaceLivenessActivity.
        super.onLivenessCompletion(status, message, base64ImageMap);
        if (status == FaceStatusEnum.OK && livenessPassed) {
            // The best image arrives Base64-encoded under the key "bestImage0" and is decoded into
            // raw bytes for PriderexAuthSDK.
            PriderexAuthSDK.faceImage=Base64Utils.decode(base64ImageMap.get("bestImage0"), Base64.NO_WRAP);
            // 2008 tells the caller the check succeeded; the image itself travels through the
            // static PriderexAuthSDK.faceImage, not through the result Intent.
            setResult(2008);
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            // Only the three timeout statuses reach here, and -1 equals Activity.RESULT_OK, so the
            // caller tells timeout from success by the code. Any other status, or OK without
            // livenessPassed, leaves the activity open.
            Intent intent = new Intent();
            intent.putExtra("bestimage_path", bestImagePath);
            setResult(-1, intent);
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }
}
