// Stand-in for the home server client library's data type Instance (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Instance {

    public String PatternId;
    public String OriginalDate;
    public String ScheduledDate;
    public int State;

    public Instance() {
    }
}
