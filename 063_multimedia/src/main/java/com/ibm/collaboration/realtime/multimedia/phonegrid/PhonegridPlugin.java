/*
 * Eclipse plug-in activator for the Phonegrid bundle. The constructor publishes the instance for
 * getDefault. start schedules a background job that reads the bundle's AuditService and
 * SIPProvider extension points, instantiating each contributed class and passing it to
 * AuditFactory or SIPFactory. stop tears down the Client singleton and then clears the shared
 * instance.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Singleton instantiated by Eclipse on behalf of the plug-in
 * 
 * 
 */
public class PhonegridPlugin extends Plugin {
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static PhonegridPlugin plugin;

	private static final Logger logger = Logger.getLogger(PhonegridPlugin.class.getPackage().getName());

	public static final String PREF_SEND_REC_VIDEO_BUFFER_SIZE = "sendReceiveVideoBufferSize"; //$NON-NLS-1$
	
	public PhonegridPlugin() {
		super();
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		logger.info("starting Phonegrid plug-in");
		super.start(context);

		// run the initialization as a job
		Job job = new Job("Phonegrid Init") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.PhonegridPlugin_1);
				}
				loadExtensions();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.PhonegridPlugin_2);
				}
				return Status.OK_STATUS;
			}
		};

		// run it in the background
		job.schedule();	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		logger.info("stopping Phonegrid plug-in");
		// remove any clients
		Client.getInstance().destroy();
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static PhonegridPlugin getDefault() {
		return plugin;
	}

	/**
	 * Falls back to "unknown" when no bundle is associated with this plug-in.
	 */
	public String getPluginID() {
		String id = "unknown"; //$NON-NLS-1$
		Bundle bundle = getBundle();
		if (bundle != null) {
			id = bundle.getSymbolicName();
		}
		return id;
	}

	/**
	 * Both extension points are scanned the same way: every configuration element of every
	 * extension is instantiated through its "class" attribute. Objects that do not implement the
	 * expected interface are skipped without logging.
	 */
	void loadExtensions() {

		String pluginId = getBundle().getSymbolicName();

		// look for audit implementations
		boolean auditImplementationFound = false;
		IExtensionPoint xp = Platform.getExtensionRegistry().getExtensionPoint(pluginId, "AuditService"); //$NON-NLS-1$
		if (xp != null) {
			IExtension[] extensions = xp.getExtensions();
			if (extensions != null) {
				for (int j=0; j < extensions.length; j++) {
					IConfigurationElement[] elements = extensions[j].getConfigurationElements();
					for (int i = 0; i < elements.length; i++) {
						// Failures are caught per element, so one broken contribution is logged
						// and the remaining elements are still tried.
						try {
							Object o = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
							String id = elements[i].getAttribute("id"); //$NON-NLS-1$
							if (o instanceof AuditInterface) {
								// Every matching contribution is handed to the factory in registry
								// order, so with several contributions the factory receives more
								// than one call.
								AuditFactory.setInstance((AuditInterface) o);
								if (logger.isLoggable(Level.FINE)) {
									logger.log(Level.FINE, LogMessages.PhonegridPlugin_7 + id);
								}
								auditImplementationFound = true;
							} 
						} catch (Exception e) {
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
					}
				}
			}
		}
		// The not-found message is logged only at FINE level; missing audit providers do not stop
		// loading the SIP providers below.
		if ((auditImplementationFound == false) && (logger.isLoggable(Level.FINE))) {
			logger.log(Level.FINE, LogMessages.PhonegridPlugin_8);
		}

		// load SIP implementation
		xp = Platform.getExtensionRegistry().getExtensionPoint(pluginId, "SIPProvider"); //$NON-NLS-1$
		boolean sipImplementationFound = false;
		if (xp != null) {
			IExtension[] extension = xp.getExtensions();
			if (extension != null) {
				for (int j=0; j < extension.length; j++) {
					IConfigurationElement[] elements = extension[j].getConfigurationElements();
					for (int i = 0; i < elements.length; i++) {
						try {
							Object o = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
							String id = elements[i].getAttribute("id"); //$NON-NLS-1$
							if (o instanceof SIPInterface) {
								SIPFactory.initialize((SIPInterface) o);
								sipImplementationFound = true;
								if (logger.isLoggable(Level.FINE)) {
									logger.log(Level.FINE, LogMessages.PhonegridPlugin_12 + id);
								}
							} 
						} catch (Exception e) {
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
					}
				}
			}
		}

		if ( (sipImplementationFound == false) && (logger.isLoggable(Level.FINE)) ) {
			logger.log(Level.FINE, LogMessages.PhonegridPlugin_13);
		}
	}

}
