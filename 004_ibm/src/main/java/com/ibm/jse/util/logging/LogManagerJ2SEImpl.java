/*
 * Hands out java.util.logging loggers configured from a level and an IDE flag. init sets the flag
 * when env.environment contains a fixed marker, and setLevel applies the level to every logger
 * registered so far. Later getLogger calls read the stored values, so init must run first, or the
 * defaults FINE and non-IDE apply. Loggers get an auto-flushing System.out handler whose formatter
 * puts class, method and thread before each message.
 */
package com.ibm.jse.util.logging;

import com.ibm.jse.util.enviroment.Environment;

import java.util.Enumeration;

public class LogManagerJ2SEImpl implements LogManager{
	private java.util.logging.Level level = java.util.logging.Level.FINE;
	private boolean isIDE = false;
	public void init(java.util.logging.Level level, Environment env){
		if ((env.environment.indexOf("WPS_TEST_ENV_WPS_WAS_SERVER")) != -1) isIDE = true;
		setLevel(level);
	}
	public java.util.logging.Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}
	public java.util.logging.Logger getLogger(String namespace) {

		java.util.logging.Logger logger = java.util.logging.Logger.getLogger(namespace);

		// Remove all log manager handlers.
		if (isIDE) {
			// In IDE mode all handlers are removed and exactly one is added back, so repeated
			// calls for the same name leave one handler. Outside IDE mode a handler is added only
			// when none is attached.
			java.util.logging.Handler[] handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				logger.removeHandler(handlers[i]);
			}
		}

		// Add console handler if running from the IDE or no handler is attached.
		if (isIDE || logger.getHandlers().length == 0) {
			java.util.logging.Handler handler = new LogManagerJ2SEImpl.LogManagerHandler(System.out, new LogManagerJ2SEImpl.LogManagerFormatter(), true);
			handler.setLevel(level);
			logger.addHandler(handler);
		}

		// Configure logger if running from the IDE.
		if (isIDE) {
			// Parent handlers are turned off so the same record is not printed again by the root
			// logger's handlers.
			logger.setUseParentHandlers(false);
			logger.setLevel(level);
		}

		return logger;
	}

	private static class LogManagerFormatter extends java.util.logging.Formatter {

		public String format(java.util.logging.LogRecord record) {
			StringBuffer	output	= new StringBuffer();

			output.append
			("[").append(record.getSourceClassName())
			.append(" : ").append(record.getSourceMethodName())
			.append(" / ").append(record.getThreadID())
			.append("]: ");

			// MessageFormat is applied only when parameters exist; otherwise the message is
			// printed raw, so braces in plain messages survive.
			output.append(
					(record.getParameters() != null && record.getParameters().length != 0)
					? new java.text.MessageFormat(record.getMessage()).format(record.getParameters())
							: record.getMessage()
			).append("\n");

			if (record.getThrown() != null) {
				output.append(record.getThrown().getMessage()).append("\n");
				// The stack trace goes to standard error through printStackTrace, apart from the
				// formatted output.
				record.getThrown().printStackTrace();
			}

			return output.toString();
		}
	}

	private static class LogManagerHandler extends java.util.logging.StreamHandler {
		private boolean autoFlush = true;

		LogManagerHandler(
				java.io.OutputStream outputStream,
				java.util.logging.Formatter formatter,
				boolean autoFlush) {
			super(outputStream, formatter);
			this.autoFlush = autoFlush;
		}

		public void publish(java.util.logging.LogRecord record) {
			super.publish(record);
			if (autoFlush)
				flush();
		}
	}

	public void setLevel(java.util.logging.Level level) {
		this.level = level;

		java.util.logging.LogManager manager = java.util.logging.LogManager.getLogManager();

		for (Enumeration loggerNames = manager.getLoggerNames(); loggerNames.hasMoreElements();) {
			java.util.logging.Logger logger = manager.getLogger((String) loggerNames.nextElement());
			// The manager can return null for a listed name, so such entries are skipped.
			if (logger != null) logger.setLevel(level);
		}
	}

}
