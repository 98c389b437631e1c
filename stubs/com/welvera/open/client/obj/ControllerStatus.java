// Stand-in for the home server client library's bus controller status (1 = connected).
package com.welvera.open.client.obj;

public class ControllerStatus {

    public int Status;
}
