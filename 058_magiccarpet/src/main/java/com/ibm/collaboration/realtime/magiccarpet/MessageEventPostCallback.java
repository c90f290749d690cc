package com.ibm.collaboration.realtime.magiccarpet;

/**
 *  Callback that only acts after processing; beforeProcessing() always
 *  lets processing continue.
 */
public abstract class MessageEventPostCallback implements MessageEventCallback {
	/**
	 * Subclasses supply afterProcessing and the remaining interface methods.
	 */
	public boolean beforeProcessing(MessageEvent evt) {return true;}
}
