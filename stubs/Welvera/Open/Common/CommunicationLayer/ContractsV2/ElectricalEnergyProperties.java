// Stand-in for the home server client library's data type ElectricalEnergyProperties (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ElectricalEnergyProperties extends DeviceProperties {

    public ElectricalDeviceTariff[] TariffEnergyList = new ElectricalDeviceTariff[0];
    public EnergyHistoryData[] EnergyHistories = new EnergyHistoryData[0];

    public ElectricalEnergyProperties() {
    }
}
