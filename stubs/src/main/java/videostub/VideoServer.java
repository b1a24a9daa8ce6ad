/*
 * Stand-in for the native video library (libQualerexVideoSDK_Android with its Qt and webrtc
 * libraries) and for the video server behind it: the service account, the agents' queues, the
 * agents' calls and the meetings they open. The shadows in this package route the native methods
 * of com.qualerex.cloudroomvideosdk and org.webrtc.webrtcdemo here. Results and notices reach the
 * callbacks the app set, on the library's own thread, as the library's would.
 *
 * Server data: the service account below; queues named "<jgid>_<branch>", each with customers
 * already waiting and one agent who serves one customer every SERVICE_MS. When the user is first in
 * line the agent calls in with a new meeting; in the meeting the agent's camera is open, the user
 * has a back and a front camera, and every open camera that is watched sends frames of one plain
 * colour at the configured frame rate.
 */
package videostub;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class VideoServer {

    /** The app's account on the video service (PbCommConfig.ini [QualeRex] authAcnt / authPswd). */
    static final String ACCOUNT = "pbvideo";
    static final String PASSWORD = "pbvideo";
    /** Queues: id, name, customers already waiting, agent. */
    private static final Object[][] QUEUES = {
            {1, "1000_0001", 2, "agent0001"},
            {2, "1000_0002", 0, "agent0002"},
    };
    static final long SERVICE_MS = 1500;
    /** The time the server takes to answer a request to enter a meeting (a network round trip). */
    static final long ROUND_TRIP_MS = 100;
    /** Frame sizes by VIDEO_SIZE_TYPE ordinal. */
    private static final int[][] SIZES = {{224, 128}, {288, 160}, {336, 192}, {448, 256}, {512, 288}, {576, 320},
            {640, 360}, {720, 400}, {848, 480}, {1024, 576}, {1280, 720}, {1920, 1080}};
    /** Plain colours (Y, U, V) of the user's and the agent's cameras. */
    private static final byte[] SELF_COLOUR = {41, (byte) 240, 110};
    private static final byte[] AGENT_COLOUR = {(byte) 145, 54, 34};

    private static final VideoServer INSTANCE = new VideoServer();

    public static VideoServer get() {
        return INSTANCE;
    }

    /** One participant of the meeting. */
    private static final class Member {
        final String userId;
        final byte[] colour;
        final List<UsrVideoInfo> cameras = new ArrayList<UsrVideoInfo>();
        short defaultVideo = 1;
        VSTATUS video;
        ASTATUS audio;

        Member(String userId, byte[] colour, VSTATUS video, ASTATUS audio, String... cameraNames) {
            this.userId = userId;
            this.colour = colour;
            this.video = video;
            this.audio = audio;
            for (int i = 0; i < cameraNames.length; i++) {
                UsrVideoInfo info = new UsrVideoInfo();
                info.userId = userId;
                info.videoID = (short) (i + 1);
                info.videoName = cameraNames[i];
                cameras.add(info);
            }
        }
    }

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "videostub");
            t.setDaemon(true);
            return t;
        }
    });

    private boolean initialized;
    private String serverAddr = "";
    private QualerexVideoMgrCallback mgrCallback;
    private QualerexVideoCallback meetingCallback;
    private QualerexQueueCallback queueCallback;

    private final Map<String, String> userIds = new HashMap<String, String>();
    private String userId;

    private final Map<Integer, Integer> waiting = new HashMap<Integer, Integer>();
    private int queuingIn;
    private int position;
    private long queuingSince;
    private ScheduledFuture<?> serviceTimer;

    private int callNo;
    private String callId;
    private String agentId;
    private MeetInfo meeting;
    private boolean callAccepted;

    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final List<UsrVideoId> watched = new ArrayList<UsrVideoId>();
    private ScheduledFuture<?> frameTimer;
    private final VideoCfg videoCfg = new VideoCfg();
    private final AudioCfg audioCfg = new AudioCfg();
    private boolean speakerOut;

    private VideoServer() {
        reset();
    }

    /** Back to a fresh process: nothing initialised, nobody logged in, the queues as seeded. */
    public synchronized void reset() {
        endQueuing();
        endMeeting();
        initialized = false;
        serverAddr = "";
        mgrCallback = null;
        meetingCallback = null;
        queueCallback = null;
        userIds.clear();
        userId = null;
        waiting.clear();
        for (Object[] queue : QUEUES) {
            waiting.put((Integer) queue[0], (Integer) queue[2]);
        }
        callNo = 0;
        endCall();
        videoCfg.maxQuality = 36;
        videoCfg.minQuality = 22;
        videoCfg.sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360;
        videoCfg.fps = 12;
        videoCfg.maxbps = -1;
        videoCfg.whRate = 1;
        audioCfg._privAgc = true;
        audioCfg._privEC = true;
        speakerOut = false;
    }

    private void post(final Runnable task) {
        post(0, task);
    }

    private void post(long delayMs, final Runnable task) {
        thread.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoServer.this) {
                    task.run();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // ---- library ----

    /** Returns the CRVIDEOSDK_ERR_DEF ordinal, as the native init does. */
    public synchronized int init(SdkInitDat dat) {
        if (dat == null || dat.oemID == null || dat.oemID.isEmpty()) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR.ordinal();
        }
        initialized = true;
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.ordinal();
    }

    public synchronized void setServerAddr(String addr) {
        serverAddr = addr == null ? "" : addr;
    }

    // ---- login and calls ----

    public synchronized void setMgrCallBack(QualerexVideoMgrCallback callback) {
        mgrCallback = callback;
    }

    public synchronized void login(final LoginDat dat, final String extend) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mgrCallback == null) {
                    return;
                }
                if (!initialized) {
                    mgrCallback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT, extend);
                } else if (serverAddr.isEmpty()) {
                    mgrCallback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NO_SERVERINFO, extend);
                } else if (!ACCOUNT.equals(dat.authAcnt) || !md5(PASSWORD).equalsIgnoreCase(String.valueOf(dat.authPswd))) {
                    mgrCallback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR, extend);
                } else {
                    String id = userIds.get(dat.privAcnt);
                    if (id == null) {
                        id = "usr" + (userIds.size() + 1);
                        userIds.put(dat.privAcnt, id);
                    }
                    userId = id;
                    mgrCallback.loginSuccess(id, extend);
                }
            }
        });
    }

    /** Leaves queue, call and meeting; the library reports nothing. */
    public synchronized void logout() {
        endQueuing();
        endMeeting();
        endCall();
        userId = null;
    }

    /** The user calls an agent; agents answer at once with the caller's meeting. */
    public synchronized String call(final String calleeId, final MeetInfo meetInfo, final String token, final String extend) {
        final String id = "call" + (++callNo);
        post(new Runnable() {
            @Override
            public void run() {
                if (mgrCallback == null) {
                    return;
                }
                if (userId == null) {
                    mgrCallback.callFail(calleeId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR, extend);
                } else if (!isAgent(calleeId)) {
                    mgrCallback.callFail(calleeId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_USER_NOT_FOUND, extend);
                } else {
                    callId = id;
                    agentId = calleeId;
                    meeting = copy(meetInfo);
                    callAccepted = true;
                    mgrCallback.notifyCallAccepted(id, copy(meetInfo), extend);
                }
            }
        });
        return id;
    }

    public synchronized void acceptCall(final String id, MeetInfo meetInfo, final String extend) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mgrCallback == null) {
                    return;
                }
                if (id == null || !id.equals(callId)) {
                    mgrCallback.acceptCallFail(id, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, extend);
                    return;
                }
                callAccepted = true;
                endQueuing();
                mgrCallback.acceptCallSuccess(id, extend);
            }
        });
    }

    public synchronized void rejectCall(final String id, final String extend) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mgrCallback == null) {
                    return;
                }
                if (id == null || !id.equals(callId)) {
                    mgrCallback.rejectCallFail(id, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, extend);
                    return;
                }
                endCall();
                endQueuing();
                mgrCallback.rejectCallSuccess(id, extend);
            }
        });
    }

    public synchronized void hangupCall(final String id, final String extend) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mgrCallback == null) {
                    return;
                }
                if (id == null || !id.equals(callId)) {
                    mgrCallback.hangupCallFail(id, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, extend);
                    return;
                }
                String agent = agentId;
                endCall();
                if (members.remove(agent) != null && meetingCallback != null) {
                    meetingCallback.userLeftMeeting(agent);
                }
                mgrCallback.hangupCallSuccess(id, extend);
            }
        });
    }

    // ---- queue ----

    public synchronized void setQueueCallback(QualerexQueueCallback callback) {
        queueCallback = callback;
    }

    public synchronized void initQueue(final String cookie) {
        post(new Runnable() {
            @Override
            public void run() {
                if (queueCallback != null) {
                    queueCallback.initQueueDatRslt(userId == null ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR
                            : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie);
                }
            }
        });
    }

    public synchronized ArrayList<QueueInfo> getAllQueueInfo() {
        ArrayList<QueueInfo> list = new ArrayList<QueueInfo>();
        if (userId == null) {
            return list;
        }
        for (Object[] queue : QUEUES) {
            QueueInfo info = new QueueInfo();
            info.queID = (Integer) queue[0];
            info.name = (String) queue[1];
            list.add(info);
        }
        return list;
    }

    public synchronized VideoSessionInfo getSessionInfo() {
        VideoSessionInfo info = new VideoSessionInfo();
        if (callAccepted && meeting != null) {
            info.meetingID = meeting.ID;
            info.callID = callId;
            info.peerID = agentId;
        }
        return info;
    }

    public synchronized QueuingInfo getQueuingInfo() {
        QueuingInfo info = new QueuingInfo();
        if (queuingIn > 0) {
            info.queID = queuingIn;
            info.position = position;
            info.queuingTime = (int) ((System.currentTimeMillis() - queuingSince) / 1000);
        }
        return info;
    }

    public synchronized void startQueuing(final int queID, final String cookie) {
        post(new Runnable() {
            @Override
            public void run() {
                if (queueCallback == null) {
                    return;
                }
                CRVIDEOSDK_ERR_DEF result = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
                if (userId == null) {
                    result = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR;
                } else if (!waiting.containsKey(queID)) {
                    result = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_ID_INVALID;
                } else if (queuingIn > 0 && queuingIn != queID) {
                    result = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ALREADY_OTHERQUE;
                } else if (queuingIn == 0) {
                    queuingIn = queID;
                    position = waiting.get(queID) + 1;
                    queuingSince = System.currentTimeMillis();
                    serviceTimer = thread.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (VideoServer.this) {
                                serveNext();
                            }
                        }
                    }, SERVICE_MS, SERVICE_MS, TimeUnit.MILLISECONDS);
                }
                queueCallback.startQueuingRslt(result, cookie);
            }
        });
    }

    public synchronized void stopQueuing(final String cookie) {
        post(new Runnable() {
            @Override
            public void run() {
                endQueuing();
                if (queueCallback != null) {
                    queueCallback.stopQueuingRslt(userId == null ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR
                            : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie);
                }
            }
        });
    }

    /** The agent finishes with the customer in front: the user moves up, or is called when first. */
    private void serveNext() {
        if (queuingIn == 0 || callId != null) {
            return;
        }
        if (position > 1) {
            position--;
            if (queueCallback != null) {
                queueCallback.queuingInfoChanged(getQueuingInfo());
            }
            return;
        }
        String agent = null;
        for (Object[] queue : QUEUES) {
            if (queue[0].equals(queuingIn)) {
                agent = (String) queue[3];
            }
        }
        callId = "call" + (++callNo);
        agentId = agent;
        meeting = new MeetInfo();
        meeting.ID = 80000 + callNo;
        meeting.pswd = Integer.toHexString(Arrays.hashCode(new Object[]{callId, agent, queuingSince}));
        callAccepted = false;
        if (mgrCallback != null) {
            mgrCallback.notifyCallIn(callId, copy(meeting), agent, "");
        }
    }

    private void endQueuing() {
        if (serviceTimer != null) {
            serviceTimer.cancel(false);
            serviceTimer = null;
        }
        queuingIn = 0;
        position = 0;
    }

    private void endCall() {
        callId = null;
        agentId = null;
        meeting = null;
        callAccepted = false;
    }

    private static boolean isAgent(String id) {
        for (Object[] queue : QUEUES) {
            if (queue[3].equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---- meeting ----

    public synchronized void setMeetingCallBack(QualerexVideoCallback callback) {
        meetingCallback = callback;
    }

    public synchronized void enterMeeting(final String meetingId, final String password) {
        post(ROUND_TRIP_MS, new Runnable() {
            @Override
            public void run() {
                if (meetingCallback == null) {
                    return;
                }
                if (userId == null) {
                    meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR);
                } else if (meeting == null || !String.valueOf(meeting.ID).equals(meetingId)) {
                    meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST);
                } else if (!meeting.pswd.equals(password)) {
                    meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETPARAM_ERR);
                } else {
                    members.clear();
                    watched.clear();
                    members.put(agentId, new Member(agentId, AGENT_COLOUR, VSTATUS.VOPEN, ASTATUS.AOPEN, "agent camera"));
                    members.put(userId, new Member(userId, SELF_COLOUR, VSTATUS.VNULL, ASTATUS.ANULL, "BACK camera", "FRONT camera"));
                    startFrames();
                    meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
                }
            }
        });
    }

    /** The user leaves the meeting; the library reports nothing. */
    public synchronized void exitMeeting() {
        endMeeting();
    }

    private void endMeeting() {
        if (frameTimer != null) {
            frameTimer.cancel(false);
            frameTimer = null;
        }
        members.clear();
        watched.clear();
    }

    private void startFrames() {
        if (frameTimer != null) {
            frameTimer.cancel(false);
        }
        frameTimer = thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoServer.this) {
                    if (meetingCallback == null) {
                        return;
                    }
                    long now = System.currentTimeMillis();
                    for (UsrVideoId id : watched) {
                        if (isShowing(id)) {
                            meetingCallback.notifyVideoData(copy(id), now);
                        }
                    }
                }
            }
        }, 0, 1000 / Math.max(1, videoCfg.fps), TimeUnit.MILLISECONDS);
    }

    private boolean isShowing(UsrVideoId id) {
        Member member = members.get(id.userId);
        return member != null && member.video == VSTATUS.VOPEN && member.defaultVideo == id.videoID;
    }

    public synchronized String getMyUserID() {
        return userId == null ? "" : userId;
    }

    public synchronized short getDefaultVideo(String uid) {
        Member member = members.get(uid);
        return member == null ? 0 : member.defaultVideo;
    }

    public synchronized void setDefaultVideo(final String uid, final short videoId) {
        final Member member = members.get(uid);
        if (member == null || member.defaultVideo == videoId || videoId < 1 || videoId > member.cameras.size()) {
            return;
        }
        member.defaultVideo = videoId;
        post(new Runnable() {
            @Override
            public void run() {
                if (meetingCallback != null) {
                    meetingCallback.defVideoChanged(uid, videoId);
                }
            }
        });
    }

    /** Only the user's own microphone is switched here; the agent's is the agent's. */
    public synchronized void setMic(final String uid, boolean open) {
        final Member member = members.get(uid);
        final ASTATUS now = open ? ASTATUS.AOPEN : ASTATUS.ACLOSE;
        if (member == null || !uid.equals(userId) || member.audio == now) {
            return;
        }
        final ASTATUS old = member.audio;
        member.audio = now;
        post(new Runnable() {
            @Override
            public void run() {
                if (meetingCallback != null) {
                    meetingCallback.audioStatusChanged(uid, old, now);
                }
            }
        });
    }

    /** Only the user's own camera is switched here; the agent's is the agent's. */
    public synchronized void setVideo(final String uid, boolean open) {
        final Member member = members.get(uid);
        final VSTATUS now = open ? VSTATUS.VOPEN : VSTATUS.VCLOSE;
        if (member == null || !uid.equals(userId) || member.video == now) {
            return;
        }
        final VSTATUS old = member.video;
        member.video = now;
        post(new Runnable() {
            @Override
            public void run() {
                if (meetingCallback != null) {
                    meetingCallback.videoStatusChanged(uid, old, now);
                }
            }
        });
    }

    public synchronized int getAudioStatus(String uid) {
        Member member = members.get(uid);
        return (member == null ? ASTATUS.AUNKNOWN : member.audio).ordinal();
    }

    public synchronized int getVideoStatus(String uid) {
        Member member = members.get(uid);
        return (member == null ? VSTATUS.VUNKNOWN : member.video).ordinal();
    }

    public synchronized void getAllVideoInfo(String uid, List<UsrVideoInfo> out) {
        Member member = members.get(uid);
        if (member == null) {
            return;
        }
        for (UsrVideoInfo camera : member.cameras) {
            UsrVideoInfo info = new UsrVideoInfo();
            info.userId = camera.userId;
            info.videoID = camera.videoID;
            info.videoName = camera.videoName;
            out.add(info);
        }
    }

    public synchronized void getWatchableVideos(List<UsrVideoId> out) {
        for (Member member : members.values()) {
            if (member.video == VSTATUS.VOPEN) {
                UsrVideoId id = new UsrVideoId();
                id.userId = member.userId;
                id.videoID = member.defaultVideo;
                out.add(id);
            }
        }
    }

    public synchronized void watchVideos(List<UsrVideoId> ids) {
        watched.clear();
        if (ids != null) {
            for (UsrVideoId id : ids) {
                watched.add(copy(id));
            }
        }
    }

    /** A frame of the member's plain colour, I420, at the configured size (the agent sends 640x360). */
    public synchronized boolean getVideoImg(UsrVideoId id, RawFrame frame) {
        if (id == null || !isShowing(id)) {
            return false;
        }
        Member member = members.get(id.userId);
        int[] size = member.userId.equals(userId) ? SIZES[videoCfg.sizeType.ordinal()] : SIZES[VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal()];
        int ySize = size[0] * size[1];
        int uvSize = ((size[0] + 1) / 2) * ((size[1] + 1) / 2);
        byte[] dat = new byte[ySize + 2 * uvSize];
        Arrays.fill(dat, 0, ySize, member.colour[0]);
        Arrays.fill(dat, ySize, ySize + uvSize, member.colour[1]);
        Arrays.fill(dat, ySize + uvSize, dat.length, member.colour[2]);
        frame.dat = dat;
        frame.frameWidth = size[0];
        frame.frameHeight = size[1];
        return true;
    }

    public synchronized boolean getVideoCfg(VideoCfg out) {
        copy(videoCfg, out);
        return true;
    }

    public synchronized void setVideoCfg(VideoCfg cfg) {
        copy(cfg, videoCfg);
        if (frameTimer != null) {
            startFrames();
        }
    }

    public synchronized void getAudioCfg(AudioCfg out) {
        out._privAgc = audioCfg._privAgc;
        out._privEC = audioCfg._privEC;
    }

    public synchronized void setAudioCfg(AudioCfg cfg) {
        audioCfg._privAgc = cfg._privAgc;
        audioCfg._privEC = cfg._privEC;
    }

    public synchronized void getAudioDeviceName(List<String> names, List<String> ids) {
        names.add("Built-in microphone");
        ids.add("default");
    }

    public synchronized boolean setSpeakerOut(boolean on) {
        speakerOut = on;
        return true;
    }

    public synchronized boolean getSpeakerOut() {
        return speakerOut;
    }

    // ---- helpers ----

    private static MeetInfo copy(MeetInfo in) {
        MeetInfo out = new MeetInfo();
        out.ID = in.ID;
        out.pswd = in.pswd;
        return out;
    }

    private static UsrVideoId copy(UsrVideoId in) {
        UsrVideoId out = new UsrVideoId();
        out.userId = in.userId;
        out.videoID = in.videoID;
        return out;
    }

    private static void copy(VideoCfg in, VideoCfg out) {
        out.maxQuality = in.maxQuality;
        out.minQuality = in.minQuality;
        out.sizeType = in.sizeType;
        out.fps = in.fps;
        out.maxbps = in.maxbps;
        out.whRate = in.whRate;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
