// Stand-in for the platform's live-text annotator (it recognises content in page text and marks it
// up): it recognises people's names, written as two or more capitalised words ("Bob Baker"), in the
// text of the page (not in its tags); the platform's other recognisers are absent here.
package com.ibm.rcp.annotation.ui.browser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveTextBrowserEnabler {

	private static final Pattern NAME = Pattern.compile("\\b\\p{Lu}\\p{Ll}+(?: \\p{Lu}\\p{Ll}+)+\\b"); //$NON-NLS-1$

	private static final Pattern TAG_OR_TEXT = Pattern.compile("(<[^>]*>)|([^<]+)"); //$NON-NLS-1$

	/** The html with each recognised name marked up as {@code <span class="lt-person">name</span>}. */
	public static String annotateHtmlText(String html) {
		StringBuffer sb = new StringBuffer();
		Matcher m = TAG_OR_TEXT.matcher(html);
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) != null ? m.group(1)
					: NAME.matcher(m.group(2)).replaceAll("<span class=\"lt-person\">$0</span>"))); //$NON-NLS-1$
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
