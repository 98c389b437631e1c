// Stand-in for the home server client library's data type ProfileItem (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProfileItem {

    public int Id;

    public ProfileItem() {
    }
}
