/*
 * Keeps one sending thread per remote host and port. queueRequest finds or creates the
 * RequestQueue for a request's host:port key in a shared table. Each queue thread opens one
 * socket, writes queued requests to it, and starts a ResponseListener that puts replies into the
 * shared PendingRequestTable and wakes the sender through this object's monitor. The thread ends
 * on idle timeout, on an error, or on setExit. cleanupResources then fails every outstanding
 * request with one RemoteException and drops the queue from the table, so the next request for
 * that host starts a new thread.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.casimpl.DataTransferQueue;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.Request;
import com.ibm.esupport.filexfer.casimpl.Response;
import com.ibm.esupport.filexfer.casimpl.SocketOutputStream;
import com.ibm.esupport.internal.filexfer.casimpl.rm.nls.Messages;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;
import com.ibm.tivoli.cas.client.config.ConfigurationException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * This class represents the queue of requests for a single RM host. 
 *
 */
public class RequestQueue extends Thread {

    private static final String sourceClass = RequestQueue.class.getName();
    /**
     * Entries are added only in queueRequest and removed only in cleanupResources, both while
     * holding synch.
     */
    private static Hashtable hostTable =
        new Hashtable(); //keys are host/port, contents are RequestQueue

    /**
     * Both queueRequest and cleanupResources take this lock before a queue's own monitor, so the
     * two paths acquire locks in the same order.
     */
    private static Object synch = new Object();

    /**
     * The first request for a key is queued before start, so run finds work at once. The thread is
     * a daemon, so it does not keep the JVM alive.
     */
    protected static synchronized void queueRequest(Request request) {
        synchronized (synch) {
            String hostName = request.getServerHost().getHostName();
            int port = request.getServerPort();
            String key = getKey(hostName, port);
            RequestQueue reqQueue = (RequestQueue) hostTable.get(key);
            if (reqQueue == null) {
                // queue not found for this host/port.  Create one.
                reqQueue = new RequestQueue(hostName, port);
                hostTable.put(key, reqQueue);
                reqQueue.setDaemon(true);
                reqQueue.setName("Request queue for " + key);
                reqQueue.queueRequestForHost(request);
                reqQueue.start();
            } else {
                reqQueue.queueRequestForHost(request);
            }
        }
    }
    /**
     * For example, host "hostA" and port 1234 give "hostA:1234"; the same host on another port
     * gets its own queue.
     */
    private static String getKey(String hostName, int port) {
        return hostName + ":" + port;
    }

    /* END static methods */

    private DataTransferQueue queue = new DataTransferQueue();
    private PendingRequestTable pendingRequestTable = new PendingRequestTable();
    private String hostName;
    private int port;
    private Socket socket;
    private ResponseListener responseListener = null;
    /**
     * First error seen by this queue; once set, new requests are answered with it instead of being
     * queued.
     */
    private RemoteException responseException;
    private boolean exit;


    public RequestQueue(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * notify wakes run if it is waiting in getNextRequest. After a failure the request gets an
     * error Response at once and is never sent.
     */
    private synchronized void queueRequestForHost(Request request) {
        if (responseException == null) {
            queue.queue(request);
            pendingRequestTable.addRequest(request);
            notify();
        } else {
            Response response = new Response(request.getID(), responseException);
            request.setResponse(response);
        }
    }

    /**
     * Waits at most 600000 ms from the call while nothing is queued, and keeps waiting past that
     * only while requests or transfers are outstanding. It returns null once that time has passed
     * with no work, which ends run. A request taken while the pending maximum is reached is held
     * for one wait before it is returned.
     */
    protected synchronized Request getNextRequest() throws InterruptedException {
        Request request = null;
        long end = System.currentTimeMillis() + 600000L;
        while (request == null &&
            ((end > System.currentTimeMillis()) || 
            (pendingRequestTable.totalPendingRequests() > 0) ||
            (pendingRequestTable.pendingRequestMaxReached()) ||
            (queue.numPendingTransfers() > 0))) {
            request = (Request)queue.getNext();
            // if request null or max pending requests reached.
            if ((request == null) || (pendingRequestTable.pendingRequestMaxReached())) {
                long remaining = end - System.currentTimeMillis();
                // wait(0) would block with no timeout, so after the limit each wait lasts 10000
                // ms. For example, 250 ms left gives wait(250).
                wait(remaining > 0 ? remaining : 10000);
            }
        }
        if (request != null) {
            pendingRequestTable.addRequest(request);
        } 
        return request;
    }


    /**
     * Closing the socket also ends the ResponseListener's blocking read. After an idle end with no
     * error, the requests are failed with "OperationInterupted".
     */
    private void cleanupResources() {
        Log.logger.logp(Level.FINE,sourceClass,"cleanup","Cleaning up resources for {0}", this);
        synchronized (synch) {
        synchronized (this) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    Log.logger.logp(Level.SEVERE, sourceClass, "cleanup", Messages.getString("MSG_SocketCloseError"), ex); // $NON-NLS-1$
                }
            }
            // wait releases this monitor for up to one second, letting the ResponseListener's
            // synchronized blocks run. It is skipped when an error or exit ended the queue.
            if ((responseException == null) && (! exit)) {
                try {
                    // give them a chance to catch up...
                    wait(1000);
                } catch (Throwable ex) {
                    //anything, we want to continue anyway
                }
            }

            if (responseException == null) {
                responseException = new RemoteException("OperationInterupted");
            }

            // remove this queue from the host table
            hostTable.remove(getKey(hostName, port));
            // The table entry is removed while synch is held, so a request arriving now starts a
            // new queue instead of joining this one.
            pendingRequestTable.clearTable(responseException);
            queue.cancelAll(responseException);
        }
        }
    }


    /**
     * Connects on the first call and reuses the socket afterwards. TCP_NODELAY is set on both the
     * direct and the agent socket.
     */
    private Socket getSocket() throws UnknownHostException, IOException,
    ConfigurationException, RepositoryException, 
    CommunicationException {
        if (socket == null) {
            if (SvcProps.getInstance().directModeEnabled()) {
                // support for direct connection.
                socket = new Socket();
                socket.setReceiveBufferSize(SvcProps.getInstance().getSocketBufferSize());
                socket.setSendBufferSize(SvcProps.getInstance().getSocketBufferSize());
                socket.connect(new InetSocketAddress(hostName, port));
            } else {
                // use the agent for connection.
                socket = AgentClientFactory.getAgentClient(
                    RmConfig.getEPPropertiesFileName(),hostName,port
                ).getSocket(
                    "com.ibm.esupport.filexfer.casimpl.ca.ClientListener"
                );
            }
            socket.setTcpNoDelay(true);
        }
        return(socket);
    }


    /**
     * Thread that connects to the host and sends the queued requests until
     * the queue stays idle, an error occurs or an exit is requested.
    */
    public void run() {
        RemoteException exception = null;
        socket = null;
        SocketOutputStream out = null;

        // A connection failure is stored in responseException, so later requests are rejected at
        // once; the loop is skipped and cleanup runs.
        try {
            out = new SocketOutputStream(getSocket());
        } catch (Throwable t) {
            exception = new RemoteException("HostNotAvailable",t.getMessage(),t); 
            responseException = exception;
            Log.logger.logp(Level.FINEST, sourceClass, "run", "Unable to get socket.", t);
        }

        while ((socket != null)  && (exception == null) && (!exit)) {
            //get the next request from the queue...
            try {
                Request request = getNextRequest();
                // null means the idle limit passed with nothing pending.
                if (request == null) {
                    break;
                }

                // Created after the first request is taken; it shares pendingRequestTable to match
                // responses.
                if (responseListener == null) {
                    responseListener = 
                        new ResponseListener(this, socket, pendingRequestTable);
                }

                Request.write(request,out);
                request.setSent();


            } catch (Throwable t) {
                Log.logger.logp(Level.FINEST, sourceClass, "run", "Caught Throwable", t);
                // An InterruptedException comes from setExit's interrupt and is not recorded as an
                // error.
                if (!(t instanceof InterruptedException)) {
                    responseException = new RemoteException("HostNotAvailable",t.getMessage(),t);
                } 
                break;
            } 
        } 
        cleanupResources();
    }

    /**
     * Keeps only the first real error. interrupt breaks run out of wait, which leads to cleanup.
     */
    protected void setExit(Throwable t) {
        if ((t != null) && (! (t instanceof InterruptedException))
            && (responseException == null)) {
            responseException = new RemoteException("HostNotAvailable",
                "",t);
        }
        Log.logger.logp(Level.FINE,sourceClass, "setExit", "Requesting exit of: {0}", this);
        exit = true;
        interrupt();
    }
    protected void setExit() {
        setExit(null);
    }

    /** 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return("RequestQueue(" + hashCode() + ":" + hostName + ":" + port + ")");
    }
}
