// Stand-in for the home server client library's data type AResourceInfo (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.io.Serializable;

public class AResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Id;
    public String CreationDate;
    public String ResourceName;
    public String ResourceUrl;
    public long ResourceSize;

    public AResourceInfo() {
    }
}
