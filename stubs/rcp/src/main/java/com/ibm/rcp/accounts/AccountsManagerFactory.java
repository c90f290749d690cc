/*
 * Stand-in for the platform's accounts manager factory (com.ibm.rcp.accounts): one manager for the
 * program, kept in a file under the instance location, or under the user's home outside the
 * platform (system property "rcp.accounts.file" names another file).
 */
package com.ibm.rcp.accounts;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class AccountsManagerFactory
{
	private static AccountsManager manager;

	private AccountsManagerFactory()
	{
	}

	public static synchronized AccountsManager getAccountsManager()
	{
		if (manager == null) {
			manager = new AccountsManager(storeFile());
		}
		return manager;
	}

	private static File storeFile()
	{
		String name = System.getProperty("rcp.accounts.file");
		if (name != null) {
			return new File(name);
		}
		Location instance = null;
		try {
			instance = Platform.getInstanceLocation();
		} catch (RuntimeException e) {
			// outside the platform
		}
		if (instance != null && instance.getURL() != null && "file".equals(instance.getURL().getProtocol())) {
			return new File(new File(instance.getURL().getPath(), ".metadata"), "accounts.properties");
		}
		return new File(new File(System.getProperty("user.home"), ".chatclient"), "accounts.properties");
	}
}
