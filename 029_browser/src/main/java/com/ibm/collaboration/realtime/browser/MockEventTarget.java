/*
 * A DOM EventTarget that only keeps the string it was built with. Adding or removing listeners
 * does nothing, and dispatching never calls anything.
 */
package com.ibm.collaboration.realtime.browser;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class MockEventTarget implements EventTarget {

	private String elementStr;

	public MockEventTarget(String elementStr) {
		this.elementStr = elementStr;
		
	}
	public String getElementStr() {
		return this.elementStr;
	}
	
	@Override
	public void addEventListener(String type, EventListener listener,
			boolean useCapture) {
		
	}

	@Override
	public boolean dispatchEvent(Event evt) throws EventException {
		// Under the DOM contract a false return reads as if a listener called preventDefault, so
		// callers see every event as cancelled.
		return false;
	}

	@Override
	public void removeEventListener(String type, EventListener listener,
			boolean useCapture) {
		
	}

}
