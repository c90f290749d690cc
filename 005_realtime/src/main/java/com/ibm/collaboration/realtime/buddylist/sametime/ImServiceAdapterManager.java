/*
 * Keeps one ImServiceAdapter per community id in a lazily created map, held by a single eagerly
 * built instance. The first login for a community creates its adapter. Later logins reuse the same
 * adapter, so the same listener object is re-registered.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import java.util.HashMap;

/**
 * Manages ImServiceAdapters - 1 per community
 * 
 *
 */
class ImServiceAdapterManager {
	
	private HashMap<String, ImServiceAdapter> imSvcAdapters;
	
	private static ImServiceAdapterManager mgr = new ImServiceAdapterManager();
	
	static ImServiceAdapterManager getInstance() {
		return mgr;		
	}
	
	private HashMap<String, ImServiceAdapter> getImSvcAdapters() {
		if (imSvcAdapters == null) {
			imSvcAdapters = new HashMap<String, ImServiceAdapter>();
		}
		return imSvcAdapters;
	}
	
	private ImServiceAdapter getImServiceAdapter(String communityId) {
		ImServiceAdapter im = getImSvcAdapters().get(communityId);
		if (im == null) {
			im = new ImServiceAdapter(communityId);
			getImSvcAdapters().put(communityId, im);
		} 
		return im;
	}
	
	void handleCommunityLogin(String communityId) {
		ImServiceAdapter imSvc = getImServiceAdapter(communityId);
		imSvc.handleCommunityLogin();
	}

}
