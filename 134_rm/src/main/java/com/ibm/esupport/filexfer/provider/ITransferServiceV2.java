/*
 * The contract a provider class contributed to the transfer service extension point must meet to
 * be used. The factory creates the class, calls init, and then sends transfers through getFiles
 * and putFiles. The other methods browse, compare, delete and describe remote files or check a
 * connection, reporting failures as checked transfer exceptions from this package.
 */
package com.ibm.esupport.filexfer.provider;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.AuthorizationException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.HostNotAvailableException;
import com.ibm.esupport.filexfer.NotSupportedException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.TimeoutException;

import java.net.InetAddress;
import java.util.Properties;

/**
 * A file transfer service a provider contributes: browse, delete and transfer files on remote
 * systems.
 */
public interface ITransferServiceV2 {

	String getName();

	String getDescription();

	/**
	 * Called once on each instance the factory creates, before any other method through the
	 * factory.
	 */
	void init();

	boolean supportsCapabilities(int capabilities);

	String[][] requiresProperties();

	String[][] optionalProperties();

	/**
	 * Lists the remote path as IRemoteFileInfo entries, which can in turn list their own children.
	 */
	IRemoteFileInfo[] browseFileSystem(String path, InetAddress host, int port, int flags, String username, char[] password)
			throws NotSupportedException, TimeoutException, FileNotFoundException, AccessDeniedException,
			HostNotAvailableException, OperationInterruptedException;

	boolean compareFiles(String file1, String file2, InetAddress host, int port, String username, char[] password)
			throws NotSupportedException, TimeoutException, FileNotFoundException, AccessDeniedException,
			HostNotAvailableException, OperationInterruptedException;

	boolean deleteRemoteFiles(String[] files, InetAddress host, int port, String username, char[] password)
			throws NotSupportedException, TimeoutException, FileNotFoundException, AccessDeniedException,
			HostNotAvailableException, OperationInterruptedException;

	/**
	 * Two forms: one takes a host and flags, the other a port and credentials.
	 */
	Properties getRemoteFSInfo(InetAddress host, int flags) throws NotSupportedException, TimeoutException,
			FileNotFoundException, AccessDeniedException, HostNotAvailableException, OperationInterruptedException;

	Properties getRemoteFSInfo(InetAddress host, int port, String username, char[] password)
			throws HostNotAvailableException, OperationInterruptedException, TimeoutException, NotSupportedException;

	/**
	 * The factory starts each returned transfer itself; for a single file, it uses only the first
	 * element of the array.
	 */
	ITransfer[] getFiles(String[] remoteFiles, String[] localFiles, InetAddress host, int port, String username,
			char[] password, Properties props);

	/**
	 * The factory wraps every element of the returned array and runs them in array order.
	 */
	ITransfer[] putFiles(String[] localFiles, String[] remoteFiles, InetAddress host, int port, String username,
			char[] password, boolean overwrite, Properties props);

	/**
	 * Returns nothing: a normal return means the connection was accepted, and each kind of refusal
	 * comes as its own exception.
	 */
	void verifyConnection(InetAddress address, int port, String user, char[] password) throws AccessDeniedException,
			AuthenticatonException, AuthorizationException, HostNotAvailableException, NotSupportedException,
			OperationInterruptedException, TimeoutException;
}
