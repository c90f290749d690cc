package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * Implementation of IPlugin which gathers together methods for bookkeeping of
 * the Community Service.
 * 
 */
public class CommunityPlugin extends Plugin {

	/** ID of the plugin. */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.community.impl"; //$NON-NLS-1$

	/** Singleton instance of the plugin. */
	private static CommunityPlugin plugin;

	/** Resource bundle for localization */
	private ResourceBundle resourceBundle;
	
	/** Default constructor for the CommunityPlugin */
	public CommunityPlugin() {
		super();
		// Set in the constructor so getDefault works before start is called.
		CommunityPlugin.plugin = this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		try {
			// If loading fails, resourceBundle stays null and getResourceString returns keys
			// unchanged.
			resourceBundle = Platform.getResourceBundle(getBundle());
		} catch (Exception e) {
		}
	}
	
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * This method is called upon plug-in deactivation
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared before the logout job runs, so getDefault returns null from here on.
		CommunityPlugin.plugin = null;
		if(ServiceHub.isInitialized()) {
			// Logout runs on an interactive-priority job so stop does not wait for it. This is
			// skipped when the ServiceHub was never initialized.
			Job job = new Job("silent logout job") {
			
				@SuppressWarnings("synthetic-access")
				protected IStatus run(IProgressMonitor monitor) {
					silentLogout();
					return Status.OK_STATUS;
				}
		
			};
			job.setPriority(Job.INTERACTIVE);
			job.schedule();
		}
	}

	/**
	 * Returns the singleton instance of the plugin.
	 * 
	 * @return The singleton instance of the plugin.
	 */
	public static CommunityPlugin getDefault() {
		return CommunityPlugin.plugin;
	}

	/**
	 * Performs a silent logout for all communities currently connected.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void silentLogout() {	
		// The raw cast assumes every element is a CommunityInternal.
		List<CommunityInternal> clist = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		for (CommunityInternal ci : clist) {
			// Only logged-in CommunityImpl instances are logged out; all others are skipped.
			if (ci.isLoggedIn() && ci instanceof CommunityImpl) {
				((CommunityImpl)ci).silentLogout();
			}	
		}
	}
	
	/**
	 * Return Resource String from a community properties file. The default properties file is
	 * used.
	 *
	 * @param key BUndle key
	 * @return String from Resource Bundle
	 */
    public static String getResourceString(String key) {
    	ResourceBundle resourceBundle = getDefault().getResourceBundle();
        try {
            // With no bundle or a missing key, the key itself is returned.
            return (resourceBundle != null) ? resourceBundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
