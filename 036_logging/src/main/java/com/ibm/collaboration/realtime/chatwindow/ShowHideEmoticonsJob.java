package com.ibm.collaboration.realtime.chatwindow;

import java.util.regex.Pattern;

/**
 * Shows or hides the pictures (emoticons) in chat transcripts; imgPattern finds a transcript's
 * picture tags.
 */
public class ShowHideEmoticonsJob {

	/** One HTML picture tag, as a whole. */
	public static final Pattern imgPattern = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
}
