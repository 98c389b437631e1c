// Stand-in for the home server client library's data type TriggerException (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class TriggerException {

    public String BeginDate;
    public String EndDate;

    public TriggerException() {
    }
}
