/*
 * Runs as a background system job that looks for one named config file across a list of update
 * site URLs and hands the first copy it can fetch to a subclass. run calls doRun first, so nothing
 * is fetched unless the default community is logged in. Each entry is turned into a file URL by
 * NetUtils, then decoded and parsed, and the remote file is copied to a local file. The loop stops
 * at the first success. Subclasses supply handleConfigFileUrl for a found file and
 * handleRemoteConfigFileUrlNotFound when no entry works.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.util.NetUtils;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract job class for processing an admin update site URL
 */
public abstract class AdminUpdateSitePolicyJob extends Job {

	private static final Logger logger = Logger.getLogger(AdminUpdateSitePolicyJob.class.getName());

	private String adminUpdateSiteUrlsVal;
	private String remoteConfigFileName;

	AdminUpdateSitePolicyJob(String jobName, String adminUpdateSiteUrlsVal, String remoteConfigFileName) {
		super(jobName);
		this.setSystem(true);
		this.adminUpdateSiteUrlsVal = adminUpdateSiteUrlsVal;
		this.remoteConfigFileName = remoteConfigFileName;
	}

	public String getAdminUpdateSiteUrls() {
		return adminUpdateSiteUrlsVal;
	}

	/**
	 * Returns OK whether the work was skipped, found nothing or loaded a file, so anyone waiting
	 * on completion sees the same status in every case.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		if (doRun()) {
			handleAdminUpdateSitePolicyValue();
		}

		return Status.OK_STATUS;
	}

	private void handleAdminUpdateSitePolicyValue() {

		URL url = null;

		// Either separator splits the list, so "a,b;c" gives three entries tried in that order.
		// Entries are not trimmed before use.
		String[] urls = adminUpdateSiteUrlsVal.split(",|;");
		for (int i = 0; i < urls.length; i++) {
			URL remoteUrl = getURL(NetUtils.getFileUrlFromUpdateSiteUrl(urls[i], remoteConfigFileName));
			if (remoteUrl != null) {

				if (logger.isLoggable(Level.FINE)) {
					String message = NLS.bind(LogMessages.checkingForRemoteConfigFile, remoteUrl.toExternalForm());
					logger.log(Level.FINE, message);
				}

				try {

					File file = NetUtils.createLocalFileFromRemoteUrl(remoteUrl,
							"com.ibm.collaboration.realtime.policy.sametime", remoteConfigFileName);

					if (logger.isLoggable(Level.FINE)) {
						String message = NLS.bind(LogMessages.locatedRemoteConfigFile, remoteUrl.toExternalForm());
						logger.log(Level.FINE, message);
					}

					// The subclass gets the local copy, not the remote URL. The break keeps later
					// entries from being fetched once one succeeds.
					url = file.toURI().toURL();
					break;
				} catch (Exception e) {
					if (logger.isLoggable(Level.FINE)) {
						String message = NLS.bind(LogMessages.skippingRemoteConfigFile, remoteUrl.toExternalForm());
						logger.log(Level.FINE, message, e);
					}
				}
			}
		}

		if (url != null) {
			handleConfigFileUrl(url);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.noRemoteConfigFound, remoteConfigFileName));
			}

			handleRemoteConfigFileUrlNotFound();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.adminUpdateSitePolicyJobComplete, getName()));
		}
	}

	protected abstract void handleConfigFileUrl(URL configUrl);

	protected abstract void handleRemoteConfigFileUrlNotFound();

	public boolean canNextJobProceed() {
		return true;
	}

	/**
	 * Subclasses may override this; here it is false only when the default community is not logged
	 * in.
	 */
	protected boolean doRun() {

		boolean result = true;

		if (!CommunityUtil.isDefaultCommunityLoggedIn()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.notRunningAdminUpdateSitePolicyJobNotLoggedIn, getName()));
			}
			result = false;
		}

		return result;
	}

	/**
	 * Get URL from specified File Url string value.
	 * 
	 * @param urlString
	 * @return {@link URL}
	 */
	protected URL getURL(String urlString) {

		URL url = null;

		try {

			// Decoding comes before parsing, so an escaped "%20" becomes a space in the URL. Any
			// failure in decoding or parsing is logged and gives null, which the caller skips.
			String decodedUrl = URLDecoder.decode(urlString, "UTF-8");
			url = new URL(decodedUrl);

		} catch (Exception e) {

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Failed to get URL for value " + urlString, e);
			}
		}

		return url;
	}

}
