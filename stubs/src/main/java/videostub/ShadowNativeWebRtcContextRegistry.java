/*
 * Stand-in for the native webrtc context registry (org.webrtc.webrtcdemo.NativeWebRtcContextRegistry):
 * the stand-in library has no audio or camera devices to open, so it keeps no context.
 */
package videostub;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

@Implements(NativeWebRtcContextRegistry.class)
public class ShadowNativeWebRtcContextRegistry {

    @Implementation
    protected void register(Context context) {
    }
}
