// Stand-in for the home server client library's data type SchedulationDefinitionOperation (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

public class SchedulationDefinitionOperation {

    public SchedulationDefinition Definition;
    public int Operation;

    public SchedulationDefinitionOperation() {
    }

    public SchedulationDefinitionOperation(SchedulationDefinition definition, int operation) {
        Definition = definition;
        Operation = operation;
    }
}
