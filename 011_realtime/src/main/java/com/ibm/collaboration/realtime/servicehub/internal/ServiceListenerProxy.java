/*
 * Stands in for a listener delegate, creating it through its descriptor only when an event
 * satisfying the descriptor's load rules arrives, then keeping it for every later event whatever
 * its type.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

public abstract class ServiceListenerProxy {
	private Object							delegate;
	private ServiceListenerDelegateDesc		svcListenerDesc;
	
	public ServiceListenerProxy(ServiceListenerDelegateDesc desc) {
		svcListenerDesc = desc;
	}

	
	protected synchronized Object getDelegate(Object event) {
		if (delegate == null) {
			// A non-matching event leaves delegate null, so getDelegate returns null until a
			// matching event comes.
			if (svcListenerDesc.shouldLoad(event)) {
				delegate = svcListenerDesc.getServiceListenerDelegate();
			}
		}
		
		return delegate;
	}

	protected synchronized boolean isDelegateLoaded() {
		return delegate != null;
	}

	protected boolean shouldLoad(Object event) {
		return svcListenerDesc.shouldLoad(event);
	}

	protected LoadRule getLoadRule(Object event) {
		return svcListenerDesc.getLoadRule(event);
	}

	/**
	 * @return the class name of the delegate, loaded or not
	 */
	public String getDelegateName() {
		return svcListenerDesc.getClassName();
	}
}
