/*
 * Wraps one "service" configuration element, reading its id, class and browserClass attributes
 * once at construction. BrowserPlugin.start chooses a descriptor by browserClass or id, then calls
 * loadBrowserService to create the service.
 */
package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.browser.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Descriptor class to be used to describe a browser service.
 * Callers can get the id and the service class names.
 */
class BrowserServiceDesc {
	/**
	 * Uses the loader's logger name, so these messages are grouped with BrowserExtensionLoader's.
	 */
	private final static Logger logger = Logger.getLogger(BrowserExtensionLoader.class.getName());

	private final IConfigurationElement configElmt;
	private final String id;
	private final String clazz;
	private final String browserClass;

	BrowserServiceDesc(IConfigurationElement configElmt) {
		this.configElmt = configElmt;
		this.id = configElmt.getAttribute("id"); //$NON-NLS-1$
		this.clazz = configElmt.getAttribute("class"); //$NON-NLS-1$
		this.browserClass = configElmt.getAttribute("browserClass"); //$NON-NLS-1$
	}
	
	String getId() {
		return id;
	}
	String getBrowserServiceClassName() {
	    return clazz;
	}
	String getBrowserClassName() {
        return browserClass;
    }

	IBrowserService loadBrowserService() {
		IBrowserService service = null;

		String clazz = configElmt.getAttribute("class");
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.BrowserExtensionLoader_5, id, this.clazz));
		}

		try {
			// Each call creates the extension again; any failure, including a ClassCastException
			// when the class is not an IBrowserService, is logged as a warning and null is
			// returned.
			service = (IBrowserService)configElmt.createExecutableExtension("class");
		} catch(Exception e) {
			logger.log(Level.WARNING, NLS.bind(LogMessages.warn_BrowserExtensionLoader_10, clazz), e);
		}
		return service;
	}
}
