package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.Constants;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.FileTransferException;
import com.ibm.esupport.filexfer.HostNotAvailableException;
import com.ibm.esupport.filexfer.NotSupportedException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.StateException;
import com.ibm.esupport.filexfer.TargetFileExistsException;
import com.ibm.esupport.filexfer.TimeoutException;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.Request;
import com.ibm.esupport.filexfer.casimpl.RequestCancel;
import com.ibm.esupport.filexfer.casimpl.RequestFileSize;
import com.ibm.esupport.filexfer.casimpl.RequestGet;
import com.ibm.esupport.filexfer.casimpl.RequestPut;
import com.ibm.esupport.filexfer.casimpl.RequestPutPacket;
import com.ibm.esupport.filexfer.provider.ITransfer;
import com.ibm.esupport.filexfer.provider.ITransferListener;
import com.ibm.esupport.internal.filexfer.casimpl.rm.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

/**
 * A single file transfer to or from a CAS Transfer Service, carried out
 * through requests placed on the {@link RequestQueue}.
 */
public class CASTransferImpl implements ITransfer {
    
    /**
     * Variable to identify the class in log statements.
     */
    private static String sourceClass = CASTransferImpl.class.getName();
    
    /**
     * The source file name of this transfer
     */
    private String sourceFileName;
    
    /**
     * The target file name of this transfer
     */
    private String targetFileName;
    
    /**
     * The local file object that we are working with, or on.
     */
    private File localFile;
    
    /**
     * The host of the transfer server
     */
    private InetAddress host;
    
    /**
     * The port of the transfer server
     */
    private int port;
    
    /**
     * The user name used for the transfer
     */
    private String userName;
    
    /**
     * The password used for the transfer
     */
    private char[] password;
    
    /**
     * The properties used with the transfer
     */
    private Properties properties;

    /**
     * True if the source file is on the remote system
     */
    private boolean isRemoteFile;

    /**
     * The overwrite flag
     */
    private boolean overWrite;

    /**
     * The current state of the transfer (0 pending, 1 running, 2 complete,
     * 4 failed, 7 cancelling)
     */
    private int state = Constants.STATE_PENDING;

    /**
     * The new state to which we are transitioning, this value is used in
     * {@link #stateChange()}
     */
    private int newState;

    /**
     * The size of the file to be transfered - 0 until it has been determined
     */
    private long fileSize = 0L;
    
    /**
     * The number of bytes transfered to date
     */
    private long bytesTransferred;

    /**
     * The reason for a failure
     */
    private FileTransferException failureReason;
    
    /**
     * The ITransferListener reference passed to setListener 
     */
    private ITransferListener listener;

    /**
     * The Thread reference that we are currently running on.
     */
    private Thread startThread;

    /**
     * The BufferedOutputStream reference for the file being gotten, or null if
     * a file is not currently being gotten.
     */
    private BufferedOutputStream bos = null;

    /**
     * True once this transfer has created the local target file of a get.
     */
    private boolean fileCreated = false;
    
    /**
     * The String we use for our toString method
     */
    private String toStringVal;
    
    /**
     * The active transfer request (if any), kept so that it can be cancelled.
     */
    private Request transferRequest = null;
    
    public void cancel() throws StateException {
        Log.logger.logp(Level.FINE, sourceClass, "cancel", toString());
        // Cancelling is refused only when already cancelling (7) or complete (2); pending, running
        // and failed transfers can be cancelled.
        if(state != Constants.STATE_CANCELLING && state != Constants.STATE_COMPLETE)
        {
            // Set before interrupting so that start(), on the interrupted thread, sees the
            // cancelling state when it finishes.
            newState = Constants.STATE_CANCELLING;
            if(startThread != null) {
                // The put and get loops check Thread.interrupted(), so this ends a running
                // transfer.
                startThread.interrupt();
            }
            // A running transfer is cancelled by start() on its own thread.
            if(state != Constants.STATE_RUNNING) {
                handleCancel();
            }
        }
        else
        {
            throw new StateException();
        }
    }
    
    /**
     * Sets the port number to connect to.
     */
    public void setPort(int _port) {
        try {
            // The port is resolved against the current host; if the host is not available, the
            // previous port is kept.
            port = CASTransferServiceImpl.getPort(host, _port);
        }
        catch(HostNotAvailableException ex) {
            /*
             * Leave port unchanged.
             */
        }
    }
    
    /**
     * Cleanup our internal data, there is still a reference on both sides but we want
     * to make sure the infrastructure is clean.
     */
    public void complete() {
        final String METHOD_NAME = "complete";
        Log.logger.entering(sourceClass, METHOD_NAME);
        Log.logger.logp(Level.FINE, sourceClass, METHOD_NAME, toString());
        
        // Only references are dropped here; state, fileSize, bytesTransferred and toString() stay
        // readable after complete().
        sourceFileName = null;
        targetFileName = null;
        host = null;
        userName = null;
        if(password != null) {
            // The characters are overwritten before the reference is dropped so the password does
            // not remain in this array.
            for(int i = 0; i < password.length;i++) {
                password[i] = '*';
            }
        }
        password = null;
        properties = null;
        failureReason = null;
        listener = null;
        startThread = null;
        localFile = null;
        bos = null;

        Log.logger.exiting(sourceClass, METHOD_NAME);
    }
    

    /**
     * Returns the # of bytes transfered.
     */
    public long getBytesTransferred() throws NotSupportedException {
        return bytesTransferred;
    }
    
    /**
     * Returns the reason for the failure of the transfer, or null if there
     * was none.
     */
    public FileTransferException getFailureReason() {
        return failureReason;
    }

    /**
     * Returns the host of the transfer server.
     */
    public InetAddress getHost() {
        return host;
    }
  
    /**
     * Return the current listener
     */
    public ITransferListener getListener() {
        return listener;
    }

    /**
     * Return the overwrite flag
     */
    public boolean getOverWrite() {
        return overWrite;
    }
    
    /**
     * Returns the port number to connect to.
     * 
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the sourceName for this transfer.
     */
    public String getSourceFileName() {
        return sourceFileName;
    }

    /**
     * Returns the current state of the file transferImpl.
     */
    public int getState() {
        return state;
    }

    /**
     * Returns the targetName for this transfer.
     */
    public String getTargetFileName() {
        return targetFileName;
    }

    /**
     * Returns the size of the file to be transferred, asking the server for it
     * if the source file is remote.
     */
    public long getTotalBytes() throws NotSupportedException, TimeoutException, AccessDeniedException, FileNotFoundException, OperationInterruptedException {
        final String METHOD_NAME = "getTotalBytes";
        Log.logger.entering(sourceClass, METHOD_NAME);
        RequestFileSize request;
        
        // 0 means not yet determined, so an empty file is looked up again on every call.
        if(fileSize == 0) {
            if(isFromRemoteSystem()) {
                request = new RequestFileSize(host, port, userName, password, sourceFileName);
                RequestQueue.queueRequest(request);
                try {
                    fileSize = request.getFileSize();
                }
                catch(RemoteException ex) {
                    // Server exception type names are mapped to the matching local exceptions; any
                    // unknown type becomes OperationInterruptedException.
                    if("AuthnFailed".equals(ex.getExceptionType())) {
                        throw new AuthenticatonException(ex);
                    }
                    else if("AuthzFailed".equals(ex.getExceptionType())) {
                        throw new AccessDeniedException(ex);
                    }
                    else if("AccessDenied".equals(ex.getExceptionType())) {
                        throw new AccessDeniedException(ex);
                    }
                    else if("FileNotFound".equals(ex.getExceptionType())) {
                        throw new FileNotFoundException(ex);
                    }
                    else if("TimeoutException".equals(ex.getExceptionType())) {
                        throw new TimeoutException(ex);
                    }
                    else if("HostNotAvailable".equals(ex.getExceptionType())) {
                        throw new HostNotAvailableException(ex);
                    }
                    else {
                        /*
                         * Unknown, so just pass it on.
                         */
                        throw new OperationInterruptedException(ex);
                    }
                }
                catch(InterruptedException ex) {
                    // The pending size request is cancelled; fileSize stays 0 and 0 is returned.
                    RequestQueue.queueRequest(new RequestCancel(request));
                }
            }
            else {
                // File.length() gives 0 for a missing local file, so it is read again on the next
                // call.
                fileSize = new File(sourceFileName).length();
            }
        }
        
        Log.logger.exiting(sourceClass, METHOD_NAME, new Long(fileSize));
        
        return fileSize;
    }
    
    /**
     * Return true if the source file is from a remote system
     */
    public boolean isFromRemoteSystem() {
          return isRemoteFile;
    }

    /**
     * Not supported for the CAS Transfer Service
     */
    public void pause() throws StateException, NotSupportedException {
        throw new NotSupportedException();
    }

    /**
     * Not supported for the CAS Transfer Service
     */
    public void restart() throws StateException, NotSupportedException {
        throw new NotSupportedException();
    }

    /**
     * Set the username and password.
     */
    public void setCredentials(String _userName, char[] _password) {
        // Credentials, overwrite flag and properties cannot change while the transfer is running
        // (state 1).
        if(getState() != Constants.STATE_RUNNING) {
            this.userName = _userName;
            
            // The old password is scrubbed, then the caller's array is cloned so later changes to
            // it have no effect here.
            for(int i = 0; i < password.length;i++) {
                password[i] = '*';
            }
            password = _password.clone();
        }
    }

    /**
     * Set the current listener
     */
    public void setListener(ITransferListener _listener) {
        this.listener = _listener;
    }

    /**
     * Set the overwrite flag
     */
    public void setOverWrite(boolean overwrite) throws StateException {
        if(getState() != Constants.STATE_RUNNING) {
            this.overWrite = overwrite;
        }
    }

    /**
     * Set the properties to be used with the transfers.
     */
    public void setProperties(Properties _properties) {
        if(getState() != Constants.STATE_RUNNING) {
            // new Properties(defaults) does not copy: lookups that miss fall back to the caller's
            // object, so its later changes stay visible.
            this.properties = new Properties(_properties);
        }
    }

    /**
     * Runs the file transfer on the calling thread.  A StateException is thrown
     * if the transfer is running, cancelling or complete; any failure during
     * the transfer is made available through {@link #getFailureReason()}.
     */
    public void start() throws StateException {
        Log.logger.logp(Level.FINE, sourceClass, "start", toString());
        
        // Starting again is allowed from any other state, such as pending (0) or failed (4).
        if(state == Constants.STATE_CANCELLING || state == Constants.STATE_COMPLETE || state == Constants.STATE_RUNNING) {
            String state = Constants.getStateName(this.state);
            throw new StateException(Messages.getString("MSG_InvlalidStartState") + state);
        }
        else
        {
            // Remembered so that cancel() can interrupt the thread doing the transfer.
            startThread = Thread.currentThread();
            // Cleared so that a failure from an earlier run does not decide the outcome of this
            // one.
            failureReason = null;
            stateChange(Constants.STATE_RUNNING);
            try {
                if(isRemoteFile) {
                    getFile();
                }
                else {
                    putFile();
                }
            } 
            catch (OperationInterruptedException ex) {
                failureReason = ex;
            }
            catch (RemoteException ex) {
                failureReason = Utilities.mapRemoteException(ex);
            }
            catch (InterruptedException ex) {
                /*
                 * Set our new state to cancelling to ensure we don't keep executing.
                 */
                newState = Constants.STATE_CANCELLING;
                // When no failure was recorded, failureReason stays null and the switch below
                // routes the interrupt to handleCancel.
                if(failureReason != null) {
                    failureReason = new OperationInterruptedException(ex);
                }
            } 
            catch(IOException ex) {
            	failureReason = new OperationInterruptedException(ex);
            }
            catch (Exception ex) {
            	// A failure recorded earlier in the run is kept in preference to this exception.
            	if( failureReason == null ) {
            		failureReason = new OperationInterruptedException(ex);
	            }
            }
            cleanupOutputBuffer();
            
            // Any recorded failure overrides newState and ends the transfer in state 4.
            if(failureReason != null) {
                /*
                 * Must have hit an exception
                 */
                stateChange(Constants.STATE_FAILED);
            }
            else {
            	// newState is 2 when putFile or getFile finished and 7 after cancel(); any other
            	// value, such as the 1 set above, is reported as failed.
            	switch(newState) {
            	case Constants.STATE_COMPLETE:
                    stateChange();
            		break;

            	case 3:
                    stateChange();
            		break;
            		
            	case Constants.STATE_CANCELLING:
            		handleCancel();
            		break;
            		
           		default:
                    stateChange(Constants.STATE_FAILED);
            		break;
            	}
            }
        }
    }

    /**
     * Execute the put transferImpl to a CAS Transfer Service.
     */
    private void putFile() throws IOException, com.ibm.esupport.filexfer.FileNotFoundException, RemoteException, InterruptedException {
        Log.logger.logp(Level.FINE, sourceClass, "putFile", toString());

        // A put needs an existing local source file.
        if(!localFile.exists()) {
            throw new com.ibm.esupport.filexfer.FileNotFoundException(localFile.getAbsolutePath());
        }
        
        RequestPut requestPut = null;

        requestPut = new RequestPut(host, port, sourceFileName, targetFileName, overWrite, userName, password);
        // Kept so that handleCancel can queue a cancel for it.
        transferRequest = requestPut;
        RequestQueue.queueRequest(requestPut);
        
        ArrayList sentPackets = new ArrayList();
        int requestCount = SvcProps.getInstance().getMaxPutRequests();
        RequestPutPacket requestPutPacket = null;
        int outstandingPackets = 0;
        
        // Thread.interrupted() clears the flag; after a cancel the loop stops, but transferDone()
        // still runs.
        while(requestPut.hasNext() && ! Thread.interrupted()) {
            // The count never decreases, so once it exceeds the limit every further packet waits
            // for the oldest one. For example, with a limit of 4, five packets are queued at once
            // and each packet from the sixth on waits.
            if(outstandingPackets > requestCount) {
                // Wait for the oldest packet to be sent before queueing more
                requestPutPacket = (RequestPutPacket)sentPackets.remove(0);
                requestPutPacket.waitForSend();
            }
            requestPutPacket = requestPut.getNextPacket();
            RequestQueue.queueRequest(requestPutPacket);
            outstandingPackets++;
            sentPackets.add(requestPutPacket);
        }
        
        requestPut.transferDone();
        
        // Completion is signalled only when no failure has been recorded.
        if(failureReason == null && newState != Constants.STATE_CANCELLING) {
        	newState = Constants.STATE_COMPLETE;
        }
    }

    /**
     * Execute the get transferImpl from a CAS Transfer Service.
     */
    private void getFile() throws NotSupportedException, TimeoutException, AccessDeniedException, FileNotFoundException, OperationInterruptedException, RemoteException, IOException, TargetFileExistsException {
        Log.logger.logp(Level.FINE, sourceClass, "getFile", toString());

        // A get never writes over an existing local file, whatever the overwrite flag says.
        if(localFile.exists()) {
            throw new TargetFileExistsException(localFile.getAbsolutePath());
        }

        // The target name is passed before the source name here, in the reverse order from
        // RequestPut.
        RequestGet requestGet = new RequestGet(host, port, targetFileName, sourceFileName, userName, password);
        transferRequest = requestGet;
        RequestQueue.queueRequest(requestGet);
        byte[] data = null;
        boolean requestDone = false;
        
        do {
            try {
                requestDone = requestGet.transferDone();
                
                if(!requestDone) {
                    data = requestGet.getNextBuffer();
                    
                    // The file is opened on the first buffer, so a get that receives no data never
                    // creates it.
                    if(bos == null) {
                        File parentDirectory = new File(targetFileName).getParentFile();

                        if(parentDirectory != null && !parentDirectory.exists()) {
                            // The result of mkdirs is ignored; if the directory is still missing,
                            // FileOutputStream throws an IOException.
                            parentDirectory.mkdirs();
                        }

                        FileOutputStream fout = new FileOutputStream(targetFileName);
                        fileCreated = true;
                        bos = new BufferedOutputStream(fout, SvcProps.getInstance().getBufferSize());
                    }
                    
                    bos.write(data);
                    bytesTransferred += data.length;
                }
            }
            catch(InterruptedException ex) {
                // The get is cancelled on the server side; the interrupt is rethrown only when a
                // failure was already recorded.
                RequestQueue.queueRequest(new RequestCancel(requestGet));
                if(failureReason != null) {
                    throw new OperationInterruptedException();
                }
                Thread.currentThread().interrupt();
            }
        } while (!requestDone && ! Thread.interrupted());
        
        // Reached when the loop ends, also after a cancel; when an exception ends the get, start()
        // closes the stream instead.
        cleanupOutputBuffer();
        
        if(failureReason == null && newState != Constants.STATE_CANCELLING) {
        	newState = Constants.STATE_COMPLETE;
        }
    }

    /**
     * Cleanup the output buffer and associated structures.
     */
    private synchronized void cleanupOutputBuffer() {
        // Synchronized because both the transferring thread and cancel(), through handleCancel,
        // can close the stream. A flush error is recorded as the failure, a close error is only
        // printed, and bos is cleared either way.
        final String METHOD_NAME = "cleanupOutputBuffer";
        
        Log.logger.logp(Level.FINE, sourceClass, METHOD_NAME, toString());
        
        if(bos != null) {
            try {
                bos.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
                if(failureReason == null) {
                    failureReason = new OperationInterruptedException(ex);
                }
            }
            try {
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            bos = null;
        }
    }

    /**
     * Take care of handling a cancel request.  If we are getting and have started
     * writing data, we need to cleanup the file buffer attached to the target file
     * and delete the file.
     */
    private void handleCancel() {
        Log.logger.logp(Level.FINE, sourceClass, "handleCancel", toString());

        // Only for a get is the local file the output; for a put it is the caller's source and is
        // left alone.
        if(isRemoteFile) {
            cleanupOutputBuffer();
            if(fileCreated) {
                localFile.delete();
            }
        }

        // Null when no request has been queued yet, for example when a pending transfer is
        // cancelled.
        if(transferRequest != null) {
            RequestQueue.queueRequest(new RequestCancel(transferRequest));
        }
        
        // Applies the newState that the callers set to 7 beforehand.
        stateChange();
    }

    /**
     * Used to change to a specified state, and notify the registered listener.
     * 
     * @param newState the new state to which we are transitioning.
     */
    private void stateChange(int newState) {
        this.newState = newState;
        
        stateChange();
    }
    
    /**
     * Used to notify any listeners of a status change when the instance of this class
     * has transitioned to a new state, the new state to which we are transitioning is
     * indicated by calling {@link #stateChange(int)} and thus we access it
     * via a local private member.
     */
    private void stateChange() {
        final String METHOD_NAME = "stateChange";

        // The old state is captured first so that the listener receives both states.
        int old = state;

        state = newState;
        
        Log.logger.logp(Level.FINE, sourceClass, METHOD_NAME, toStringVal + "State changed from: " + Constants.getStateName(old) + " to " + Constants.getStateName(state));

        if(listener != null) {
            // The listener runs on the thread that changed the state, with the new state, the old
            // state and this transfer.
            listener.notify(state, old, this);
        }
        else {
            Log.logger.logp(Level.FINE, sourceClass, METHOD_NAME, "No listener registerd for {0}", this);
        }
    }

    /**
     * Create a new CASTransferImpl instance with the provided parameters.
     */
    public CASTransferImpl(
    	    String sourceName
    	  , String targetName
    	  , InetAddress host
    	  , int port
    	  , String userName
    	  , char[] password
    	  , Properties properties
    	  , boolean isRemote
    	  , boolean overWrite) {
        
    	this.sourceFileName = sourceName;
        this.targetFileName = targetName;
        this.host = host;
        this.port = port;
        this.userName = userName;
        // The password must not be null; it is cloned so the caller can scrub its own array.
        this.password = password.clone();
        // Stored as given, unlike setProperties, which wraps the caller's object as defaults.
        this.properties = properties;
        this.isRemoteFile = isRemote;
        this.overWrite = overWrite;
        this.state = Constants.STATE_PENDING;
        // The local file is the target for a get and the source for a put.
        localFile = new File(isRemote ? targetName : sourceName);
        // Fixed at construction so toString() still works after complete() clears the names.
        toStringVal = "[Xfer:" + sourceFileName + "]";
        Log.logger.logp(Level.FINER, sourceClass, "CASTransferImpl", ("New " + toStringVal));
    }
    
    public String toString() {
        return toStringVal;
    }
    
}
