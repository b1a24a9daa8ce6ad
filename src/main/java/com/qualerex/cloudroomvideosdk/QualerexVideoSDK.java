package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingMgrHelper;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

/**
 * Qualerex Video SDK 主类
 */
public class QualerexVideoSDK
{
	/**
	 * The singleton is created only through getInstance.
	 */
	private static QualerexVideoSDK mInstance = null;
	private static String TAG = "QualerexVideoSDK";
	
	private QualerexVideoSDK() {

	}

	/**
	 * Creation is locked on TAG, so only one instance is ever created.
	 */
	public static QualerexVideoSDK getInstance() { 
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QualerexVideoSDK();
			}
		}
		
		return mInstance;
	}
	
	/**
	 * 初始化Cloudroom Video SDK
	 * @param context - 应用程序上下文对象。
	 * @param _info - 初始化SDK相关信息。
	 * @return 返回详见CRVIDEOSDK_ERR_DEF枚举
	 */
	public CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat _info) {

		//init MeetingMgrHelper
		if (!MeetingMgrHelper.getInstance().init(context, _info.oemID, context.getPackageName())) {
			// init returns early here, before any native library has been loaded, so none of the
			// native methods may be called after this failure.
			Log.e(TAG, "initSDK fail!(MeetingMgrHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}

		//init MeetingHelper
		if (!MeetingHelper.getInstance().init(context, _info.oemID, context.getPackageName())) {
			// When this fails, MeetingMgrHelper has already been initialised, and this method does
			// not undo that.
			Log.e(TAG, "initSDK fail!(MeetingHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}

		//load so lib
		try {
			// The libraries are loaded in dependency order, with the C++ runtime and Qt first and
			// the SDK last. Reordering them can make the SDK library fail to resolve its
			// dependencies. A load failure throws UnsatisfiedLinkError, which is an Error, so the
			// catch below names it alongside Exception.
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("Qt5Core");
			System.loadLibrary("Qt5AndroidExtras");
			System.loadLibrary("Qt5Network");
			System.loadLibrary("QualerexVideoSDK_Android");
		}catch(Exception | UnsatisfiedLinkError e) {
			Log.e(TAG, "initSDK loadLibrary fail!");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}

		//for webrtc
		contextRegistry = new NativeWebRtcContextRegistry();
		// The context is registered before the native init runs, because the native code is only
		// reached after this point.
		contextRegistry.register(context);

		//QualerexVideoSDK Init
		int nRlst = init(_info);
        // The native result is mapped as an ordinal onto CRVIDEOSDK_ERR_DEF. Values out of range
        // and 0 both become element 0.
        CRVIDEOSDK_ERR_DEF[] mRslt = CRVIDEOSDK_ERR_DEF.values();
        if(nRlst > 0 && nRlst < mRslt.length)
       	 return mRslt[nRlst];
        else {
			return mRslt[0];
		}
	}

	private NativeWebRtcContextRegistry contextRegistry = null;

	/**
	 * 设置日志参数选项
	 * @param _bOpen - 是否开启日志，true则开启
	 */
	public native void setLogOpen(boolean _bOpen);
	/**
	 * 写入相关日志
	 * @param emLogLevel - 日志等级
	 * @param sMsg - 相关日志信息
	 */
	public void writeLog(SDK_LOG_LEVEL_DEF emLogLevel, String sMsg){
		// The enum's ordinal is passed as the native level, so reordering SDK_LOG_LEVEL_DEF
		// changes the levels that get written.
		writeLog(emLogLevel.ordinal(), sMsg);
	}
	private native void writeLog(int level, String sMsg);

	/**
	 * 获取SDK版本号
	 * @return SDK版本号
	 */
	public native String GetQualerexVideoSDKVer();
	
	/**
	 * 是否初始化成功
	 */
	public native boolean isInitSuccess();
	
	/**
	 * This overload is called only from the public init, after the native libraries have loaded.
	 */
	private native int init(SdkInitDat _info);
	/**
	 * 关闭SDK
	 */
	public native void uninit();
    /**
     * 获取当前服务器地址
     */
    public native String serverAddr();
    /**
     * 设置当前服务器地址
     * @param sServerAddr - 服务器地址
     */
    public native void setServerAddr(String sServerAddr);
	
    /**
     * 设置SDK参数
     * @param sParam
     */
	public native void setSDKParams(String sParam);
}
