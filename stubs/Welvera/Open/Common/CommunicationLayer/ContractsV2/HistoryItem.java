// Stand-in for the home server client library's data type HistoryItem (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HistoryItem {

    public int Id;
    public String Name;

    public HistoryItem() {
    }
}
