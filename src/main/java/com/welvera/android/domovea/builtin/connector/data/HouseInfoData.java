package com.welvera.android.domovea.builtin.connector.data;

import com.welvera.android.domovea.builtin.connector.common.Result;

import java.util.Date;

/**
 * Holds information about data not linked to house configuration.
 */
public class HouseInfoData extends Result {

	/**
	 * Read from the "HouseId" JSON key by BusinessObjectWebMapper.
	 */
	public String houseId; 
	
	/** Configuration version. Only useful to detect a configuration update. Do not parse this value, it is undocumented.*/
	public String versionConfiguration;
	
	/** Indicates if house's Hbox is online */
	public boolean isOnline;
	
	/** Remote access is possible if enabled on the Hbox */
	public boolean remoteAccess;
	
	/** Camera url used to store images provided by Hbox*/
	public String cameraUrl;

	/** Symbol of the currency being used for the selected house. */
	public String currencySymbol;
	
	/** Longitude of the system as configured for the HBOX */
    public String longitude;
	
	/** Latitude of the system as configured for the HBOX */
    public String latitude;
	
	/** Version of the web service running the business interface */
    public String versionWS;
	
	/** Version of the OS Server */
    public String versionServer;
	
	/** Current date according the HBOX */
    public Long dateHBOX;
    
    /**
     * Empty string, not null, when the JSON has no "ServerUrn" key.
     */
    public String serverUrn;
    
    public String osServer;
    
    /**
     * BusinessObjectWebMapper does not fill utcOffset or the timeZoneInformation fields, so after
     * that mapping they keep their defaults (0 or null).
     */
    public int utcOffset;
    public String timeZoneInformationYear1;
    public String timeZoneInformationYear2;
    public int timeZoneInformationDeltaYear1;
    public int timeZoneInformationDeltaYear2;
    public Date timeZoneInformationStartSummerYear1;
    public Date timeZoneInformationEndSummerYear1;
    public Date timeZoneInformationStartSummerYear2;
    public Date timeZoneInformationEndSummerYear2;
}
