package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import java.util.HashMap;

/**
 * The data of one action button of an alert: a default option (the button's text, tool tip and
 * the message event it posts) and further menu entries keyed by their text, each with its event.
 * A button with several entries shows them in a drop-down menu.
 */
public class MessageEventMenuMap extends HashMap<String, MessageEvent> {

	private static final long serialVersionUID = 1L;

	private final String defaultOptionText;
	private final String defaultOptionToolTipText;
	private final MessageEvent defaultOptionMessageEvent;
	private boolean closeShellOnAction = false;

	/**
	 * @param text the button's text, also the first menu entry
	 * @param toolTip the button's tool tip
	 * @param event the event the button posts
	 */
	public MessageEventMenuMap(String text, String toolTip, MessageEvent event) {
		this.defaultOptionText = text;
		this.defaultOptionToolTipText = toolTip;
		this.defaultOptionMessageEvent = event;
		putMenuEntry(text, toolTip, event);
	}

	/** Adds a menu entry, or replaces the one with this text. */
	public void putMenuEntry(String text, String toolTip, MessageEvent event) {
		// menu entries show their text only; the tool tip is the default option's
		put(text, event);
	}

	public String getDefaultOptionText() {
		return defaultOptionText;
	}

	public String getDefaultOptionToolTipText() {
		return defaultOptionToolTipText;
	}

	public MessageEvent getDefaultOptionMessageEvent() {
		return defaultOptionMessageEvent;
	}

	/** The event of the entry with this text; null for an unknown entry or one without event. */
	public MessageEvent getMessageEvent(String text) {
		return get(text);
	}

	/** True when the button gets a drop-down menu of its entries. */
	public boolean hasMultipleEntries() {
		return size() > 1;
	}

	/** True when the alert closes after the button's event was posted. */
	public boolean isCloseShellOnAction() {
		return closeShellOnAction;
	}

	/** True when the alert closes after this entry's event was posted. */
	public boolean isCloseShellOnAction(String text) {
		return closeShellOnAction;
	}

	public void setCloseShellOnAction(boolean close) {
		closeShellOnAction = close;
	}

}
