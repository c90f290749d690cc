package com.ibm.esupport.filexfer.casimpl;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Request remote Server File System.
 */
public class RequestFSInfoV4010 extends Request {
	public static int MIN_PROTOCOL = PROTOCOL_401;
	
	private static final long serialVersionUID = 1L;
	private static final String sourceClass = RequestFSInfo.class.getName();

	public RequestFSInfoV4010() {
	}
	
	/**
	 * Constructor.
	 * @param host
	 * @param port
	 * @param user
	 * @param pw
	 */
	public RequestFSInfoV4010(InetAddress host, int port, String user, char[] pw) {
		super(host, port, user, pw, REQ_FSINFO_V4010);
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
		return "FSInfoV4010 " + getID(); //$NON-NLS-1$
	}
}
