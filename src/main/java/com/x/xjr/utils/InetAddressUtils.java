/*
 * Checks that a string is a dotted IPv4 address of four decimal parts, each from 0 to 255.
 */
package com.x.xjr.utils;

import java.util.regex.Pattern;

public class InetAddressUtils {

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    public static boolean isIPv4Address(String input) {
        return input != null && IPV4_PATTERN.matcher(input).matches();
    }
}
