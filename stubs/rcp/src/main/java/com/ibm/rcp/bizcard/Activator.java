// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard;

import java.io.File;

public class Activator {

	private static final Activator instance = new Activator();

	public static Activator getDefault() {
		return instance;
	}

	/** Where cards would be cached on disk. */
	public String getCacheFile() {
		return new File(System.getProperty("java.io.tmpdir"), "bizcard.cache").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
