// Stand-in for the AutoPD collector library's settings: written from its callers.
package com.ibm.autopd.utils;

/**
 * Holds the base directory of the collector engine, the directory collector scripts resolve
 * their relative paths against.
 */
public class AutoPDProperties {

	private static String baseDir;

	private AutoPDProperties() {
	}

	public static synchronized void setBaseDir(String dir) {
		baseDir = dir;
	}

	public static synchronized String getBaseDir() {
		return baseDir;
	}
}
