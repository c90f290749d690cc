package com.ibm.collaboration.realtime.privacy;

/**
 * The listener interface.
 * 
 */
public interface IPrivacyServiceListener {
    
    /**
     * Invoked when a privacy service event occurs.
     * 
     * @param privacyServiceEvent
     */
    public void handlePrivacyServiceEvent(PrivacyServiceEvent privacyServiceEvent);
    
}
