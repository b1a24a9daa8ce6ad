/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served), kept under the shortened
   setter names the app calls: the settings of a liveness check (actions, image quality, head angles, face size). */
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypes;
    private float blurness;
    private float brightness;
    private int cropFaceSize;
    private int headPitch;
    private int headRoll;
    private int headYaw;
    private int minFaceSize;
    private float notFace;
    private float occlusion;
    private boolean checkFaceQuality;
    private boolean livenessRandom;
    private int livenessRandomCount;
    private boolean sound;

    /** The actions asked for, in order. */
    public void a(List<LivenessTypeEnum> types) {
        livenessTypes = types;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypes;
    }

    /** The most blur an image may have. */
    public void b(float value) {
        blurness = value;
    }

    /** The least brightness an image must have. */
    public void a(float value) {
        brightness = value;
    }

    /** The size of the face image returned. */
    public void d(int value) {
        cropFaceSize = value;
    }

    /** The largest head pitch, in degrees. */
    public void a(int value) {
        headPitch = value;
    }

    /** The largest head roll, in degrees. */
    public void c(int value) {
        headRoll = value;
    }

    /** The largest head yaw, in degrees. */
    public void b(int value) {
        headYaw = value;
    }

    /** The smallest face, in pixels. */
    public void e(int value) {
        minFaceSize = value;
    }

    /** The least confidence that a face is seen. */
    public void d(float value) {
        notFace = value;
    }

    /** The most occlusion a face may have. */
    public void c(float value) {
        occlusion = value;
    }

    /** Whether image quality is checked. */
    public void a(boolean value) {
        checkFaceQuality = value;
    }

    /** Whether the actions are asked for in random order. */
    public void c(boolean value) {
        livenessRandom = value;
    }

    /** How many actions are asked for in random order. */
    public void h(int value) {
        livenessRandomCount = value;
    }

    /** Whether prompts are spoken. */
    public void b(boolean value) {
        sound = value;
    }
}
