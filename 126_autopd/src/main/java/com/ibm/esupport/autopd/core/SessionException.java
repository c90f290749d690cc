/*
 * Session-specific remote collection failure whose two constructors leave the failure code 0 and
 * the message field null.
 */
package com.ibm.esupport.autopd.core;

public class SessionException extends RemoteCollectionException {

	private static final long serialVersionUID = 1L;

	
	public SessionException() {
		super();
	}

	public SessionException(Exception e) {
		super(e);
	}

}
