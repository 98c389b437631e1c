// Stand-in for the home server client library's data type MeasureHistory (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class MeasureHistory extends HistoryItem {

    public int DevicePropertyId;
    public String HistoryDate;

    public MeasureHistory() {
    }
}
