// Stand-in for the home server client library's data type GetSchedulationDefinitionsRequest (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class GetSchedulationDefinitionsRequest {

    public GetSchedulationDefinition[] Definitions;

    public GetSchedulationDefinitionsRequest() {
    }

    public GetSchedulationDefinitionsRequest(GetSchedulationDefinition[] definitions) {
        Definitions = definitions;
    }
}
