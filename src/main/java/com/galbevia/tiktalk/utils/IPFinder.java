/*
 * Walks each network interface and each of its addresses in enumeration order, and returns the
 * first match. Any exception is printed and ends in null, the same result as finding no match.
 */
package com.galbevia.tiktalk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Finds this device's IP address.
 */
public class IPFinder {

    /**
     * The first non-loopback IPv4 address of this device, or null if there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers the case where getNetworkInterfaces returns no enumeration at
            // all.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are passed over, so a device that has only IPv6 addresses
                    // gets null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
