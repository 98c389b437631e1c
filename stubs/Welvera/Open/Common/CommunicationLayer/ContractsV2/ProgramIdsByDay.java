// Stand-in for the home server client library's data type ProgramIdsByDay (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProgramIdsByDay {

    public int Day;
    public int[] ProgramIds = new int[0];

    public ProgramIdsByDay() {
    }
}
