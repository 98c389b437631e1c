// Stand-in for the home server client library's data type ServerInfoDataV3 (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ServerInfoDataV3 extends ServerInfoData {

    public double Latitude;
    public double Longitude;
    public int UtcOffset;

    public ServerInfoDataV3() {
    }
}
