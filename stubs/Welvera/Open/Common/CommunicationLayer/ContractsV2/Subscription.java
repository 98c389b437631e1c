// Stand-in for the home server client library's data type Subscription (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Subscription extends HistoryItem {

    public int SubscriptionType;
    public int CurrentTariffId;
    public String DeviceTariffUrn;
    public byte[] TariffChangesHistory;

    public Subscription() {
    }
}
