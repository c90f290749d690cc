package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.browser.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator. It chooses the default browser service, keeps an SWT service on Mac, and loads
 * the event descriptors.
 */
public class BrowserPlugin extends Plugin {

    public static final String PROPERTY_BROWSER_SERVICE = "com.ibm.collaboration.realtime.IBrowserService";
    /**
     * Preference key naming the id of the browser service used by default.
     */
    public static final String DEFAULT_BROWSER_SVC = "defaultBrowserService";
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.browser";
    public static final String BROSWERSERVICESWT = "com.ibm.collaboration.realtime.browser.swt.BrowserService";

    private final static Logger logger;
    static {
        logger = Logger.getLogger(BrowserPlugin.class.getPackage().getName());

    }

    // The shared plugin instance.
    private static BrowserPlugin plugin;

    // Declare members
    private BrowserEventDescriptor[] browserEventListeners = null;
    private IBrowserService defaultBrowserService;
    private IBrowserService swtBrowserService;

    /**
     * Create the plugin instance.
     */
    public BrowserPlugin() {
        super();
        // The shared instance is set in the constructor, so getDefault already works inside start,
        // which BrowserExtensionLoader relies on.
        plugin = this;
    }

    private String getDefaultBrowserPackagePrefix() {
        IPreferencesService prefService = Platform.getPreferencesService();
        return prefService.getString(PLUGIN_ID, DEFAULT_BROWSER_SVC, null, null);
    }

    /**
     * This method is called upon plug-in activation.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        BrowserServiceDesc[] services = BrowserExtensionLoader.getInstance().loadExtensions();
        BrowserServiceDesc selectedDesc = null;
        BrowserServiceDesc browserServiceSwtDesc = null;

        if (services != null && services.length > 0) {
            boolean serviceAssigned = false;
            // This system property is compared with each service's browserClass attribute, not
            // with its id.
            String targetClassName = System.getProperty(PROPERTY_BROWSER_SERVICE);

            // Set the browser class name based on the property if set
            if (targetClassName != null && !serviceAssigned) {
                for (BrowserServiceDesc desc : services) {
                    String browserClassName = desc.getBrowserClassName();
                    if (browserClassName != null && browserClassName.equals(targetClassName)) {
                        serviceAssigned = true;
                        selectedDesc = desc;
                        break;
                    }
                }
            }

            // Set the browser class name based on the preference if it is set
            // and a property hasn't been set
            if (!serviceAssigned) {

                // Look through looking for the one we know we'd like to use: our default
                for (BrowserServiceDesc desc : services) {

                    String browserSvcId = desc.getId();
                    if (browserSvcId != null) {
                        // we got the default service
                        if (browserSvcId.equals(getDefaultBrowserPackagePrefix())) {
                            serviceAssigned = true;
                            selectedDesc = desc;
                        } else if (OSUtils.isMac() && browserSvcId.equals(BROSWERSERVICESWT)) {
                            // The SWT service is recorded only on Mac, only when it is not the
                            // preferred one, and only if the property did not already choose a
                            // service.
                            browserServiceSwtDesc = desc;
                        }
                    } else {
                        if (logger.isLoggable(Level.INFO)) {
                            String msg = NLS.bind(LogMessages.info_invalidBrowserService, desc.getId());
                            logger.log(Level.INFO, msg);
                        }
                    }
                }
            }
            if (!serviceAssigned) {
                // Fallback: the first service in registry order.
                selectedDesc = services[0];
            }
        }

        if (selectedDesc != null && logger.isLoggable(Level.FINE)) {
            String msg = NLS.bind(LogMessages.loadingBrowserService, new String[] { selectedDesc.getId(),
                                                                                  selectedDesc.getBrowserClassName() });
            logger.log(Level.FINE, msg);
        }
        if (selectedDesc != null) {
            // loadBrowserService returns null on failure, leaving defaultBrowserService null.
            defaultBrowserService = selectedDesc.loadBrowserService();
        }
        if (OSUtils.isMac() && browserServiceSwtDesc != null) {
            swtBrowserService = browserServiceSwtDesc.loadBrowserService();
        }

        // Null when no BrowserEventListener extensions exist.
        browserEventListeners = BrowserExtensionLoader.getInstance().loadMenuExtensions();
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // getDefault returns null after this.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static BrowserPlugin getDefault() {
        return plugin;
    }

    public BrowserEventDescriptor[] getEventDescriptors() {
        return browserEventListeners;
    }

    public IBrowserService getDefaultBrowserService() {
        return defaultBrowserService;
    }

    /**
     * @return the browser service for use on the mac
     */
    public IBrowserService getSwtBrowserService() {
        return swtBrowserService;
    }
}
