// Stand-in for the home server client library's data type StepAction (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class StepAction extends TimeProgramItem {

    public String Method;
    public String Param;
    public String Target;
    public int State;
    public int Type;

    public StepAction() {
    }
}
