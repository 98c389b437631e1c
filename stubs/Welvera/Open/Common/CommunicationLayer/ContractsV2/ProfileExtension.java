// Stand-in for the home server client library's data type ProfileExtension (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProfileExtension {

    public int Id;
    public int ProfileId;
    public int Type;
    public String Configuration;

    public ProfileExtension() {
    }
}
