// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

/**
 * A content provider could not serve a page.
 */
public class CpException extends Exception {

	private static final long serialVersionUID = 1L;

	public CpException(String message) {
		super(message);
	}

	public CpException(String message, Throwable cause) {
		super(message, cause);
	}
}
