package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;

public class ImHubTreeManagerFactory {
	private static ImHubTreeManagerFactory instance;

	/**
	 * Each construction replaces the shared instance, so getInstance returns the most recently
	 * created factory.
	 */
	public ImHubTreeManagerFactory() {
		instance = this;
	}

	public static ImHubTreeManagerFactory getInstance() {
		if(instance == null) {
			instance = new ImHubTreeManagerFactory();
		}
		return instance;
	}

	public ImHubTreeMgr getTreeManager() {
		ImHubTreeMgr toReturn = null;
		try {
			//we need to see if this service is loaded/defined or not
			//if it is loaded/defined, we will get an object
			//if it's not loaded/defined, we will get an exception and load the default one
			toReturn = (ImHubTreeMgr)ServiceHub.getService(ImHubTreeMgr.SERVICE_TYPE);
		}
		catch(Throwable t){
			// Any Throwable from the lookup falls back to TreeViewerManager. The fallback is
			// logged only at FINE.
			if(ImHubUtil.logger.isLoggable(Level.FINE)) {
				ImHubUtil.logger.log(Level.FINE, LogMessages.ImHubUtil_0);
			}
			//proceed with loading the default one
			toReturn = new TreeViewerManager();
		}
		// Null only if the service hub returns null without throwing.
		return toReturn;
	}
}
