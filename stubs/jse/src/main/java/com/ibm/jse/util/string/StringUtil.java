// Stand-in for the outside library's string helper: only the members the client calls.
package com.ibm.jse.util.string;

public class StringUtil {

	/**
	 * Makes a string safe as a file name: each character that file systems or XML refuse
	 * (\ / : * ? " < > | & ' and control characters) becomes '_'. Null gives null.
	 */
	public static String escapeUnacceptableOSCharsXML(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(c < 0x20 || "\\/:*?\"<>|&'".indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}
}
