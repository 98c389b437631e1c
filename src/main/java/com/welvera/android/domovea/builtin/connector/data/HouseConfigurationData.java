package com.welvera.android.domovea.builtin.connector.data;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.HouseStatus;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.Result;

import java.util.List;

/**
 * Contains all configuration information for an house.
 */
public class HouseConfigurationData extends Result {
	
	/** Configuration version as provided by HBOX */
	public String version;
	
	/** List of system tariff */
	public List<Tariff> tariffList;
	
	/** List of system devices */
	public List<Device> deviceList;
	
	/** List of system groups */
	public List<Group> groupList;
	
	/** List of system sequences */
	public List<Sequence> sequenceList;
	
	/** List of system house status */
	public List<HouseStatus> houseStatusList;
	
	/** List of system shortcuts */
	public List<Shortcut> shortcutList;
	
	/** List of system cameras */
	public List<Camera> cameraList;
	
	/**  Id of the tariff version used by the business interface (negative value means the period does not use tariff) */
    public String tariffVersion;
	
	/** Content of a custom configuration node. <cfg>.../cfg> */
	public String customConfiguration;
}
