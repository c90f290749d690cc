/*
 * Works out which update site to use from system properties and supplies the update manager's
 * remote sites, resetting them to the defaults when the list is empty.
 */
package com.ibm.esupport.remoteinstall.ui;

import com.ibm.esupport.client.update.core.IISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ISAUpdateSite {
	private static String testUpdateSite = "http://test-updates.example:6080/remoteinstall/"; //$NON-NLS-1$
	private static String c3FVTUpdateSite = "http://fvt-updates.example/public/ISAV4UMSites/C3FVT/"; //$NON-NLS-1$

	/**
	 * An explicit UPDATE_SITE value wins. Otherwise, setting TEST_SITE or C3FVT_UPDATE_SITE to any
	 * value picks the matching fixed address, with TEST_SITE checked first. If none of the three
	 * is set, the result is null.
	 */
	public static String getUpdateSite() {

		String updateSite = null;
		if (System.getProperty("com.ibm.esupport.remoteinstall.UPDATE_SITE") != null) { //$NON-NLS-1$
			updateSite = System.getProperty("com.ibm.esupport.remoteinstall.UPDATE_SITE"); //$NON-NLS-1$
		} else if (System.getProperty("com.ibm.esupport.remoteinstall.TEST_SITE") != null) { //$NON-NLS-1$
			updateSite = testUpdateSite;
		} else if (System.getProperty("com.ibm.esupport.remoteinstall.C3FVT_UPDATE_SITE") != null) { //$NON-NLS-1$
			updateSite = c3FVTUpdateSite;
		}
		return updateSite;
	}

	/**
	 * return the remote sites, falling back to the default ones when none are set
	 * 
	 * @return the remote sites
	 * @throws ISAUpdateManagerException
	 */
	public static IISARemoteSite[] getRemoteSites() throws ISAUpdateManagerException {
		ISAUpdateManager mgr = ISAUpdateManager.getInstance();
		IISARemoteSite[] sites = mgr.getRemoteSites();
		// Resetting changes the manager's own site list, not just this result; the second read is
		// returned as it is, even if it is still empty.
		if (sites == null || sites.length == 0) {
			mgr.setToDefaultRemoteSites(new NullProgressMonitor());
			sites = mgr.getRemoteSites();
		}
		return sites;
	}

}
