// Stand-in for the FIPS crypto library, written from the client's calls.
package com.ibm.sslite140;

public class CL3Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public CL3Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
