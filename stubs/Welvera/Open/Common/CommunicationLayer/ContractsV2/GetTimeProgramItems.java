// Stand-in for the home server client library's data type GetTimeProgramItems (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetTimeProgramItems {

    public Criteria[] Criterias = new Criteria[0];
    public int Type;

    public GetTimeProgramItems() {
    }
}
