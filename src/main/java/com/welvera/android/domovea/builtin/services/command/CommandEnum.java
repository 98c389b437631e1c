/*
 * Maps each supported command to two wire names, one in localCommandName and one in
 * webCommandName, plus a CommandTypeEnum that is SERVER except for the SIP door phone commands. A
 * null name means that side has no name for the command, and many constants share the same
 * strings, so a name alone does not identify one constant.
 */
package com.welvera.android.domovea.builtin.services.command;

public enum CommandEnum {

	/**
	 * The old and new alarm controls differ only in their names: the old one sends TurnOnOff
	 * locally, the new one sends command_general on the web side, and both meet at SetAlarmTarget
	 * on the other side.
	 */
	ALARMCONTROLOLD_SETALARMTARGET("TurnOnOff", "SetAlarmTarget"),
	ALARMCONTROLNEW_SETALARMTARGET("SetAlarmTarget", "command_general"),
	ALARMZONE_SETALARMTARGET("SetAlarmTarget", "SetAlarmTarget"),
	ALARMCONTROL_CHANGECODE("ChangeCode", "ChangeCode"),
	ALARMCONTROL_CHECKCODE("CheckCode", "CheckCode"),
	/**
	 * Group targets are split differently per side: locally one SetAlarmGroupTarget command, on
	 * the web side four separate per-group commands with no local name.
	 */
	ALARMCONTROL_SETALARMGROUPTARGET("SetAlarmGroupTarget", null),
	ALARMCONTROL_SETALARMGROUPTARGET1(null, "command_group1"),
	ALARMCONTROL_SETALARMGROUPTARGET2(null, "command_group2"),
	ALARMCONTROL_SETALARMGROUPTARGET3(null, "command_group3"),
	ALARMCONTROL_SETALARMGROUPTARGET4(null, "command_group4"),

	AUDIOZONE_NEXTSOURCE("NextSource", "NextSource"),
	AUDIOZONE_PREVIOUSSOURCE("PreviousSource", "PreviousSource"),
	AUDIOZONE_SETMUTE("SetMute", "SetMute"),
	AUDIOZONE_SETTARGET("SetTarget", "SetTarget"),
	AUDIOZONE_SETVOLUMETARGET("SetVolumeTarget", "SetVolumeTarget"),
	AUDIOZONE_STEPDOWN("StepDown", "StepDown"),
	AUDIOZONE_STEPUP("StepUp", "StepUp"),

	BINARYOUTPUT_SETTARGET("SetTarget", "SetTarget"),
	/**
	 * These two carry the same names as SET_TIMER_CONFIGURATION and SET_TIMER_STATE below and
	 * likewise have no web name.
	 */
	BINARYOUTPUT_SETTIMERCONFIGURATION("SetTimerConfiguration", null),
	BINARYOUTPUT_SETTIMERSTATE("SetTimerState", null),

	CAMERA_REFRESH("Refresh", "Refresh"),
	/**
	 * Here the local and web names differ, TakeCameraSnapshot against TakeSnapshot, so each side
	 * must read its own field.
	 */
	CAMERA_TAKESNAPSHOT("TakeCameraSnapshot", "TakeSnapshot"),

	/**
	 * The dead-man button commands have a local name only; their webCommandName is null.
	 */
	DEADMANBUTTON_OPEN("Open", null),
	DEADMANBUTTON_CLOSE("Close", null),
	DEADMANBUTTON_STOP("Stop", null),
	/**
	 * Local SetLoadLevelTarget becomes SetLoadLevel on the web side; RGBLIGHT_SETLOADLEVELTARGET
	 * uses the same pair.
	 */
	DIMMABLELIGHT_SETLOADLEVELTARGET("SetLoadLevelTarget", "SetLoadLevel"),

	ECSMODESELECTOR_DEROGATE("Derogate", "Derogate"),
	ECSMODESELECTOR_SETPRIORITYSTATETARGET("SetPriorityStateTarget", "SetPriorityStateTarget"),
	EXTENDEDSHUTTER_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),
	EXTENDEDSHUTTER_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
	EXTENDEDSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	EXTENDEDSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	EXTENDEDSHUTTERBLIND_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),
	EXTENDEDSHUTTERBLIND_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
	EXTENDEDSHUTTERBLIND_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	EXTENDEDSHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
	EXTENDEDSHUTTERBLIND_STEPUP("StepUp", "StepUp"),
	EXTENDEDSHUTTERBLIND_SETINCLINATION("SetInclinationTarget", "SetInclinationTarget"),
	EXTENDEDSHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	/**
	 * GENERIC_DEVICE_SEND and HOMESTATUS_SETVALUE share the web name SetValue while their local
	 * names differ, so the web name cannot tell them apart.
	 */
	GENERIC_DEVICE_SEND("WriteValue", "SetValue"),

	GLOBALMODESELECTOR_SELECTZONE("SelectZone", "SelectZone"),
	GLOBALMODESELECTOR_SETTARGET("SetTarget", "SetTarget"),

	HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE("SetHeatingCoolingMode", "SetHeatingCoolingMode"),
	HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
	HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
	HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),

	HOMESTATUS_SETVALUE("SetHouseStatus", "SetValue"),

	/**
	 * Boost speed and the timer commands below are local only.
	 */
	SET_BOOST_SPEED("SetBoostSpeed", null),
	SET_TARGET("SetTarget", "SetTarget"),

	SET_TIMER_STATE("SetTimerState", null),
	SET_TIMER_CONFIGURATION("SetTimerConfiguration", null),

	MIXEDSHUTTER_OPEN("Open", "Open"),
	MIXEDSHUTTER_CLOSE("Close", "Close"),
	MIXEDSHUTTER_STOP("Stop", "Stop"),
	MIXEDSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	MIXEDSHUTTER_SETPOSITIONSTEPDELTA("SetPositionStepDelta", "SetPositionStepDelta"),
	MIXEDSHUTTER_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
	MIXEDSHUTTER_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),
	MIXEDSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	MIXEDSHUTTERBLIND_OPEN("Open", "Open"),
	MIXEDSHUTTERBLIND_CLOSE("Close", "Close"),
	MIXEDSHUTTERBLIND_STOP("Stop", "Stop"),
	MIXEDSHUTTERBLIND_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	MIXEDSHUTTERBLIND_SETPOSITIONSTEPDELTA("SetPositionStepDelta", "SetPositionStepDelta"),
	MIXEDSHUTTERBLIND_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
	MIXEDSHUTTERBLIND_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),
	MIXEDSHUTTERBLIND_SETINCLINAISONTARGET("SetInclinationTarget", "SetInclinationTarget"),
	MIXEDSHUTTERBLIND_STEPUP("StepUp", "StepUp"),
	MIXEDSHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
	MIXEDSHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	OTHERSHUTTER_CLOSE("Close", "Close"),
	OTHERSHUTTER_OPEN("Open", "Open"),
	OTHERSHUTTER_STOP("Stop", "Stop"),
	OTHERSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	OTHERSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	PRIORITY_SETPRIORITYSTATETARGET("SetPriorityStateTarget", "SetPriorityStateTarget"),
	PTZCAMERA_MOVE("Move", "Move"),
	PTZCAMERA_ZOOM("Zoom", "Zoom"),
	PULSEBUTTON_PULSE("Pulse", "Pulse"),
	PUSHBUTTON_SETTARGET("SetTarget", "SetTarget"),
	RELATIVEDIMMABLELIGHT_STEPDOWN("StepDown", "StepDown"),
	RELATIVEDIMMABLELIGHT_STEPUP("StepUp", "StepUp"),
	RELATIVEDIMMABLELIGHT_STOP("Stop", "Stop"),
	SCENE_LEARN("Learn", "Learn"),
	SCENE_LAUNCH("Launch", "Launch"),
	SEQUENCE_EXECUTESEQUENCEACTION("ExecuteSequenceAction", "ExecuteSequenceAction"),

	/**
	 * Local SetSequenceMode is sent as SetMode on the web side; the occurrence update that follows
	 * has a local name only.
	 */
	SEQUENCE_SETMODE("SetSequenceMode", "SetMode"),
	SEQUENCE_OCCURENCE_UPDATE("SetScheduledInstanceState", null),
	SHUTTER_CLOSE("Close", "Close"),
	SHUTTER_OPEN("Open", "Open"),
	SHUTTER_STOP("Stop", "Stop"),
	SHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
	SHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

	SHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
	SHUTTERBLIND_STEPUP("StepUp", "StepUp"),
	SHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),
	THERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
	THERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
	THERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),

	CAMERA_PRESET("GotoPreset", "GotoPreset"),

	RGBLIGHT_SETTARGET("SetTarget", "SetTarget"),
	RGBLIGHT_SETLOADLEVELTARGET("SetLoadLevelTarget", "SetLoadLevel"),

	RGBLIGHT_SET_PRESET("SetPreset", "SetPreset"),
	RGBLIGHT_PLAY_PRESET("PlayPreset", "PlayPreset"),

	RGBLIGHT_SET_RED_VALUE_TARGET("SetRedValueTarget", "SetRedValueTarget"),
	RGBLIGHT_SET_GREEN_VALUE_TARGET("SetGreenValueTarget", "SetGreenValueTarget"),
	RGBLIGHT_SET_BLUE_VALUE_TARGET("SetBlueValueTarget", "SetBlueValueTarget"),

	RGBLIGHT_SET_HUE_VALUE_TARGET("SetHueValueTarget", "SetHueValueTarget"),
	RGBLIGHT_SET_SATURATION_VALUE("SetSaturationValue", "SetSaturationValue"),
	RGBLIGHT_SET_HSV_VALUE("SetHSVTarget", "SetHSVTarget"),
	RGBLIGHT_SET_RGB_VALUE("SetRGBTarget", "SetRGBTarget"),
	RGBLIGHT_STEPDOWN("StepDown", "StepDown"),
	RGBLIGHT_STEPUP("StepUp", "StepUp"),

	GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE("SetHeatingCoolingMode", "SetHeatingCoolingMode"),
	GENERICTHERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
	GENERICTHERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
	GENERICTHERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),

	/**
	 * The only constants built with the three-argument constructor, so these seven are the only
	 * ones whose commandType is SIP.
	 */
	DOORPHONE_SIP_OUTCOMING_CALL("Call", "Call", CommandTypeEnum.SIP),
	DOORPHONE_SIP_CALL_HANGUP("Hangup", "Hangup", CommandTypeEnum.SIP),
	DOORPHONE_SIP_CALL_IGNORE("Ignore", "Ignore", CommandTypeEnum.SIP),
	DOORPHONE_SIP_CALL_REJECTED("Reject", "Reject", CommandTypeEnum.SIP),
	DOORPHONE_SIP_DOOROPENER("Open", "Open", CommandTypeEnum.SIP),
	DOORPHONE_SIP_DOORLIGHT("TurnOnLight", "TurnOnLight", CommandTypeEnum.SIP),
	DOORPHONE_SIP_ACCEPT_CALL("AcceptCall", "AcceptCall", CommandTypeEnum.SIP),

	/**
	 * SetMetadata and DynamicBoost below have a local name only.
	 */
	SET_METADATA("SetMetadata", null),

	DYNAMIC_BOOST("DynamicBoost", null),

	VENTILATION_SETSPEED("SetVentilationSpeed", "SetVentilationSpeed"),
	VENTILATION_STARTBOOST("StartBoost", "StartBoost"),
	VENTILATION_SETTARGET("SetTarget", "SetTarget"),

	WEATHER_COMFORT_SETENABLED("SetWeatherComfort", "SetWeatherComfort"),
	/**
	 * Sun tracking is split differently per side: locally there is a general switch, a
	 * front-taking command, an all-fronts command and one command per front; the web side has only
	 * the front-taking and all-fronts commands.
	 */
	WEATHER_COMFORT_ST_SETENABLED("SetSunTracking", null),
	WEATHER_COMFORT_ST_SETFRONTENABLED("SetSunTrackingOnSpecificFront", "SetSunTrackingOnSpecificFront"),
	WEATHER_COMFORT_ST_SETALLFRONTS("SetSunTrackingAllFronts", "SetSunTrackingAllFronts"),
	WEATHER_COMFORT_ST_FRONT1("SetSunTrackingOnFront1", null),
	WEATHER_COMFORT_ST_FRONT2("SetSunTrackingOnFront2", null),
	WEATHER_COMFORT_ST_FRONT3("SetSunTrackingOnFront3", null),
	WEATHER_COMFORT_ST_FRONT4("SetSunTrackingOnFront4", null),

	/**
	 * The last two map the default set point steps with identical names on both sides.
	 */
	ATC_DEFAULT_STEPDOWN_TOMODE("DefaultSetPointStepDown", "DefaultSetPointStepDown"),
	ATC_DEFAULT_STEPUP_TOMODE("DefaultSetPointStepUp", "DefaultSetPointStepUp");

	/**
	 * Name used when talking locally, read from the first constructor argument; may be null.
	 */
	public String localCommandName;
	/**
	 * Name used on the web side, read from the second constructor argument; may be null.
	 */
	public String webCommandName;
	public CommandTypeEnum commandType;

	/**
	 * Used by every constant except the SIP door phone ones, and it fixes commandType to SERVER.
	 */
	private CommandEnum(String nativeCommandName, String weboipCommandName) {
		this.localCommandName = nativeCommandName;
		this.webCommandName = weboipCommandName;
		this.commandType = CommandTypeEnum.SERVER;
	}

	private CommandEnum(String nativeCommandName, String weboipCommandName, CommandTypeEnum commandType) {
		this.localCommandName = nativeCommandName;
		this.webCommandName = weboipCommandName;
		this.commandType = commandType;
	}
}
