/*
 * Maps an action id to the background job that performs it and to the total progress units that
 * job reports.
 */
package com.ibm.esupport.remoteinstall.ui.casfactory;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.job.CASRollbackRunnable;
import com.ibm.esupport.remoteinstall.ui.job.CASRunnable;
import com.ibm.esupport.remoteinstall.ui.job.CASUninstallRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory for creating CASRunnable objects.
 */
public class CASRunnableFactory  {

	private static final String className = CASRunnableFactory.class.getName() + " ";

	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Install and update share CASRunnable and differ only by type 0 or 1, while rollback and
	 * uninstall use subclasses with types 2 and 3. Unknown ids are logged and yield null.
	 */
	public static CASRunnable createCASRunnable(String id, ISARemoteSite localSite, CASAgent casAgent){
		CASRunnable runnable = null;

		if ("com.ibm.esupport.remoteinstall.ui.actions.CASRollback".equals(id)) {
			runnable = new CASRollbackRunnable(localSite,casAgent, 2);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUnInstall".equals(id)) {
			runnable = new CASUninstallRunnable(localSite,casAgent, 3);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUpdate".equals(id)) {
			runnable = new CASRunnable(localSite,casAgent, 1);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASInstall".equals(id)) {
			runnable = new CASRunnable(localSite,casAgent, 0);
		} else {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Invalid id for runnable factory ", id);
			}
		}
		
		return runnable;
	}
	
	
	/**
	 * Returns the total work units for each action, or 0 for an unknown id. The rollback figure of
	 * 7 equals the total CASRollbackRunnable passes to beginTask, and install and update both
	 * count 5.
	 */
	public static int getWork(String id){
		int work = 0;

		if ("com.ibm.esupport.remoteinstall.ui.actions.CASRollback".equals(id)) {
			work = 7;
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUnInstall".equals(id)) {
			work = 3;
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUpdate".equals(id)) {
			work = 5;
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASInstall".equals(id)) {
			work = 5;
		} else {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Invalid id for runnable factory ", id);
			}
		}
		
		return work;
	}
	
}
