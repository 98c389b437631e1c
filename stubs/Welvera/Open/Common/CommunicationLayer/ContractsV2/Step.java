// Stand-in for the home server client library's data type Step (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Step extends TimeProgramItem {

    public String Hour;
    public int Mode;
    public int State;
    public StepAction[] StepActions = new StepAction[0];

    public Step() {
    }
}
