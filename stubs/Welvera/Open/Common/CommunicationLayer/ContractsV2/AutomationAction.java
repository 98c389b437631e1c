// Stand-in for the home server client library's data type AutomationAction (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.Map;

public class AutomationAction {

    public int Id;
    public String Action;
    public Map<Integer,String> Parameters;

    public AutomationAction() {
    }

    public AutomationAction(int id, String action, Map<Integer,String> parameters) {
        Id = id;
        Action = action;
        Parameters = parameters;
    }
}
