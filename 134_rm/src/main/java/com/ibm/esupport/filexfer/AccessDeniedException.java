package com.ibm.esupport.filexfer;

/**
 * The remote side refused access to the file.
 */
public class AccessDeniedException extends OperationInterruptedException {

	private static final long serialVersionUID = 1L;

	public AccessDeniedException() {
		super();
	}

	public AccessDeniedException(Throwable cause) {
		super(cause);
	}

	public AccessDeniedException(String message) {
		super(message);
	}
}
