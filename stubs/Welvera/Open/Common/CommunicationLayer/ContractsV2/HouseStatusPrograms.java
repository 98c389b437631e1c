// Stand-in for the home server client library's data type HouseStatusPrograms (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class HouseStatusPrograms extends TimeProgramItem {

    public ProgramIdsByState[] ProgramIdsByState = new ProgramIdsByState[0];

    public HouseStatusPrograms() {
    }
}
