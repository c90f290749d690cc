/*
 * Returns one BluePagesService per RtcSession. Each service it creates is kept in a static list
 * that all factory instances share, and a later call with an equal session reuses it. If
 * construction throws, the error is logged at FINE and the call returns null, so nothing is cached
 * and the next call tries again.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service factory implementation for locating the Bluepages Directory service. 
 *
 */
public class BluePagesDirectoryFactory implements DirectoryServiceFactory {
	/**
	 * Stays null until the first service is built. After that it only grows; no code here removes
	 * entries.
	 */
	private static ArrayList serviceInstances = null;

	private final static Logger logger = Logger.getLogger(BluePagesDirectoryFactory.class.getPackage().getName());
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory#getDirectoryService(com.ibm.collaboration.realtime.RtcSession)
	 */
	public DirectoryService getDirectoryService(RtcSession session) {
		BluePagesService pearMgr = getService(session);;
		
		// getService returns null for a null session, so each call with a null session builds and
		// caches a new service.
		if (pearMgr == null) {
			try {
				pearMgr = new BluePagesService(session);
			}
			catch (Exception ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, ex.getMessage(), ex);
				}
				return null;
			}	
			if (serviceInstances == null)
				serviceInstances = new ArrayList();
			
			serviceInstances.add(pearMgr);
		}
		
		return pearMgr;
	}

	private BluePagesService getService(RtcSession session) {		
		if (serviceInstances == null || session == null) return null;
		
		// Linear scan using session.equals. The first match wins.
		for (Iterator iterator = serviceInstances.iterator(); iterator.hasNext();) {
			BluePagesService service = (BluePagesService) iterator.next();
			if (session.equals(service.getRtcSession())) {
				return service;
			}
		}
		
		return null;	
	}
	
	/**
	 * Returns the live static list itself, not a copy, or null before any service exists.
	 */
	protected static ArrayList getServices() {
		return serviceInstances;		
	}

}
