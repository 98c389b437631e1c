// Stand-in for the home server client library's data type WeekHistory (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class WeekHistory extends TimeProgramItem {

    public WeekHistory() {
    }
}
