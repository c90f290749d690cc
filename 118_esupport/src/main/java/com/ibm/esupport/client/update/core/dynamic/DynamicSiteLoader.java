/*
 * Builds the list of remote update sites that plugins contribute through an extension point. It
 * walks every extension and every configuration element of that extension. From each element it
 * reads the "location" attribute and, as the protocol, the element name of the first child of the
 * first "protocol" child. A "file" protocol becomes a file URL and an "http" protocol becomes an
 * http URL; each URL is wrapped in an ISARemoteSite. Entries that are missing, blank, malformed or
 * use another protocol are logged and skipped, and the method keeps no state between calls.
 */
package com.ibm.esupport.client.update.core.dynamic;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Loads the update sites that must be dynamically loaded from plugin extension points
 */
public class DynamicSiteLoader {

    /**
     * All entry, exit and diagnostic messages go through the update manager's shared logger,
     * tagged with this class name.
     */
    private static final Logger logger = ISAUpdateManagerLogger.logger;
    private static String className = DynamicSiteLoader.class.getName();

    private static final String DYNAMIC_UPDATER_EXTENSION_ID = "com.ibm.esupport.update.core.dynamicUpdateSite";

    //----------------------------------------------------------------------
    //               PUBLIC METHODS
    //----------------------------------------------------------------------
     /**
     * @return new site instances which are obtained by calling the extension points.
     */
    public static List<ISARemoteSite> loadDynamicUpdateSites() {
     	String methodName = "loadDynamicUpdateSites";
   		logger.entering(className, methodName);
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        // The extension registry returns null here when no plugin declares this extension point.
        final IExtensionPoint extPoint = registry.getExtensionPoint(DYNAMIC_UPDATER_EXTENSION_ID);
        final IExtension[] extensions = extPoint.getExtensions();

   		logger.logp(Level.FINE, className, methodName, "Number of extensions points found: " + extensions.length + " for extension " + DYNAMIC_UPDATER_EXTENSION_ID);

   		ArrayList<ISARemoteSite> dynamicUpdateSites = new ArrayList<ISARemoteSite>();

        // These are declared outside both loops so the catch handler below can log the location
        // and protocol last read. If the exception comes from getConfigurationElements, those
        // values still belong to the previous extension.
        String siteLocation = null;
        String protocol = null;
        for (int i = 0; i < extensions.length; i++) {
        	// The try wraps the whole inner loop. Any exception skips the remaining elements of
        	// that extension, not just the current one.
        	try {
        		IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
        		for (int j = 0; j < configElements.length; j++) {
        			IConfigurationElement element = configElements[j];
        			// getAttribute returns null when the element has no "location" attribute,
        			// which the sanity check below catches.
        			siteLocation = element.getAttribute("location");
        			// Left null when there is no protocol child or it has no children; the sanity
        			// check below skips such an element.
        			protocol = null;
        			IConfigurationElement[] protocolElements = element.getChildren("protocol");
        			if (protocolElements.length > 0 && protocolElements[0].getChildren().length > 0) {
        				// The protocol comes from a child element's name, not from an attribute
        				// value: a protocol element containing an empty "http" child yields
        				// "http".
        				protocol = protocolElements[0].getChildren()[0].getName();
        			}

        			// sanity check
        			if (siteLocation == null || protocol == null) {
        				String msg = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_EMPTY_LOCATION, null);
        				logger.logp(Level.WARNING, className, methodName, msg);
        	            continue;
        			}
        			// Blank values are logged only at FINE, so they are quieter than missing ones.
        			if ( siteLocation.trim().equals("") || protocol.trim().equals("") ) {
        	            String msg2 = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_EMPTY_LOCATION, null);
        	    		logger.logp(Level.FINE, className, methodName, msg2);
        	            continue;
        	        }

        			// After the two checks above both strings are non-blank, so this condition
        			// always holds at this point.
        			if ( siteLocation.length() > 0 && protocol.length() > 0 ) {
        				URL site = null;

        				// protocol is a file system directory
		                if (protocol.trim().toLowerCase().equals("file")) {
		                    try {
		                    	File updateDir = new File(siteLocation);
		                        // toURL works on the absolute form of the file, so a relative
		                        // location resolves against the current working directory.
		                        site = updateDir.toURL();
			            		logger.logp(Level.FINE, className, methodName, "added file protocol site " + siteLocation);
		                    } catch (MalformedURLException e) {
		                        String msg1 = NLS.bind(Messages.ISA_REMOTE_INVALID_URL, null);
				        		logger.logp(Level.WARNING, className, methodName, msg1 + e.getMessage());
		                        continue;
		                    }
		                // protocol is a web url of some sort
		                } else if (protocol.trim().toLowerCase().equals("http")) {

				        	// assume an http protocol (files matched "file" case above)
				        	String fullPath = protocol + "://" + siteLocation;
		                    try {
		                        site = new URL(fullPath);
			            		logger.logp(Level.FINE, className, methodName, "added http protocol site " + siteLocation);
		                    } catch (MalformedURLException e) {
		                        String msg1 = NLS.bind(Messages.ISA_REMOTE_INVALID_URL, null);
				        		logger.logp(Level.WARNING, className, methodName, msg1 + e.getMessage());
		                        continue;
		                    }

		                } else {
		          	        String msg4 = NLS.bind(Messages.ISA_PREF_INVALID_UPDATE_SITE, null);
		        			logger.logp(Level.WARNING, className, methodName, msg4 + protocol);
				            continue;
		                }
		                // Every branch that fails to build a URL continues the loop, so site is
		                // non-null here.
		                dynamicUpdateSites.add(new ISARemoteSite(site));
        			} // end length > 0
        		}
        	} catch (Exception e) {
        		logger.logp(Level.FINE, className, methodName, "could not add dynamic update site <" + siteLocation + "> with protocol <" + protocol + ">");
        	}
        }

   		logger.exiting(className, methodName);
        // The list is empty, never null, when no extension contributes a usable site.
        return dynamicUpdateSites;
    }
}
