package com.ibm.esupport.filexfer.casimpl;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Request remote Server File System.
 */
public class RequestFSInfo extends Request {
	public static int MAX_PROTOCOL = PROTOCOL_40;
	
	private static final long serialVersionUID = 1L;
	private static final String sourceClass = RequestFSInfo.class.getName();

	public RequestFSInfo() {
	}
	
	/**
	 * Constructor.
	 * @param host
	 * @param port
	 */
	public RequestFSInfo(InetAddress host, int port) {
		super(host, port, "", new char[0], REQ_FSINFO);  //$NON-NLS-1$
	}
	
	/**
	 * Returns the Properties Object with the server file system info.
	 * @return the Properties Object with the server file system info.
	 * @throws RemoteException
	 * @throws InterruptedException
	 */
	public Properties getProperties() throws RemoteException, InterruptedException {
		return (Properties) getResponse(true).getResponse();
	}
	
	public String toString() {
		return "FSInfo " + getID(); //$NON-NLS-1$
	}
}
