/*
 * Contract for deciding whether a fully qualified file name is acceptable input.
 */
package com.ibm.esupport.client.tools.pdtoolProvider;

public interface PDInputFileValidator {

	public boolean likes(String fqFileName);

}
