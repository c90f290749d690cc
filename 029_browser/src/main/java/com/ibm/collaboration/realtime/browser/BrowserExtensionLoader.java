/*
 * Reads the plug-in's two extension points from the Eclipse extension registry and turns their
 * configuration elements into descriptors. loadExtensions keeps only elements named "service" from
 * "BrowserImplementor" and wraps each in a BrowserServiceDesc. loadMenuExtensions wraps every
 * element of "BrowserEventListener" in a BrowserEventDescriptor, whatever its name. Both look up
 * the point under the symbolic name of the running BrowserPlugin bundle, so the plug-in instance
 * must exist when they are called; BrowserPlugin.start calls both. One shared instance is reached
 * through getInstance and keeps no state between calls.
 */
package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.browser.strings.LogMessages;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BrowserExtensionLoader {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static BrowserExtensionLoader instance = new BrowserExtensionLoader();

    private BrowserExtensionLoader() {
    }

    private final static Logger logger = Logger.getLogger(BrowserExtensionLoader.class.getName());

    /**
     * Gets the default instance of this class.
     * 
     * @return the shared instance of ExtensionLoader.
     */
    public static BrowserExtensionLoader getInstance() {
        return instance;
    }

    /**
     * Returns null, not an empty array, when the extension point is absent or no "service" element
     * exists, so callers must check for null as BrowserPlugin.start does.
     */
    public BrowserServiceDesc[] loadExtensions() {
        BrowserServiceDesc[] browsersArray = null;

        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.BrowserExtensionLoader_0);
        // Depends on BrowserPlugin.getDefault() being set, which holds from the plug-in's
        // constructor until its stop method clears it.
        String pluginId = BrowserPlugin.getDefault().getBundle().getSymbolicName();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(pluginId, "BrowserImplementor");
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            if (extensions != null) {
                ArrayList<BrowserServiceDesc> browserList = new ArrayList<BrowserServiceDesc>();
                if (logger.isLoggable(Level.FINE))
                    logger.fine(LogMessages.BrowserExtensionLoader_2 + extensions.length);
                for (int i = 0; i < extensions.length; i++) {
                    IConfigurationElement[] config = extensions[i].getConfigurationElements();
                    for (int j = 0; j < config.length; j++) {
                        String name = config[j].getName();
                        // Elements with any other name in the same extension are skipped without
                        // logging.
                        if ("service".equals(name)) {
                            BrowserServiceDesc bd = new BrowserServiceDesc(config[j]);
                            browserList.add(bd);
                        }
                    }
                }
                // For example, two extensions with one "service" element each give an array of
                // length 2 in registry order.
                if (browserList.size() > 0) {
                    browsersArray = new BrowserServiceDesc[browserList.size()];
                    browserList.toArray(browsersArray);
                }
            }
        }

        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.BrowserExtensionLoader_11);
        return browsersArray;
    }

    /**
     * Load the navigation menu configuration extensions
     * 
     * @return an array of navigation menu configuration descriptors
     */
    public BrowserEventDescriptor[] loadMenuExtensions() {
        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.BrowserExtensionLoader_12);
        String pluginId = BrowserPlugin.getDefault().getBundle().getSymbolicName();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(pluginId, "BrowserEventListener");
        // Stays null when the point or its elements are missing, matching loadExtensions.
        BrowserEventDescriptor[] descList = null;
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            if (extensions != null) {
                ArrayList<BrowserEventDescriptor> menuList = new ArrayList<BrowserEventDescriptor>();
                if (logger.isLoggable(Level.FINE))
                    logger.fine(LogMessages.BrowserExtensionLoader_14 + extensions.length);
                for (int i = 0; i < extensions.length; i++) {
                    IConfigurationElement[] config = extensions[i].getConfigurationElements();
                    for (int j = 0; j < config.length; j++) {
                            // No name filter here: every top-level element becomes a descriptor,
                            // which itself reads label, id, eventType, eventData and an optional
                            // visibility child.
                            BrowserEventDescriptor bd = new BrowserEventDescriptor(
                                                                                   config[j]);
                            menuList.add(bd);
                    }
                }
                if (menuList.size() > 0) {
                    descList = new BrowserEventDescriptor[menuList.size()];
                    menuList.toArray(descList);
                }
            }
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.BrowserExtensionLoader_15);
        return descList;
    }

}
