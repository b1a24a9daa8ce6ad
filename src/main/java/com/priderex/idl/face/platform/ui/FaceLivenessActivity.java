/*
 * Ties the camera lifecycle to the preview surface. surfaceCreated opens a camera and configures
 * the SDK strategy with the preview size. Each preview frame is then fed to that strategy.
 * releaseCamera is reached from surface teardown, a failed open or a passing result, and drops
 * both camera and strategy. The strategy field also acts as a gate: frames arriving after release
 * are ignored because it is null.
 */
package com.priderex.idl.face.platform.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.LivenessStrategy;

import java.io.IOException;
import java.util.HashMap;

/**
 * 活体检测: shows the front camera's preview and hands its frames to the face SDK's liveness
 * check, set up with the settings current when the preview starts; the end of the check comes
 * to onLivenessCompletion.
 */
public class FaceLivenessActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ILivenessStrategyCallback {
    /** Set once the check has ended with a face. */
    protected boolean livenessPassed;
    /**
     * Null before the surface exists and after releaseCamera; every use checks for that.
     */
    private Camera camera;
    private LivenessStrategy livenessStrategy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Defaults to camera 0. The loop keeps the last front-facing camera it meets, so on a
        // device with none the id stays 0.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            // Any failure from here on (open, display, parameters or strategy setup) releases what
            // was opened and closes the activity.
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            livenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule();
            // The strategy is configured with the preview size before setPreviewCallback and
            // startPreview, so the first frame already meets a configured strategy.
            livenessStrategy.setLivenessStrategyConfig(size.width, size.height, this);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera, so the device is not held while the activity is
        // off screen.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A null strategy means the camera was released, or setup did not finish; such frames are
        // dropped.
        if (livenessStrategy != null) {
            livenessStrategy.livenessStrategy(data);
        }
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // Only OK is acted on. Any other status leaves the camera running and livenessPassed
        // false.
        if (status == FaceStatusEnum.OK) {
            livenessPassed = true;
            releaseCamera();
        }
    }

    private void releaseCamera() {
        // Cleared first, so a frame delivered during teardown is not passed to the strategy.
        livenessStrategy = null;
        if (camera != null) {
            // The callback is removed before stopPreview and release, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
