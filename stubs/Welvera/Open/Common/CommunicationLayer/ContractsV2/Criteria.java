// Stand-in for the home server client library's data type Criteria (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class Criteria {

    public String Key;
    public String Value;

    public Criteria() {
    }

    public Criteria(String key, String value) {
        Key = key;
        Value = value;
    }
}
