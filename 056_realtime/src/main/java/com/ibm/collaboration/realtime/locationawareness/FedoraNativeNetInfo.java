/*
 * Runs an external command under a fixed English locale and turns its interface listing into
 * IpTable entries. shellCmd captures the command's whole standard output and waits for it to exit.
 * It then returns an in-memory reader, or null on a non-zero exit or any I/O or interrupt failure.
 * getIpTable reads such text line by line, carrying the current interface name, address and
 * netmask across lines until an ether line completes a record, which it adds to the caller's
 * table.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.util.Tested;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FedoraNativeNetInfo {

    // fixed locale for the shell commands' output
    private static String[] s_cmdEnv = { "LANG=en_US" };
    private static final Logger logger = Logger.getLogger(FedoraNativeNetInfo.class.getPackage().getName());

    // ------------------------------------------------------------------------------------------
    @Tested
    protected InputStreamReader shellCmd(final String command) {
        Process p = null;
        try {
            // Passing an environment array replaces the child's whole environment with just that
            // one variable, and this form of exec splits the command on whitespace with no shell
            // quoting or pipes.
            p = Runtime.getRuntime().exec(command, s_cmdEnv);
            // The whole output is read first so the child never blocks on a full pipe.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            try {
                // Blocks until the command exits. Output is returned only after a zero exit status.
                if (p.waitFor() != 0) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "exit value = " + p.exitValue());
                    }
                    return null;
                }
                if (p == null) {
                    return null;
                }
                // The captured bytes are decoded with the platform's default charset, since no
                // charset is named.
                InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(out.toByteArray()));
                if (reader == null) {
                    return null;
                }
                return reader;
            } catch (InterruptedException ex) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, ex.getMessage(), ex);
                }
                return null;
            }
        } catch (IOException ioe) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, ioe.getMessage(), ioe);
            }
            // Covers both a failed exec and a failed read of the child's output.
            return null;
        }

    }

    // ------------------------------------------------------------------------------------------
    @Tested
    protected LinuxNativeNetInfo.IpTable getIpTable(LinuxNativeNetInfo.IpTable iparray, final Reader ir) {
        // realiface, ipAddr and netmask persist across iterations: they are filled from separate
        // lines of one interface block and only used when that block's ether line arrives.
        String line = null;
        StringTokenizer st = null;
        String tag1 = null;
        String tag2 = null;
        String tag3 = null;
        String tag4 = null;
        String realiface = null;
        String ipAddr = null;
        String netmask = null;
        String macAddr = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(ir);
            while ((line = br.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                // Splitting on both spaces and colons turns a header such as "eth0: flags=..."
                // into "eth0" and "flags=...", and a MAC such as 00:1a:2b:3c:4d:5e into six
                // tokens.
                st = new StringTokenizer(line, " :");
                if (st.countTokens() < 4) {
                    continue;
                }

                tag1 = st.nextToken();
                tag2 = st.nextToken();
                tag3 = st.nextToken();
                tag4 = st.nextToken();

                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "tag1 = " + tag1);
                    logger.log(Level.FINEST, "tag2 = " + tag2);
                    logger.log(Level.FINEST, "tag3 = " + tag3);
                    logger.log(Level.FINEST, "tag4 = " + tag4);
                }

                // An interface header starts a new block, so address fields left from the previous
                // block are cleared; a header named lo leaves realiface as it was.
                if (tag2.startsWith("flags")) {
                    ipAddr = null;
                    netmask = null;
                    if (!tag1.equalsIgnoreCase("lo")) {
                        realiface = tag1;
                    }
                    continue;
                }
                if (tag1.equalsIgnoreCase("inet")) {
                    // second token is the address, fourth the netmask
                    ipAddr = tag2;
                    netmask = tag4;
                    continue;
                }
                if (tag1.equalsIgnoreCase("ether")) {
                    // For "ether 00:1a:2b:3c:4d:5e", tag2 to tag4 hold the first three parts and
                    // three more tokens are pulled to rebuild "00:1a:2b:3c:4d:5e", so the line
                    // needs at least seven tokens.
                    macAddr = tag2 + ":" + tag3 + ":" + tag4 + ":" + st.nextToken() + ":" + st.nextToken() + ":" + st.nextToken();
                    // A block with no inet line leaves ipAddr null and adds nothing.
                    if (realiface == null || ipAddr == null || netmask == null || macAddr == null) {
                        continue;
                    }
                    // The interface name is stored with a trailing colon, e.g. eth0 becomes
                    // "eth0:".
                    iparray.addToTable(realiface + ":", ipAddr, netmask, macAddr);
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "realiface = " + realiface);
                        logger.log(Level.FINEST, "ipAddr = " + ipAddr);
                        logger.log(Level.FINEST, "netmask = " + netmask);
                        logger.log(Level.FINEST, "macAddr = " + macAddr);
                    }
                    realiface = null;
                    ipAddr = null;
                    netmask = null;
                    macAddr = null;
                }
            }
        } catch (IOException ex) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, ex.getMessage(), ex);
            }
            // Entries added before the read failure stay in iparray even though null is returned.
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                /* ignore close errors */
            }
            try {
                ir.close();
            } catch (IOException e) {
                /* ignore close errors */
            }
        }
        // The same table passed in is returned, now holding one entry per complete block.
        return iparray;

    }

}
