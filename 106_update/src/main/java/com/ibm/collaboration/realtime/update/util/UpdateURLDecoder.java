package com.ibm.collaboration.realtime.update.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes %XX escapes in a URL value. Unlike java.net.URLDecoder a '+' is kept, since in a URL
 * it is a plain character and not an encoded space.
 */
public class UpdateURLDecoder {

	private UpdateURLDecoder() {
	}

	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '%') {
				bytes.reset();
				while (i + 2 < s.length() && s.charAt(i) == '%') {
					int v = Integer.parseInt(s.substring(i + 1, i + 3), 16);
					bytes.write(v);
					i += 3;
				}
				if (i < s.length() && s.charAt(i) == '%') {
					throw new IllegalArgumentException("Incomplete escape in " + s); //$NON-NLS-1$
				}
				sb.append(new String(bytes.toByteArray(), enc));
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}
}
