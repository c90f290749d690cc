// Stand-in for the meeting-server client toolkit: the operating system's password store, kept in
// memory for the life of the program.
package com.ibm.rtccore.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys are service, newline, account; a null password removes the entry, and removeAccount drops
 * every key ending in newline plus account.
 */
public class PasswordUtils implements IPasswordUtils {

	private static final PasswordUtils instance = new PasswordUtils();
	private static final String SEPARATOR = "\n"; //$NON-NLS-1$

	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

	public static IPasswordUtils getInstance() {
		return instance;
	}

	public void storePassword(String service, String account, String password) {
		if (password == null) {
			removePassword(service, account);
		} else {
			passwords.put(service + SEPARATOR + account, password);
		}
	}

	public String retrievePassword(String service, String account) {
		return passwords.get(service + SEPARATOR + account);
	}

	public void removePassword(String service, String account) {
		passwords.remove(service + SEPARATOR + account);
	}

	public void removeAccount(String account) {
		for (Iterator<String> it = passwords.keySet().iterator(); it.hasNext();) {
			if (it.next().endsWith(SEPARATOR + account)) {
				it.remove();
			}
		}
	}
}
