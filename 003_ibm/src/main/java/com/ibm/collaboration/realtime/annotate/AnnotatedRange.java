package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;

/**
 * A style range over text that a provider annotated without a drawer, underlined so the text
 * shows it has a tool tip. When replacementText is set, a writer emits it instead of the range's
 * own text.
 */
public class AnnotatedRange extends StyleRange {

	public String replacementText;

	public AnnotatedRange(int start, int length) {
		super(start, length, null, null);
		underline = true;
	}
}
