package com.ibm.collaboration.realtime.ui.util;

/**
 * Told by {@link HTMLUtils} of each piece it walks; what it returns replaces the piece. This one
 * keeps every piece as it is; callers override what they need.
 */
public class HTMLUtilsAdapter {

	/** A whole tag of the kind asked for, e.g. &lt;img src="a.png"&gt;. */
	public String processTag(String tag) {
		return tag;
	}

	/** The value of the parameter asked for, without its quotes. */
	public String processParm(String value) {
		return value;
	}

	/** A piece of text between tags. */
	public String processText(String text) {
		return text;
	}
}
