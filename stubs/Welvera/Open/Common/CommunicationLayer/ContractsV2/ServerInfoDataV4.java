// Stand-in for the home server client library's data type ServerInfoDataV4 (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ServerInfoDataV4 extends ServerInfoDataV3 {

    public String TimeZoneInformation;

    public ServerInfoDataV4() {
    }
}
