/*
 * Fetches the plugin_customization.ini that sits beside each admin update site and merges all of
 * them into the file of that name in the client's rcp directory. Every remote file is loaded into
 * one Properties object, so when two sites give the same key, the site listed later wins: k=1 then
 * k=2 leaves k=2. The run stops before any download if the rcp directory cannot be written, and it
 * leaves the local file alone when no site gives any entry. All failures are logged at fine level,
 * and the job always returns OK.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.util.UpdateUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Job of the update chain that merges the plugin_customization.ini published beside each admin
 * update site into the client's own plugin_customization.ini (in the rcp directory): the
 * administrator's preference defaults.
 */
public class PluginCustomizationUpdateJob extends BaseUpdateJob {

	private static final Logger logger = Logger.getLogger(PluginCustomizationUpdateJob.class.getName());

	/**
	 * Package-visible so other scheduler classes can use the same file name.
	 */
	static final String PLUGIN_CUSTOMIZATION = "plugin_customization.ini"; //$NON-NLS-1$

	public PluginCustomizationUpdateJob() {
		super("PluginCustomizationUpdateJob"); //$NON-NLS-1$
		// A system job, so the platform does not show it in the user's progress views.
		setSystem(true);
	}

	protected IStatus run(IProgressMonitor monitor) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(LogMessages.runningPluginCustJob);
		}
		if (!UpdateUtils.canWriteToRcpDir()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.cantWriteToRcp);
			}
			return Status.OK_STATUS;
		}
		Properties props = new Properties();
		for (Iterator it = UpdateUtils.getAdminUpdateUrls().iterator(); it.hasNext();) {
			String site = ((String) it.next()).trim();
			// The file's URL is derived from the site URL and the file name; a site that yields no
			// URL, or no file at it, is skipped.
			URL url = UpdateUtils.getURL(UpdateUtils.getFileUrlFromUpdateSiteUrl(site, PLUGIN_CUSTOMIZATION));
			if (url == null || !UpdateUtils.urlExists(url, true)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.pluginCustomizationNotFound, site));
				}
				continue;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.locatedPluginCustomization, url.toExternalForm()));
			}
			try {
				InputStream in = url.openStream();
				// The finally block closes the stream even when load fails.
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.exLoadingPluginCustomizationUpdates, e);
				}
			}
		}
		// Nothing found at any site, so the local file is not written.
		if (props.isEmpty()) {
			return Status.OK_STATUS;
		}
		File local = new File(OSUtils.getRcpDir(), PLUGIN_CUSTOMIZATION);
		try {
			UpdateUtils.updatePropertiesFile(local, props, true);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.pluginCustUpdateResults, local.getAbsolutePath()));
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.exUpdatingPluginCustomization, e);
			}
		}
		return Status.OK_STATUS;
	}
}
