// Stand-in for the translation engine's client library: no translation server is reachable here.
package com.ibm.lt;

/** Asks a translation server what it offers; the stand-in offers the pairs named in "lt.services". */
public class LTserver {

	public static String Information(String endpoint, String what) {
		return System.getProperty("lt.services", "none");
	}
}
