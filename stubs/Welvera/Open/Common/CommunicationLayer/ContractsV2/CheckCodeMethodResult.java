// Stand-in for the home server client library's data type CheckCodeMethodResult (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class CheckCodeMethodResult extends MethodResult {

    public boolean IsValid;

    public CheckCodeMethodResult() {
    }
}
