package com.ibm.collaboration.realtime.policy.sametime;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**  
 * Job that reads an admin loglevels.properties config file
 * from a remote update site and enables logger tracing at the logger levels 
 * defined in the config file.
 */
public class LogLevelConfigUpdateSitePolicyJob extends AdminUpdateSitePolicyJob {
	private static final Logger logger = Logger.getLogger(
			LogLevelConfigUpdateSitePolicyJob.class.getPackage().getName());

	/**
	 * Create a new job
	 * 
	 * @param updateSite URL/URI of update site.
	 */
	LogLevelConfigUpdateSitePolicyJob(String updateSite) {
		super(LogLevelConfigUpdateSitePolicyJob.class.getSimpleName(), 
				updateSite, 
				LogLevelConfigPolicyMgr.LOGLEVELS_CONFIG_FILE);	
	}

	@Override
	protected void handleConfigFileUrl(URL url) {
		try {
			LogLevelConfigPolicyMgr.getInstance().loadLoggingConfig(url);
		}
		catch(Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, NLS.bind("Exception loading remote config file [{0}]", 
						LogLevelConfigPolicyMgr.LOGLEVELS_CONFIG_FILE), ex);
			}
		}		
	}

	/**
	 * A missing remote file leaves the current logger levels as they are.
	 */
	@Override
	protected void handleRemoteConfigFileUrlNotFound() {
	}

	/**
	 * Any AdminUpdateSitePolicyJobMgr counts as this job's family, so Job manager family
	 * operations on it include this job.
	 */
	public boolean belongsTo(Object family) {
		if (family instanceof AdminUpdateSitePolicyJobMgr) {
			return true;
		}
		else {
			return false;
		}
	}
}
