/*
 * Checked exception thrown by the ILocation save methods, with constructors for a message, a
 * cause, both or neither.
 */
package com.ibm.esupport.storage.ui;

public class StorageManagerException extends Exception {

	/**
	 * Fixed serialization id, so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1292828014317415561L;

	public StorageManagerException() {}

	public StorageManagerException(String message) {
		super(message);
	}

	public StorageManagerException(Throwable cause) {
		super(cause);
	}

	public StorageManagerException(String message, Throwable cause) {
		super(message, cause);
	}

}
