/*
 * Switches an Android device's sound output between earpiece and speakerphone, reads the current
 * route, and mutes or unmutes the microphone, all through the system AudioManager with no state
 * kept between calls. Before changing the speaker route, setSpeakerphoneOn picks an audio mode
 * from the SDK level and the device brand.
 */
package com.qualerex.tool;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AppRTCAudioManager {

	private static final int AUDIO_STREAM = 0;
	/**
	 * Passed to setMode as mode 0, which is AudioManager.MODE_NORMAL.
	 */
	private static final int AUDIO_MODEL = 0;
	/**
	 * 设置Android设备播放声音的位置是听筒还是扬声器
	 * 
	 */
	private static void setSpeakerphoneOn(Context context,boolean on)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int sdk = Build.VERSION.SDK_INT;

		// On SDK 3 or 4, speaker on means normal mode and earpiece means in-call mode; Samsung
		// devices on SDK 5 to 7 use the reverse.
		if (3 == sdk || 4 == sdk) {
			if(on)
			{
				audioManager.setMode(AUDIO_MODEL);
			}
			else
			{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
		else if((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) && (5 == sdk || 6 == sdk || 7 == sdk))
		{
			if(on)
			{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			else
			{
				audioManager.setMode(AUDIO_MODEL);
			}
		}
		else {
			audioManager.setMode(AUDIO_MODEL);
		}

		// The route is written only when it differs from the current one.
		if(audioManager.isSpeakerphoneOn() != on) 
		{
			audioManager.setSpeakerphoneOn(on);
		}

	}
	
	/**
	 * 获取Android设备播放声音的位置是听筒还是扬声器
	 * 
	 */
	private static boolean getSpeakerphoneOn(Context context)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.isSpeakerphoneOn();
	}
	
	/**
	 *设置是否静音
	 * 
	 */
	private static void setMicrophoneMute(Context context,boolean isMuted)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// The mute state is written only when it differs from the current one.
		if(audioManager.isMicrophoneMute() != isMuted) 
		{
			audioManager.setMicrophoneMute(isMuted);
		}		

	}

}
