package cn.priderex.authsdk.util;

import android.hardware.Camera;

/**
 * 相机工具
 */
public class CameraUtil {
    /** Whether the camera can be opened now (present, permitted and not held by another app). */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
