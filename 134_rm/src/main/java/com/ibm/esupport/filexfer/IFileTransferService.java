package com.ibm.esupport.filexfer;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Copies files to and from remote systems through a contributed transfer service.
 */
public interface IFileTransferService {

	/** A transfer of one remote file to a local file, on the service's default port. */
	IFileTransfer getFile(String remoteFile, String localFile, InetAddress host, String username, char[] password);

	/**
	 * Sends the local files to the remote names in the background, one after the other, telling
	 * the listener of each transfer's progress.
	 */
	void putFiles(String[] localFiles, String[] remoteFiles, InetAddress host, int port, IFileTransferListener listener,
			boolean verbose, int packetSize, String username, char[] password, boolean deleteSourceAfterFinish,
			Properties props);
}
