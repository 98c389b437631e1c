// Stand-in for the home server client library's data type TimeProgramItem (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class TimeProgramItem {

    public int Id;

    public TimeProgramItem() {
    }
}
