// Stand-in for the home server client library's data type HouseConfigurationVersionsV3 (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HouseConfigurationVersionsV3 extends HouseConfigurationVersions {

    public HouseConfigurationVersionsV3() {
    }
}
