package com.welvera.android.domovea.builtin.utils.network;

import java.util.regex.Pattern;

/**
 * Checks on network addresses typed by the user.
 */
public class NetworkHelper {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * True when the text is a dotted IPv4 address, such as 192.168.1.20.
     */
    public static boolean validateIPAddress(String address) {
        return address != null && IPV4.matcher(address.trim()).matches();
    }
}
