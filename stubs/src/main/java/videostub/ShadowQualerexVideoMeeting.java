/*
 * Stand-in for the native half of com.qualerex.cloudroomvideosdk.QualerexVideoMeeting (the video
 * meeting: members, cameras, microphones, frames): a Robolectric shadow of the native methods the
 * app calls, answered by VideoServer through the callback set with setMeetingCallBack.
 */
package videostub;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(QualerexVideoMeeting.class)
public class ShadowQualerexVideoMeeting {

    @Implementation
    protected void setMeetingCallBack(QualerexVideoMeeting.QualerexVideoCallback callback) {
        VideoServer.get().setMeetingCallBack(callback);
    }

    @Implementation
    protected void enterMeeting(int type, String meetingId, String password, String nickName) {
        VideoServer.get().enterMeeting(meetingId, password);
    }

    @Implementation
    protected void exitMeeting() {
        VideoServer.get().exitMeeting();
    }

    @Implementation
    protected String getMyUserID() {
        return VideoServer.get().getMyUserID();
    }

    @Implementation
    protected short getDefaultVideo(String userId) {
        return VideoServer.get().getDefaultVideo(userId);
    }

    @Implementation
    protected void setDefaultVideo(String userId, short videoId) {
        VideoServer.get().setDefaultVideo(userId, videoId);
    }

    @Implementation
    protected void openMic(String userId) {
        VideoServer.get().setMic(userId, true);
    }

    @Implementation
    protected void closeMic(String userId) {
        VideoServer.get().setMic(userId, false);
    }

    @Implementation
    protected void openVideo(String userId) {
        VideoServer.get().setVideo(userId, true);
    }

    @Implementation
    protected void closeVideo(String userId) {
        VideoServer.get().setVideo(userId, false);
    }

    @Implementation
    protected int getAudioStatusInt(String userId) {
        return VideoServer.get().getAudioStatus(userId);
    }

    @Implementation
    protected int getVideoStatusInt(String userId) {
        return VideoServer.get().getVideoStatus(userId);
    }

    @Implementation
    protected void getAllVideoInfo(String userId, ArrayList<UsrVideoInfo> videoInfos) {
        VideoServer.get().getAllVideoInfo(userId, videoInfos);
    }

    @Implementation
    protected void getWatchableVideos(ArrayList<UsrVideoId> videoList) {
        VideoServer.get().getWatchableVideos(videoList);
    }

    @Implementation
    protected void watchVideos(ArrayList<UsrVideoId> videoList) {
        VideoServer.get().watchVideos(videoList);
    }

    @Implementation
    protected boolean getVideoImg(UsrVideoId videoId, RawFrame frame) {
        return VideoServer.get().getVideoImg(videoId, frame);
    }

    @Implementation
    protected boolean getVideoCfg(VideoCfg videoCfg) {
        return VideoServer.get().getVideoCfg(videoCfg);
    }

    @Implementation
    protected void setVideoCfg(VideoCfg videoCfg) {
        VideoServer.get().setVideoCfg(videoCfg);
    }

    @Implementation
    protected void getAudioCfg(AudioCfg audioCfg) {
        VideoServer.get().getAudioCfg(audioCfg);
    }

    @Implementation
    protected void setAudioCfg(AudioCfg audioCfg) {
        VideoServer.get().setAudioCfg(audioCfg);
    }

    @Implementation
    protected void getAudioDeviceName(ArrayList<String> names, ArrayList<String> ids) {
        VideoServer.get().getAudioDeviceName(names, ids);
    }

    @Implementation
    protected boolean setSpeakerOut(boolean speakerOut) {
        return VideoServer.get().setSpeakerOut(speakerOut);
    }

    @Implementation
    protected boolean getSpeakerOut() {
        return VideoServer.get().getSpeakerOut();
    }
}
