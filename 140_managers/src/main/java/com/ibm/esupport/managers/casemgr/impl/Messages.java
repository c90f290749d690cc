package com.ibm.esupport.managers.casemgr.impl;

import java.text.MessageFormat;

/**
 * Formats the case manager's messages for the case history.
 */
final class Messages {
	private Messages() {
	}

	static String format(String key, Object... args) {
		return MessageFormat.format(com.ibm.esupport.managers.casemgr.internal.nls.Messages.getString(key), args);
	}
}
