// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The toolkit's trace: lines go to java.util.logging; a higher level is a finer trace. */
public class Debug {

	private static final Logger logger = Logger.getLogger("com.lotus.sametime");

	public static void println(String text) {
		logger.fine(text);
	}

	public static void println(int level, String text) {
		logger.log(level <= 1 ? Level.FINE : level <= 3 ? Level.FINER : Level.FINEST, text);
	}
}
