// Stand-in for the home server client library's data type EnergyHistoryData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class EnergyHistoryData {

    public double Cost;
    public double Energy;
    public String Date;

    public EnergyHistoryData() {
    }
}
