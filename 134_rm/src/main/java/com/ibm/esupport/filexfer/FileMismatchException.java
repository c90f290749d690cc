package com.ibm.esupport.filexfer;

/**
 * The transferred file does not match its source.
 */
public class FileMismatchException extends FileTransferException {

	private static final long serialVersionUID = 1L;

	public FileMismatchException() {
		super();
	}

	public FileMismatchException(Throwable cause) {
		super(cause);
	}

	public FileMismatchException(String message) {
		super(message);
	}
}
