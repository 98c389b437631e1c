/*
 * Plain data holder for a house's identity, versions, connection dates and summer-time settings,
 * with one helper that orders a list of houses by their ordering field. Fields are public and set
 * directly by callers; nothing here checks or derives them.
 */
package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.services.settings.SearchFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A house the app connects to: a local home server reached by host name, or a house of a remote
 * portal account. Stored in the server table.
 */
public class Server {

    public int id;
    public int fkUser;
    public int ordering;
    public Integer profileId;
    public int utcOffset;

    /**
     * Boxed, so these references can hold null, unlike the int ids above.
     */
    public Integer fkFavoriteRoot;
    public Integer fkDefaultGroup;
    public Integer fkRootGroup;
    public Integer fkDefaultThermostat;
    public Integer fkDefaultWeatherStation;

    public String friendlyName;
    public String hostName;
    public String netbiosName;
    public String serverGUID;
    public String serverUrn;
    public String serverVersion;
    public String webServiceVersion;
    public String houseConfigurationVersion;
    public String customConfigurationnVersion;
    public String tariffVersion;
    public String measureVersion;
    public String cameraUrl;
    public String currencySymbol;
    public String latitude;
    public String longitude;
    public String os;

    public Date firstConnectionDate;
    public Date lastConnectionDate;
    public Date lastDataUpdate;

    /**
     * Two copies of the TimeZoneInformation fields, one set for each of two years.
     */
    public String timeZoneInformationYear1;
    public Date timeZoneInformationStartSummerYear1;
    public Date timeZoneInformationEndSummerYear1;
    public int timeZoneInformationDeltaYear1;
    public String timeZoneInformationYear2;
    public Date timeZoneInformationStartSummerYear2;
    public Date timeZoneInformationEndSummerYear2;
    public int timeZoneInformationDeltaYear2;

    public boolean localServer;
    public boolean remoteAccess;
    /**
     * Boolean rather than boolean, so it can also be null besides true and false.
     */
    public Boolean online;
    public SearchFilter searchFilter;

    /**
     * Sorts the list in place by the user's ordering.
     */
    public static void orderServerList(List<Server> serverList) {
        // Ascending, so a lower ordering comes first; Collections.sort is stable, so houses with
        // equal ordering keep their order in the list.
        Collections.sort(serverList, new Comparator<Server>() {
            @Override
            public int compare(Server lhs, Server rhs) {
                return lhs.ordering - rhs.ordering;
            }
        });
    }
}
