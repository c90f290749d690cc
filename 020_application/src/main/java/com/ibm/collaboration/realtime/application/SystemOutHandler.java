package com.ibm.collaboration.realtime.application;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes log records to the current System.out, so that they follow it when standard output is
 * redirected into the log file.
 */
public class SystemOutHandler extends Handler {

	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		System.out.print(getFormatter().format(record));
		System.out.flush();
	}

	public void flush() {
		System.out.flush();
	}

	public void close() {
		flush();
	}
}
