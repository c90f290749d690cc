/*
 * Runs first in the update chain and installs updates pushed to the admin update sites. It reuses
 * the inherited search to fill the update list, then installs through the platform provisioning
 * service or through UpdateJobChangeAdapter, as the activator's setting chooses. After a
 * successful install it schedules a WaitAndRestartJob and clears its proceed flag, so the chain
 * stops until the client restarts. Every path returns OK, so a failed search or install never
 * shows as a job error.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.util.PluginMngmntUtils;
import com.ibm.collaboration.realtime.update.util.WaitAndRestartJob;
import com.ibm.rcp.provisioning.ProvisioningRequest;
import com.ibm.rcp.provisioning.ProvisioningServiceFactory;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.operations.IInstallFeatureOperation;

/**
 * First job of the update chain: installs the updates the administrator pushes on the admin
 * update sites, then asks for a restart. While the restart is pending the chain stands down.
 */
public class AdminPushUpdateJob extends AutomaticUpdateJob {

	private static final Logger logger = Logger.getLogger(AdminPushUpdateJob.class.getName());

	/**
	 * Starts true and is cleared only after an install succeeds. The chain reads it through
	 * canNextJobProceed to decide whether the next job may run.
	 */
	private boolean canNextJobProceed = true;

	public AdminPushUpdateJob() {
		super("AdminPushUpdateJob", true); //$NON-NLS-1$
	}

	/**
	 * A job of the update chain, not of the login search family.
	 */
	public boolean belongsTo(Object family) {
		// Overrides the login family that AutomaticUpdateJob reports, so UpdateJobMgr finds and
		// cancels this job and cancelling the login family leaves it alone.
		return family == UpdateJobMgr.getInstance();
	}

	public boolean canNextJobProceed() {
		return canNextJobProceed;
	}

	public IStatus run(IProgressMonitor monitor) {
		List urls = getSiteUrls();
		// With no admin sites configured, nothing is searched.
		if (urls.isEmpty()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noUpdateSitesAdminUpdateJob);
			}
			return Status.OK_STATUS;
		}
		// search also replaces the inherited update array, so getUpdates must be read after this
		// call.
		IStatus status = search(urls, monitor);
		IInstallFeatureOperation[] updates = getUpdates();
		// A failed search is handled like an empty result: it is logged at fine level and still
		// returns OK.
		if (!status.isOK() || updates.length == 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noNewAdminPushUpdatesFound);
			}
			return Status.OK_STATUS;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.foundNewAdminUpdates, String.valueOf(updates.length)));
		}
		try {
			if (UpdatePluginActivator.getDefault().getUseXpdProvisioning()) {
				provision(updates, urls);
			} else {
				new UpdateJobChangeAdapter(this).installAndConfigure();
			}
		} catch (CoreException e) {
			logger.log(Level.SEVERE, LogMessages.exceptionDownloadingUpdates, e);
			return Status.OK_STATUS;
		}
		canNextJobProceed = false;
		List updateList = Arrays.asList(updates);
		// The restart job gets the list of the updates just installed.
		WaitAndRestartJob war = new WaitAndRestartJob("WaitAndRestartJob", updateList); //$NON-NLS-1$
		war.schedule(0);
		return Status.OK_STATUS;
	}

	/**
	 * Hands the updates to the platform's provisioning service as install requests.
	 */
	private void provision(IInstallFeatureOperation[] updates, List urls) throws CoreException {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(LogMessages.preparingProvisioningRequest);
		}
		// One install request per update, in the same order as the search results.
		ProvisioningRequest[] requests = new ProvisioningRequest[updates.length];
		for (int i = 0; i < updates.length; i++) {
			requests[i] = new ProvisioningRequest();
			requests[i].setId(PluginMngmntUtils.getId(updates[i].getFeature()));
			requests[i].setVersion(PluginMngmntUtils.getVersion(updates[i].getFeature()));
			requests[i].setAction("install"); //$NON-NLS-1$
			// A feature without a site falls back to the first searched site; urls is never empty
			// here because run returns early on an empty list.
			URL siteUrl = updates[i].getFeature().getSite() != null
					? updates[i].getFeature().getSite().getURL() : (URL) urls.get(0);
			requests[i].setUrl(siteUrl.toExternalForm());
		}
		IStatus status = ProvisioningServiceFactory.getInstance().process(requests, new NullProgressMonitor());
		// A non-OK result becomes a CoreException, which run catches and logs.
		if (!status.isOK()) {
			throw new CoreException(status);
		}
	}
}
