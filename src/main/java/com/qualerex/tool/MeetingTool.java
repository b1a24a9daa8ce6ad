/*
 * Audio-routing helper bound to a BaseHelper, whose app context supplies the AudioManager.
 * resetAudioOutput returns the device to normal mode with the speakerphone off.
 */
package com.qualerex.tool;

import android.content.Context;
import android.media.AudioManager;

/**
 * 会议的音频路由工具
 */
public class MeetingTool
{
	/**
	 * 重启会议的广播
	 */
	public static final String ACTION_RESTART_MEETING = "MeetingHelper.ACTION_RESTART_MEETING";

	private BaseHelper mBaseHelper = null;

	MeetingTool(BaseHelper baseHelper)
	{
		// The helper is kept and asked for its context on each call, not once here.
		mBaseHelper = baseHelper;
	}

	/**
	 * 清理缓存中的音频路由信息：恢复普通模式，关闭扬声器
	 */
	public void resetAudioOutput()
	{
		AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
		// Normal mode is set first, then the speaker is switched off.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
	}
}
