// Stand-in for the home server client library's data type AutomationProperties (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.HashMap;

public class AutomationProperties {

    public int Id;
    public int Type;
    public HashMap<String,String> Properties = new HashMap<String,String>();

    public AutomationProperties() {
    }
}
