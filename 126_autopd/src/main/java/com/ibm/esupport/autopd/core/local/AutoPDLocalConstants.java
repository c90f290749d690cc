package com.ibm.esupport.autopd.core.local;

import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class AutoPDLocalConstants {
    private static String logDir = null;

    /**
     * Resolves the root of the core bundle and converts it to a local file
     * URL.
     * 
     * @return a String representation of a file system path, or null if the
     *         bundle root cannot be resolved
     */

    public static String getAutoPDEngineBundleDir() {
        // Looks up the root "/" of the core bundle. The result can be null when the bundle or its
        // root is not found.
        URL corePluginURL = Platform.find(Platform.getBundle(AutoPDEsupportConstants.COREBUNDLE), new Path("/"));
        if (corePluginURL != null) {
            try {
                // Converts the bundle URL into a local file URL so that getFile() returns a file
                // system path. Any failure is printed and falls through to null.
                return Platform.asLocalURL(corePluginURL).getFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * return the working sub agent directory.. this is also used for Collections
     */
    public static String getAutoPDSubagentWorkingDir() {
        // This is the plugin state location of the local activator. Collection output is placed
        // under it.
        return AutoPDLocalActivator.getDefault().getStateLocation().toOSString();
    }

    public static String getAutoPDEngineBundleName() {
        return AutoPDEsupportConstants.COREBUNDLE;
    }

    public static String getDataCollectionBundleName() {
        return AutoPDEsupportConstants.COREBUNDLE;
    }

    /**
     * Returns the path of the collections directory under the working
     * subagent directory. The collections are stored in a subdirectory with the
     * name of session ID..
     */
    public static String getAutoPDCollectionFilesDir() throws Exception {
        return getAutoPDSubagentWorkingDir() + File.separator + "collections";
    }

    /**
     * A directory set through setLogDir takes precedence. Otherwise the path is the instance
     * location path with "logs" appended, so "/ws/" gives "/ws/logs".
     */
    public static String getAutoPDLogFilesDir() throws Exception {
        if (logDir != null) {
            return logDir;
        }
        java.net.URL url = Platform.getInstanceLocation().getURL();
        return url.getPath() + "logs";
    }

    public static String getLogDir() {
        return logDir;
    }

    public static void setLogDir(String logDir) {
        AutoPDLocalConstants.logDir = logDir;
    }

    /**
     * Example: "file:/a/b/c.txt" gives "a/b": the "file:/" prefix and the last path segment are
     * both dropped. A string with no "/" is returned unchanged.
     */
    static String trim(String Url) {
        int i = Url.indexOf("file:/");
        int j = Url.lastIndexOf("/");
        if ((i != -1) && (j != -1)) {
            return Url.substring(i + 6, j);
        } else if (i != -1) {
            return Url.substring(i);
        } else if (j != -1) {
            return Url.substring(0, j);
        }
        return Url;
    }
}
