// Stand-in for the home server client library's data type ColorData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class ColorData {

    public byte Alpha;
    public byte Red;
    public byte Green;
    public byte Blue;

    public ColorData() {
    }
}
