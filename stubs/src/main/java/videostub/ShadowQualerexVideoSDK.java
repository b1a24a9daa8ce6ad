/*
 * Stand-in for the native half of com.qualerex.cloudroomvideosdk.QualerexVideoSDK (the video
 * library's start-up): a Robolectric shadow of the native methods the app calls, answered by
 * VideoServer. Resetting it between tests gives the next test a fresh library and server.
 */
package videostub;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(QualerexVideoSDK.class)
public class ShadowQualerexVideoSDK {

    @Implementation
    protected int init(SdkInitDat info) {
        return VideoServer.get().init(info);
    }

    /** The library's log goes nowhere here. */
    @Implementation
    protected void setLogOpen(boolean open) {
    }

    @Implementation
    protected void setServerAddr(String serverAddr) {
        VideoServer.get().setServerAddr(serverAddr);
    }

    @Resetter
    public static void reset() {
        VideoServer.get().reset();
    }
}
