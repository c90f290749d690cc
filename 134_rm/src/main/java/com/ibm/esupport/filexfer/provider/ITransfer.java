/*
 * A provider's handle on a single transfer: it controls the transfer's lifecycle, reports its
 * state, failure reason and byte counts, and takes a listener. The factory's wrapper calls start
 * and reads getFailureReason right after it returns.
 */
package com.ibm.esupport.filexfer.provider;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.FileTransferException;
import com.ibm.esupport.filexfer.NotSupportedException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.StateException;
import com.ibm.esupport.filexfer.TimeoutException;

import java.net.InetAddress;

/**
 * One file transfer of a transfer service, to or from a remote system.
 */
public interface ITransfer {

	void start() throws StateException;

	void cancel() throws StateException;

	void pause() throws StateException, NotSupportedException;

	void restart() throws StateException, NotSupportedException;

	int getState();

	FileTransferException getFailureReason();

	String getSourceFileName();

	String getTargetFileName();

	InetAddress getHost();

	int getPort();

	/**
	 * The factory's wrapper deletes the source after completion only when this returns false, that
	 * is, for uploads.
	 */
	boolean isFromRemoteSystem();

	long getBytesTransferred() throws NotSupportedException;

	/**
	 * Its extra exceptions, AccessDeniedException and FileNotFoundException, extend
	 * OperationInterruptedException, so the wrapper can pass them on under IFileTransfer's
	 * narrower throws clause.
	 */
	long getTotalBytes() throws NotSupportedException, TimeoutException, AccessDeniedException, FileNotFoundException,
			OperationInterruptedException;

	/**
	 * The factory's wrapper sets itself here from its constructor.
	 */
	void setListener(ITransferListener listener);

	void setOverWrite(boolean overwrite) throws StateException;
}
