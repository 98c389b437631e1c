// Stand-in for the home server client library's data type MethodResult (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class MethodResult {

    public MethodResult() {
    }
}
