package com.ibm.rtc.meetings.policy;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. The policy service itself is contributed
 * to the service hub under IPolicyService.POLICY_SERVICE (the HTTP one by the policy.impl plug-in).
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.policy"; //$NON-NLS-1$

	private static Activator plugin;

	private static Logger logger = Logger.getLogger(Activator.class.getName());

	public Activator() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance; outside the platform a plain instance serves the lookups.
	 */
	public static Activator getDefault() {
		if (plugin == null) {
			plugin = new Activator();
		}
		return plugin;
	}

	/**
	 * @return the policy service registered with the service hub, or null when there is none
	 */
	public IPolicyService getPolicyService() {
		try {
			return (IPolicyService) ServiceHub.getService(IPolicyService.POLICY_SERVICE);
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "No policy service", e); //$NON-NLS-1$
			}
			return null;
		}
	}
}
