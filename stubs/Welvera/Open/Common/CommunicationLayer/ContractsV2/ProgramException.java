// Stand-in for the home server client library's data type ProgramException (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProgramException extends TimeProgramItem {

    public String BeginDate;
    public String EndDate;
    public String Target;
    public int Type;

    public ProgramException() {
    }
}
