// Stand-in for the home server client library's data type TimeProgram (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class TimeProgram extends TimeProgramItem {

    public String Name;
    public String Description;
    public String Icon;
    public int State;
    public int[] StepIds = new int[0];

    public TimeProgram() {
    }
}
