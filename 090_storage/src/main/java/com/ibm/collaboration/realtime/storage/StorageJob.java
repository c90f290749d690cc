/*
 * Stores one item and blocks the job thread until the service acknowledges it with the matching
 * event or a timeout elapses. The subclass supplies the item through getStorageItem. doStorage
 * sends it, keeps the returned request id so the base class can match the acknowledgement, and
 * then polls storageStatus every 500 ms. Callers read getStorageStatus and timedOut once the job
 * is done.
 */
package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.strings.LogMessages;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

public abstract class StorageJob extends BaseStorageServiceJob implements IStorageServiceListener {
    public StorageJob(CommunityInternal community, String name) {
        super(community, name, JOB_TYPE_STORAGE);
    }

    /**
     * Set only when the poll limit is reached.
     */
    private boolean timedOut;
    
    public int getStorageStatus() {
        return storageStatus;
    }
    
    protected boolean timeoutEnabled(){
        return true;
    }
    
    protected int getTimeoutSeconds() {
        return StoragePlugin.getDefault().getStorageTimeout();
    }    

    public boolean timedOut(){
        return timedOut;
    }
    
    /**
     * 
     * @return the StorageItem to be stored
     */
    protected abstract StorageItem getStorageItem();

    protected void doStorage(IStorageService storageSvc) throws Exception {
        StorageItem item = getStorageItem();
        // A null item is skipped before any request is sent, so storageStatus stays unknown and
        // the job still ends with OK.
        if (item == null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine(NLS.bind(LogMessages.skippingNullStorageItem, getItemType()));
            return;
        }
        
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(NLS.bind(LogMessages.storingItem, getItemType(), getCommunity().getAlias()));
        }

        storageReqId = storageSvc.storeItem(item);
            
        int sleepCount = 0;
        // Seconds taken from the storage timeout preference, which reads as 0 when unset.
        int timeoutCount = getTimeoutSeconds();
        boolean timeout = timeoutEnabled();
        
        //wait on return from the service which is: Invoked when storage service receives ack
        while (storageStatus == STATUS_UNKNOWN) {
            if (timeout) {
                // Two 500 ms sleeps are allowed per timeout second, so 10 seconds allows 20
                // sleeps. A timeout of 0 sets timedOut on the first pass without sleeping.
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
                        logger.fine(NLS.bind(LogMessages.storageSvcTimedOut, getItemType(), getCommunity().getAlias()));
                    }
                }
            } else {
                try {
                    Thread.sleep(500);
                    continue;
                } catch (InterruptedException ie) {
                }
            }
            // Reached after a timeout or an interrupted sleep. An interrupt ends the wait with
            // timedOut still false.
            break;
        }
        
        if (storageStatus == STATUS_SUCCESS) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.storageSuccess, getItemType(), getCommunity().getAlias()));
            }
        } else {
            // Timeouts land here as well, because the status is still unknown.
            if (logger.isLoggable(Level.WARNING)) {
                String msg = NLS.bind(LogMessages.warn_failedToStoreItemToCommunity, getItemType(), getCommunity().getAlias());
                logger.warning(msg);
            }
        }
    }
    
    protected void doRetrieval(IStorageService storageSvc) throws Exception {
    }

    /**
     * With utf8 set, the string is encoded as UTF-8, falling back to the platform default charset
     * if that encoding is reported unsupported. Without utf8, the default charset is used
     * directly.
     */
    protected byte[] getStorageBytes(String s, boolean utf8){
        byte[] b = null;
        if (utf8) {
            try {
                b = s.getBytes("UTF8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                if (logger.isLoggable(Level.INFO)){
                    logger.log(Level.INFO, LogMessages.warn_exGettingStorageStringBytes, e);
                }
                b = s.getBytes();
            }
        } else {
            b = s.getBytes();
        }
        
        return b;
    }
}
