package com.ibm.esupport.filexfer;

/**
 * The transfer is in a state that does not allow the operation.
 */
public class StateException extends FileTransferException {

	private static final long serialVersionUID = 1L;

	public StateException() {
		super();
	}

	public StateException(Throwable cause) {
		super(cause);
	}

	public StateException(String message) {
		super(message);
	}
}
