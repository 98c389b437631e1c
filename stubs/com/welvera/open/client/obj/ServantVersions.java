// Stand-in for the home server client library's list of servant versions of a session.
package com.welvera.open.client.obj;

import java.util.HashMap;
import java.util.Map;

public class ServantVersions {

    public Map<String, String> ServantVersions = new HashMap<String, String>();
}
