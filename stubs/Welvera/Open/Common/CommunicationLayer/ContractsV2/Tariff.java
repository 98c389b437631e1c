// Stand-in for the home server client library's data type Tariff (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Tariff extends HistoryItem {

    public double Cost;
    public int DeviceTariffId;
    public int SubscriptionId;
    public boolean IsUsed;
    public byte[] History;

    public Tariff() {
    }
}
