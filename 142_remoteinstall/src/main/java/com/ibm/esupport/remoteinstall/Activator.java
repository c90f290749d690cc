package com.ibm.esupport.remoteinstall;

import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.update.core.Utilities;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.PreferencesService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle activator that keeps a static shared instance, the bundle context and the
 * PreferencesService found at start.
 */
public class Activator implements BundleActivator {
	// Logger
	protected static String className = "com.ibm.esupport.remoteinstall.Activator"; //$NON-NLS-1$
	protected final static Logger logger = Logger.getLogger(className);
	private ServiceTracker tracker;
	private PreferencesService service;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		this.bundleContext = context;
		this.tracker = new ServiceTracker(context, PreferencesService.class.getName(), null);
		tracker.open();
		// The service is read once here, so if no PreferencesService is registered at start,
		// getService() returns null for the life of the bundle.
		this.service = ((PreferencesService) tracker.getService());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		tracker.close();
	}

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.esupport.remoteinstall"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The framework creates the activator, so getDefault() returns null until this constructor
		// has run.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public PreferencesService getService() {
		return this.service;
	}

	private BundleContext bundleContext;

	public BundleContext getBundleContext() {
		return this.bundleContext;
	}

	/**
	 * Log a throwable
	 * 
	 * @param exception
	 *            (The exception to log.)
	 */
	public static void log(Throwable exception) {
		log("", exception); //$NON-NLS-1$
	}

	/**
	 * Create a core exception from a {@link Throwable} and log its status
	 * 
	 * @param message
	 * @param exception
	 */
	public static void log(String message, Throwable exception) {
		// CoreExceptions keep their own status; any other throwable is wrapped with the given
		// message first.
		CoreException e = null;
		if (exception instanceof CoreException)
			e = (CoreException) exception;
		else
			e = Utilities.newCoreException(message, exception);
		IStatus status = e.getStatus();
		if (status != null)
			log(status);
	}

	/**
	 * Log an {@link IStatus}
	 * 
	 * @param status
	 */
	public static void log(IStatus status) {
		if (status == null)
			return;
		// ERROR and WARNING both go to the JDK WARNING level, and CANCEL and INFO go to INFO. OK
		// and any other severity are dropped.
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			logger.warning(status.getMessage());
			break;
		case IStatus.CANCEL:
			logger.info(status.getMessage());
			break;
		case IStatus.WARNING:
			logger.warning(status.getMessage());
			break;
		case IStatus.INFO:
			logger.info(status.getMessage());
			break;
		default:
		}
	}
}
