// Stand-in for the home server client library's data type ElectricalDeviceTariff (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ElectricalDeviceTariff {

    public double Energy;
    public int DomoveaTariffId;
    public int TariffId;
    public boolean IsDomoveaTariff;

    public ElectricalDeviceTariff() {
    }
}
