package com.ibm.esupport.filexfer;

/**
 * The remote operation was interrupted or failed on the remote side.
 */
public class OperationInterruptedException extends FileTransferException {

	private static final long serialVersionUID = 1L;

	public OperationInterruptedException() {
		super();
	}

	public OperationInterruptedException(Throwable cause) {
		super(cause);
	}

	public OperationInterruptedException(String message) {
		super(message);
	}
}
