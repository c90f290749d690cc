package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class RequestBrowse extends Request {
    private final static String sourceClass = RequestBrowse.class.getName();

    private final static long serialVersionUID = 1L;

    private String fileName;
    private int recursion;

    private RemoteFileInfoAuthorizer rfia;

    /**
     * No-argument constructor.
     */
    public RequestBrowse() {
        super();
    }

    /**
     * Returns a RequestBrowse object.
     *
     * @param serverHost
     *            Server's <code>InetAddress</code> instance.
     * @param port
     *            Server's port.
     * @param fileName
     *            The remote file name to browse.
     * @param recursion
     *            How many directory levels below the file should be listed.
     * @param userName
     *            Authentication user name.
     * @param password
     *            Authentication password.
     */
    public RequestBrowse(InetAddress serverHost, int port, String fileName, int recursion, String userName, char[] password) {
        super(serverHost, port, userName, password, REQ_BROWSE);
        this.recursion = recursion;
        this.fileName = fileName;
    }

    /**
     * Returns the remote absolute path name that this object pertains to.
     * 
     * @return The remote absolute path name that this object pertains to.
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Returns the recursion level that was specified by the user.
     * 
     * @return The recursion level that was specified by the user.
     */
    public int getRecursion() {
        return this.recursion;
    }

    /**
     * Returns the <code>RemoteFileInfo</code> object associated to the remote <code>File</code> object specified by the user,
     * waiting for the response if it has not arrived yet.
     * 
     * The recursion level can be retrieved by the <code>getRecursion</code> method.
     *
     * @see RemoteFileInfo
     *
     * @return A RemoteFileInfo object.
     */
    public RemoteFileInfo getRemoteFileInfo() throws RemoteException, InterruptedException {
    	return (RemoteFileInfo) getResponse(true).getResponse();
    }

    public String toString() {
        return "Browse [" + getFileName() + "] " + getID(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void readData(DataInputStream in) throws IOException {
        super.readData(in);
        this.fileName = in.readUTF();
        this.recursion = in.readInt();
    }

    public void writeData(DataOutputStream out) throws IOException {
        super.writeData(out);
        out.writeUTF(fileName);
        out.writeInt(recursion);
    }

    public RemoteFileInfoAuthorizer getAuthorizer() {
        return rfia;
    }

    public void setAuthorizer(RemoteFileInfoAuthorizer rfia) {
        this.rfia = rfia;
    }
}
