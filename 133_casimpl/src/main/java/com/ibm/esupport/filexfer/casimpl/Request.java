/*
 * Base class for client requests: each instance gets an ID on construction, holds credentials and
 * the server endpoint, and serves as a meeting point for its Response. setResponse wakes threads
 * blocked in getResponse(true) on this object's monitor, and a response carrying a RemoteException
 * is rethrown to the caller. writeData puts the ID, user name and password after the type byte,
 * and readData replaces the local ID with the one received.
 */
package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

public abstract class Request extends DataTransfer {
    private final static String sourceClass = Request.class.getName();

    private static Random random = new Random();
    private static InetAddress localHost = null;
    private static String localHostStr = null;
    private static long requestNum = 0;

    private synchronized static String getRequestID() {
        if (localHost == null) {
            try {
                localHost = InetAddress.getLocalHost();
                localHostStr = localHost.getHostAddress() + "-"; //$NON-NLS-1$
            } catch (Exception e) {
                localHostStr = ""; //$NON-NLS-1$
            }
        }

        requestNum++;

        if (requestNum > Long.MAX_VALUE)
            requestNum = 0;

        return localHostStr + Math.abs((short) System.currentTimeMillis()) + "-" + Math.abs(random.nextInt()) + "-" + Math.abs(requestNum); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private String id = getRequestID();
    private Response response = null;
    private char[] password;
    private String userName;

    private InetAddress remoteHost;
    private int port;

    private boolean expectingResponse = true;

    protected Request() {
    }

    protected Request(InetAddress serverHost, int port, String userName, char[] password, byte type) {
        init(serverHost, port, userName, password, type);
    }

    protected void init(InetAddress remoteHost, int port, String userName, char[] password, byte type) {
        this.remoteHost = remoteHost;
        this.userName = userName;
        // The password is copied in, and getPassword returns copies, so callers clearing their
        // arrays do not affect the stored one; a null password throws NullPointerException here.
        this.password = password.clone();
        this.port = port;
        setType(type);
    }

    public String getID() {
        return id;
    }

    public char[] getPassword() {
        return password.clone();
    }

    public String getUsername() {
        return userName;
    }

    public InetAddress getServerHost() {
        return this.remoteHost;
    }

    public int getServerPort() {
        return port;
    }

    public InetAddress getClientHost() {
        return localHost;
    }

    public synchronized Response getResponse(boolean block) throws InterruptedException, RemoteException {
        // Thread.interrupted clears the flag while checking it, so a pending interrupt is reported
        // once, before any wait.
        if (Thread.interrupted())
            throw new InterruptedException();
        if (block && response == null) {
            wait();
        }

        return getResponse();
    }

    public synchronized Response getResponse() throws RemoteException {
        Object obj = (response != null) ? response.getResponse() : null;
        if ((response != null) && (obj instanceof RemoteException)) {
            expectingResponse = false; // notify that response was processed
            throw ((RemoteException) obj);
        }
        return response;
    }

    public synchronized void clearResponse() {
        response = null;
    }

    public boolean isExpectingResponse() {
        return expectingResponse;
    }

    protected void setExpectingResponse(boolean expectingResponse) {
        this.expectingResponse = expectingResponse;

    }

    public synchronized void setResponse(Response response) {
        // A null response is ignored, so waiters keep blocking and expectingResponse is unchanged.
        if (response != null) {
            this.response = response;
            notifyAll();
            expectingResponse = false;
        }
    }

    public void writeData(DataOutputStream out) throws IOException {
        super.writeData(out);
        out.writeUTF(id);
        out.writeUTF(userName);
        // writeUTF throws NullPointerException for a null user name, so a request needs one before
        // it is written.
        out.writeUTF(new String(password));
    }

    public void readData(DataInputStream in) throws IOException {
        super.readData(in);
        this.id = in.readUTF();
        this.userName = in.readUTF();
        this.password = in.readUTF().toCharArray();
    }

    public String toString() {
        return "Request " + getID(); //$NON-NLS-1$
    }
}
