// Stand-in for the home server client library's data type HistoryItemData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HistoryItemData {

    public int Id;

    public HistoryItemData() {
    }
}
