// Stand-in for the home server client library's data type HouseConfigurationVersions (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HouseConfigurationVersions {

    public String HouseConfigurationVersion;

    public HouseConfigurationVersions() {
    }
}
