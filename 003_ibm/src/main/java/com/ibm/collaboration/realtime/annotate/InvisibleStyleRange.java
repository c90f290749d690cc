package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;

/**
 * A style range that marks annotated text without changing how it looks or is written out (a
 * drawer paints the annotation); a text may drop it as unstyled.
 */
public class InvisibleStyleRange extends StyleRange {

	public InvisibleStyleRange(int start, int length) {
		super(start, length, null, null);
	}
}
