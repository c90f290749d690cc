package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Static helpers for listing this machine's IP addresses and testing them against the configured
 * private subnet.
 */
public class NetUtils {
  public static final Logger logger = Logger.getLogger(NetUtils.class.getPackage().getName());

  /**
   * Bit flags meant to be OR-ed together into the types argument of getIpAddresses.
   */
  public static final int TYPE_IPv6 = 0x00000002;
  public static final int TYPE_IPv4 = 0x00000004;

  private NetUtils() {
    // not meant to be instantiated
  }

  /**
   * Retrieve the IPv6 and IPv4 addresses assigned to this computer.
   * 
   * @return an array of IP addresses.
   */
  public static String[] getIpAddresses() {
    return getIpAddresses(TYPE_IPv6 | TYPE_IPv4);
  }

  /**
   * Returns the text form of each non-loopback address whose family is selected in types. Front
   * insertion reverses discovery order. The result is never empty: if nothing is found, or
   * enumeration fails at once, it holds one empty string.
   */
  public static String[] getIpAddresses(int types) {
    ArrayList list = new ArrayList();
    // Addresses in the configured private subnet are put to the front; once
    // one has been seen, other addresses are put to the back.
    boolean privateNetworkIpDetected = false;

    try {
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface nic = (NetworkInterface) en.nextElement();
        String networkCardName = nic.getName();
        // Interfaces with no name, or with a name starting with "tun", are skipped entirely.
        if ((networkCardName != null) && (!networkCardName.startsWith("tun"))) {
          for (Enumeration en2 = nic.getInetAddresses(); en2.hasMoreElements();) {
            InetAddress ia = (InetAddress) en2.nextElement();

            if (ia instanceof Inet6Address && ((types & TYPE_IPv6) != 0)) {
              if (!ia.isLoopbackAddress()) {
                boolean isPrivate = false;
                if (logger.isLoggable(Level.FINE)) {
                  logger.log(Level.FINE, LogMessages.NetUtils_1 + ia.getHostAddress());
                }

                // We check the address for private IP addresses; IPs starting
                // with "fec0" or "fe80" always go to the back.
                // For IPv6, there are private network addresses fc00 and
                // fd00, but we don't deal with that at the moment.

                if (isPrivateNetwork(ia.getHostAddress())) {
                  isPrivate = true;
                  if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.NetUtils_2 + ia.getHostAddress());
                  }
                }

                // Matching fec0/fe80 addresses go to the back even when they match the private
                // subnet, but they still set the detected flag below.
                if (ia.getHostAddress().toLowerCase().startsWith("fec0")
                    || ia.getHostAddress().toLowerCase().startsWith("fe80")) {
                  // these addresses are for local forwarding only, put to back
                  list.add(ia.getHostAddress());
                } else if (isPrivate || !privateNetworkIpDetected) {
                  // Put to front:
                  list.add(0, ia.getHostAddress());
                } else {
                  // put to back
                  list.add(ia.getHostAddress());
                }
                // The flag is updated after placement, so the first private address still goes to
                // the front, and every later non-private one goes to the back.
                privateNetworkIpDetected |= isPrivate;
              }
            } else if (ia instanceof Inet4Address && ((types & TYPE_IPv4) != 0)) {
              // indexOf(...) != 0 means "does not start with", so 255.x and 169.254.x addresses
              // are dropped.
              if (!ia.isLoopbackAddress() && ia.getHostAddress().indexOf("255.") != 0
                  && !ia.getHostAddress().startsWith("169.254")) {
                boolean isPrivate = false;
                if (logger.isLoggable(Level.FINE)) {
                  logger.log(Level.FINE, LogMessages.NetUtils_1 + ia.getHostAddress());
                }

                if (isPrivateNetwork(ia.getHostAddress())) {
                  isPrivate = true;
                  if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.NetUtils_2 + ia.getHostAddress());
                  }
                }
                // This is a plain text prefix test. It sends these ranges to the back even when
                // they match the configured subnet.
                if (ia.getHostAddress().indexOf("192.168") == 0
                    || ia.getHostAddress().indexOf("10.0") == 0
                    || ia.getHostAddress().indexOf("172.16") == 0) {
                  // these addresses always go to the back
                  list.add(ia.getHostAddress());
                } else if (isPrivate || !privateNetworkIpDetected) {
                  // Put to front:
                  list.add(0, ia.getHostAddress());
                } else {
                  // put to back
                  list.add(ia.getHostAddress());
                }
                privateNetworkIpDetected |= isPrivate;
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      // Addresses collected before the failure are still returned.
      if (logger.isLoggable(Level.SEVERE)) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
    String[] addrArray = null;
    if (list == null || list.size() == 0) {
      addrArray = new String[1];
      addrArray[0] = "";
    } else {
      addrArray = new String[list.size()];
      list.toArray(addrArray);
    }

    return addrArray;
  }

  public static boolean isPrivateNetwork(String ipAddress) {
    boolean result = false;

    String subnet = CorePlugin.getDefault().getPluginPreferences().getString("PRIVATE_SUBNET");
    if (subnet != null) {
      if (subnet.trim().equals("") == false && ipAddress.indexOf(subnet) == 0) {
        result = true;
      }
    }

    return result;
  }


  /**
   * The raw bytes (4 for IPv4, 16 for IPv6) of an address written as a literal, or null when the
   * string is no address literal. No name is looked up.
   */
  public static byte[] getRawAddressFromIpAddressString(String ipAddress) {
    if (ipAddress == null)
      return null;
    ipAddress = ipAddress.trim();
    try {
      if (ipAddress.indexOf(':') >= 0)
        return InetAddress.getByName(ipAddress).getAddress();
      String[] parts = ipAddress.split("\\.");
      if (parts.length != 4)
        return null;
      byte[] raw = new byte[4];
      for (int i = 0; i < 4; i++) {
        int value = Integer.parseInt(parts[i]);
        if (value < 0 || value > 255)
          return null;
        raw[i] = (byte) value;
      }
      return raw;
    } catch (Exception e) {
      return null;
    }
  }


  /**
   * The URL of a file that sits next to an update site: a site ending in ".xml" is cut back to its
   * last slash. "http://h/site/site.xml" and "http://h/site" with "f.xml" both give "http://h/site/f.xml".
   */
  public static String getFileUrlFromUpdateSiteUrl(String siteUrl, String fileName) {
    if (siteUrl.endsWith(".xml")) { //$NON-NLS-1$
      siteUrl = siteUrl.substring(0, siteUrl.lastIndexOf('/') + 1);
    }
    return siteUrl.endsWith("/") ? siteUrl + fileName : siteUrl + '/' + fileName; //$NON-NLS-1$
  }

  /**
   * Copies a remote file into the state area of a plug-in (a folder named after the plug-in in the
   * temporary folder when the plug-in is not running) and returns the local copy.
   */
  public static File createLocalFileFromRemoteUrl(URL url, String pluginId, String fileName) throws IOException {
    Bundle bundle = Platform.isRunning() ? Platform.getBundle(pluginId) : null;
    File dir = bundle != null ? Platform.getStateLocation(bundle).toFile()
        : new File(System.getProperty("java.io.tmpdir"), pluginId); //$NON-NLS-1$
    dir.mkdirs();
    File file = new File(dir, fileName);
    createLocalFileFromRemoteUrl(url, file);
    return file;
  }

  /**
   * Copies a remote file to a local one; the local file is written only once the whole content has
   * been read.
   */
  public static File createLocalFileFromRemoteUrl(URL url, File file) throws IOException {
    File part = new File(file.getPath() + ".part"); //$NON-NLS-1$
    try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(part)) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
    }
    if (file.exists() && !file.delete() || !part.renameTo(file)) {
      part.delete();
      throw new IOException("cannot write " + file); //$NON-NLS-1$
    }
    return file;
  }
}
