// Stand-in for the home server client library's data type CameraArchiveInfo (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class CameraArchiveInfo extends AResourceInfo {

    public String CameraURN;
    public String NotificationId;

    public CameraArchiveInfo() {
    }
}
