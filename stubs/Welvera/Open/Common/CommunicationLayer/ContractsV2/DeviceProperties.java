// Stand-in for the home server client library's data type DeviceProperties (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.HashMap;
import java.util.Map;

public class DeviceProperties {

    public String DeviceId;
    public int DeviceType;
    public HashMap<String,String> Properties = new HashMap<String,String>();
    public Map<String,String> Metadata = new HashMap<String,String>();

    public DeviceProperties() {
    }
}
