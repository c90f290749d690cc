package com.ibm.esupport.sec.accounts;

/**
 * Told when kept credentials change.
 */
public interface ICredentialsListener {
	/** Event: credentials were removed; data is the Credentials. */
	public static final int CREDENTIALS_REMOVED = 1;

	public void notify(int event, Object data);
}
