package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Request to delete files from the remote server.
 */
public class RequestFileDelete extends Request {
	private static final long serialVersionUID = 1L;
	private static final String sourceClass = RequestFileDelete.class.getName();

	private String[] fileNames;
	
	/**
	 * Constructor.
	 */
	public RequestFileDelete() { }
	
	/**
	 * Constructor.
	 * @param host host.
	 * @param port port.
	 * @param fileNames the file names to delete.
	 * @param user
	 * @param pw
	 */
	public RequestFileDelete(InetAddress host, int port, String[] fileNames, String user, char[] pw) {
		super(host, port, user, pw, REQ_DELETE);
		
		this.fileNames = fileNames;
	}
	
	/**
	 * Returns the file names to delete.
	 * @return the file names to delete.
	 */	
	public String[] getFileNames() { return fileNames; }
	
	/**
	 * Returns the comma separated file names, followed by the request ID.
	 * @return the comma separated file names, followed by the request ID.
	 */
    public String toString() {
		StringBuffer sb = new StringBuffer("Delete ["); //$NON-NLS-1$
		for(int i=0; i < fileNames.length; i++) {
			sb.append(fileNames[i]);
			if(i < fileNames.length-1) {
				sb.append(","); //$NON-NLS-1$
			}
		}
		sb.append("] "); //$NON-NLS-1$
		sb.append(getID());
		return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#readData(java.io.DataInputStream)
     */
    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	int size = dis.readInt();
    	fileNames = new String[size];
    	for(int i=0; i < fileNames.length; i++) {
    		fileNames[i] = dis.readUTF();
    	}
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#writeData(java.io.DataOutputStream)
     */
    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
    	dos.writeInt(fileNames.length);
    	for(int i=0; i < fileNames.length; i++) {
    		dos.writeUTF(fileNames[i]);
    	}
    }
}
