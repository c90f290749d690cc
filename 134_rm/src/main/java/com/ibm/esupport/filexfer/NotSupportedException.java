package com.ibm.esupport.filexfer;

/**
 * The transfer service does not support the operation.
 */
public class NotSupportedException extends FileTransferException {

	private static final long serialVersionUID = 1L;

	public NotSupportedException() {
		super();
	}

	public NotSupportedException(Throwable cause) {
		super(cause);
	}

	public NotSupportedException(String message) {
		super(message);
	}
}
