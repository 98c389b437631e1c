// Stand-in for the home server client library's data type WeekModel (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class WeekModel extends TimeProgramItem {

    public String Name;
    public String Description;
    public ColorData WeekColor = new ColorData();
    public ProgramIdsByDay[] ProgramIdsByDay = new ProgramIdsByDay[0];

    public WeekModel() {
    }
}
