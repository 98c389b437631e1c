// Stand-in for the home server client library's data type ProgramCalendar (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProgramCalendar extends TimeProgramItem {

    public int CurrentWeek;
    public int DefaultWeek;
    public int State;

    public ProgramCalendar() {
    }
}
