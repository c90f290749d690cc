/*
 * Checked exception that carries, besides its message, the version identifier of the dependency
 * that could not be met; getUmvid returns the identifier given to the constructor.
 */
package com.ibm.esupport.remoteinstall;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

public class UnsatisfiedDependencyException extends Exception {

	private final UMVersionIdentifier umvid;
	private static final long serialVersionUID = -9095630525383692400L;
	
	
	
	/**
	 * @param message
	 * @param umvid
	 */
	public UnsatisfiedDependencyException(String message, UMVersionIdentifier umvid) {
		super(message);
		this.umvid = umvid;
	}

	/**
	 * @return the umvid
	 */
	public UMVersionIdentifier getUmvid() {
		return umvid;
	}

	
}
