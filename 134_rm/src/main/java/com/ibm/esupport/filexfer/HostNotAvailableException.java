/*
 * Checked exception for an unreachable remote host. It extends OperationInterruptedException, so a
 * catch of that class or of FileTransferException also catches it.
 */
package com.ibm.esupport.filexfer;

/**
 * The remote host cannot be reached.
 */
public class HostNotAvailableException extends OperationInterruptedException {

	private static final long serialVersionUID = 1L;

	public HostNotAvailableException() {
		super();
	}

	public HostNotAvailableException(Throwable cause) {
		super(cause);
	}

	public HostNotAvailableException(String message) {
		super(message);
	}
}
