// Stand-in for the home server client library's data type ServerInfoData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ServerInfoData {

    public String CurrencySymbol;
    public String Version;
    public String ServerUrn;
    public String OSVersion;
    public int PlatformIdentifier;

    public ServerInfoData() {
    }
}
