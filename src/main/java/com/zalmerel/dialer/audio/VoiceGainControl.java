/*
 * Both methods get the audio service through the service's context; when that context is gone,
 * setGain does nothing and isHdVoice reports false.
 */
package com.zalmerel.dialer.audio;

import android.content.Context;
import android.media.AudioManager;

import com.zalmerel.dialer.CksTabService;

/**
 * Applies the volume dialog's level to the voice-call stream. Levels above the stream's maximum
 * index are speaker gain steps, shown as HD voice.
 */
public class VoiceGainControl {

	private static AudioManager getAudioManager() {
		Context context = CksTabService.getAppContext();
		return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void setGain(int level) {
		AudioManager audioManager = getAudioManager();
		if (audioManager == null)
			return;
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Levels past the stream maximum are clamped, so with a maximum of 7 a level of 9 sets 7
		// and the excess is left to the gain steps.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Math.min(level, max), 0);
	}

	public static boolean isHdVoice(int level) {
		AudioManager audioManager = getAudioManager();
		return audioManager != null
				&& level > audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}
}
