// Stand-in for the home server client library's data type SessionDetails (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class SessionDetails {

    public String ServerTime;

    public SessionDetails() {
    }
}
