package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.internal.telephony.CallFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventManagerImpl;
import com.ibm.collaboration.realtime.telephony.media.MediaEventManager;

/**
 * Entry point for creating the telephony objects (addresses, call managers, options, endpoint
 * descriptors) without naming concrete classes.
 */
public abstract class CallFactory
{
    public static CallFactory getInstance() 
    {
    	// The instance comes from CallFactoryInternal.getInstanceInternal.
    	return CallFactoryInternal.getInstanceInternal();
    }

    public abstract Address createAddress();    
    public abstract CallManager createCallManager(String serviceType);

    /**
     * Returns the call manager that works over all call service providers.
     */
    public CallManager createCallManager()
    {
        return com.ibm.collaboration.realtime.telephony.impl.CallFactoryInternal.getInstanceInternal().createCallManager();
    }    
    public abstract CallOptions createCallOptions();    
    public abstract CallRecordingOptions createCallRecordingOptions();    
    public abstract EndpointDescriptor createEndpointDescriptor();
    public abstract EndpointDescriptor createEndpointDescriptor(String key);
    public abstract ThirdPartyCallManager createThirdPartyCallManager();
    public abstract VoipCallManager createVoipCallManager();

    /**
     * Returns the one media event manager, so a listener added through one call is removed
     * through another.
     */
    public MediaEventManager createMediaEventManager()
    {
        return MediaEventManagerImpl.getInstance();
    }
}
