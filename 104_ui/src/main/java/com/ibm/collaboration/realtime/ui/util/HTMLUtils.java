package com.ibm.collaboration.realtime.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks HTML (chat transcripts): tags of one kind and one of their parameters, or the text
 * between tags, handing each piece to an {@link HTMLUtilsAdapter} that may replace it. Also plain
 * text to HTML and back.
 */
public class HTMLUtils {

	private HTMLUtilsAdapter adapter = new HTMLUtilsAdapter();

	public void setAdapter(HTMLUtilsAdapter adapter) {
		this.adapter = adapter != null ? adapter : new HTMLUtilsAdapter();
	}

	/**
	 * The HTML with each tag of the name (any case) given to the adapter's processTag, and then
	 * the value of the parameter in it to processParm. For example, with tag "img" and parm
	 * "src", &lt;img src="a.png"&gt; becomes &lt;img src="X"&gt; where X is what processParm
	 * returned for "a.png".
	 */
	public String parseTagParm(String html, String tag, String parm) {
		if (html == null)
			return null;
		Pattern tagPattern = Pattern.compile("<" + Pattern.quote(tag) + "\\b[^>]*>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
		Pattern parmPattern = Pattern.compile("(\\b" + Pattern.quote(parm) + "\\s*=\\s*)(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", //$NON-NLS-1$ //$NON-NLS-2$
				Pattern.CASE_INSENSITIVE);
		StringBuffer out = new StringBuffer();
		Matcher m = tagPattern.matcher(html);
		while (m.find()) {
			String t = adapter.processTag(m.group());
			Matcher pm = parmPattern.matcher(t);
			if (pm.find()) {
				String value = pm.group(3) != null ? pm.group(3) : pm.group(4) != null ? pm.group(4) : pm.group(5);
				char quote = pm.group(4) != null ? '\'' : '"';
				t = t.substring(0, pm.start()) + pm.group(1) + quote + adapter.processParm(value) + quote + t.substring(pm.end());
			}
			m.appendReplacement(out, Matcher.quoteReplacement(t));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * Gives each piece of text between the tags of the HTML to the adapter's processText. Returns
	 * the processed text, with the tags kept in place when keepTags.
	 */
	public String parseText2(String html, boolean keepTags) {
		if (html == null)
			return null;
		StringBuffer out = new StringBuffer();
		int pos = 0;
		while (pos < html.length()) {
			int lt = html.indexOf('<', pos);
			int end = lt < 0 ? html.length() : lt;
			if (end > pos)
				out.append(adapter.processText(html.substring(pos, end)));
			if (lt < 0)
				break;
			int gt = html.indexOf('>', lt);
			int tagEnd = gt < 0 ? html.length() : gt + 1;
			if (keepTags)
				out.append(html, lt, tagEnd);
			pos = tagEnd;
		}
		return out.toString();
	}

	/** The value of the parameter in the tag, e.g. "f" for href in &lt;a href="f"&gt;; null when absent. */
	public static String getTagParm(String tag, String parm) {
		if (tag == null)
			return null;
		Matcher m = Pattern.compile("\\b" + Pattern.quote(parm) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", //$NON-NLS-1$ //$NON-NLS-2$
				Pattern.CASE_INSENSITIVE).matcher(tag);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}

	/** Plain text as HTML: the characters HTML reserves become entities, line ends become &lt;br&gt;. */
	public static String convertPlainTextToHTML(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			case '\r': break;
			case '\n': sb.append("<br>"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The entities of HTML text turned back into the characters they stand for. */
	public static String replaceHTMLSymbolsInPlainText(String text) {
		if (text == null)
			return null;
		Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").matcher(text); //$NON-NLS-1$
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x") || e.startsWith("#X")) //$NON-NLS-1$ //$NON-NLS-2$
				r = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
			else if (e.startsWith("#")) //$NON-NLS-1$
				r = String.valueOf((char) Integer.parseInt(e.substring(1)));
			else if (e.equals("amp")) r = "&"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (e.equals("lt")) r = "<"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (e.equals("gt")) r = ">"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (e.equals("quot")) r = "\""; //$NON-NLS-1$ //$NON-NLS-2$
			else if (e.equals("apos")) r = "'"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (e.equals("nbsp")) r = " "; //$NON-NLS-1$ //$NON-NLS-2$
			else r = m.group();
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * A URL with its %XX escapes decoded (as UTF-8); unlike form decoding, '+' stays. For
	 * example "file:///a%20b%40c" becomes "file:///a b@c".
	 */
	public static String urlDecodeSpecial(String url) {
		if (url == null || url.indexOf('%') < 0)
			return url;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < url.length()) {
			char c = url.charAt(i);
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			flush(bytes, out);
			out.append(c);
			i++;
		}
		flush(bytes, out);
		return out.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuffer out) {
		if (bytes.size() == 0)
			return;
		try {
			out.append(bytes.toString("UTF-8")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			out.append(bytes.toString());
		}
		bytes.reset();
	}
}
