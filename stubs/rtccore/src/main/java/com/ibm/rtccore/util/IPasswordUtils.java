// Stand-in for the meeting-server client toolkit: a store of passwords per service and account.
package com.ibm.rtccore.util;

public interface IPasswordUtils {

	public void storePassword(String service, String account, String password);

	public String retrievePassword(String service, String account);

	public void removePassword(String service, String account);

	/** Removes the passwords of the account for every service. */
	public void removeAccount(String account);
}
