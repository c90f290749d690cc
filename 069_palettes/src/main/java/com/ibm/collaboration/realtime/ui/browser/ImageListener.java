package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLImageElement;

/**
 * A browser listener for events on images of a chat transcript (a BrowserEventListener
 * contribution with target "img").
 */
public abstract class ImageListener extends BrowserListener {

	/** The source of the image the event happened on, or null when it is not on an image. */
	protected String getImgSrc(Event event) {
		if (event != null && event.getTarget() instanceof HTMLImageElement) {
			String src = ((HTMLImageElement) event.getTarget()).getSrc();
			return src == null || src.length() == 0 ? null : src;
		}
		return null;
	}
}
