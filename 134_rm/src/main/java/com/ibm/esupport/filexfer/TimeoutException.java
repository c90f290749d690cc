package com.ibm.esupport.filexfer;

/**
 * The remote side did not answer in time.
 */
public class TimeoutException extends FileTransferException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super();
	}

	public TimeoutException(Throwable cause) {
		super(cause);
	}

	public TimeoutException(String message) {
		super(message);
	}
}
