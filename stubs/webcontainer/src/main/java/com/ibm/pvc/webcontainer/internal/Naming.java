// Stand-in for the platform's embedded web container: the naming context of its web applications.
// A plain InitialContext finds under java:comp/env what the container bound there (the
// applications' resource references): the container adds its package to the URL context factory
// packages, where java.javaURLContextFactory answers names of the java: scheme.
package com.ibm.pvc.webcontainer.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;

public final class Naming {

	private static final Map<String, Object> names = new ConcurrentHashMap<String, Object>();

	/** Makes the container's names reachable from InitialContext, once for the Java runtime. */
	public static synchronized void install() {
		String prefix = Naming.class.getPackage().getName();
		String pkgs = System.getProperty(Context.URL_PKG_PREFIXES);
		if (pkgs == null || pkgs.length() == 0)
			System.setProperty(Context.URL_PKG_PREFIXES, prefix);
		else if (!(":" + pkgs + ":").contains(":" + prefix + ":"))
			System.setProperty(Context.URL_PKG_PREFIXES, pkgs + ":" + prefix);
	}

	public static void bind(String name, Object value) {
		names.put(name, value);
	}

	public static Object lookup(String name) {
		return names.get(name);
	}
}
