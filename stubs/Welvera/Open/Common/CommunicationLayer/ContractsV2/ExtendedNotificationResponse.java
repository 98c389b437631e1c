// Stand-in for the home server client library's data type ExtendedNotificationResponse (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ExtendedNotificationResponse {

    public String NotificationId;
    public int ResponseButton;

    public ExtendedNotificationResponse() {
    }
}
