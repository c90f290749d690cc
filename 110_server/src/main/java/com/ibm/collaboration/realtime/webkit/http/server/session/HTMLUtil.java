/*
 * Converts between HTML and plain text with fixed regular expressions applied one after another.
 * deHTMLize turns line-break tags into CRLF, strips all tags and decodes a few entities.
 * escapeText escapes markup characters. filterActiveContent neutralises script-capable tags,
 * event-handler attributes and script URLs, and turns line breaks and tabs into HTML.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Utility class to filter HTML
 */
public class HTMLUtil {
	private static final Logger logger = Logger.getLogger(HTMLUtil.class.getName());
	
	/**
	 * Only the exact forms "<br>" and "<BR>" become line breaks; "<br/>" or "<Br>" are removed
	 * later as ordinary tags and leave no newline.
	 */
	static Pattern br = Pattern.compile("<br>");
	static Pattern BR = Pattern.compile("<BR>");
	/**
	 * Removes everything from "<" up to the next ">"; a "<" with no closing ">" after it stays in
	 * the text.
	 */
	static Pattern tags = Pattern.compile("<[^>]*>");
	static Pattern lt = Pattern.compile("&lt;");
	static Pattern gt = Pattern.compile("&gt;");
	static Pattern apos = Pattern.compile("&apos;");
	static Pattern quot = Pattern.compile("&quot;");
	static Pattern amp = Pattern.compile("&amp;");
	static Pattern nbsp = Pattern.compile("&nbsp;");

	static Pattern escapeAmp = Pattern.compile("&");
	static Pattern escapeLt = Pattern.compile("<");
	static Pattern escapeGt = Pattern.compile(">");
	static Pattern escapeQuot = Pattern.compile("\"");
	
	
	private HTMLUtil() {
	
	}
	/**
	 * Remove HTML tags from a string and decode common entities
	 * @param html html text
	 * @return plain text
	 */
	public static String deHTMLize(String html) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(HTMLUtil.class.getName(), "deHTMLize(html)", html);
		}

		//Convert "<br>" to "\r\n"
		String nonhtml = br.matcher(html).replaceAll("\r\n");
		nonhtml = BR.matcher(nonhtml).replaceAll("\r\n");
		
		// Runs after the break conversion, which would otherwise have no "<br>" left to turn into
		// a newline.
		nonhtml = tags.matcher(nonhtml).replaceAll("");
	
		
		
		// Entities are decoded only after tags are stripped, so "&lt;b&gt;" comes out as the
		// literal text "<b>" instead of being removed.
		nonhtml = lt.matcher(nonhtml).replaceAll("<");
		nonhtml = gt.matcher(nonhtml).replaceAll(">");
		nonhtml = apos.matcher(nonhtml).replaceAll("'");
		nonhtml = quot.matcher(nonhtml).replaceAll("\"");
		// "&amp;" is decoded last so that "&amp;lt;" gives "&lt;" rather than being decoded twice
		// into "<".
		nonhtml = amp.matcher(nonhtml).replaceAll("&"); 
		
		
		
		nonhtml = nbsp.matcher(nonhtml).replaceAll(" ");
		nonhtml = nonhtml.replaceAll("&#160;", " ");
		
	
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("Returning filtered text = " + nonhtml);
		}	

		return nonhtml;
	}
	
	public static String escapeText(String html) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(HTMLUtil.class.getName(), "escapeText(html)", html);
		}

		// The ampersand is escaped first; otherwise the "&" in the entities added by the later
		// steps would be escaped again, e.g. "<" would end up as "&amp;lt;".
		String nonhtml = escapeAmp.matcher(html).replaceAll("&amp;");
		nonhtml = escapeLt.matcher(nonhtml).replaceAll("&lt;");
		nonhtml = escapeGt.matcher(nonhtml).replaceAll("&gt;");
		nonhtml = escapeQuot.matcher(nonhtml).replaceAll("&quot;");
		
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("Returning filtered text = " + html);
		}	

		return nonhtml;
	}

	/**
	 * Filter out active content (script, embedded object and frame tags,
	 * event handler attributes and script links) and convert line breaks
	 * and tabs to HTML
	 * @param text text to filter
	 * @return filtered text
	 */
	public static String filterActiveContent(String text) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(HTMLUtil.class.getName(), "filterHTMLContent(text)", text);
		}
		
		// Each rule is case-insensitive and only replaces the opening "<" with "&lt;", so the
		// browser shows the tag as text.
		text = text.replaceAll("(?i)<script", "&lt;script");
		text = text.replaceAll("(?i)</script", "&lt;/script");
		text = text.replaceAll("(?i)<embed", "&lt;embed");
		text = text.replaceAll("(?i)</embed", "&lt;/embed");
		// The \b needs the tag name to end there, so "<frame" and "<iframe" match but "<linkage"
		// does not.
		text = text.replaceAll("(?i)<(/?(object|applet|i?frame|frameset|style|meta|link|base)\\b)", "&lt;$1");
		// The lookbehind needs whitespace, a slash or a quote before "on", so " onclick=" becomes
		// " onclick&#61;" while "button=" is untouched because "on" follows "t".
		text = text.replaceAll("(?i)(?<=[\\s/\"'])(on[a-z]+\\s*)=", "$1&#61;");
		// Replaces a javascript: or vbscript: scheme in href, src or action with "#", keeping the
		// attribute name and quote.
		text = text.replaceAll("(?i)((href|src|action)\\s*=\\s*[\"']?\\s*)(javascript|vbscript):", "$1#");

		// CRLF is replaced before the single characters so that one CRLF becomes one "<br />"
		// rather than two.
		text = text.replaceAll("\r\n", "<br />");
		text = text.replaceAll("\n", "<br />");
		text = text.replaceAll("\r", "<br />");
		text = text.replaceAll("\t", "&#x0009;");
		

		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("Returning filtered text = " + text);
		}
		
		return text;
	}
}
