package com.ibm.collaboration.realtime.ui.util;

import java.util.regex.Pattern;

/**
 * Active content filtering: takes out of HTML received from others what could run in the
 * client's browser (scripts, embedded objects and frames, event handler attributes and
 * javascript: links), keeping the rest of the markup.
 */
public class ACFUtils {

	private static final Pattern ACTIVE_ELEMENTS = Pattern.compile(
			"<(script|object|embed|applet|iframe|frame|frameset|style)\\b.*?(</\\1\\s*>|/>|$)", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern LONE_TAGS = Pattern.compile(
			"</?(script|object|embed|applet|iframe|frame|frameset|style|meta|link|base)\\b[^>]*>", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EVENT_ATTRIBUTES = Pattern.compile(
			"(?<=[\\s/\"'])on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	private static final Pattern SCRIPT_URLS = Pattern.compile(
			"(href|src|action)\\s*=\\s*([\"']?)\\s*(javascript|vbscript):", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	/**
	 * @return the HTML without active content; null stays null
	 */
	public static String filterHTML(String html) {
		if (html == null) {
			return null;
		}
		String text = ACTIVE_ELEMENTS.matcher(html).replaceAll(""); //$NON-NLS-1$
		text = LONE_TAGS.matcher(text).replaceAll(""); //$NON-NLS-1$
		text = EVENT_ATTRIBUTES.matcher(text).replaceAll(""); //$NON-NLS-1$
		return SCRIPT_URLS.matcher(text).replaceAll("$1=$2#"); //$NON-NLS-1$
	}
}
