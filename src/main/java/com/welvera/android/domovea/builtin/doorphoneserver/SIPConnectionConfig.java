package com.welvera.android.domovea.builtin.doorphoneserver;

import android.content.Intent;

import com.welvera.android.domovea.builtin.services.status.camera.DtmfModeEnum;
import com.welvera.android.domovea.builtin.utils.Preconditions;

/**
 * Represents a SIP connection initial state, including connection state.
 *
 */
public class SIPConnectionConfig {

	/** For sending to setup activity */
	public static final String MESSAGE_DOMOVEA_CONNECT_IP = "DomoveaConnectIp";
	/**
	 * Extra keys; the sender must put values under exactly these strings.
	 */
	public static final String MESSAGE_DOMOVEA_CONNECT_PASSWORD = "DomoveaConnectPassword";
	public static final String MESSAGE_DOMOVEA_CONNECT_DTMF_MODE = "DomoveaConnectDtmfMode";
	public static final String MESSAGE_DOMOVEA_CONNECT_DTMF_DOOR_COMMAND = "DomoveaConnectDtmfDoorCommand";
	public static final String MESSAGE_DOMOVEA_CONNECT_DTMF_LIGHT_COMMAND = "DomoveaConnectDtmfLightCommand";
	public static final String MESSAGE_DOMOVEA_CONNECT_LOGIN = "DomoveaConnectLogin";
	
	/** Ip of the door phone to connect to */
	public final String ip;
	
	/** Sip login of the connection */
	public final String login;
	
	/** Sip password of the connection */
	public final String password; 
	
	/**
	 * Never null when built by fromIntent.
	 */
	public final DtmfModeEnum dtmfMode;
	
	/** Dtmf code for commanding the door */
	public final String doorCommand;
	
	/** Dtmf code for commanding the light */
	public final String lightCommand;
	
	public SIPConnectionConfig(String ip, String login, String password,
			DtmfModeEnum dtmfMode, String doorCommand, String lightCommand) {
		this.ip = ip;
		this.login = login;
		this.password = password;
		this.dtmfMode = dtmfMode;
		this.doorCommand = doorCommand;
		this.lightCommand = lightCommand;
	}


    /**
     * Creates a new SIP connection config from an intent.
     * Expects given intents parameters are not null and consistent.
     */
	public static SIPConnectionConfig fromIntent(Intent intent) {
		// A missing required extra fails here instead of producing a config with null fields.
		String ip = Preconditions.checkNotNull(intent.getStringExtra(MESSAGE_DOMOVEA_CONNECT_IP));
		String password = Preconditions.checkNotNull(intent.getStringExtra(MESSAGE_DOMOVEA_CONNECT_PASSWORD));
		String doorCommand = Preconditions.checkNotNull(intent.getStringExtra(MESSAGE_DOMOVEA_CONNECT_DTMF_DOOR_COMMAND));
		String lightCommand = Preconditions.checkNotNull(intent.getStringExtra(MESSAGE_DOMOVEA_CONNECT_DTMF_LIGHT_COMMAND));
		
		String login = tryGetLoginFromIntent(intent);
		DtmfModeEnum dtmfMode = tryGetDtmfModeFromIntent(intent);
		
		return new SIPConnectionConfig(ip, login, password, dtmfMode, doorCommand, lightCommand);
	}


	private static String tryGetLoginFromIntent(Intent intent) {
		// The login travels as an int extra. 0 means absent, so a login of 0 is rejected; 1234
		// becomes "1234".
		int logIn = intent.getIntExtra(SIPConnectionConfig.MESSAGE_DOMOVEA_CONNECT_LOGIN, 0);
		Preconditions.checkState(logIn != 0, "SIP login not properly set");
		return String.valueOf(logIn);
	}
	
	private static DtmfModeEnum tryGetDtmfModeFromIntent(Intent intent) {
		// When the extra is absent, id 2 is looked up; an id with no DtmfModeEnum match fails the
		// null check.
		int defaultValue = 2;
		Integer dtmfModeInt = intent.getIntExtra(MESSAGE_DOMOVEA_CONNECT_DTMF_MODE, defaultValue);
		DtmfModeEnum dtmfMode = DtmfModeEnum.getById(dtmfModeInt);
		Preconditions.checkNotNull(dtmfMode);
		return dtmfMode;
	}
	
}
