// Stand-in for the home server client library's data type Favorite (only the members the app uses).
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

import java.util.HashMap;

public class Favorite extends ProfileItem {

    public HashMap<Integer,String[]> FavoriteItems = new HashMap<Integer,String[]>();

    public Favorite() {
    }
}
