// Stand-in for the home server client library's data type CalendarDefinition (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class CalendarDefinition {

    public int CurrentWeek;
    public int DefaultWeek;
    public int State;
    public TimeProgram[] Programs = new TimeProgram[0];

    public CalendarDefinition() {
    }
}
