/*
 * Receives file transfer events and mirrors each one onto a progress monitor's task name, also
 * logging it. It counts completed transfers against the number given to the constructor. When that
 * count is reached, or as soon as any transfer fails, it calls notifyAll on itself, so a thread
 * waiting on this object's lock can resume. That thread then uses getFailureReason to tell failure
 * from success.
 */
package com.ibm.esupport.remoteinstall.cas;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.HostNotAvailableException;
import com.ibm.esupport.filexfer.IFileTransfer;
import com.ibm.esupport.filexfer.IFileTransferListener;
import com.ibm.esupport.filexfer.NotSupportedException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.TimeoutException;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class listens to transfer operations being executed by the File Transfer System.
 */
public class FileTransferListenerImpl implements IFileTransferListener {


    /**
     * Never null after construction, so the setTaskName calls in notify need no null check.
     */
    IProgressMonitor monitor = null;
    /**
     * Stays null unless a failure event arrives; each later failure overwrites the previous
     * reason.
     */
    Throwable failureReason = null;
    /**
     * These fields are package-visible, so code in the same package can read them directly as well
     * as through the getter.
     */
    int totalFilesToTransfer = 0;
    int totalFilesTransferred = 0;

    private final static String className = "com.ibm.esupport.remoteinstall.cas.FileransferListenerImpl"; //$NON-NLS-1$
    private final static Logger logger = Logger.getLogger(className);

    public FileTransferListenerImpl(IProgressMonitor aMonitor, int filesToTransfer){
        monitor = ( aMonitor == null) ? new NullProgressMonitor() : aMonitor ;
        totalFilesToTransfer = filesToTransfer;
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.IFileTransferListener#notify(int, int, com.ibm.esupport.filexfer.IFileTransfer)
     */
    @Override
    public void notify(int event, int side, IFileTransfer aFileTransfer) {
        // The int arguments are turned into strings so they can go into the logged parameter
        // array.
        logger.entering(className, "notify", new Object[] { event + "", side + "", aFileTransfer } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        switch (event) {

        case 1: // transfer started
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Started transferring file "+aFileTransfer.getSourceFileName()); //$NON-NLS-1$
            }
            monitor.setTaskName(Messages.getString("FileTransferListenerImpl.FileTransferStart")+aFileTransfer.getSourceFileName()); //$NON-NLS-1$
            break;

        case 2: // transfer completed
            // Counts completion events. For example, with 3 files expected, waiters are woken only
            // by the third completion.
            totalFilesTransferred++;
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Finished file transfer "+aFileTransfer.getSourceFileName()); //$NON-NLS-1$
            }

            monitor.setTaskName(aFileTransfer.getSourceFileName() + Messages.getString("FileTransferListenerImpl.done")); //$NON-NLS-1$

            // Waiters are woken only when the count matches exactly.
            if (totalFilesToTransfer== totalFilesTransferred ){
                synchronized (this) {
                    notifyAll();
                }   
            }
            break;

        case 4: // transfer failed
            failureReason  = aFileTransfer.getFailureReason();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Exception", failureReason ); //$NON-NLS-1$
            }
            monitor.setTaskName(aFileTransfer.getSourceFileName() + Messages.getString("FileTransferListenerImpl.Interrupted")); //$NON-NLS-1$

            // notifyAll must be called while holding this object's lock. Here it wakes waiters at
            // once, without waiting for the remaining files.
            synchronized (this) {
                notifyAll();
            }           
            break;

        case 8: // transfer progress

            // The running byte count is logged only when FINE is enabled. A NotSupportedException
            // from that read is caught here, so it cannot stop the task-name update below.
            if (logger.isLoggable(Level.FINE)) {
                try{
                    logger.log(Level.FINE, aFileTransfer.getSourceFileName()+" bytes transferred " //$NON-NLS-1$
                            +aFileTransfer.getBytesTransferred());
                }catch(NotSupportedException e){
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.SEVERE, " NotSupportedException ", e); //$NON-NLS-1$
                    }
                }
            }

            try {

                // Shifting right by 10 divides by 1024 and rounds down for non-negative values.
                // For example, 5000 bytes gives 4 KB and 1023 bytes gives 0 KB.
                long totalKBytes = (aFileTransfer.getTotalBytes(5)  >> 10) ; // bitwise operation to compute kilobytes
                long kbytesDone = (aFileTransfer.getBytesTransferred() >> 10) ; // bitwise operation to compute kilobytes

                monitor.setTaskName(aFileTransfer.getSourceFileName()+" "+kbytesDone + Messages.getString("FileTransferListenerImpl.unit_kilobytes") + totalKBytes +" KB" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } catch (TimeoutException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "TimeoutException", e1 ); //$NON-NLS-1$
                }
            } catch (AccessDeniedException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "AccessDeniedException", e1 ); //$NON-NLS-1$
                }
            } catch (FileNotFoundException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "FileNotFoundException", e1 ); //$NON-NLS-1$
                }
            } catch (HostNotAvailableException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "HostNotAvailableException", e1 ); //$NON-NLS-1$
                }
            } catch (NotSupportedException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "NotSupportedException", e1 ); //$NON-NLS-1$
                }
            } catch (OperationInterruptedException e1) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.SEVERE, "OperationInterruptedException", e1 ); //$NON-NLS-1$
                }
            }

            break;

        // Any other event code changes no state and only passes through the entry and exit
        // logging.
        default:
            break;
        }

        logger.exiting(className, "notify"); //$NON-NLS-1$
    }



    /**
     * @return Throwable object of the exception which caused the failure, or null
     */
    public Throwable getFailureReason(){
        // Read by the waiting thread after it wakes. A null result means no failure event was
        // received.
        return failureReason;
    }

}
