/*
 * Connects credential store listeners declared through an extension point to the shared
 * service-listener delegate machinery. It gives that base class this package's logger and reads
 * each event's type code from a CredentialStoreEvent.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerDelegateDesc;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Specialized listener desc for handling credential store events
 * from extension point.  
 */
class CredentialStoreListenerDesc extends ServiceListenerDelegateDesc {
    private static final Logger logger =  Logger.getLogger(CredentialStoreListenerDesc.class.getPackage().getName());
    
    CredentialStoreListenerDesc(IConfigurationElement ele) {
        super(ele);
    }
    protected Logger getLogger() {
        return logger;
    }
    
    /**
     * The cast throws ClassCastException if the object is anything other than a
     * CredentialStoreEvent.
     */
    protected int getEventType(Object obj) {
        return ((CredentialStoreEvent)obj).getType();
    }
}
