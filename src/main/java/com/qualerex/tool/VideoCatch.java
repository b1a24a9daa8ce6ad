package com.qualerex.tool;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static android.hardware.Camera.Parameters.PREVIEW_FPS_MAX_INDEX;
import static android.hardware.Camera.Parameters.PREVIEW_FPS_MIN_INDEX;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class VideoCatch implements AutoFocusCallback, PreviewCallback
{
    private final static String TAG = "VideoCatch";
    private static SurfaceTexture mPreviewTexture = null;
    private final static boolean SHOW_FPS = false;
    private static final int MAGIC_TEXTURE_ID = 10;
    private static final int PRE_DATA_COUNT = 4;
    private static final int RATE_SCALE = 1000;

    public SurfaceTexture mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
    private Camera mCamera = null;

    private ReentrantReadWriteLock mBuffersLock = new ReentrantReadWriteLock();
    private byte[][] mBufferDatas = new byte[PRE_DATA_COUNT][];
    private byte[] mCurData1 = null;
    private byte[] mCurData2 = null;
    private byte[] mJniUseData = null;

    private boolean mBPreview = false;
    private boolean mBPreviewCallback = false;
    private BaseHelper mBaseHelper = null;
    private CameraInfo mCameraInfo = null;

    private int mFpsCount = 0;
    private int mGetFpsCount = 0;
    private int mGetDataFpsCount = 0;
    private long mTime = 0;

    public VideoCatch(BaseHelper baseHelper)
    {
        mBaseHelper = baseHelper;
        mBPreview = false;
        mCamera = null;
        // A texture registered through setPreviewTexture before construction replaces the default
        // one; instances made earlier keep their own.
        if (mPreviewTexture != null)
            mSurfaceTexture = mPreviewTexture;

    }

    public static SurfaceTexture getPreviewTexture()
    {
        return mPreviewTexture;
    }

    // Affects only VideoCatch objects constructed afterwards.
    public static void setPreviewTexture(SurfaceTexture mPreviewTexture)
    {
        VideoCatch.mPreviewTexture = mPreviewTexture;
    }

    // Returns entries as "index:facing;" for each camera, or an empty string when there are none.
    public static String EnumerateDeviceNames()
    {
        int iCamCount = Camera.getNumberOfCameras();
        StringBuffer sb = new StringBuffer("");
        if (iCamCount > 0)
        {
            for (int i = 0; i < iCamCount; i++)
            {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                String devId = "" + i;
                String devName = getDevName(cameraInfo.facing);
                sb.append(devId + ":" + devName + ";");
            }
        }
        return sb.toString();
    }

    // Opens the camera with a single attempt and releases it afterwards, so this fails with an
    // empty string while the camera is held elsewhere.
    public static String GetDeviceCapabilities(int devId)
    {
        String rslt = "";
        Log.d(TAG, "GetDeviceCapabilities  begin  " + devId);
        try {
            Camera camera = openCamera(devId, 1);
            if (camera != null) {
                rslt = CameraDeviceCapabilities(camera);
                closeCamera(camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "GetDeviceCapabilities  end  " + devId);
        return rslt;
    }

    // "width:height:format:maxRate;"
    private static String CameraDeviceCapabilities(Camera camera)
    {
        String rslt = "";
        if (camera != null) {
            StringBuffer sb = new StringBuffer("");
            try {
                Parameters parameters = null;
                int iMinRate = 0;
                int iMaxRate = 0;
                parameters = camera.getParameters();
                List<int[]> listRates = parameters.getSupportedPreviewFpsRange();
                // The minimum rate is computed but not part of the output.
                if (listRates.size() > 0) {
                    iMinRate = listRates.get(0)[PREVIEW_FPS_MIN_INDEX];
                    iMaxRate = listRates.get(0)[PREVIEW_FPS_MAX_INDEX];
                }
                for (int index = 1; index < listRates.size(); index++) {
                    if (listRates.get(index)[PREVIEW_FPS_MIN_INDEX] < iMinRate) {
                        iMinRate = listRates.get(index)[PREVIEW_FPS_MIN_INDEX];
                    }
                    if (iMaxRate < listRates.get(index)[PREVIEW_FPS_MAX_INDEX]) {
                        iMaxRate = listRates.get(index)[PREVIEW_FPS_MAX_INDEX];
                    }
                }
                List<Size> listSizes = camera.getParameters()
                        .getSupportedPreviewSizes();
                List<Integer> listColors = camera.getParameters()
                        .getSupportedPreviewFormats();
                for (int i = 0; i < listSizes.size(); i++) {
                    Size tmp = listSizes.get(i);
                    for (int j = 0; j < listColors.size(); j++) {
                        Integer color = listColors.get(j);
                        sb.append(tmp.width + ":" + tmp.height + ":" + color + ":" + (iMaxRate / RATE_SCALE) + ";");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rslt = sb.toString();
        }
        return rslt;
    }

    public String GetDeviceCapabilities()
    {
        return CameraDeviceCapabilities(mCamera);
    }

    static boolean VideoRoot(int devId)
    {
        String path = "/dev/video" + devId;
        File file = new File(path);
        // Only when the node is not both readable and writable is it given, as root, to the app's
        // own uid with owner read and write; the result of that command is returned.
        if (! (file.canWrite() && file.canRead()) ) {
            String cmdStr = "chown " + android.os.Process.myUid() + " " + path + " && chmod u+rw " + path;
            return AndroidTool.suCommand(cmdStr);
        } else {
            return true;
        }
    }

    public boolean bNeedUpsideDown()
    {
        int defaultDegrees = 0;
        Display display = ((WindowManager) mBaseHelper.GetAppContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotationAngle = display.getRotation();
        if (mCameraInfo != null)
        {
            defaultDegrees = mCameraInfo.orientation;
            defaultDegrees %= 360;
            defaultDegrees /= 90;
        }
        // Orientation is reduced to quarter turns, so only a 180 degree sensor mounting counts; an
        // upside-down display cancels that out, hence the inequality.
        boolean bNeed = (defaultDegrees == 2);
        boolean rotBNeed = (rotationAngle == Surface.ROTATION_180 || rotationAngle == Surface.ROTATION_270);
        return bNeed != rotBNeed;
    }

    public int rotateDegree()
    {
        CameraInfo camInfo = mCameraInfo;
        int result = 0;
        Display display = ((WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: result = 0; break;
            case Surface.ROTATION_90: result = 90; break;
            case Surface.ROTATION_180: result = 180; break;
            case Surface.ROTATION_270: result = 270; break;
        }
        // Front sensors are mirrored, so display rotation adds to the sensor orientation; back
        // sensors subtract it. E.g. orientation 270 at ROTATION_90 gives 0 for front and 180 for
        // back.
        if (camInfo.facing == CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + result) % 360;
        } else {
            result = (camInfo.orientation - result + 360) % 360;
        }
        return result;
    }

    public boolean updateFrameInfo(int iSetFps, int iColorStyle, int iWidth, int iHeight)
    {
        boolean rslt = true;
        int realMinRate = 5;
        int realMaxRate = 10;
        int tempRate = 15;
        if (mCamera != null) {
            try {
                Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(iWidth, iHeight);
                parameters.setPreviewFormat(iColorStyle);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                return false;
            }
            int iMinRate = 0;
            int iMaxRate = 0;
            int[] tmpRange;
            List<int[]> listRates = mCamera.getParameters().getSupportedPreviewFpsRange();
            tmpRange = listRates.get(0);

            if (listRates.size() > 0) {
                iMinRate = listRates.get(0)[PREVIEW_FPS_MIN_INDEX];
                iMaxRate = listRates.get(0)[PREVIEW_FPS_MAX_INDEX];
            }
            for (int index = 1; index < listRates.size(); index++)
            {
                int iRange[] = listRates.get(index);
                // Picks a supported range containing the requested fps; ranges are in fps times
                // 1000, so 15 fps matches a range such as 15000..30000. Later matches replace
                // earlier ones.
                if (iRange[PREVIEW_FPS_MIN_INDEX] <= iSetFps * RATE_SCALE &&
                        iRange[PREVIEW_FPS_MAX_INDEX] >= iSetFps * RATE_SCALE ) {
                    tmpRange = iRange;
                }

                if (iRange[PREVIEW_FPS_MIN_INDEX] < iMinRate) {
                    iMinRate = iRange[PREVIEW_FPS_MIN_INDEX];
                }
                if (iMaxRate < iRange[PREVIEW_FPS_MAX_INDEX]) {
                    iMaxRate = iRange[PREVIEW_FPS_MAX_INDEX];
                }
            }

            realMinRate = iMinRate / RATE_SCALE;
            realMaxRate = iMaxRate / RATE_SCALE;

            // The requested rate is clamped to the overall supported span, e.g. a request of 60
            // with ranges up to 30000 becomes 30.
            tempRate = iSetFps;
            if(tempRate < realMinRate){
                tempRate = realMinRate;
            } else if(tempRate > realMaxRate) {
                tempRate = realMaxRate;
            }

            // Try the frame rate, then a fixed fps range, then a supported range containing it
            try {
                Parameters params = mCamera.getParameters();
                params.setPreviewFrameRate(tempRate);
                mCamera.setParameters(params);
            } catch (Exception e) {
                try {
                    Parameters params = mCamera.getParameters();
                    params.setPreviewFpsRange(tempRate * RATE_SCALE, tempRate * RATE_SCALE);
                    mCamera.setParameters(params);
                } catch (Exception e2) {
                    try {
                        Parameters params = mCamera.getParameters();
                        params.setPreviewFpsRange(tmpRange[0], tmpRange[1]);
                        mCamera.setParameters(params);
                    } catch (Exception e3) { }
                }
            }
        } else {
            rslt = false;
        }
        return rslt;
    }


    // Any running capture is stopped first; returns true only after the preview has started and
    // autofocus was requested.
    public boolean startCap(int rate, int dataType, int width, int height)
    {
        boolean bRet = false;
        try {
            stopCap();
            boolean updateFrameInfo = false;
            if (mCamera != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("startCap  rate:").append(rate);
                sb.append("  format:").append(dataType);
                sb.append("  width:").append(width);
                sb.append("  height:").append(height);

                // Size and format must be accepted before buffers are sized, since the buffer
                // length depends on the format actually reported by the camera.
                updateFrameInfo = updateFrameInfo(rate, dataType, width, height);
                if (updateFrameInfo) {
                    if (!"BEXA".equals(mBaseHelper.GetOemKey())) {
                        int bitsPerPixel = ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat());
                        // Buffer size follows the preview format, e.g. 640x480 at 12 bits per
                        // pixel gives 640*480*12/8 = 460800 bytes. For the "BEXA" OEM key no
                        // buffers are allocated and the plain preview callback is used instead.
                        initBuffers(width * height * bitsPerPixel / 8);
                    }
                    setFocusMode(mCamera);

                    setPreviewCallback(this);
                    updateRotation();

                    // The texture must be set before startPreview, since the camera needs a target
                    // to start previewing.
                    mCamera.setPreviewTexture(mSurfaceTexture);
                    mCamera.startPreview();
                    mBPreview = true;
                    clearCountFps();
                    mCamera.autoFocus(this);
                    bRet = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean bUseUseBuffers()
    {
        boolean bRet = false;
        // Buffers exist only after initBuffers, so the first slot decides whether buffered
        // callbacks are used.
        mBuffersLock.writeLock().lock();
        bRet = mBufferDatas[0] != null;
        mBuffersLock.writeLock().unlock();
        return bRet;
    }

    private void initBuffers(int len)
    {
        mBuffersLock.writeLock().lock();
        for (int i = 0; i < PRE_DATA_COUNT; ++i) {
            mBufferDatas[i] = new byte[len];
        }
        mBuffersLock.writeLock().unlock();
        initBufferState();
    }

    private void initBufferState()
    {
        mBuffersLock.writeLock().lock();
        mCurData1 = null;
        mCurData2 = null;
        mJniUseData = null;
        mBuffersLock.writeLock().unlock();
    }

    private void updateRotation()
    {
        try {
            if (mCamera != null && mCameraInfo != null) {
                int rotation = ((WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();
                int degrees = 0;
                CameraInfo info = mCameraInfo;
                switch (rotation) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                int result = 0;
                if (info.facing == CAMERA_FACING_FRONT) {
                    // For front cameras the sum is then negated modulo 360 to undo the mirroring
                    // of the preview, e.g. 270 + 90 = 0 stays 0 and 270 + 0 becomes 90.
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;
                } else {
                    result = (info.orientation - degrees + 360) % 360;
                }
                mCamera.setDisplayOrientation(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Callback is removed before stopping the preview so no frame arrives into a half-stopped
    // session; errors are swallowed and the flags are always cleared.
    public void stopCap()
    {
        try {
            if (mCamera != null) {
                setPreviewCallback(null);
                mCamera.stopPreview();
            }
        } catch (Exception e) {
        }
        mBPreview = false;
        mBPreviewCallback = false;
    }

    // The camera is released and both camera and info are cleared, so initByDevId must be called
    // before capturing again.
    public void destroy()
    {
        stopCap();
        closeCamera(mCamera);
        mCamera = null;
        mCameraInfo = null;
    }

    public boolean checkSession()
    {
        return true;
    }

    public boolean isRunning()
    {
        return mBPreview;
    }

    private static String getDevName(int facing)
    {
        String rslt = "";
        switch (facing) {
            case CAMERA_FACING_BACK : rslt = "CAMERA_FACING_BACK"; break;
            case CAMERA_FACING_FRONT : rslt = "CAMERA_FACING_FRONT"; break;
            default : rslt = "CAMERA_FACING_UNKNOW"; break;
        }
        return rslt;
    }

    // tryCount is the total number of attempts, 200 ms apart; an interrupted wait ends the
    // retries, and null is returned if every attempt fails.
    private static Camera openCamera(int channel, int tryCount)
    {
        Log.d(TAG, "openCamera dev:" + channel + "  tryCount:" + tryCount);
        Camera camera = null;
        while (true) {
            try{
                camera = Camera.open(channel);
                Log.d(TAG, "openCamera camera:" + camera);
            } catch (Exception e) {
                Log.i(TAG, "openCamera fail");
                --tryCount;
                if (tryCount > 0) {
                    try {
                        Thread.sleep(200);
                        continue;
                    }
                    catch (InterruptedException e1) { }
                }
            }
            break;
        }
        Log.d(TAG, "openCamera rslt:" + (camera!=null) );
        return camera;
    }

    private static void closeCamera(Camera camera)
    {
        if (camera != null) {
            try{
                camera.release();
                Log.d(TAG, "closeCamera camera:"+camera);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // The camera info is kept only when opening succeeded, so rotation code sees null info for a
    // failed device.
    public boolean initByDevId(int devid)
    {
        Log.d(TAG, "initByDevId:" + devid);
        destroy();
        CameraInfo camInfo = new CameraInfo();
        Camera.getCameraInfo(devid, camInfo);
        // Up to 15 attempts, about three seconds, to wait for a camera still held by another user.
        int tryCount = 15;
        mCamera = openCamera(devid, tryCount);

        boolean bRet = initDevParameters();
        if (bRet) {
            mCameraInfo = camInfo;
        }
        Log.d(TAG, "initByDevId rslt:" + bRet);
        return bRet;
    }

    // Returns true whenever a camera is open; a rejected orientation setting is ignored.
    private boolean initDevParameters()
    {
        boolean bRet = false;
        if (mCamera != null) {
            bRet = true;
            try {
                Camera.Parameters myParam = mCamera.getParameters();
                myParam.set("orientation", "landscape");
                mCamera.setParameters(myParam);
            } catch (Exception e) { }
        }
        return bRet;
    }

    private void setPreviewCallback(PreviewCallback cb)
    {
        if (mCamera != null) {
            mBuffersLock.writeLock().lock();
            mBPreviewCallback = cb != null;
            // With preallocated buffers the camera only delivers into arrays queued by
            // addCallbackBuffer, so all of them are queued whenever a callback is installed.
            if (bUseUseBuffers()) {
                mCamera.setPreviewCallbackWithBuffer(cb);
                if (mBPreviewCallback) {
                    for (byte[] data : mBufferDatas) {
                        addCallbackBuffer(data);
                    }
                }
            } else {
                mCamera.setPreviewCallback(cb);
            }
            mBuffersLock.writeLock().unlock();
            // Pending and handed-out frames are dropped whenever the callback changes, so no array
            // from an earlier session is returned to the camera.
            initBufferState();
        }
    }

    // Hands the previously returned frame back to the camera and returns the oldest pending frame
    public byte[] getRawData()
    {
        // The frame handed out on the previous call is returned to the camera first, so the caller
        // must be done with the previous array before calling again.
        if (mJniUseData != null)
        {
            addCallbackBuffer(mJniUseData);
            mJniUseData = null;
        }
        mBuffersLock.readLock().lock();
        // The oldest pending frame is taken first, keeping frames in arrival order; with none
        // pending this returns null.
        if(mCurData1 != null) {
            mJniUseData = mCurData1;
            mCurData1 = null;
        } else if(mCurData2 !=null) {
            mJniUseData = mCurData2;
            mCurData2 = null;
        }
        mBuffersLock.readLock().unlock();
        return mJniUseData;
    }

    public void deviceOrientationChanged()
    {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        //----swap----
        mBuffersLock.writeLock().lock();
        addCallbackBuffer(mCurData1);
        mCurData1 = mCurData2;
        mCurData2 = data;
        mBuffersLock.writeLock().unlock();
        countFps();
    }

    private void addCallbackBuffer(byte[] data)
    {
        if (data != null) {
            // Buffers are queued only while a callback is installed and buffers exist; otherwise
            // the array is simply dropped.
            if (mBPreviewCallback && bUseUseBuffers() ) {
                mCamera.addCallbackBuffer(data);
            }
        }
    }

    private void clearCountFps()
    {
        if (SHOW_FPS) {
            mTime = 0;
            mFpsCount = 0;
            mGetDataFpsCount = 0;
            mGetFpsCount = 0;
        }
    }

    // Counting is compiled in only when SHOW_FPS is true; the counters reset once more than a
    // second has passed.
    private void countFps()
    {
        if (SHOW_FPS)
        {
            ++mFpsCount;
            if (System.currentTimeMillis() - mTime > 1000)
            {
                mFpsCount = 0;
                mGetDataFpsCount = 0;
                mGetFpsCount = 0;
                mTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        try {
            setFocusMode(camera);
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Flash off and continuous video focus are set together, so a camera rejecting either keeps
    // both unchanged.
    private void setFocusMode(Camera camera) {
        try {
            Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        } catch (Exception e) {}
    }

}
