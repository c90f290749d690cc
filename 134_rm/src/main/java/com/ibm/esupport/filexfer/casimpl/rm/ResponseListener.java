/*
 * Reads responses from a RequestQueue's socket on its own daemon thread, which the constructor
 * starts. Each response is stored in the shared PendingRequestTable while holding the
 * RequestQueue's monitor, and notify wakes the queue if it is waiting. When a read fails, for
 * example after the queue closes the socket, the thread passes the exception to the queue's
 * setExit and ends.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.casimpl.Response;
import com.ibm.esupport.internal.filexfer.casimpl.rm.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.logging.Level;

/**
 * Thread used to listen for incoming responses. 
 */

public class ResponseListener extends Thread {

    private static final String sourceClass = ResponseListener.class.getName();
    private Socket socket;
    private PendingRequestTable pendingRequestTable;
    private RequestQueue requestQueue;
    private boolean exit;


    protected ResponseListener(RequestQueue requestQueue, Socket socket, 
                               PendingRequestTable pendingRequestTable) {
        this.requestQueue = requestQueue;
        this.pendingRequestTable = pendingRequestTable;
        this.socket = socket;
        setDaemon(true);
        setName("Response Listener for " + socket.getInetAddress().getHostName());
        // Starting from the constructor means creating the object is enough to begin reading.
        start();
    }

    public void run() {
        Exception exception = null;
        try {
            InputStream in = socket.getInputStream();

            while(! exit) {
                Response response = (Response)Response.read(in);

                // Holding requestQueue's monitor is required for notify and keeps table updates in
                // step with getNextRequest's checks.
                synchronized(requestQueue) {
                    pendingRequestTable.setResponse(response);
                    requestQueue.notify();
                }
            }
        } catch (IOException ex) {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.logp(Level.FINEST,sourceClass,"run","Exiting thread: {0} for exception ", new Object[] {this,ex});
            else
                Log.logger.logp(Level.FINE,sourceClass,"run","Exiting thread: {0}",this);
            exception = ex;
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, sourceClass, "run", Messages.getString("MSG_Exception"), ex);
            exception = ex;
        }
        // Reached with a null exception when the loop ends through exit, so the queue stops
        // without recording an error.
        requestQueue.setExit(exception);
    }
    protected void setExit() {
        Log.logger.logp(Level.FINE,sourceClass,"setExit","Requesting exit of: {0}", this);
        exit = true;
        interrupt();
    }
    
    /** 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String string = "ResponseListener(" + hashCode() + ":";
        string += socket.getInetAddress();
        string += ")";
        return(string);
    }
}
