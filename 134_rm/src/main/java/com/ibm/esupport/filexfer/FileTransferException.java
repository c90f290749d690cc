/*
 * Checked base exception for file transfer failures; every other exception of this package extends
 * it, directly or through OperationInterruptedException.
 */
package com.ibm.esupport.filexfer;

/**
 * A file transfer failed.
 */
public class FileTransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileTransferException() {
		super();
	}

	public FileTransferException(Throwable cause) {
		super(cause);
	}

	public FileTransferException(String message) {
		super(message);
	}
}
