// Stand-in for the home server client library's data type HistoryItemOperation (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HistoryItemOperation {

    public HistoryItem Item;
    public int Operation;

    public HistoryItemOperation() {
    }
}
