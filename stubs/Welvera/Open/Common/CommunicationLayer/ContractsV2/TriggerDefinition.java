// Stand-in for the home server client library's data type TriggerDefinition (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.HashMap;
import java.util.Map;

public class TriggerDefinition {

    public String Id;
    public HashMap<String,String> Properties = new HashMap<String,String>();
    public TriggerException[] TriggerExceptions = new TriggerException[0];

    public TriggerDefinition() {
    }

    public TriggerDefinition(String id, Map<String,String> properties, TriggerException[] triggerExceptions) {
        Id = id;
        if (properties != null) {
            Properties.putAll(properties);
        }
        TriggerExceptions = triggerExceptions;
    }
}
