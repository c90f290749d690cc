/*
 * Stands in for an extension's credential store listener. Each event is passed to the delegate
 * that the superclass resolves for it, and the event is dropped when that delegate is null.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerProxy;

/**
 * Forwards credential store events to the listener delegate of an extension.
 */
class CredentialStoreListenerProxy extends ServiceListenerProxy implements ICredentialStoreListener {
	
	CredentialStoreListenerProxy(CredentialStoreListenerDesc desc) {
		super(desc);
	}
	
	/**
	 * Narrows the superclass result; a delegate that does not implement ICredentialStoreListener
	 * causes a ClassCastException here.
	 */
	private ICredentialStoreListener getDelegate(CredentialStoreEvent e) {
		return (ICredentialStoreListener) super.getDelegate(e);
	}

	public void handleCredentialStoreEvent(CredentialStoreEvent e) {
		ICredentialStoreListener delegate = getDelegate(e);
		if (delegate != null) {
			delegate.handleCredentialStoreEvent(e);
		}
	}
}
