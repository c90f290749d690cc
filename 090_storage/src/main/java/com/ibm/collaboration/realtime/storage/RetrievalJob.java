/*
 * Retrieves one item by key and blocks the job thread until the matching event sets
 * retrievalStatus or a timeout elapses. doRetrieval keeps the returned request id for the base
 * class's event filter and then polls every 500 ms. Afterwards callers read getRetreivalStatus and
 * timedOut, while subclasses handle the item through the retrieval hooks.
 */
package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.strings.LogMessages;

import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

public abstract class RetrievalJob extends BaseStorageServiceJob {

	/**
	 * Reset to false at the start of each retrieval and set only when the poll limit is reached.
	 */
	private boolean timedOut;
	
    public RetrievalJob(CommunityInternal community, String name) {
        super(community, name, JOB_TYPE_RETREIVAL);
    }    

    public int getRetreivalStatus() {
        return retrievalStatus;
    }

    protected boolean timeoutEnabled(){
        return true;
    }
    
    /**
     * Seconds taken from the retrieval timeout preference. When the preference is unset this is 0,
     * which ends the wait at once.
     */
    protected int getTimeoutSeconds() {
        return StoragePlugin.getDefault().getRetrievalTimeout();
    }    

    public boolean timedOut(){
        return timedOut;
    }
    
    protected void doRetrieval(IStorageService storageSvc) throws Exception {        
        timedOut = false;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(NLS.bind(LogMessages.retreivingItem, getItemType(), getCommunity().getAlias()));
        }
        
        storageReqId = storageSvc.retrieveItem(getItemKey());
            
        int sleepCount = 0;
        int timeoutCount = getTimeoutSeconds();
        boolean timeout = timeoutEnabled();
        
        //wait on return from the service which is: Invoked when storage service receives data
        while (retrievalStatus == STATUS_UNKNOWN) {
            if (timeout) {
                // Each pass sleeps 500 ms, so the limit is two passes per second; a 30-second
                // timeout allows 60 sleeps. With a timeout of 0 the first check fails and timedOut
                // is set without sleeping.
                if (sleepCount < (timeoutCount * 2)) {
                    try {
                        Thread.sleep(500);
                        sleepCount++;
                        continue;
                    }
                    catch (InterruptedException ie) {
                    }
                } else {
                    timedOut = true;
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(NLS.bind(LogMessages.retreivalSvcTimedOut, getItemType(), getCommunity().getAlias()));
                    }
                }
            } else {
                // With timeouts disabled, the loop polls until an event arrives.
                try {
                    Thread.sleep(500);
                    continue;
                } catch (InterruptedException ie) {
                }
            }
            // Reached after a timeout or an interrupted sleep. An interrupt ends the wait without
            // setting timedOut and leaves the status unknown.
            break;
        }
        
        // A timeout or a still-unknown status is logged the same way as a reported failure.
        if (retrievalStatus == STATUS_SUCCESS) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.retreivalSuccess, getItemType(), getCommunity().getAlias()));
            }
        } else {
            if (logger.isLoggable(Level.INFO)) {
                String msg = NLS.bind(LogMessages.warn_failedToRetrieveItemFromCommunity, getItemType(), getCommunity().getAlias());
                logger.log(Level.INFO, msg);
            }
        }
    }

	protected void doStorage(IStorageService storageSvc) throws Exception {
	}

    /**
     * Drops anything after the last '>'. For "<a/>xyz", lastNdx is 4 and "<a/>" is returned. Input
     * without any '>' gives an empty string, and null gives null.
     */
    protected static String verifyRemoteStorageXmlString(String s){
        String strippedresp = null;
        if (s != null) {
            // Cut the string off after the last close element
            int lastNdx = s.lastIndexOf('>') + 1;
            if (s.length() > lastNdx)
                strippedresp = s.substring(0, lastNdx);
            else 
                strippedresp = s;
        }
        
        return strippedresp;
    }
}
