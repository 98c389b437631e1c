// Stand-in for the home server client library's data type GetProfileItem (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetProfileItem {

    public Criteria[] Criterias;
    public boolean IncludeData;
    public int Type;

    public GetProfileItem() {
    }

    public GetProfileItem(Criteria[] criterias, boolean includeData, int type) {
        Criterias = criterias;
        IncludeData = includeData;
        Type = type;
    }
}
