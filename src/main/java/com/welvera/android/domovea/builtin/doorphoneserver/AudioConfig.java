package com.welvera.android.domovea.builtin.doorphoneserver;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioConfig {

	/** The technique to use for audio output */
	public static int getSelectedAudioDriver() {
		// For Android 2.2 and lower, OpenSL is not supported (native code missing)
		// TODO test devices Galaxy Nexus a refaire
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.FROYO){
			return 1;
		} else {
			return 0;
		}
	}

  
	/** The native sample rate for Android audio */
	public static int getNativeSampleRate(ZoiperDoorphoneService act){
		int nSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_VOICE_CALL);
		String manufacturer=Build.MANUFACTURER.toLowerCase();
		String model=Build.MODEL.toLowerCase();
		// From API 17 the AudioManager property replaces the AudioTrack value; a missing or
		// non-numeric property keeps the AudioTrack value.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			AudioManager am = (AudioManager)act.getSystemService(act.AUDIO_SERVICE);
			String sSampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE); // Audio SR
			try {
				nSampleRate = Integer.parseInt(sSampleRate);
			} catch (NumberFormatException e) {
				// keep the AudioTrack value
			}
		}		
		// This device override runs last, so it wins over both sources.
		if(manufacturer.equalsIgnoreCase("samsung") && model.equalsIgnoreCase("Galaxy Nexus")){
			nSampleRate=8000;
		}
	
		
		return nSampleRate;
	}
}
