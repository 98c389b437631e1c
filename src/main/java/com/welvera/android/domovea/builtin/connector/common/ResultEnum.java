/*
 * Integer codes for server results: 0 and 1 are no/yes answers, and 2 to 5 are transaction
 * outcomes; Result.isError treats any code above NOERROR as an error.
 */
package com.welvera.android.domovea.builtin.connector.common;

/**
 *         <p>
 *         Enumeration of result in client/server transactions
 */
public class ResultEnum {

    //bool
    public static int teResult_NO = 0;
    public static int teResult_YES = 1;

    //error
    public static int teResult_NOERROR = 2;
    public static int teResult_ERROR = 3;
    public static int teResult_BAD_CREDENTIALS = 4;
    public static int teResult_HOST_NON_REACHABLE = 5;
    public static int teResult_MAX = 5;

}
