/*
 * Holds the local SIP port and three audio processing switches as immutable values. They come
 * either from a properties file on the SD card, or from built-in defaults chosen by device
 * manufacturer. Keys missing from a loaded file fall back to the same default strings used to
 * write a new file.
 */
package com.welvera.android.domovea.builtin.doorphoneserver;

import android.os.Build;

import com.welvera.android.domovea.builtin.persistence.FileHelper;

import java.util.Properties;

/**
 *  Holds all configuration data for a SIP connection.
 *  Includes parameters loaded from a properties file or from default values.
 *
 */
public class SIPConfig {

	private static final String AUDIO_ACTIVATE_NOISE_SUPPRESSION = "AUDIO_ACTIVATE_NOISE_SUPPRESSION";
	private static final String AUDIO_ACTIVATE_AUTO_GAIN_CONTROL = "AUDIO_ACTIVATE_AUTO_GAIN_CONTROL";
	private static final String AUDIO_ACTIVATE_ECHO_CANCELLATION = "AUDIO_ACTIVATE_ECHO_CANCELLATION";
	/**
	 * The constant's key text is PORT_SERVER_SIP_PROFIL, and files must use that exact key.
	 */
	private static final String PORT_LOCAL_SIP_PROFIL = "PORT_SERVER_SIP_PROFIL";
		
	private final int port;
	
	private final boolean echoCancellationActivated;
	private final boolean autoGainControlActivated;
	private final boolean noiseSuppressionActivated;
	

	private static final int DEFAULT_VALUE_PORT_LOCAL_SIP =5060;
	private static final String DEFAULT_VALUE_AUDIO_ACTIVATE_NOISE_SUPPRESSION = "false";
	private static final String DEFAULT_VALUE_AUDIO_ACTIVATE_AUTO_GAIN_CONTROL = "false";
	private static final String DEFAULT_VALUE_AUDIO_ACTIVATE_ECHO_CANCELLATION = "false";
	private static final String DEFAULT_VALUE_PORT_LOCAL_SIP_PROFIL = "5060";
	
	
    public SIPConfig(int port, boolean echoCancellationActivated, boolean autoGainControlActivated, boolean noiseSuppressionActivated) {
        this.port = port;

        this.echoCancellationActivated = echoCancellationActivated;
        this.autoGainControlActivated = autoGainControlActivated;
        this.noiseSuppressionActivated = noiseSuppressionActivated;
	}

	public boolean isEchoCancellationActivated() {
		return echoCancellationActivated;
	}

	public boolean isAutoGainControlActivated() {
		return autoGainControlActivated;
	}

	public boolean isNoiseSuppressionActivated() {
		return noiseSuppressionActivated;
	}

	public int getPort() {
		return port;
	}

    /**
	 * Loads configuration from a properties file.
	 */
	public static SIPConfig createFromPropertiesFile(String filePath) {
		Properties prop;
		try {
			 // If loading throws IllegalStateException, defaults are built and written to the same
			 // path, so the next run finds a file; this call uses those defaults.
			 prop = FileHelper.loadPropertiesFileFromSDCard(filePath);
		} catch (IllegalStateException e){
			prop = createDefaultPropertiesFiles();
			FileHelper.storePropertiesFileToSDCard(filePath, prop);
		}
        // A null result from the loader also falls back to defaults, but nothing is written in
        // that case.
        if(prop==null) prop = createDefaultPropertiesFiles();
        // Use default value if no value has been fount
        int localPort = Integer.parseInt(prop.getProperty(PORT_LOCAL_SIP_PROFIL, DEFAULT_VALUE_PORT_LOCAL_SIP_PROFIL));

        // Boolean.parseBoolean gives false for anything but case-insensitive "true", so a misspelt
        // value turns the feature off.
        boolean saEchoCancellationActivated = Boolean.parseBoolean(prop.getProperty(AUDIO_ACTIVATE_ECHO_CANCELLATION, DEFAULT_VALUE_AUDIO_ACTIVATE_ECHO_CANCELLATION));
        boolean saAutoGainControlActivated= Boolean.parseBoolean(prop.getProperty(AUDIO_ACTIVATE_AUTO_GAIN_CONTROL, DEFAULT_VALUE_AUDIO_ACTIVATE_AUTO_GAIN_CONTROL));
        boolean saNoiseSuppressionActivated = Boolean.parseBoolean(prop.getProperty(AUDIO_ACTIVATE_NOISE_SUPPRESSION, DEFAULT_VALUE_AUDIO_ACTIVATE_NOISE_SUPPRESSION));        
		  
        return new SIPConfig(localPort, saEchoCancellationActivated, saAutoGainControlActivated, saNoiseSuppressionActivated);
	}

    public static SIPConfig createFromDefaultValues() {
    	
    	// Only an exact, case-sensitive manufacturer match turns all audio processing off. Every
    	// other device gets echo cancellation and gain control on and noise suppression off. Both
    	// use port 5060.
    	if(Build.MANUFACTURER.equals("WELVERA")) {// Config TBUS
    		return new SIPConfig(DEFAULT_VALUE_PORT_LOCAL_SIP, false, false, false);
    	}
    	else {// Config Generic
    		return new SIPConfig(DEFAULT_VALUE_PORT_LOCAL_SIP, true, true, false);
    	}
    }
    
    /**
     * The default file sets port 5060 and all three audio switches to false, unlike the generic
     * result of createFromDefaultValues.
     */
    private static Properties createDefaultPropertiesFiles() {
    	Properties properties = new Properties();
        properties.setProperty(PORT_LOCAL_SIP_PROFIL, DEFAULT_VALUE_PORT_LOCAL_SIP_PROFIL);
        properties.setProperty(AUDIO_ACTIVATE_NOISE_SUPPRESSION, DEFAULT_VALUE_AUDIO_ACTIVATE_NOISE_SUPPRESSION);
        properties.setProperty(AUDIO_ACTIVATE_AUTO_GAIN_CONTROL, DEFAULT_VALUE_AUDIO_ACTIVATE_AUTO_GAIN_CONTROL);
        properties.setProperty(AUDIO_ACTIVATE_ECHO_CANCELLATION, DEFAULT_VALUE_AUDIO_ACTIVATE_ECHO_CANCELLATION);
        
		return properties;
	}

   
}
