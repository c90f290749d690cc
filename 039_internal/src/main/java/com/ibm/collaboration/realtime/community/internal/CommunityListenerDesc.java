/*
 * Describes one contributed community listener to the shared service-listener delegate machinery,
 * supplying this package's logger and reading the type from community events.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityEvent;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDesc;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

class CommunityListenerDesc extends ServiceListenerDelegateDesc {
	
	private static final Logger logger =
		Logger.getLogger(CommunityListenerDesc.class.getPackage().getName());

	/**
	 * Creates a descriptor for the given community listener extension element.
	 */
	CommunityListenerDesc(IConfigurationElement element) {
		super(element);
	}
	
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * Casts without a check, so any object that is not a CommunityEvent throws ClassCastException.
	 */
	protected int getEventType(Object object) {
		return  ((CommunityEvent)object).getType();
	}

}
