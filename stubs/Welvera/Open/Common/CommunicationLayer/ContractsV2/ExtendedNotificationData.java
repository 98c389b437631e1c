// Stand-in for the home server client library's data type ExtendedNotificationData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ExtendedNotificationData {

    public String NotificationId;
    public String CameraID;
    public String Date;
    public String Message;
    public String Title;
    public String Destination;
    public int NotificationType;
    public int NotificationSeverity;
    public int[] NotificationButtons = new int[0];

    public ExtendedNotificationData() {
    }
}
