// Stand-in for the platform's live-text annotator (it recognises names in page text and marks them
// up); the annotator is absent here, so no text is marked up.
package com.ibm.rcp.annotation.ui.browser;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** Hides the hover pop-up of a marked-up word; no word is marked up here. */
public class LTMouseoutListener implements EventListener {

	public void handleEvent(Event event) {
	}
}
