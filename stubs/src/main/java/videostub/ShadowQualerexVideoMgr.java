/*
 * Stand-in for the native half of com.qualerex.cloudroomvideosdk.QualerexVideoMgr (login and
 * calls on the video server): a Robolectric shadow of the native methods the app calls, answered
 * by VideoServer through the callback set with setMgrCallBack.
 */
package videostub;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QualerexVideoMgr.class)
public class ShadowQualerexVideoMgr {

    @Implementation
    protected void setMgrCallBack(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
        VideoServer.get().setMgrCallBack(callback);
    }

    @Implementation
    protected void login(LoginDat loginDat, String extend) {
        VideoServer.get().login(loginDat, extend);
    }

    @Implementation
    protected void logout() {
        VideoServer.get().logout();
    }

    @Implementation
    protected String call(String userId, MeetInfo meetInfo, String dualToken, String extend) {
        return VideoServer.get().call(userId, meetInfo, dualToken, extend);
    }

    @Implementation
    protected void acceptCall(String callId, MeetInfo meetInfo, String extend, String reserved) {
        VideoServer.get().acceptCall(callId, meetInfo, extend);
    }

    @Implementation
    protected void rejectCall(String callId, String reason, String extend) {
        VideoServer.get().rejectCall(callId, extend);
    }

    @Implementation
    protected void hangupCall(String callId, String reason, String extend) {
        VideoServer.get().hangupCall(callId, extend);
    }
}
