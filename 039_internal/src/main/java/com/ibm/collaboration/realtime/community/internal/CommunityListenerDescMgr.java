/*
 * Eagerly created singleton that supplies the communityListeners extension point and a
 * CommunityListenerDesc factory to the shared descriptor manager, then registers every resulting
 * descriptor with a community service wrapped in a CommunityListenerProxy.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDesc;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDescMgr;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Manages the community listener descriptors contributed to the community
 * listeners extension point.
 * 
 */
class CommunityListenerDescMgr extends ServiceListenerDelegateDescMgr {
		
	static final private String EXT_POINT = "com.ibm.collaboration.realtime.community.communityListeners"; //$NON-NLS-1$
	static private CommunityListenerDescMgr mgr = new CommunityListenerDescMgr();
	
	protected CommunityListenerDescMgr() {
		super();
	}
	
	static CommunityListenerDescMgr getInstance() {
		return mgr;
	}

	protected String getExtensionPoint() {
		return EXT_POINT;
	}

	protected ServiceListenerDelegateDesc getServiceListenerDesc(IConfigurationElement element) {
		return new CommunityListenerDesc(element);
	}
	
	/**
	 * Each call adds a new proxy for every descriptor with no check for earlier registration. The
	 * cast relies on descriptors being produced by getServiceListenerDesc.
	 */
	void initializeCommunityListeners(CommunityService service) {
		
		ServiceListenerDelegateDesc[] delDesc = getServiceListenerDescriptors();
		for (int i = 0; i < delDesc.length; i++) {
			CommunityListenerDesc communityListenerServiceDescriptor = (CommunityListenerDesc) delDesc[i];
			service.addCommunityListener(new CommunityListenerProxy(communityListenerServiceDescriptor));
		}	    
	   
	}

}
