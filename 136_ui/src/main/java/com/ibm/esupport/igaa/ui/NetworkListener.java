package com.ibm.esupport.igaa.ui;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.util.Dictionary;
import java.util.logging.Level;

/**
 *
 * Tracks the system host URL.
 *
 *
 */
public class NetworkListener implements HttpSettingListener {
    /**
     * Static, so every listener instance shares it. It stays null until settingsModified first
     * runs.
     */
    private static String hostURL = null;

    /**
     * Get the host URL.
     *
     * @return The host URL.
     */
    public static String getHostURL() {
        return hostURL;
    }

    /**
     * The HTTP server settings have been modified. Determine the new host URL.
     *
     * @param module
     *            The HTTP module.
     * @param settings
     *            The dictionary.
     */
    @SuppressWarnings("rawtypes")
    public void settingsModified(String module, Dictionary settings) {
        int port = -1;  // Default
        String address = null, host = null;
        String scheme = (String) settings.get("http.scheme");

        if ("http".equals(scheme)) {
            Object o = settings.get("http.port");
            // The port may arrive as an Integer array, and only its first element is used. A
            // missing port fails on unboxing.
            if (o instanceof Integer[]) {
                port = ((Integer[]) o)[0];
            } else {
                port = (Integer) o;
            }
            
            // This can be a host name or an ALL.
            address = (String) settings.get("http.address");
            // ALL is replaced with localhost so the URL names a host the local browser can reach.
            if ("ALL".equals(address)) {
                host = "localhost";
            } else {
                host = address;
            }
        }

        if (!"http".equals(scheme)) {
            return;
        }
        hostURL = "http://" + host + ":" + port;
        if (LoggerUI.logger.isLoggable(Level.CONFIG)) {
            LoggerUI.logger.config("Host URL: " + hostURL);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void settingsAdded(String module, Dictionary settings) {
    }

    @Override
    public void settingsRemoved(String module) {
    }

}
