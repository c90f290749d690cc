package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Request FileSize.
 * Use getFileSize() to get the FileSize for this request.
 * Will throw RemoteException if there is a problem.
 */
public class RequestFileSize extends Request {
	private static final long serialVersionUID = 1L;
	private static final String sourceClass = RequestFileSize.class.getName();
    
    private String fileName;
    
    /**
     * Empty Constructor.
     */
    protected RequestFileSize() { }
    
    /**
     * Constructor.
     * @param filename the file name
     * @param user
     * @param pw
     */
    public RequestFileSize(InetAddress host, int port, String user, char[] pw, String filename) {
        super(host, port, user, pw, REQ_FILESIZE);
        this.fileName = filename;
    }
    
    /**
     * Returns the File Name.
     * @return the File Name.
     */
    public String getFileName() { return fileName; }
    
    /**
     * Returns the FileSize.
     * @return the FileSize.
     */
    public long getFileSize() throws RemoteException, InterruptedException {
    	Response r = getResponse(true);
    	return ((Long)r.getResponse()).longValue();
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer("FileSize [") .append(fileName).append("] ");  //$NON-NLS-1$  //$NON-NLS-2$
        sb.append(getID());
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#readData(java.io.DataInputStream)
     */
    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	fileName = dis.readUTF();
    }

    /**
     * Writes the object to the OutputStream.
     * @param dos
     * @throws IOException
     */
    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
        dos.writeUTF(fileName);
    }
}
