// Stand-in for the home server client library's data type SetAlarmGroupTargetDeviceAction (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.Map;

public class SetAlarmGroupTargetDeviceAction extends DeviceAction {

    public String Code;
    public Map<Integer,Boolean> Targets;

    public SetAlarmGroupTargetDeviceAction() {
    }

    public SetAlarmGroupTargetDeviceAction(String deviceId, String action, Map<Integer,String> parameters, String code, Map<Integer,Boolean> targets) {
        super(deviceId, action, parameters);
        Code = code;
        Targets = targets;
    }
}
