/*
 * Wraps an Android MediaCodec H.264 encoder that uses the synchronous buffer-array API. The
 * constructor creates the codec. startEncoder tries each color format in turn until configure
 * succeeds, then starts the codec. encode pushes one raw frame and polls briefly for one encoded
 * buffer. stopEncoder stops the codec. Calls to encode must come after a successful startEncoder.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaEncoder {
	private static final String TAG = "MediaEncoder";

	// 参数
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	/**
	 * The value is in microseconds; with four polls, encode waits up to about 44 ms for output.
	 */
	private static final int TIMEOUT_USEC = 11000; //11毫秒

	//颜色格式
	private static final int[] COLOR_FORMATS = 
		{
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
		};
	
	// 对象定义
	private boolean mBMediaCodecStarted = false;
	/**
	 * Starts true and becomes false only when the semi-planar format, index 2, is the one
	 * accepted.
	 */
	private boolean mBSupportYUV420P = true;
	private MediaCodec mMediaCodec = null;

	/**
	 * 构造
	 */
	@SuppressLint("NewApi")
	public MediaEncoder() throws IOException {
		//创建编码器
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mBMediaCodecStarted = false;
		
		//枚举支持的编码器参数
		enumSupportFormat();
	}
	
	/**
	 * 枚举支持的格列表
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void enumSupportFormat()
	{
	}
	
	/**
	 * 启动编码器
	 */
	public boolean startEncoder(int frameRate,int bitrate,int width,int height)
	{
		// Declared outside the loop so its final value shows which format configured; it equals
		// COLOR_FORMATS.length when none did.
		int i = 0;
		
		try
		{
			//轮询所有的格式，直到有一种支持为止
			for(i=0;i<COLOR_FORMATS.length;i++)
			{
				if(!this.configureEncoder(frameRate, bitrate, width, height, COLOR_FORMATS[i]))
				{
					continue;
				}
				
				break;
			}
			
			//支持的格式
			if(i<COLOR_FORMATS.length)
			{
				// Indices 0 and 1 are planar formats. For example, if planar fails and
				// packed-planar configures, i is 1 and the flag stays true.
				if(i > 1)
				{
					mBSupportYUV420P = false;
				}
			}
			else
			{
				return false;				
			}		
		
			// If start throws, the method returns false and mBMediaCodecStarted stays false.
			mMediaCodec.start();
			mBMediaCodecStarted = true;
			return true;		
		}
		catch(Exception ex)
		{
			return false;
		}

	}
	
	/**
	 * 配置编码器
	 */
	public boolean configureEncoder(int frameRate,int bitrate,int width,int height,int colorFormat)
	{
		// 创建Format对象，并设置属性
		try
		{
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate); 
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate); 
			// Requests one key frame per second of video.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); 
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
			format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
	
			// An unsupported color format makes configure fail, so returning false lets
			// startEncoder move on to the next format.
			if(configureEncoder(format))
			{
				StringBuffer sb = new StringBuffer();
				
				sb.append("configureEncoder");
				sb.append(" frameRate:").append(frameRate);
				sb.append(" bitrate:").append(bitrate);
				sb.append(" width:").append(width);
				sb.append(" height:").append(height);
				sb.append(" colorFormat:").append(colorFormat);
				
				Log.d(TAG, sb.toString());
				
				return true;
			}
			else
			{
				return false;
			}		
		}catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 配置编码器
	 */
	private boolean configureEncoder(MediaFormat format)
	{
		//配置编码器
		try
		{
			// Configures the codec with no output surface and no crypto, as an encoder; any
			// exception becomes false.
			mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 编码
	 */
	public MedaiEncodeRslt encode(byte[] data,long presentationTimeUs)
	{
		MedaiEncodeRslt rslt = null;
		
		try {
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
	
	        //告知编码器数据已准备好
	        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
	        
	        if (inputBufferIndex >= 0) 
	        {
	        	//填充数据
	            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
	            inputBuffer.clear();
	            // If data is larger than the buffer's capacity, put throws; the catch then prints
	            // the error.
	            inputBuffer.put(data);
	           
	            //发送给编码器
	            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTimeUs, 0);
	        }
	
	        //获取编码器内的数据
	        BufferInfo info = new BufferInfo();
	        int outputBufferIndex = -1;
	        
	        //确保拿到数据，但不能无限死等，因为部分机型可能其实还在编码状态，但其实没数据，导致后面堵塞
	        for(int i=0;i<4;i++)
	        {
	        	outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);
	        	
	        	//有数据了
	        	if(outputBufferIndex >= 0)
	        	{
	        		break;
	        	}	        	
	        }
	
	        // Negative results such as format or buffer-change notices count as no data here, and
	        // in that case the method returns null.
	        if (outputBufferIndex >= 0) 
	        {
	            rslt = new MedaiEncodeRslt();
	            
	        	ByteBuffer outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
	
	        	rslt.rsltData = new byte[info.size];
	        	outputBuffer.get(rslt.rsltData);
	        	
	        	rslt.rsltDataSize = rslt.rsltData.length;
	        	// Equality means this is true only when the key-frame flag is the only flag set;
	        	// for example, key plus codec-config gives false.
	        	rslt.isKeyFrame = (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME);
	        	rslt.presentationTimeUs = info.presentationTimeUs;
	        	// Treats the first four bytes as an Annex B start code, so the low five bits of
	        	// byte 4 give the NAL type, where 7 is SPS and 8 is PPS; for example, 0x67 & 0x1F
	        	// = 7.
	        	rslt.hasPPSSPS=(((rslt.rsltData[4] & 0x1F) == 7) || ((rslt.rsltData[4] & 0x1F) == 8));
	        	
	            // Returns the buffer to the codec after the copy; false means it is not rendered.
	            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return rslt;
	}
	
	
	
	/**
	 * 停止编码器
	 */
	public void stopEncoder() {
		Log.d(TAG, "stopEncoder");
		mBMediaCodecStarted = false;
		mMediaCodec.stop();
	}
}
