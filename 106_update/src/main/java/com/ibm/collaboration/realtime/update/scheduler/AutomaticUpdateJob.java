/*
 * Searches update sites for newer versions of installed features and keeps one install operation
 * per match, for a listener or subclass to install. The sites come from getSiteUrls: the single
 * URL set with setUpdateUrl, or otherwise the trimmed values from getSiteUrlValues, which
 * subclasses override to search other sites. search performs the request with two version filters,
 * keeps only the requested feature ids, and targets every operation at the site chosen by
 * getTargetSite. Each search replaces the update array, and run also stores its status, so
 * getUpdates and getStatus show the latest run only.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.ServiceListener;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.util.ClientVersionFilter;
import com.ibm.collaboration.realtime.update.util.GreaterThanFilter;
import com.ibm.collaboration.realtime.update.util.UpdateUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.search.IUpdateSearchResultCollector;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;

/**
 * Searches the update sites for newer versions of installed features. The sites are the one set
 * with {@link #setUpdateUrl(URL)}, else the admin update sites (policy, or the
 * adminUpdatePolicyURL preference). What is found is left in {@link #getUpdates()} for the
 * listener that installs it.
 */
public class AutomaticUpdateJob extends BaseUpdateJob {

	private static final Logger logger = Logger.getLogger(AutomaticUpdateJob.class.getName());

	/**
	 * When set, it is the only site searched and the configured site values are ignored.
	 */
	private URL updateUrl;
	/**
	 * Null means every feature found is kept; otherwise only the ids listed.
	 */
	private String[] featuresToUpdate;
	/**
	 * Starts empty, not null, so getUpdates is safe to read before any search has run.
	 */
	private IInstallFeatureOperation[] updates = new IInstallFeatureOperation[0];
	private IStatus status = Status.OK_STATUS;

	public AutomaticUpdateJob(String name) {
		this(name, true);
	}

	public AutomaticUpdateJob(String name, boolean download) {
		// The search only finds the updates; the listener of the job downloads and installs them.
		super(name);
	}

	public boolean belongsTo(Object family) {
		// The login family; UpdateJobsTest cancels jobs through it, while subclasses override this
		// to join the UpdateJobMgr family.
		return family == ServiceListener.sametimeAutomaticUpdateFamily;
	}

	public void setUpdateUrl(URL updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setFeaturesToUpdate(String[] featuresToUpdate) {
		this.featuresToUpdate = featuresToUpdate;
	}

	public IInstallFeatureOperation[] getUpdates() {
		return updates;
	}

	public IStatus getStatus() {
		return status;
	}

	public IStatus run(IProgressMonitor monitor) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(NLS.bind(LogMessages.runningUpdateJob, getName()));
		}
		// The status is both stored for getStatus and returned to the job manager, so a failed
		// search shows as a job error here.
		List urls = getSiteUrls();
		status = search(urls, monitor);
		return status;
	}

	/**
	 * The sites searched by this job.
	 */
	protected List getSiteUrls() {
		List urls = new ArrayList();
		if (updateUrl != null) {
			urls.add(updateUrl);
			return urls;
		}
		for (Iterator it = getSiteUrlValues().iterator(); it.hasNext();) {
			// Each value is trimmed first, so " file:/tmp/one/ " gives file:/tmp/one/; values
			// UpdateUtils.getURL returns null for are logged and skipped, not fatal.
			URL url = UpdateUtils.getURL(((String) it.next()).trim());
			if (url != null) {
				urls.add(url);
			} else if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.problemDecodingSites);
			}
		}
		return urls;
	}

	/**
	 * Hook for subclasses; OptionalUpdateSearchJob overrides it to read the optional update sites
	 * instead.
	 */
	protected List getSiteUrlValues() {
		return UpdateUtils.getAdminUpdateUrls();
	}

	/**
	 * Searches the given sites and keeps an install operation for each newer feature found.
	 */
	protected IStatus search(List urls, IProgressMonitor monitor) {
		final List found = new ArrayList();
		if (urls.isEmpty()) {
			// Resets the array so results from an earlier search are not left behind.
			updates = new IInstallFeatureOperation[0];
			return Status.OK_STATUS;
		}
		try {
			UpdateSearchScope scope = new UpdateSearchScope();
			for (Iterator it = urls.iterator(); it.hasNext();) {
				URL url = (URL) it.next();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.updateSiteUrl, url.toExternalForm()));
				}
				// The URL's text serves both as the site's label and as its key in the scope.
				scope.addSearchSite(url.toExternalForm(), url, null);
			}
			UpdateSearchRequest request = new UpdateSearchRequest(UpdateSearchRequest.createDefaultSiteSearchCategory(), scope);
			// Only features that pass both filters reach the collector below.
			request.addFilter(new GreaterThanFilter());
			request.addFilter(new ClientVersionFilter());
			// Looked up once, before the search, so every operation installs into the same site; a
			// CoreException here ends the search like a failed request.
			final IConfiguredSite targetSite = getTargetSite();
			request.performSearch(new IUpdateSearchResultCollector() {
				public void accept(IFeature match) {
					// isRequested narrows the results to the ids set with setFeaturesToUpdate.
					if (isRequested(match)) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind(LogMessages.foundUpdate, match.getVersionedIdentifier()));
						}
						found.add(OperationsManager.getOperationFactory().createInstallOperation(
								targetSite, match, null, null, null));
					}
				}
			}, monitor);
		} catch (CoreException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.problemPerformingUpdateSearch, e);
			}
			// On failure callers see a non-OK status together with an empty update array.
			updates = new IInstallFeatureOperation[0];
			return e.getStatus();
		}
		// Keeps the order in which the collector accepted the matches.
		updates = (IInstallFeatureOperation[]) found.toArray(new IInstallFeatureOperation[found.size()]);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(updates.length > 0 ? NLS.bind(LogMessages.foundUpdates, String.valueOf(updates.length))
					: LogMessages.noUpdatesFound);
		}
		return Status.OK_STATUS;
	}

	private boolean isRequested(IFeature match) {
		// An empty array, unlike null, matches nothing.
		if (featuresToUpdate == null) {
			return true;
		}
		// Compared on id alone, so any version of a listed feature is kept.
		return Arrays.asList(featuresToUpdate).contains(match.getVersionedIdentifier().getIdentifier());
	}

	/**
	 * The first configured site that takes updates: where the shared site path points, if set.
	 */
	private IConfiguredSite getTargetSite() throws CoreException {
		// Example: sites [read-only A, updatable B at /opt/rcp/, updatable C at /shared/x/] with
		// shared path /shared give C; with no shared path they give B, the first updatable site.
		IConfiguredSite[] sites = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites();
		UpdatePluginActivator plugin = UpdatePluginActivator.getDefault();
		// Without the activator there is no shared path and the first updatable site wins.
		String shared = plugin != null ? plugin.getSharedSitePath() : null;
		IConfiguredSite target = null;
		for (int i = 0; i < sites.length; i++) {
			if (!sites[i].isUpdatable()) {
				continue;
			}
			if (target == null) {
				target = sites[i];
			}
			// The first updatable site whose URL path starts with the shared path is returned at
			// once; later sites are not checked.
			if (shared != null && shared.length() > 0
					&& sites[i].getSite().getURL().getPath().startsWith(shared)) {
				return sites[i];
			}
		}
		return target;
	}
}
