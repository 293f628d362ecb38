// Part of the Aliyun SLS stand-in (com.aliyun.sls.android): not an SLS class. The producer and the
// network diagnosis reach only this machine: a host must be an IP literal of this machine or
// "localhost"; any other name is refused without being looked up.
package com.aliyun.sls.android.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

public final class LocalHost {
    private LocalHost() {
    }

    public static InetAddress resolve(String host) throws IOException {
        String name = host == null ? "" : host.replaceAll("^\\[|\\]$", "");
        boolean literal = name.matches("[0-9.]+") || name.contains(":");
        if (literal || name.equalsIgnoreCase("localhost")) {
            InetAddress address = InetAddress.getByName(name);
            if (address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null) {
                return address;
            }
        }
        throw new UnknownHostException("not an address on this machine: " + host);
    }
}
