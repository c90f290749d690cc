// Stand-in for the outside library's XML helper: only the members the client calls.
package com.ibm.jse.util.xml;

public class XMLUtil {

	/**
	 * Escapes the five XML special characters; null gives an empty string.
	 */
	public static String escapeXML(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
