// Stand-in for the home server client library's data type ChangeCodeMethodResult (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ChangeCodeMethodResult extends MethodResult {

    public int ChangeCodeResult;

    public ChangeCodeMethodResult() {
    }
}
