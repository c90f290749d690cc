/*
 * Keeps the host and port of the web container's HTTP endpoint in static fields and turns relative
 * paths into absolute http URLs against them. On start the plug-in registers a settings listener
 * whose modification callback updates those fields. Until the first http settings change, URLs use
 * localhost with port -1, which java.net.URL leaves out of the external form.
 */
package com.ibm.esupport.tools.internal;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class LauncherActivator extends Plugin {

    private static final String HTTP_PROT = "http";
    private static final String LOCALHOST = "localhost";
    private static String hostName = LOCALHOST;
    private static int portNumber = -1;

    /**
	 * @see Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
    	context.registerService(HttpSettingListener.class.getName(), new WebContainerListener(), null);
		super.start(context);
	}
    
    public static String getFullURL(final String relURL) {
        try {
            new URL(relURL);
            return relURL;
        } catch (MalformedURLException e1) {
            /* relative */
            try {
                return new URL(HTTP_PROT, hostName, portNumber, relURL).toExternalForm();
            } catch (MalformedURLException e) {
            }
        }
        return relURL;
    }
    
    /**
     * Unlike getFullURL, this always prefixes the current host and port, even to an already
     * absolute string, and returns null rather than the input when building fails.
     */
    public static String getFullURLFromContextPath(String relURL) {
        try {
            return new URL(HTTP_PROT, hostName, portNumber, relURL).toExternalForm();
        } catch (MalformedURLException e) {
        }
        return null;
    }
    /**
     * Helper class to get changes in the web container http settings.
     * It is registered as a {@link HttpSettingListener} service in {@link LauncherActivator#start(BundleContext)}.
     */
    private static class WebContainerListener implements HttpSettingListener {

        /*
         * (non-Javadoc)
         * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsAdded(java.lang.String, java.util.Dictionary)
         */
        public void settingsAdded(String pid, Dictionary settings) {
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsModified(java.lang.String, java.util.Dictionary)
         */
        public void settingsModified(String pid, Dictionary settings) {
            // Only settings whose scheme is http update the shared host and port; other schemes
            // are ignored.
            if (HTTP_PROT.equals((String) settings.get("http.scheme"))) { //$NON-NLS-1$
                Object portO = settings.get("http.port"); //$NON-NLS-1$
                // The port may arrive as an Integer array, whose first element is used, or as a
                // single Integer.
                if (portO instanceof Integer[]) {
                    portNumber = ((Integer[]) portO)[0];
                } else {
                    portNumber = (Integer) portO;
                }
                String tmpHostName = (String) settings.get("http.address"); //$NON-NLS-1$
                // The address value "ALL" is mapped to localhost; any other value is used directly
                // as the host name.
                hostName = "ALL".equals(tmpHostName) ? LOCALHOST : tmpHostName;
            }
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsRemoved(java.lang.String)
         */
        public void settingsRemoved(String pid) {
        }
    }

}
