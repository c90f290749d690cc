/*
 * Activator for local data collection. The constructor records the instance for getDefault, start
 * registers a CollectionService under the ICollection interface name, and stop unregisters it and
 * clears the instance before calling super.stop.
 */
package com.ibm.esupport.autopd.core.local;

import com.ibm.esupport.autopd.core.services.ICollection;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the local data-collection plug-in: publishes the local collection service.
 */
public class AutoPDLocalActivator extends Plugin {

	/**
	 * Set when the framework constructs the activator and cleared in stop.
	 */
	private static AutoPDLocalActivator plugin;
	/**
	 * Null before start and after stop; stop checks it, so it unregisters only what start
	 * registered.
	 */
	private ServiceRegistration registration;

	public AutoPDLocalActivator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registered with no service properties, under the interface's class name.
		registration = context.registerService(ICollection.class.getName(), new CollectionService(context), null);
	}

	public void stop(BundleContext context) throws Exception {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
		plugin = null;
		super.stop(context);
	}

	public static AutoPDLocalActivator getDefault() {
		return plugin;
	}
}
