/*
 * Exposes one native method through which Java hands a Context to native code.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;

/**
 * 把应用的Context交给native的webrtc(音视频设备访问需要)
 */
public class NativeWebRtcContextRegistry {

	public native void register(Context context);
}
