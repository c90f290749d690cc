/*
 * Static helpers for the phone grid plugin, covering random ids, token and SIP-address parsing,
 * reflective in-place sorting of a Vector, address resolution and local interface listing, text
 * formatting, OS checks, bundle version lookup and WAV duration. Most methods are static and keep
 * no state; the shared state is the Random, the cached osType and the instance field written by
 * getIPType. Most failures are logged through logger and turned into null, empty, "Unknown" or
 * zero results instead of being thrown.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Utility functions.
 *
 */
public class Tools {
	/**
	 * Named after this package and used by every logging call here; each call first checks
	 * isLoggable.
	 */
	public static final Logger logger = Logger.getLogger(Tools.class.getPackage().getName());

	/**
	 * Distinct bits, so they combine with |; TYPE_IPv4 | TYPE_IPv6 is 6 and selects both families
	 * in getIpAddresses.
	 */
	public static final int TYPE_IPv6 = 2;
	public static final int TYPE_IPv4 = 4;

	/**
	 * Cache for getOSTypeAuto; -1 means not yet computed, and once set it is reused for later
	 * calls.
	 */
	private static int osType = -1;

	/**
	 * One Random instance backs both random helpers.
	 */
	private static Random rad = new Random();

	/**
	 * Get a random id.
	 *
	 * @return String The random identifier
	 */
    public static String getRandomId() {
    	// The id is the decimal text of the absolute value of a random long.
    	long r = Math.abs(rad.nextLong());

		return String.valueOf(r);
    }

    public static int getRandomInt() {
        return rad.nextInt();
    }

    /**
     * Tokenizer.
     *
     * @param s The string to tokenize
     *
     * @return String[] The tokens
     */
    public static String[] getTokens(String s) {
    	// Default delimiters are whitespace; countTokens sizes the array before the loop, so the
    	// loop fills it exactly, and blank input gives a zero-length array.
    	StringTokenizer st = new StringTokenizer(s);
    	String[] dirs = new String[st.countTokens()];
    	int i = 0;

    	while (st.hasMoreTokens()) {
    		dirs[i++] = st.nextToken().trim();
    	}

    	return dirs;
	}

    /**
     * Check whether the object is null.
     *
     * @param t The check object
     *
     * @return String The string of object, return "" if object is null
     */
    public static String checkNull(Object t) {
    	if (t == null) {
    		return "";
    	}

    	// A non-null argument is cast to String, so passing any other type throws
    	// ClassCastException.
    	return ((String)t).trim();
    }

    /**
     * Sort by vector directly.
     *
     * @param v The vector
     * @param c The class
     * @param methodName The method
     * @param ascending Ascending or Descending
     */
    public static void sortVectorDirectly(Vector v, final Class c, final String methodName, final boolean ascending) {
    	try {
    		// A null parameter list selects the no-argument accessor; it is looked up once on c
    		// and reused for every comparison.
    		final Method m = c.getMethod(methodName, null);

    		// Sorts v in place; if the accessor lookup fails the error is logged and v is left
    		// unsorted.
    		Collections.sort(v, new Comparator() {
    			public int compare(Object o1, Object o2) {
    				int order = 1;
    				int res = 0;

    				if (!ascending) {
    					order = -1;
    				}

    				try {
    					// Calls the accessor on both elements and then calls compareTo as declared
    					// on the first result's class; for an accessor returning Integer this is
    					// Integer.compareTo(Integer). order flips the sign for descending, and any
    					// failure is logged and leaves res at 0, so that pair counts as equal.
    					Object o = m.invoke(o1, null);
    					Class[] classes = { o.getClass() };
    					Method comp = o.getClass().getMethod("compareTo", classes);
    					Object[] args = { (m.invoke(o2, null)) };

    					res = (order * ((Integer)comp.invoke(o, args)).intValue());
    				} catch (Exception ex) {if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.getMessage(), ex);}

   					if (res == 0) {
   						return 0;
   					} else {
   						return res;
   					}
    			}
    		});
    	} catch (Exception e) {if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);}
    }

    /**
     * Parse the id list, separated by commas and blanks.
     *
     * @param idList The id list
     *
     * @return String[] The id array
     */
    public static String[] parseIDs(String idList) {
    	// Commas and spaces both act as delimiters and runs of them yield no empty tokens, so "a,
    	// b,,c" gives a, b and c.
    	StringTokenizer st = new StringTokenizer(idList, ", ");
    	String[] res = new String[st.countTokens()];
    	int i = 0;

    	while (st.hasMoreTokens()) {
    		res[i++] = st.nextToken();
    	}

    	return res;
    }

    /**
     * Get the IP address from hostname.
     *
     *
     */
    public static String getIPFromHostname(String hostname) {
    	String hostIP = null;

    	try {
    		// Accepts a host name or a literal address and returns its textual form; on any
    		// failure the error is logged and null is returned.
    		hostIP = InetAddress.getByName(hostname).getHostAddress();

    		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.Tools_1, hostname, hostIP));
    	} catch (Exception e) {if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);}

    	return hostIP;
    }

    /**
     * Format time.
     *
     */
	public static String formatTime(int s) {
		// The second term is the remainder, so 125 gives "2 minutes 5 seconds"; values below 60,
		// negatives included, give seconds only.
		if (s >= 60) {
			return (s/60) + " minutes " + (s-60*(s/60)) + " seconds";
		} else {
			return s + " seconds";
		}
	}

	/**
	 * Format the display of bandwidth.
	 *
	 */
	public static String formatBandwidthBitPerSecond(String bps) {
		// Input is bits per second as text, integer-divided down to kilobits, so "999" gives "0
		// Kbps"; a non-numeric string throws NumberFormatException.
		int b = Integer.parseInt(bps)/1000;

		if (b >= 1000) {
			// Adding 1000 and dropping the first digit pads the remainder to three digits: 1500
			// gives ".500" and "1.500 Mbps", 2050 gives ".050", and 2000 drops the decimals to
			// give "2 Mbps".
			String decimals = ".".concat(String.valueOf(1000 + b-1000*(b/1000)).substring(1));
			if (decimals.equals(".000")) {
				decimals = "";
			}
			return b/1000 + decimals + " Mbps";
		} else {
			return b + " Kbps";
		}
	}

	/**
	 * Close InputStream.
	 *
	 */
	public static void close(InputStream is) {
		// A null stream is ignored and any error from close is swallowed.
		if (is != null) {
			try {
				is.close();
			} catch(Exception e) {}
		}
	}

	/**
	 * Close OutputStream.
	 *
	 */
	public static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch(Exception e) {}
		}
	}

	public static String toHexString(byte[] res) {
		// The capacity is two hex characters per byte.
		StringBuffer sb = new StringBuffer(res.length << 1);

		for (int i = 0; i < res.length; i++) {
			// Masking gives the unsigned value and single digits get a leading zero, so the byte
			// 0x0A becomes "0a" and, after the final upper-casing, "0A".
			String digit = Integer.toHexString(0xFF & res[i]);

			if (digit.length() == 1) {
				digit = '0' + digit;
			}

			sb.append(digit);
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Get OS type.
	 *
	 * @return int The OS type
	 */
	public static int getOSTypeAuto() {
		// Computed once: os.name equal to "windows ce" or "Linux", ignoring case, gives 1, and
		// anything else gives 0.
		if (osType == -1) {
			Object o = System.getProperties().get("os.name");
			String osname = o.toString();

			if (osname != null && osname.equalsIgnoreCase("windows ce")) {
				osType = 1;
			} else if (osname != null && osname.equalsIgnoreCase("Linux")) {
				osType = 1;
			} else {
				osType = 0;
			}
		}

		return osType;
	}

	// If Ip address or host is IPv6, return true, else return false.
	private boolean isIPv6 = false;

	/**
	 * Get the IP Address type Ipv6 or IPv4.
	 *
	 * @return boolean Return whether if the address is an IPv6 address.
	 */
	public boolean getIPType(String ipAddr) {
		try {
			// Resolves the literal or name; the result is kept in the instance field isIPv6 as
			// well as returned.
			InetAddress ia = InetAddress.getByName(ipAddr);

			if (ia instanceof Inet6Address) {
				isIPv6 = true;
			} else {
				isIPv6 = false;
			}
		} catch (UnknownHostException e) {
			// On an unresolvable name the field is cleared, and false is returned.
			isIPv6 = false;
			// This failure is printed to standard error rather than sent to logger.
			e.printStackTrace();
		}

		return isIPv6;
	}

	public static Vector getIpAddresses() {
		// Defaults to both address families.
		return getIpAddresses(TYPE_IPv4 | TYPE_IPv6);
	}

	public static Vector getIpAddresses(int types) {
		Vector           list   = new Vector();
		NetworkInterface nic;
		InetAddress      ina;
		Enumeration      e1;
		Enumeration      e2;

		if (logger.isLoggable(Level.INFO)) logger.info("checking local interfaces for types 0x" + Integer.toHexString(types));
		try {
			// Filters in a fixed order: the family mask first, then any-local, link-local,
			// loopback and multicast; each address that passes all of them is added as text, so a
			// mask of TYPE_IPv4 alone drops every Inet6Address.
			for (e1 = NetworkInterface.getNetworkInterfaces(); e1.hasMoreElements();) {
				nic = (NetworkInterface)e1.nextElement();
				if (logger.isLoggable(Level.INFO)) logger.info("checking interfaces on adapter [" + nic.getDisplayName() + "]");
				for (e2 = nic.getInetAddresses(); e2.hasMoreElements();) {
					ina = (InetAddress)e2.nextElement();
					if (logger.isLoggable(Level.INFO)) logger.info("interface: " + ina.getHostAddress() + ((ina instanceof Inet4Address) ? " IPv4" : " IPv6") +
														((ina.isAnyLocalAddress()   ? " any-local" : "") +
														 (ina.isLinkLocalAddress()  ? " link-local" : "") +
														 (ina.isLoopbackAddress()   ? " loopback" : "") +
														 (ina.isMulticastAddress()  ? " mcast" : "")));
					// add the address to the list only if it is not local and matches specified advertised family
					if (ina instanceof Inet6Address && (types & TYPE_IPv6) == 0) {
						if (logger.isLoggable(Level.INFO)) logger.info("exclude IPv6; skip " + ina.getHostAddress());
					} else
					if (ina instanceof Inet4Address && (types & TYPE_IPv4) == 0) {
						if (logger.isLoggable(Level.INFO)) logger.info("exclude IPv4; skip " + ina.getHostAddress());
					} else if (ina.isAnyLocalAddress()) {
						if (logger.isLoggable(Level.INFO)) logger.info("exclude anylocal; skip " + ina.getHostAddress());
					} else if (ina.isLinkLocalAddress()) {
						if (logger.isLoggable(Level.INFO)) logger.info("exclude linklocal; skip " + ina.getHostAddress());
					} else if (ina.isLoopbackAddress()) {
						if (logger.isLoggable(Level.INFO)) logger.info("exclude loopback; skip " + ina.getHostAddress());
					} else if (ina.isMulticastAddress()) {
						if (logger.isLoggable(Level.INFO)) logger.info("multicast excluded; skip " + ina.getHostAddress());
					} else {
						if (logger.isLoggable(Level.INFO)) logger.info("include interface " + ina.getHostAddress());
						list.add(ina.getHostAddress());
					}
				}
			}
		} catch (Throwable t) {if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, t.getMessage(), t);}
		// Any Throwable during enumeration is logged, and the list is still returned with whatever
		// was collected before it.
		if (logger.isLoggable(Level.INFO)) logger.info("found " + list.size() + " local interfaces: " + Arrays.toString((String [])list.toArray(new String[0])));
		return list;
	}

	public static boolean isWindows() {
		// Substring match on the lower-cased os.name, so "Windows 10" matches.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isLinux() {
		 if (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1) {
			 return true;
		 } else {
			 return false;
		 }
	}

	public static boolean isMac() {
		 // Matches any os.name containing "mac" in any case, such as "Mac OS X".
		 if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
			 return true;
		 } else {
			 return false;
		 }
	}


	/**
	 * get information from SIP address format
	 *
	 * @param sipAddresss the SIP address string
	 * @param field the regex group to return
	 */
	private static String getFieldFromSIPAddress(String sipAddresss, int field) {
		// Groups are 1 for leading text, 2 for text after an optional quoted name, 3 for the user
		// part after "sip:" and 4 for the host; "Unknown" is returned unless the whole string
		// matches.
		Pattern p = Pattern.compile("([\\w|\\s]+)?(?:\"[\\w|\\s]+\")?([\\w|\\s]+)?<sip:(\\w+)@([\\w|.]+)>");
		String res = "Unknown";
		Matcher m = p.matcher(sipAddresss);
		if (m.matches()) {
			res = m.group(field);
		}
		return res;
	}

	public static String getNumberFromSIPAddress(String sipAddresss) {
		// Group 3 is the user part, so "Bob<sip:1234@host>" gives "1234".
		return getFieldFromSIPAddress(sipAddresss, 3);
	}

	public static void main(String[] args) {
		// Group 1 is greedy and takes "null Phonegrid" up to the '<', so that text is what gets
		// logged.
		String s = "null Phonegrid<sip:21100000@203.0.113.9>";
		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, getIDFromSIPAddress(s));
	}

	public static String getIDFromSIPAddress(String sipAddresss) {
		// Preference goes to group 2, then 1, 3 and finally the SIP user part in group 4:
		// "\"Alice\"<sip:100@h>" gives Alice via group 2, and input that does not match is
		// returned unchanged.
		Pattern p = Pattern.compile("([\\w|\\s|@|\\.]+)?(?:[\"]?)([\\w|\\s|@|\\.]+)?(?:[\"]?)([\\w|\\s]+)?<sip:(\\w+)@([\\w|.]+)>");
		String res = sipAddresss;
		Matcher m = p.matcher(sipAddresss);
		if (m.matches()) {
			if (m.group(2) != null) {
				res = m.group(2);
			} else if (m.group(1) != null) {
				res = m.group(1);
			} else if (m.group(3) != null) {
				res = m.group(3);
			} else if (m.group(4) != null) {
				res = m.group(4);
			}
		}
		return res;
	}

	public static String getVersion () {
		String res = null;

		// Returns null when the plugin has no bundle.
		if (PhonegridPlugin.getDefault().getBundle() != null) {
			res = PhonegridPlugin.getDefault().getBundle().getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION);
		}

		return res;
	}

	public static long getWavFileDuration(String filename) {
		long res = 0;
		long size = -1;
		long bytePerSec = -1;

		FileInputStream fis = null;
		try {
			// At most 64 header bytes are read into the larger buffer; an empty file reads -1, so
			// both scans are skipped and 0 is returned.
			fis = new FileInputStream(filename);
			byte[] header = new byte[1024];
			int read = fis.read(header, 0, 64);

			// Working through the header to find the file format encoding size chunk 'fmt '
			for (int i = 0; i < read - 8; i++) {
		        if (header[i] == 'f' && header[i + 1] == 'm'
		         && header[i + 2] == 't' && header[i + 3] == ' ') {
		            // Per the WAV layout, the "fmt " chunk data starts 8 bytes after its id, and
		            // the byte rate follows format, channels and sample rate, another 8 bytes on.
		            int offSetBps = i + 8 + 8;
		            // Little-endian 32-bit value: the bytes 10 B1 02 00 give 0x02B110, which is
		            // 176400.
		            bytePerSec = ((header[offSetBps + 3] & 0xFF) * 0x1000000) +
			                ((header[offSetBps + 2] & 0xFF) * 0x10000) +
			                ((header[offSetBps + 1] & 0xFF) * 0x100) +
			                  (header[offSetBps + 0] & 0xFF);
                } // if
		        } // for

			for (int i = 0; i < read - 8; i++) {
		        if (header[i] == 'd' && header[i + 1] == 'a'
		         && header[i + 2] == 't' && header[i + 3] == 'a') {
		            // The data chunk size is the little-endian value right after the "data" id; if
		            // the id is not within the bytes read, size stays -1.
		            int offSetSize = i + 4;
		            size =   ((header[offSetSize + 3] & 0xFF) * 0x1000000) +
				            ((header[offSetSize + 2] & 0xFF) * 0x10000) +
				            ((header[offSetSize + 1] & 0xFF) * 0x100) +
				             (header[offSetSize + 0] & 0xFF);
                } // if
		        } // for

		} catch (FileNotFoundException e) {
			if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}

		// returns in milliseconds
		if (bytePerSec != -1) {
			if (size <= 0) {
				// When the data size is missing or zero, the whole file length, header included,
				// is used instead.
				size = new File(filename).length();
			}

			// Integer division gives whole seconds before scaling, so 441000 bytes at 176400 bytes
			// per second gives 2 and then 2000 ms; with no "fmt " chunk found the result is 0.
			res = size / bytePerSec;
		}
		return res*1000;
	}

	public static boolean isMacTiger() {
		 // The first four characters of os.version are compared only after isMac is true.
		 if (isMac() && System.getProperty("os.version").substring(0, 4).equals("10.4")) {
			 return true;
		 } else {
			 return false;
		 }
	}
}
