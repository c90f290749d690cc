// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
