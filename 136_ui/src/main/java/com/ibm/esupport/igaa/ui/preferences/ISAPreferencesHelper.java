package com.ibm.esupport.igaa.ui.preferences;

import com.ibm.esupport.igaa.core.ISAHelper;
import com.ibm.esupport.igaa.ui.LoggerUI;

import java.util.Properties;

import org.eclipse.core.runtime.Preferences;

/**
 * Class to send options to the viewer.
 * 
 *
 */
public class ISAPreferencesHelper extends ISAHelper {
    /**
     * The property change listener.
     */
    private final Preferences.IPropertyChangeListener pcl = new Preferences.IPropertyChangeListener() {
        @Override
        public void propertyChange(Preferences.PropertyChangeEvent event) {
            // -1 marks a value that did not change, so sendPreferences leaves that key out.
            int ql = -1;
            int cl = -1;
            String value = null; // Temporary value based on preference.

            // Only "3"/"all", "2"/"intro" and "1"/"headers" map to 3, 2 and 1. Any other content-level value
            // leaves cl at -1 and is not sent.
            if (PreferenceConstants.P_CONTENT_LEVEL.equals(event.getProperty())) {
                value = (String) event.getNewValue();
                if ("3".equals(value) || "all".equals(value)) {
                    cl = 3;
                } else if ("2".equals(value) || "intro".equals(value)) {
                    cl = 2;
                } else if ("1".equals(value) || "headers".equals(value)) {
                    cl = 1;
                }
            }

            if (PreferenceConstants.P_DISPLAY_CASE_SIDEBAR.equals(event.getProperty())) {
                LoggerUI.logger.finest("Property changed: " + event.getProperty());
                value = (String) event.getNewValue();
                // Only "0" or "showCaseSidebar" gives 0. Any other value, including null, gives 1.
                if ("0".equals(value) || "showCaseSidebar".equals(value)) {
                    ql = 0;
                } else {
                    ql = 1;
                }
            }
            
            // This runs for every property change. When neither key matches, only "box" is sent.
            sendPreferences(ql, cl);
        }
    };

    /**
     * Get the property change listener.
     * 
     * @return The property change listener.
     */
    public Preferences.IPropertyChangeListener getPreferencesListener() {
        return pcl;
    }

    /**
     * Send the preferences to the viewer.
     */
    private void sendPreferences(int ql, int cl) {
        Properties ps = new Properties();
        if (ql > -1) {
            ps.put("quickview-enabled", Integer.toString(ql));
        }
        if (cl > -1) {
            ps.put("content-level", Integer.toString(cl));
        }
        ps.put("box", "options");

        sendToViewer("/viewer/Controller", ps);
    }
}
