// Stand-in for the home server client library's data type DevicePropertyV2 (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class DevicePropertyV2 extends DeviceProperty {

    public int UsageId;
    public int EnergyGatheringId;

    public DevicePropertyV2() {
    }
}
