/*
 * Resolves a host name lazily to all of its addresses and hands them out in rotation. The first
 * call to getIpAddress, getInetAddress or resolved triggers the lookup. A failed lookup leaves the
 * cache unresolved, so the next call tries again.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetAddressCache {
    private String hostIPs[];
    private InetAddress hostInetAddrs[];

    private int currentIP = 0;
    private final String host;

    private boolean resolved = false;

    public InetAddressCache(final String host) {
        this.host = host;
    }

    public String getIpAddress() {
        // Round Robin DNS
        int i = getNextOne();
        if (i == -1) {
            // unable to resolve
            return null;
        }
        return hostIPs[i];
    }

    public InetAddress getInetAddress() {
        // Round Robin DNS
        int i = getNextOne();
        if (i == -1) {
            // unable to resolve
            return null;
        }
        return hostInetAddrs[i];
    }

    private synchronized void resolve() {
        if (hostIPs != null) {
            // it is already resolved
            return;
        }
        try {
            hostInetAddrs = InetAddress.getAllByName(host);
            resolved = true;
            if (hostInetAddrs != null) {
                hostIPs = new String[hostInetAddrs.length];
                for (int i = 0; i < hostInetAddrs.length; i++) {
                    hostIPs[i] = hostInetAddrs[i].getHostAddress();
                }
            }
        } catch (UnknownHostException ex) {
            // stays unresolved
        }
    }

    private synchronized int getNextOne() {
        if (!resolved()) {
            return -1;
        }
        // Both getters share this counter and it is advanced before use, so with three addresses
        // successive calls return indexes 1, 2, 0, 1.
        currentIP = (currentIP + 1) % hostIPs.length;
        return currentIP;
    }

    public String getHostName() {
        return host;
    }

    /**
     * Calls resolve first, so this check also performs the lookup if it has not happened yet.
     */
    public boolean resolved() {
        resolve();
        return resolved;
    }
}
