// Stand-in for the home server client library's data type ResourceData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ResourceData {

    public byte[] Data;

    public ResourceData() {
    }
}
