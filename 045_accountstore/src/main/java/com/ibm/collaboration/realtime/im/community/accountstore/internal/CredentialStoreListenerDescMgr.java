/*
 * Supplies, through one shared instance, the descriptors for listeners contributed to a credential
 * store listener extension point, and registers a forwarding proxy for each one with a credential
 * store manager. The superclass hooks are overridden to name the extension point and to wrap each
 * configuration element in a CredentialStoreListenerDesc.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDesc;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDescMgr;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class is responsible for initializing the
 * CredentialStore listeners defined by
 * extensions to the com.ibm.collaboration.realtime.community.credentialStoreListeners
 * extension point.
 */
class CredentialStoreListenerDescMgr extends ServiceListenerDelegateDescMgr {
	
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.community.credentialStoreListeners"; //$NON-NLS-1$
	private static CredentialStoreListenerDescMgr mgr = new CredentialStoreListenerDescMgr();
	
	protected CredentialStoreListenerDescMgr() {
		
	}
	
	static CredentialStoreListenerDescMgr getInstance() {
		return mgr;
	}
	
	protected String getExtensionPoint() {
		return EXT_POINT;
	}
	
	protected ServiceListenerDelegateDesc getServiceListenerDesc(IConfigurationElement element) {
		return new CredentialStoreListenerDesc(element);
	}
	
	/**
	 * The parameter hides the static singleton field, so mgr here is the caller's manager, not
	 * this class's shared instance.
	 */
	void initializeCredentialStoreListeners(ICredentialStoreMgr mgr) {
		for (ServiceListenerDelegateDesc desc : getServiceListenerDescriptors()) {
			// Throws ClassCastException for any descriptor that is not of the type built in
			// getServiceListenerDesc.
			CredentialStoreListenerDesc cslDesc = (CredentialStoreListenerDesc) desc;
			mgr.addCredentialStoreListener(new CredentialStoreListenerProxy(cslDesc));
		}
	}
}
