// Stand-in for the home server client library's data type Usage (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Usage {

    public int Id;
    public String Name;
    public int EnergyType;

    public Usage() {
    }
}
