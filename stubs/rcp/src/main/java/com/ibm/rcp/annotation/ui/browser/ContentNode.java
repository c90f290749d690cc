// Stand-in for the platform's live-text annotator (it recognises names in page text and marks them
// up); the annotator is absent here, so no text is marked up.
package com.ibm.rcp.annotation.ui.browser;

import org.w3c.dom.Element;

/** A marked-up word of a page: the span element around it. */
public class ContentNode {

	private final Element span;

	public ContentNode(Element span) {
		this.span = span;
	}

	public Element getSpan() {
		return span;
	}
}
