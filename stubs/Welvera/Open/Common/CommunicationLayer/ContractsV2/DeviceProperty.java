// Stand-in for the home server client library's data type DeviceProperty (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class DeviceProperty extends HistoryItem {

    public String DeviceUrn;
    public int PropertyDataType;
    public int SubscriptionId;
    public boolean IsMeasureEnabled;

    public DeviceProperty() {
    }
}
