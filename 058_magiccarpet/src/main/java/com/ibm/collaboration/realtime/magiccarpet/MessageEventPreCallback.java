package com.ibm.collaboration.realtime.magiccarpet;

/**
 *  Callback that only acts before processing; afterProcessing() does nothing.
 */
public abstract class MessageEventPreCallback implements MessageEventCallback {
	/**
	 * Empty, so subclasses need only supply beforeProcessing and the rest.
	 */
	public void afterProcessing(MessageEvent e) {}
}
