// Stand-in for the home server client library's data type GetProfileItemsRequest (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetProfileItemsRequest {

    public GetProfileItem[] Items;

    public GetProfileItemsRequest() {
    }

    public GetProfileItemsRequest(GetProfileItem[] items) {
        Items = items;
    }
}
