// Stand-in for the systems-management resource collection library: written from its callers.
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceCollectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
