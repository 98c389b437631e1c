// Stand-in for the home server client library's data type GetResourceInfoRequest (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetResourceInfoRequest {

    public Criteria[] Criterias;
    public int Type;

    public GetResourceInfoRequest() {
    }

    public GetResourceInfoRequest(Criteria[] criterias, int type) {
        Criterias = criterias;
        Type = type;
    }
}
