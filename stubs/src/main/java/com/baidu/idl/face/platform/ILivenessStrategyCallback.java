/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served): told how a liveness check ended,
   with the face images it took in Base64 ("bestImage0" the best). */
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface ILivenessStrategyCallback {
    void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap);
}
