// Stand-in for the home server client library's data type GetSchedulationDefinition (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetSchedulationDefinition {

    public int ObjectType;
    public Criteria[] Criterias;

    public GetSchedulationDefinition() {
    }

    public GetSchedulationDefinition(int objectType, Criteria[] criterias) {
        ObjectType = objectType;
        Criterias = criterias;
    }
}
