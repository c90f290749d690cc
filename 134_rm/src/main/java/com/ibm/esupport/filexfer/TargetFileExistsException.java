package com.ibm.esupport.filexfer;

/**
 * The target file exists and may not be overwritten.
 */
public class TargetFileExistsException extends OperationInterruptedException {

	private static final long serialVersionUID = 1L;

	public TargetFileExistsException() {
		super();
	}

	public TargetFileExistsException(Throwable cause) {
		super(cause);
	}

	public TargetFileExistsException(String message) {
		super(message);
	}
}
