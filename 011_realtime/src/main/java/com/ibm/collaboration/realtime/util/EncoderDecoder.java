/*
 * Escapes and unescapes a fixed set of characters using three replacement tables, each entry
 * paired with the delimiter at the same index: percent-hex codes, x-wrapped hex codes, or
 * underscores. Encoding walks the delimiters first to last, and decoding walks a table last to
 * first. decodeUnk tries the percent form and falls back to the x form only when that left the
 * text unchanged. The underscore table has no decoder, because every character maps to the same
 * text.
 */
package com.ibm.collaboration.realtime.util;

public class EncoderDecoder {

	/**
	 * "%" comes first so that percent signs inserted by later replacements are not escaped again:
	 * "a/b" gives "a%2fb", whereas escaping "/" first would end as "a%252fb".
	 */
	private static final String[] delims = { "%", // Must be the first one!
			"/", // forward slash
			"\\", // backslash
			":", // colon
			"<", // less than
			">", // greater than
			"?", // question mark
			"#", // # hash mark
			"[", // opening square bracket
			"]", // closing square bracket
			"$", // $ money sign
			"!", // ! exclamation point
			"&", // & ampersand
			"*" // * asterisk
	};

	private static final String[] replsOld = { "%25", // Must be the first one!
			"%2f", "%5c", "%3a", "%3c", "%3e", "%3f", "%23", "%5b", "%5d",
			"%24", "%21", "%26", "*"
	};

	private static final String[] replsNew = { "x25x", // Must be the first one!
			"x2fx", "x5cx", "x3ax", "x3cx", "x3ex", "x3fx", "x23x", "x5bx",
			"x5dx", "x24x", "x21x", "x26x", "*"
	};

	private static final String[] replsUnd = { "_", // Must be the first one!
			"_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_"
	};

	public static String encodeOld(String source) {
		return encodeSrcRepls(source, replsOld);
	}

	public static String encodeNew(String source) {
		return encodeSrcRepls(source, replsNew);
	}

	public static String encodeUnd(String source) {
		return encodeSrcRepls(source, replsUnd);
	}

	private static String encodeSrcRepls(String source, String[] repls) {
		int len = repls[0].length();
		final StringBuffer resultBuffer = new StringBuffer(source);

		int pos;
		for (int i = 0; i < delims.length; ++i) {
			final String del = delims[i];
			pos = resultBuffer.indexOf(del);
			while (pos != -1) {
				resultBuffer.deleteCharAt(pos);
				resultBuffer.insert(pos, repls[i]);
				len = repls[i].length();
				// Resuming the search past the inserted text keeps a replacement that contains its
				// own delimiter, such as "*" for "*", from being matched again forever.
				pos = resultBuffer.indexOf(del, pos + len);
			}
		}
		return resultBuffer.toString();
	}

	public static String decodeOld(String source) {
		return decodeSrcRepls(source, replsOld);
	}

	public static String decodeNew(String source) {
		return decodeSrcRepls(source, replsNew);
	}

	public static String decodeUnk(String source) {
		String str = decodeSrcRepls(source, replsOld);
		// Equal strings mean no percent code matched, so the x-form table is tried on the original
		// source.
		if (str.equals(source)) {
			str = decodeSrcRepls(source, replsNew);
		}
		return str;
	}

	private static String decodeSrcRepls(String source, String[] repls) {
		int len = repls[0].length();

		final StringBuffer resultBuffer = new StringBuffer(source);

		int pos;
		// Reverse order undoes "%25" last, so an encoded "%252f" decodes to "%2f" and not to "/".
		// Matching is case-sensitive, so "%2F" is left as it is.
		for (int i = repls.length - 1; i >= 0; --i) {
			final String repl = repls[i];
			pos = resultBuffer.indexOf(repl);
			while (pos != -1) {
				len = repls[i].length();
				resultBuffer.delete(pos, pos + len);
				resultBuffer.insert(pos, delims[i]);

				// Resumes one character past the delimiter that was just inserted.
				pos = resultBuffer.indexOf(repl, pos + 1);
			}
		}
		return resultBuffer.toString();
	}
}
