// Stand-in for the platform's live-text annotator (it recognises names in page text and marks them
// up); the annotator is absent here, so no text is marked up.
package com.ibm.rcp.annotation.ui.browser;

import com.ibm.rcp.dombrowser.browser.DOMBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** Shows a hover pop-up over a marked-up word of the browser's page. */
public class LTMouseoverListener implements EventListener {

	private final DOMBrowser browser;

	public LTMouseoverListener(DOMBrowser browser) {
		this.browser = browser;
	}

	public void handleEvent(Event event) {
		if (event.getTarget() instanceof Element && ((Element) event.getTarget()).hasAttribute("annotation")) { //-NLS-1$
			createShell(new ContentNode((Element) event.getTarget()), browser.toDisplay(0, 0));
		}
	}

	/** The pop-up shell at the word's point, in display coordinates. */
	protected Shell createShell(ContentNode node, Point nodePoint) {
		Shell shell = new Shell(browser.getShell(), SWT.TOOL | SWT.NO_TRIM);
		shell.setLocation(nodePoint);
		return shell;
	}
}
