package com.ibm.rcp.core.internal.launcher;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging calls of the launcher. The launcher logs before its logger exists (while it reads the
 * arguments that set rcp.data for the boot logger), so every call accepts a null logger: then
 * warnings and errors go to System.err and the rest is dropped.
 */
final class Logging {

	private Logging() {
	}

	static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	static boolean isLoggable(Logger logger, Level level) {
		if (logger == null) {
			return level.intValue() >= Level.WARNING.intValue();
		}
		return logger.isLoggable(level);
	}

	static void logp(Logger logger, Level level, String sourceClass, String sourceMethod, String msg) {
		logp(logger, level, sourceClass, sourceMethod, msg, null);
	}

	static void logp(Logger logger, Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		if (logger != null) {
			logger.logp(level, sourceClass, sourceMethod, msg, thrown);
		} else if (isLoggable(null, level)) {
			System.err.println(level + ": " + sourceClass + "." + sourceMethod + "(): " + msg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (thrown != null) {
				thrown.printStackTrace();
			}
		}
	}

	static void entering(Logger logger, String sourceClass, String sourceMethod) {
		if (logger != null) {
			logger.entering(sourceClass, sourceMethod);
		}
	}

	static void entering(Logger logger, String sourceClass, String sourceMethod, Object param) {
		if (logger != null) {
			logger.entering(sourceClass, sourceMethod, param);
		}
	}

	static void exiting(Logger logger, String sourceClass, String sourceMethod) {
		if (logger != null) {
			logger.exiting(sourceClass, sourceMethod);
		}
	}

	static void exiting(Logger logger, String sourceClass, String sourceMethod, Object result) {
		if (logger != null) {
			logger.exiting(sourceClass, sourceMethod, result);
		}
	}
}
