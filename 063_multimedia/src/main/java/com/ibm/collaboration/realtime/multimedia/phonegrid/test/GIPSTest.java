package com.ibm.collaboration.realtime.multimedia.phonegrid.test;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scratch program that logs to this package's logger. It needs no arguments and has no side
 * effects beyond logging.
 */
public class GIPSTest {
	private static final Logger logger = Logger.getLogger(GIPSTest.class
			.getPackage().getName());

	public static void main(String[] args) {
		Vector v = new Vector();

		v.add("test");

		// The contains check keeps the vector free of duplicates, so the loop logs "test" once.
		if (!v.contains("test")) {
			v.add("test");
		}
		for (int i = 0; i < v.size(); i++) {

			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, v.elementAt(i).toString());
			}

		}

		if (logger.isLoggable(Level.INFO)) {

			// Logs 10. When one string is a prefix of the other, compareTo returns the length
			// difference (15 - 5), so the qualified version sorts after the plain one.
			logger.log(Level.INFO, Integer.toString(("1.2.1.qualifier".compareTo("1.2.1"))));
		}
	}

}
