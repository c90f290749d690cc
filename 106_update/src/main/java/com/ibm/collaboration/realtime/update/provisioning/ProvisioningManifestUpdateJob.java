/*
 * Runs as a scheduled update job that checks admin update sites for provisioning manifest updates
 * and, when one is merged, asks for a restart. run first needs write access to the RCP directory,
 * then checks the install manifest through ManifestMgr, then reads the runManifestUpdateJob
 * preference. Only if that preference is true does it collect the manifest-updates.xml URL of each
 * admin update site and hand them to ManifestUpdateMgr. Each path returns OK_STATUS; the outcome
 * is shown through canNextJobProceed and the scheduled restart job instead.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.scheduler.BaseUpdateJob;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.strings.Messages;
import com.ibm.collaboration.realtime.update.util.ManifestMgr;
import com.ibm.collaboration.realtime.update.util.UpdateUtils;
import com.ibm.collaboration.realtime.update.util.WaitAndRestartJob;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProvisioningManifestUpdateJob extends BaseUpdateJob {

	private static final String PROVISIONING_MANIFEST = "install.xml"; //$NON-NLS-1$
    private static final Logger logger = Logger.getLogger(ProvisioningManifestUpdateJob.class.getName());
	
    /**
     * Starts true and is set false once a restart is pending. Nothing resets it for this instance.
     */
    private boolean canNextJobProceed = true;

    
	public ProvisioningManifestUpdateJob() {
		super("ProvisioningManifestUpdateJob"); //$NON-NLS-1$
	}
	

	public boolean canNextJobProceed() {
		return canNextJobProceed;
	}
	
	public IStatus run(IProgressMonitor monitor) {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(LogMessages.runningProvisioningManifestJob);
		}
		
		boolean canWriteToRcp = UpdateUtils.canWriteToRcpDir();
		
		if (!canWriteToRcp) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.cantWriteToRcp);						
			}
			return Status.OK_STATUS;
		}
		
		// The install manifest check runs before the preference test, so it happens even when
		// manifest updates are turned off.
		checkProvisioningManifest();
		
		boolean runManifestUpdateJob = UpdatePluginActivator.getDefault().getPluginPreferences().getBoolean("runManifestUpdateJob"); //$NON-NLS-1$
		if (!runManifestUpdateJob) {
			return Status.OK_STATUS;
		}		
		
		List updateSiteUrls = UpdateUtils.getAdminUpdateUrls();
		ArrayList manifestUpdateUrls = new ArrayList(updateSiteUrls.size());
		Iterator it = updateSiteUrls.iterator();
		while (it.hasNext()) {
			String url =  (String) it.next();
			String path = "manifest-updates/manifest-updates.xml"; //$NON-NLS-1$
			
			String manifestUpdateUrl = UpdateUtils.getFileUrlFromUpdateSiteUrl(url, path);
			URL u = UpdateUtils.getURL(manifestUpdateUrl);
			if (u != null) {
				// Only URLs that exist are kept. A site whose file path cannot be turned into a
				// URL, or whose file does not exist, is skipped, so the array passed on may be
				// empty.
				if (UpdateUtils.urlExists(u, true)) {
					// only add the manifestUpdateUrl if it actually exists
					manifestUpdateUrls.add(u);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						String msg = NLS.bind(LogMessages.urlDoesntExist, u.toExternalForm());
						logger.log(Level.FINE, msg);	
					}
				}
			}
		}
		
		URL [] urls = (URL [])manifestUpdateUrls.toArray(new URL[manifestUpdateUrls.size()]);
		boolean restart = ManifestUpdateMgr.getInstance().processManifestUpdateUrls(urls);	
		
		if (restart) {
			canNextJobProceed = false;			
			
			// The restart message names the merged update by its name, or by its id when the name
			// is null. With no merged update, the name is empty.
			ManifestUpdate update = ManifestUpdateMgr.getInstance().getMergedUpdate();
			
			String title = Messages.ibmLotusSametimeConnect; 
			String id = ""; //$NON-NLS-1$
			if (update != null) {
				id = update.getName()!=null? update.getName(): update.getId();
			}
			String message = NLS.bind(Messages.manifestUpdatesFound, id);
						
			// The wait-and-restart job is scheduled with no delay and runs apart from this job.
			WaitAndRestartJob war = new WaitAndRestartJob("WaitAndRestartJob", title, message, new ArrayList(),false,false); //$NON-NLS-1$
			war.schedule(0);
		}
		
		return Status.OK_STATUS;
	}

	private void checkProvisioningManifest()	{
		File manifest = ManifestUpdateMgr.getInstance().getInstallManifest();
		checkProvisioningManifest(manifest);
	}

	private void checkProvisioningManifest(File installManifest)	{
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.runningManifestTypoFixup);
			}
			ManifestMgr mgr = new ManifestMgr();
			// An IOException from the check is only logged at FINER and does not stop run.
			mgr.checkProvisioningManifest(installManifest);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.exCheckingProvManifest);
			}
		}
	}
}
