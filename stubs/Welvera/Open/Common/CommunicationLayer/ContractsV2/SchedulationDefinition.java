// Stand-in for the home server client library's data type SchedulationDefinition (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class SchedulationDefinition {

    public int Id;
    public int Action;
    public int Type;
    public TriggerDefinition Trigger;

    public SchedulationDefinition() {
    }

    public SchedulationDefinition(int id, int action, int type, TriggerDefinition trigger) {
        Id = id;
        Action = action;
        Type = type;
        Trigger = trigger;
    }
}
