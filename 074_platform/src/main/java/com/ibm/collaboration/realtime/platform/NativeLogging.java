package com.ibm.collaboration.realtime.platform;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NativeLogging
{
	public static final Logger logger = Logger.getLogger(NativeLogging.class
			.getPackage().getName());

	public static void setupLogging()
	{
		// The native library gets the java.util.logging integer value, e.g. 800 for INFO, or 1000
		// when no ancestor sets a level.
		setupLogging(getEffectiveLogLevel(logger));
	}

	private static void setupLogging(int intLevel)
	{
		// The guard avoids building the message when FINER is disabled.
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER,
					"Setting native library logging level to " + intLevel);
		}
		setLibraryLoggingLevel(intLevel);
	}

	static void jnilog(int intLevel, String method, String message)
	{
		Level level = getLevel(intLevel);
		logger.logp(level, "JNI", method, message);
	}

	private static native void setLibraryLoggingLevel(int level);

	/**
	 * Get the effective log level, by walking up the logger tree to discover an
	 * ancestor with the log level set.
	 * 
	 * @param logger the logger to start from
	 * @return effective log level. Defaults to SEVERE's values if no log level
	 *         set in ancestors.
	 */
	private static int getEffectiveLogLevel(Logger logger)
	{
		int effectiveLogLevelInt = Level.SEVERE.intValue();
		// getLevel() is null unless set explicitly on that logger, so the first ancestor with an
		// explicit level decides.
		while (logger != null && logger.getLevel() == null)
		{
			logger = logger.getParent();
		}
		if (logger != null)
		{
			Level level = logger.getLevel();
			if (level != null)
			{
				effectiveLogLevelInt = level.intValue();
			}
		}
		return effectiveLogLevelInt;
	}

	/**
	 * Get the Java Logging Level object that matches the integer log level
	 * value.
	 */
	private static Level getLevel(int intLevel)
	{
		Level level = null;
		if (intLevel == Level.SEVERE.intValue())
			level = Level.SEVERE;
		else if (intLevel == Level.WARNING.intValue())
			level = Level.WARNING;
		else if (intLevel == Level.INFO.intValue())
			level = Level.INFO;
		else if (intLevel == Level.CONFIG.intValue())
			level = Level.CONFIG;
		else if (intLevel == Level.FINE.intValue())
			level = Level.FINE;
		else if (intLevel == Level.FINER.intValue())
			level = Level.FINER;
		else if (intLevel == Level.FINEST.intValue())
			level = Level.FINEST;
		// Values that match no standard level, such as ALL, OFF or a custom level, are logged as
		// SEVERE rather than dropped.
		if (level == null)
			level = Level.SEVERE;
		return level;
	}
}
