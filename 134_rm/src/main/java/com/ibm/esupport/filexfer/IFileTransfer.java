package com.ibm.esupport.filexfer;

/**
 * One file transfer made through a file transfer service.
 */
public interface IFileTransfer {

	/** Runs the transfer and returns when it has ended; a failure is thrown. */
	void transfer() throws FileTransferException;

	String getSourceFileName();

	String getTargetFileName();

	long getBytesTransferred() throws NotSupportedException;

	/** @param timeoutSeconds how long a remote size query may take */
	long getTotalBytes(int timeoutSeconds) throws NotSupportedException, TimeoutException, OperationInterruptedException;

	FileTransferException getFailureReason();
}
