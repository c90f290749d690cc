package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigMgr;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Job class for processing Alt community configs.
 */
class AltCommunityConfigUpdateSitePolicyJob extends AdminUpdateSitePolicyJob {
	
	private static final Logger logger = Logger.getLogger(AltCommunityConfigUpdateSitePolicyJob.class.getName());

	AltCommunityConfigUpdateSitePolicyJob(String adminUpdateSiteUrls) {
		// Looks for "alt-community-configs.xml" on each admin update site.
		super("AltCommunityConfigUpdateSitePolicyJob", adminUpdateSiteUrls, "alt-community-configs.xml");
	}

	/* (non-Javadoc)
	 * @see AdminUpdateSitePolicyJob#handleConfigFileUrl(java.net.URL)
	 */
	@Override
	protected void handleConfigFileUrl(URL url) {

		// Load failures are only logged. The job still ends with OK, so the managed community job
		// still follows.
		try {
			
			AltCommunityConfigMgr.getInstance().loadAltConfigs(url);
			
		} catch (Exception e) {
			
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "Exception loading remote alt community configs", e);
			}
		}
	}

	/**
	 * Nothing to do when no site provided the file.
	 */
	@Override
	protected void handleRemoteConfigFileUrlNotFound() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.InternalJob#belongsTo(java.lang.Object)
	 */
	@Override
	public boolean belongsTo(Object family) {
		/*
		 * Lets the admin update site policy job manager find this job
		 * among its family of jobs.
		 */
		if (family instanceof AdminUpdateSitePolicyJobMgr) {
			// Without this, the manager's running-job check would miss this job and could start a
			// second chain.
			return true;
		}
		
		return false;
	}
}
