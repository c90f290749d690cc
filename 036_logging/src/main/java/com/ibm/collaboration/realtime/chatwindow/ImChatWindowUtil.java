package com.ibm.collaboration.realtime.chatwindow;

/**
 * Helpers for building the HTML of chat messages.
 */
public class ImChatWindowUtil {

	/**
	 * The HTML for one character of typed text: the characters HTML reserves become entities,
	 * every other character is returned as it is.
	 */
	public static String escapeChar(char c) {
		switch (c) {
		case '&':
			return "&amp;"; //$NON-NLS-1$
		case '<':
			return "&lt;"; //$NON-NLS-1$
		case '>':
			return "&gt;"; //$NON-NLS-1$
		case '"':
			return "&quot;"; //$NON-NLS-1$
		default:
			return String.valueOf(c);
		}
	}
}
