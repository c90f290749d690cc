package com.ibm.collaboration.realtime.chatwindow;

import java.util.regex.Matcher;

/**
 * Prepares a transcript's HTML for a browser so that its pictures load only as they scroll into
 * view.
 */
public class LazyLoadingImages {

	/** The content with each picture tag that has no loading attribute marked to load lazily. */
	public static String parseContent(String content) {
		if (content == null) {
			return null;
		}
		Matcher m = ShowHideEmoticonsJob.imgPattern.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String tag = m.group();
			if (tag.toLowerCase().indexOf(" loading=") < 0) { //$NON-NLS-1$
				tag = "<img loading=\"lazy\"" + tag.substring(4); //$NON-NLS-1$
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(tag));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
