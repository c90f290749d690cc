package com.ibm.esupport.filexfer;

/**
 * The file does not exist on the remote side.
 */
public class FileNotFoundException extends OperationInterruptedException {

	private static final long serialVersionUID = 1L;

	public FileNotFoundException() {
		super();
	}

	public FileNotFoundException(Throwable cause) {
		super(cause);
	}

	public FileNotFoundException(String message) {
		super(message);
	}
}
