// Stand-in for the home server client library's data type EphemerideInfoData (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class EphemerideInfoData {

    public String Date;
    public String MidnightTime;
    public String NoonTime;
    public String SunriseTime;
    public String SunsetTime;

    public EphemerideInfoData() {
    }
}
