// Stand-in for the home server client library's data type SubscriptionV2 (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class SubscriptionV2 extends Subscription {

    public boolean IsProduction;
    public boolean IsDefault;

    public SubscriptionV2() {
    }
}
