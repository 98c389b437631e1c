// Stand-in for the home server client library's data type ProfileItemOperation (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ProfileItemOperation {

    public ProfileItem Item;
    public int Operation;

    public ProfileItemOperation() {
    }
}
