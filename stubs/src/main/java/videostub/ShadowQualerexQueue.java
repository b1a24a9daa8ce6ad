/*
 * Stand-in for the native half of com.qualerex.cloudroomvideosdk.QualerexQueue (the agents'
 * queues on the video server): a Robolectric shadow of its native methods, answered by
 * VideoServer through the callback set with setQueueCallback.
 */
package videostub;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(QualerexQueue.class)
public class ShadowQualerexQueue {

    @Implementation
    protected void setQueueCallback(QualerexQueue.QualerexQueueCallback callback) {
        VideoServer.get().setQueueCallback(callback);
    }

    @Implementation
    protected void initQueue(String cookie) {
        VideoServer.get().initQueue(cookie);
    }

    @Implementation
    protected void startQueuing(int queID, String cookie) {
        VideoServer.get().startQueuing(queID, cookie);
    }

    @Implementation
    protected void stopQueuing(String cookie) {
        VideoServer.get().stopQueuing(cookie);
    }

    @Implementation
    protected ArrayList<QueueInfo> getAllQueueInfo() {
        return VideoServer.get().getAllQueueInfo();
    }

    @Implementation
    protected VideoSessionInfo getSessionInfo() {
        return VideoServer.get().getSessionInfo();
    }

    @Implementation
    protected QueuingInfo getQueuingInfo() {
        return VideoServer.get().getQueuingInfo();
    }
}
