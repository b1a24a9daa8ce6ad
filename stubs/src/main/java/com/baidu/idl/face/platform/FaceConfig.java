/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served), kept under the setter
   names the app calls: the settings of a liveness check (actions, image quality, head angles, face size). */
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
    public void setLivenessTypeList(List<LivenessTypeEnum> types) {
        livenessTypes = types;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypes;
    }

    /** The most blur an image may have. */
    public void setBlurnessValue(float value) {
        blurness = value;
    }

    /** The least brightness an image must have. */
    public void setBrightnessValue(float value) {
        brightness = value;
    }

    /** The size of the face image returned. */
    public void setCropFaceValue(int value) {
        cropFaceSize = value;
    }

    /** The largest head pitch, in degrees. */
    public void setHeadPitchValue(int value) {
        headPitch = value;
    }

    /** The largest head roll, in degrees. */
    public void setHeadRollValue(int value) {
        headRoll = value;
    }

    /** The largest head yaw, in degrees. */
    public void setHeadYawValue(int value) {
        headYaw = value;
    }

    /** The smallest face, in pixels. */
    public void setMinFaceSize(int value) {
        minFaceSize = value;
    }

    /** The least confidence that a face is seen. */
    public void setNotFaceValue(float value) {
        notFace = value;
    }

    /** The most occlusion a face may have. */
    public void setOcclusionValue(float value) {
        occlusion = value;
    }

    /** Whether image quality is checked. */
    public void setCheckFaceQuality(boolean value) {
        checkFaceQuality = value;
    }

    /** Whether the actions are asked for in random order. */
    public void setLivenessRandom(boolean value) {
        livenessRandom = value;
    }

    /** How many actions are asked for in random order. */
    public void setLivenessRandomCount(int value) {
        livenessRandomCount = value;
    }

    /** Whether prompts are spoken. */
    public void setSound(boolean value) {
        sound = value;
    }
}
