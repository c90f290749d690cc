package com.ibm.collaboration.realtime.browser;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * A DOM event made by a browser implementation for a listener when the browser itself gives no DOM
 * event (a context menu or key binding of the SWT browser); it carries only its target.
 */
public class MockEvent implements Event {

	private final EventTarget target;
	private final long timeStamp = System.currentTimeMillis();
	private String type;
	private boolean bubbles;
	private boolean cancelable;

	public MockEvent(EventTarget target) {
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public EventTarget getTarget() {
		return target;
	}

	public EventTarget getCurrentTarget() {
		return target;
	}

	public short getEventPhase() {
		return AT_TARGET;
	}

	public boolean getBubbles() {
		return bubbles;
	}

	public boolean getCancelable() {
		return cancelable;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void stopPropagation() {
	}

	public void preventDefault() {
	}

	public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
		this.type = eventTypeArg;
		this.bubbles = canBubbleArg;
		this.cancelable = cancelableArg;
	}
}
