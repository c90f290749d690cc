package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.LogUtils;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Main Sametime Community Provider Plugin Class.
 */
public class SametimePlugin extends RtcUIPlugin {
	
    public static final String PROP_PROVIDER_ID = "provider.id";
    
    public static final String PROP_COMMUNITY_CONFIG = "community.config";
    
    public static final String PROP_CLIENT_ID = "client.id";
    
    public static final String PROP_USE_DOMINO_SSO = "IM_ENABLE_SSO";
    
    //hard coded property used to get Notes login module id
    public static final String PROP_NOTES_LOGIN_MODULE_ID = "notesLtpaLoginModuleId";
    
    public static final String PROP_NETWORK_MONITOR_INTERVAL = "networkMonitorInterval";
    
    public static final String HTTP_TOKEN_URL = "httpTokenUrl";
    
    public static final String HTTPS_TOKEN_URL = "httpsTokenUrl";
    
    /** The shared instance */
    private static SametimePlugin plugin;
    
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.community.sametime";

    //Networking monitor interval property
    private static final String PROPERTY_NET_MONITOR_INTERVAL = "com.lotus.sametime.core.util.connection.NetworkMonitorInterval";
    
    /** Switch that specifies whether chat messages should be written to the log */
    public static final String PROP_LOG_CHAT_MESSAGES = "logChatMessages";
    private static final String PROPERTY_LOG_CHAT_MESSAGES = "sametime.logChatMessages";
    
    /** Sametime AOL domain name */
    private static final String PROP_AOL_DOMAIN = "aolDomainName";
    
    /** Sametime AOL Gateway Community */
    private static final String PROP_AOL_GW_COMM = "aolGatewayCommunity";
    
    /** Convert AOL users to Classic Users on Sync */
    private static final String PROP_CONVERT_AOL_TO_CLASSIC = "convertAolUsersToClassicOnSync";
    
    /** Max period (secs) to wait for initial buddy list retrieval */
    public static final String PROP_CLASSIC_BL_IMPORT_TIMEOUT_SECS = "classicBuddylistImportTimeoutSecs";
    
    /** property for testing customized client Id */
    public static final String PROP_TEST_CUSTOMIZED_CLIENTID = "test.customizedClientId";

    /** the icon image */
    public static String IMAGE_ICON = "icon";
    /**
     * PNG_ICON, IMAGE_ICON and COMMUNITY_ICONS_PATH are not final because the static block below
     * swaps them for OneUI paths when that theme is active. The choice is made once, at class
     * load, and is not revisited if the theme changes later.
     */
    private static String PNG_ICON = "icon/icon.png";
    public static String COMMUNITY_ICONS_PATH = "community-icons";
    
    static {
        // check whether we should load OneUI theme images
        if (ColorCache.isOneUITheme()) {
            // load OneUI theme images
            IMAGE_ICON = "icon/oneui";//$NON-NLS-1$
            PNG_ICON = "icon/oneui/icon.png";//$NON-NLS-1$
            COMMUNITY_ICONS_PATH = "community-icons/oneui";//$NON-NLS-1$
        }
    }
    
    private ResourceBundle resourceBundle;
    
    private boolean useDominoSingleSignOn;
    
    /**
     * The constructor
     */
    public SametimePlugin() {
        // The shared instance is set here and cleared in stop(), so getDefault() returns null
        // before construction and after the bundle stops.
        plugin = this;
    }

    /**
     * Returns the name of the bundle.
     *
     * @return The simple name of the bundle.
     */
    public String getId() {
        // Fallback name used while no bundle is attached, so callers such as getImageDescriptor
        // never get a null id.
        String bundleName = "unknown";
        Bundle bundle = this.getBundle();
        if (bundle != null)
            bundleName = bundle.getSymbolicName();
        return bundleName;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The resource bundle is only available after start(), so getResourceBundle() returns null
        // until then.
        resourceBundle = Platform.getResourceBundle(getBundle());
        initPrefs();
    }

    private void initPrefs()
    {
        // if pref value changes, you'll need to restart plugin to have it take effect
        useDominoSingleSignOn = Platform.getPreferencesService().getInt(this.getClass().getPackage().getName(), PROP_USE_DOMINO_SSO, 0, null) != 0;
        // Both settings are written to JVM-wide system properties, so they affect every reader in
        // the process, not just this plugin.
        setNetworkMonitorInterval();
        setupChatMessageLogging();
    }
    
    private void setNetworkMonitorInterval()
    {
        // An unset preference reads as 0, so the system property is then set to "0" rather than
        // left absent.
        int interval = getPreferenceStore().getInt(PROP_NETWORK_MONITOR_INTERVAL);
        System.setProperty(PROPERTY_NET_MONITOR_INTERVAL, String.valueOf(interval));
    }


    private void setupChatMessageLogging()
    {
        // Set property in ST core to enable/disable chat message logging
        Preferences prefs = getPluginPreferences();
        // An unset preference reads as false, so chat logging is off unless it is explicitly
        // enabled.
        boolean doLogging = prefs.getBoolean(PROP_LOG_CHAT_MESSAGES);
        System.setProperty(PROPERTY_LOG_CHAT_MESSAGES, Boolean.toString(doLogging));
        
        // Set flag in our plugin
        LogUtils.setLogChatMessages(doLogging);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Cleared after super.stop(), so getDefault() still returns this instance while the
        // superclass shuts down.
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static SametimePlugin getDefault() {
        return plugin;
    }

    protected void initializeImageRegistry(ImageRegistry imgRegistry) {
        super.initializeImageRegistry(imgRegistry);
        // The icon is registered only if the descriptor resolves. Otherwise getImageIcon() returns
        // null. The key and the path both follow the OneUI switch made at class load.
        ImageDescriptor id = imageDescriptorFromPlugin(getBundle().getSymbolicName(), PNG_ICON);
        if (id != null) {
            imgRegistry.put(IMAGE_ICON, id);
        }
    }
    
    public Image getImageIcon() {
        return getImageRegistry().get(IMAGE_ICON);
    }
    
    public ImageDescriptor getImageDescriptor(String name) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(getId(), name);
    }
     
    public String getAolDomainName() {
        return getPref(PROP_AOL_DOMAIN);
    }
    
    public String getAolGatewayComm() {
        return getPref(PROP_AOL_GW_COMM);
    }
    
    public boolean convertAOL2ClassicOnSync() {
    	return getPrefAsBoolean(PROP_CONVERT_AOL_TO_CLASSIC);
    }
    
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }
    
   
    public boolean useDominoSingleSignOn() {
        // This is the value cached at start(), not a live read of the preference.
        return useDominoSingleSignOn;
    }
}
