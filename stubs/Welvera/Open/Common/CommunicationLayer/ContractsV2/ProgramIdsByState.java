// Stand-in for the home server client library's data type ProgramIdsByState (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProgramIdsByState {

    public int State;
    public int[] ProgramIds = new int[0];

    public ProgramIdsByState() {
    }
}
