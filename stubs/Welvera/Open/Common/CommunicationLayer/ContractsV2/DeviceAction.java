// Stand-in for the home server client library's data type DeviceAction (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.Map;

public class DeviceAction {

    public String DeviceId;
    public String Action;
    public Map<Integer,String> Parameters;

    public DeviceAction() {
    }

    public DeviceAction(String deviceId, String action, Map<Integer,String> parameters) {
        DeviceId = deviceId;
        Action = action;
        Parameters = parameters;
    }
}
