/*
 * Runs one asynchronous store or retrieve against a community's storage service as an Eclipse job,
 * and turns the service's event callback into status fields that the job thread can wait on. run
 * looks up the service and registers this job as its listener. It then hands control to doStorage
 * or doRetrieval according to the job type, and unregisters the listener afterwards. Subclasses
 * put the request id returned by the service into storageReqId, and handleStorageServiceEvent uses
 * that id to drop events meant for other requests.
 */
package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public abstract class BaseStorageServiceJob extends Job implements IStorageServiceListener {
    public static final int JOB_TYPE_STORAGE = 1;
    public static final int JOB_TYPE_RETREIVAL = 2;
    
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    protected static final Logger logger = Logger.getLogger(BaseStorageServiceJob.class.getPackage().getName()); //$NON-NLS-1$

    private final CommunityInternal community;
    private final int jobType;
    
    /**
     * Volatile because these are written from the service's listener callback and read by the job
     * thread while it polls. STATUS_UNKNOWN means no matching event has arrived yet.
     */
    protected volatile int storageStatus = STATUS_UNKNOWN;
    protected volatile int retrievalStatus = STATUS_UNKNOWN;
    /**
     * Null until a subclass assigns the id returned by storeItem or retrieveItem; while it is
     * null, every incoming event is dropped.
     */
    protected volatile Integer storageReqId; //request ID returned from store or retrieve

    public BaseStorageServiceJob(CommunityInternal community, String name, int jobType) {
        super(name);
        this.community = community;
        this.jobType = jobType;
    }    

    public CommunityInternal getCommunity() {
        return community;
    }

    /**
     * 
     * @return the key of the item to be used in the storage operation
     */
    protected abstract int getItemKey();

    /**
     * 
     * @return the type of the item to be stored or retrieved 
     */
    protected abstract String getItemType();
    
    protected IStatus run(IProgressMonitor monitor) {
        IStatus result = null;

        try {
            IStorageService storageSvc = StorageServiceUtil.getStorageService(getCommunity());
            if (storageSvc != null) {
                // The listener is added before the subclass sends its request, so the completion
                // event can reach this job during the wait. The finally block removes it even when
                // the operation throws.
                storageSvc.addStorageServiceListener(this);
                
                try {
                    // A job type other than storage or retrieval runs neither operation and still
                    // returns OK.
                    if (JOB_TYPE_STORAGE == jobType)
                        doStorage(storageSvc);
                    else if (JOB_TYPE_RETREIVAL == jobType)
                        doRetrieval(storageSvc);
                }
                finally {
                    storageSvc.removeStorageServiceListener(this);
                }
            }
            else {
                // A community without a storage service is only logged, and the job still finishes
                // with OK status.
                if (logger.isLoggable(Level.FINE))
                    logger.fine(LogMessages.BaseStorageServiceJob_0 + getName());
            }

            // OK only means that no exception escaped. Whether the item was stored or retrieved is
            // read from the status fields and timedOut.
            result = Status.OK_STATUS;
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                String operation = (JOB_TYPE_STORAGE == jobType) ? "storing" : "retrieving";  //$NON-NLS-1$ //$NON-NLS-2$
                logger.log(Level.WARNING, NLS.bind(LogMessages.warn_exRunningStorageJob,
                        new Object[] { operation, getItemType() }), e);
            }
            result = new Status(IStatus.ERROR, Platform.PI_RUNTIME, IStatus.ERROR, e.getMessage(), e);
        }
        
        return result;

    }
    
    protected abstract void doRetrieval(IStorageService storageSvc) throws Exception;

    protected abstract void doStorage(IStorageService storageSvc) throws Exception;
       
    public void handleStorageServiceEvent(StorageServiceEvent event) {
        Integer eventReqId = event.getRequestId();
        
        if ((storageReqId == null) || (!storageReqId.equals(eventReqId)))
            return;

        // The hook runs before the status changes, so a subclass has handled the event's item by
        // the time the waiting loop sees the new status. Available and unavailable events fall to
        // the default branch.
        switch (event.getType()) {
            case StorageServiceEvent.TYPE_RETRIEVAL_FAILED:
                handleRetrievalFailure(event);
                retrievalStatus = STATUS_FAILURE;
                break;
            case StorageServiceEvent.TYPE_RETRIEVAL_SUCCEEDED:
                handleRetrievalSuccess(event);
                retrievalStatus = STATUS_SUCCESS;
                break;
            case StorageServiceEvent.TYPE_STORAGE_FAILED:
                handleStorageFailure(event);
                storageStatus = STATUS_FAILURE;
                break;
            case StorageServiceEvent.TYPE_STORAGE_SUCCEEDED:
                handleStorageSuccess(event);
                storageStatus = STATUS_SUCCESS;
                break;
            default:
                break;
        }
    }

    /**
     * The four handlers do nothing here; subclasses override the ones they need, such as reading
     * event.getStorageItem() on a retrieval success.
     */
    protected void handleStorageSuccess(StorageServiceEvent event) {
    }

    protected void handleStorageFailure(StorageServiceEvent event) {
    }

    protected void handleRetrievalSuccess(StorageServiceEvent event) {
    }

    protected void handleRetrievalFailure(StorageServiceEvent event) {
    }
}
