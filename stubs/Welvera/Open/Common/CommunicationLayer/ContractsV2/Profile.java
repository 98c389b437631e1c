// Stand-in for the home server client library's data type Profile (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.HashMap;

public class Profile extends ProfileItem {

    public HashMap<String,String> Properties = new HashMap<String,String>();

    public Profile() {
    }
}
