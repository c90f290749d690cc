// Stand-in for the platform layer's managed settings, written from the client's calls.
package com.ibm.rcp.managedsettings.provider;

/** A provider could not supply its settings. */
public class ProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProviderException(Throwable cause) {
		super(cause);
	}
}
