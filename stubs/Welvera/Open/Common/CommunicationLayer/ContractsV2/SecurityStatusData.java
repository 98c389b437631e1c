// Stand-in for the home server client library's data type SecurityStatusData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class SecurityStatusData {

    public boolean IsBlocked;
    public int NumberOfAttempts;

    public SecurityStatusData() {
    }
}
