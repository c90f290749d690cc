package com.ibm.collaboration.realtime.locationawareness;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Utilities for working with and manipulating IP addresses
 * 
 * 
 */

public class IPUtilities {
    /**
     * Constant representing all bits being set in an int
     */
    public static final int allbits = 0xffffffff;

    private static final Logger log = Logger.getLogger(IPUtilities.class.getName());

    /**
     * Convert an integer to dotted IP string
     * 
     * @param in
     *            the integer IP address
     * @return the dotted IP string
     */
    public static String ipInt2String(final int in) {

        final int byte1 = in >>> 24 & 0xff;
        final int byte2 = in >>> 16 & 0xff;
        final int byte3 = in >>> 8 & 0xff;
        final int byte4 = in >>> 0 & 0xff;
        return byte1 + "." + byte2 + "." + byte3 + "." + byte4;
    }

    /**
     * Convert an integer type into an array of bytes representing an IP address.
     * 
     * @param ipAddr
     *            the integer IP address
     * @return the IP address as an array of bytes.
     */
    public static byte[] ipInt2Array(final int ipAddr) {

        final byte[] addr = new byte[4];
        addr[0] = (byte) (ipAddr >>> 24 & 0xFF);
        addr[1] = (byte) (ipAddr >>> 16 & 0xFF);
        addr[2] = (byte) (ipAddr >>> 8 & 0xFF);
        addr[3] = (byte) (ipAddr & 0xFF);
        return addr;
    }

    /**
     * Convert an IP address expressed as a byte array to an integer.
     * 
     * @param address
     *            the IP address a byte array
     * @return the IP address as an int
     * @throws IllegalArgumentException
     *             on error
     */
    public static int ipArray2int(final byte[] address) throws IllegalArgumentException {
        if (address.length != 4) {
            throw new IllegalArgumentException("Invalid IP address");
        }
        for (int i = 0; i < address.length; ++i) {
            if ((0xFF & address[i]) < 0 || (0xFF & address[i]) > 255) {
                throw new IllegalArgumentException(address[i] + " is not a valid IP address");
            }
        }
        // Masking with 0xFF makes (byte)-64 count as 192. The | and + mix gives the same value
        // because the octets never overlap.
        return ((address[0] & 0xFF) << 24) | (((address[1] & 0xFF) << 16) + ((address[2] & 0xFF) << 8)) | (address[3] & 0xFF);
    }

    /**
     * Convert a string into an integer type.
     * 
     * @param address
     *            the IP address as a string
     * @return the IP address as an integer
     * @throws IllegalArgumentException
     *             on error
     */
    public static int ipString2Int(final String address) throws IllegalArgumentException {
        // Convert string to array of 4 integers.
        final int[] addr = new int[4];
        final StringTokenizer st = new StringTokenizer(address, ".");
        if (st.countTokens() != addr.length) {
            throw new IllegalArgumentException(address + " is not a valid IP address");
        }
        for (int i = 0; i < addr.length; ++i) {
            // NumberFormatException is a subclass of IllegalArgumentException, so non-numeric
            // parts reach the caller as the declared exception. StringTokenizer skips empty parts,
            // so "10..0.0.1" is read as 10.0.0.1.
            final int next = Integer.parseInt(st.nextToken());
            if (next < 0 || next > 255) {
                throw new IllegalArgumentException(address + " is not a valid IP address");
            }
            addr[i] = next;
        }

        return (addr[0] << 24) | ((addr[1] << 16) + (addr[2] << 8) + addr[3]);
    }

    /**
     * Convert a string into a byte array
     * 
     * @param address
     *            the IP address as a string
     * @return the IP address as a byte array
     * @throws IllegalArgumentException
     *             on error
     */
    public static byte[] ipString2Array(final String address) throws IllegalArgumentException {
        // Convert string to array of 4 integers.
        final byte[] addr = new byte[4];
        final StringTokenizer st = new StringTokenizer(address, ".");
        if (st.countTokens() != addr.length) {
            throw new IllegalArgumentException(address + " is not a valid IP address");
        }
        for (int i = 0; i < addr.length; ++i) {
            final int next = Integer.parseInt(st.nextToken());
            if (next < 0 || next > 255) {
                throw new IllegalArgumentException(address + " is not a valid IP address");
            }
            if (log.isLoggable(Level.INFO)) {
                log.log(Level.INFO, next + ",");
            }
            // Octets 128-255 are stored as negative bytes.
            addr[i] = (byte) next;
        }
        if (log.isLoggable(Level.INFO)) {
            log.log(Level.INFO, "");
            log.log(Level.INFO, "string2Array: " + address + ": " + addr[0] + "," + addr[1] + "," + addr[2] + "," + addr[3]);
        }
        return addr;
    }

    /**
     * Convert an IP address in dotted decimal format to a long.
     * 
     * @param address
     *            an IP address in dotted decimal format
     * @return the IP address as a long
     * @throws IllegalArgumentException
     *             on error
     */
    public static long ipString2Long(final String address) throws IllegalArgumentException {

        long result = 0;
        int dotcount = 0;
        final char[] ip = address.toCharArray();
        for (int ptr = 0; ptr < ip.length; ptr++) {
            char c = ip[ptr];
            // Each octet must start with a digit, so a leading dot or ".." is rejected here.
            if (c < '0' || c > '9')
                throw new IllegalArgumentException("Nondigit argument: " + c);
            long octet = 0;

            // Stops on the dot without consuming it. The outer loop's ptr++ then steps over the
            // dot.
            while (c != '.') {
                if (c < '0' || c > '9')
                    throw new IllegalArgumentException("Nondigit argument: " + c);
                octet = (octet * 10) + c - '0';
                ptr++;
                if (ptr >= ip.length)
                    break;
                c = ip[ptr];
            }
            // Got an octet
            if (octet > 255)
                throw new IllegalArgumentException("Octet value greate than byte");
            result = (result << 8) + octet;
            dotcount++;
        }
        // A trailing dot ends the loop with dotcount still 4, so "1.2.3.4." needs the explicit
        // endsWith check.
        if (dotcount != 4 || address.endsWith("."))
            throw new IllegalArgumentException("Illegal address: " + address);
        return result;
    }

    /**
     * Utility method for stripping out the host part of an ip address, leaving just the subnet part.
     * 
     * @param address
     *            an IP address in dotted decimal format
     * @return the IP subnet address in dotted decimal format
     */
    protected static String getSubnetID(final String address) {
        return getSubnetID(address, 3);
    }

    /**
     * Utility method for stripping out the host part of an ip address, leaving just the subnet part.
     * 
     * @param address
     *            an IP address in dotted decimal format
     * @param numOctets
     *            number of octets to return
     * @return the IP subnet address in dotted decimal format
     */
    protected static String getSubnetID(final String address, final int numOctets) {
        try {
            final StringTokenizer st = new StringTokenizer(address, ".");
            String subn = "";
            // With fewer octets than numOctets, nextElement throws NoSuchElementException, which
            // is not caught. Only a null address gives null.
            for (int i = numOctets; i > 0; i--) {
                subn += (i == numOctets) ? st.nextElement() : "." + st.nextElement();
            }
            return subn;
        } catch (final NullPointerException e) {
            if (log.isLoggable(Level.WARNING))
                log.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Add a trailing "." to a subnet address
     * 
     * @param subnet
     *            string containing a subnet portion of an IP address
     * @return string containing the subnet with a trailing "."
     */
    protected static String subnetString(final String subnet) {
        // "192.168.1" becomes "192.168.1.".
        return subnet + ".";
    }

    // 10.X.X.X
    // 172.16.X.X - 172.31.X.X
    // 192.168.X.X

    // 10.0.0.0 - 10.255.255.255
    private final static int firstStart = ipString2Int("10.0.0.0");
    private final static int firstEnd = ipString2Int("10.255.255.255");

    // 172.16.0.0 - 172.31.255.255
    private final static int secondStart = ipString2Int("172.16.0.0");
    private final static int secondEnd = ipString2Int("172.31.255.255");

    // 192.168.0.0 - 192.168.255.255
    private final static int thirdStart = ipString2Int("192.168.0.0");
    private final static int thirdEnd = ipString2Int("192.168.255.255");

    /**
     * Check whether a given IP address is a private IP address
     * 
     * @param ipAddr
     *            the IP address to check
     * @return true if this is a private address and false if it is not
     */
    public static boolean isPrivateIPAddress(final String ipAddr) {

        try {
            final int ipnum = ipString2Int(ipAddr);
            // The ints are signed, but each range lies wholly on one side of zero (10.x positive,
            // 172.16-31 and 192.168 negative), so the signed comparisons still hold.
            if ((ipnum >= firstStart && ipnum <= firstEnd) || (ipnum >= secondStart && ipnum <= secondEnd) || (ipnum >= thirdStart && ipnum <= thirdEnd)) {
                return true;
            }
        } catch (final NullPointerException e) {
            // Null or malformed input gives false and never throws.
            return false;
        } catch (final IllegalArgumentException iae) {
            return false;
        }
        return false;

    }

    /**
     * Check whether a given IP address is a private IP address
     * 
     * @param ip
     *            the IP address to check
     * @return true if this is a private address and false if it is not
     */
    public static boolean isPrivateIPAddress(final int ip) {

        // Goes through the dotted string, so it is checked by the same rules as the String
        // overload.
        return isPrivateIPAddress(ipInt2String(ip));
    }

    /**
     * Get the last address in a range.
     * 
     * @param networkip
     *            IP address as an int
     * @param networkmask
     *            IP mask as an int
     * @return int representing the last ip address in the range
     */
    public static int getMaxIPAddress(final int networkip, final int networkmask) {
        int maxIPAddress = 0;

        // A zero address gives 0 and a zero mask gives the address itself, before any masking is
        // done.
        if (networkip == 0) {
            maxIPAddress = 0;
        } else if (networkmask == 0) {
            maxIPAddress = networkip;
        } else {
            maxIPAddress = (networkip & networkmask) + (networkmask ^ allbits);
        }

        return maxIPAddress;
    }

    /**
     * Get the first address in a range.
     * 
     * @param networkip
     *            IP address as an int
     * @param networkmask
     *            IP mask as an int
     * @return int representing the first ip address in the range
     */
    public static int getMinIPAddress(final int networkip, final int networkmask) {
        int minIPAddress = 0;

        if (networkip == 0) {
            minIPAddress = 0;
        } else if (networkmask == 0) {
            minIPAddress = networkip;
        } else {
            minIPAddress = networkip & networkmask;
        }

        return minIPAddress;
    }

}
