/*
 * Finds the credential store manager through the service hub and reports whether its store is
 * unlocked. A failed lookup is logged and turned into a null manager, so callers never see the
 * service exception.
 */
package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CredentialStoreUtil {
	private final static Logger logger = Logger.getLogger(
			CredentialStoreUtil.class.getPackage().getName());

	/**
	 * Attempts to retrieve the {@link ICredentialStoreMgr} implementation. 
	 * 
	 * @return The {@link ICredentialStoreMgr}, or <code>null</code> if it could not be found.
	 */
	public static ICredentialStoreMgr getCredentialStoreMgr() {
		ICredentialStoreMgr mgr = null;
		try {
			mgr = (ICredentialStoreMgr) ServiceHub.getService(ICredentialStoreMgr.SVC_TYPE);
		}
		catch(ServiceException e) {
			logger.log(Level.INFO, LogMessages.CredentialStoreUtil_0, e);
		}
		return mgr;
	}
	
	public static boolean isCredentialStoreUnlocked() {
		ICredentialStoreMgr mgr = getCredentialStoreMgr();
		// No manager counts as locked, and the null check must come first so no method is called
		// on null.
		return mgr != null && mgr.isCredentialStoreAvailable();
	}
}
