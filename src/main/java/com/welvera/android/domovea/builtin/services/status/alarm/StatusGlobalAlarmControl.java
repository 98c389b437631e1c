package com.welvera.android.domovea.builtin.services.status.alarm;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

/**
 * Status for global alarm control objects.
 * @see ObjectGlobalAlarmControl
 */
public class StatusGlobalAlarmControl extends AbstractStatusObject {
	
	/** State of the current central.<br>
	 * That can be one of {@link com.welvera.android.domovea.builtin.services.status.alarm.GlobalAlarmControlStateEnum}.
	 */
	public GlobalAlarmControlStateEnum state;
	
	/** State of the group 1 (False if disabled/ inactive).
	 * @see ObjectGlobalAlarmControl#activeGroups group identifier to search on ObjectGlobalAlarmControl
	 */
	public Boolean stateG1;
	
	/** State of the group 2 (False if disabled/ inactive).
	 * @see ObjectGlobalAlarmControl#activeGroups group identifier to search on ObjectGlobalAlarmControl
	 */
	public Boolean stateG2;
	
	/** State of the group 3 (False if disabled/ inactive).
	 * @see ObjectGlobalAlarmControl#activeGroups group identifier to search on ObjectGlobalAlarmControl
	 */
	public Boolean stateG3;
	
	/** State of the group 4 (False if disabled/ inactive).
	 * @see ObjectGlobalAlarmControl#activeGroups group identifier to search on ObjectGlobalAlarmControl
	 */
	public Boolean stateG4;
	
	/** global Status.<br>
	 * This field is used to accurately represent the status of global security<br>
	 * @see ObjectGlobalAlarmControl Identifier for configuration */
	public boolean isBlocked;

	/** There is at least one intrusion alarm. */
	public boolean isIntrusion;

	/** is There an open door? */
	public boolean isDoorOpened;

	/** is There are technical alarms (fire,flood). */
	public boolean isTechnicalAlarm;

	/** is a confirmed intrusion alarm. */
	public boolean isIntrusionConfirmed;

	/** is a confirmed anomaly. */
	public boolean isAnomaly;

	/** is a confirmed fire alarm. */
	public boolean isFireAlarm;

	/** is a silent alert. */
	public boolean isSilentAlert;

	/** is there an full pre-alarm. */
	public boolean isFullPreAlarm;

	/** is there an discrete pre-alarm. */
	public boolean isDiscretePreAlarm;

	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusGlobalAlarmControl(BaseIdentifier identifier) {
		// state and the boxed group flags stateG1 to stateG4 start null, and every primitive flag
		// false. Unboxing a null group flag throws NullPointerException.
		super(identifier);
	}
	
	/**
	 * Partially activated use partial.
	 * @param device the device (not used)
	 * @return true if the state is partial
	 */
	public final boolean isPartialActivated(Device device) {
		// Reference comparison is exact for enum constants, and a null state gives false. The
		// device argument is never read, so null may be passed.
		return state == GlobalAlarmControlStateEnum.PARTIAL;
	}

}
