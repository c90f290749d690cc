package com.ibm.collaboration.realtime.sample.quickresponse;

/**
 * This interface will be implemented by listeners on the Quick Response capability.
 */
public interface IQuickResponseListener {

    /**
     * Called when something in the Quick Response list has changed.
     */
    public void quickResponseListUpdated();
}
