package com.ibm.collaboration.realtime.magiccarpet;

/**
 *  Any registered MessageEventListenerInf that returns true when this.canBeConsumed()
 *  is invoked, will consume the event, thereby preventing it from being processed by
 *  downstream listeners.
 */
public interface MessageEventListenerInf {
	/**
	 * 	Implementations handle the magiccarpet event here.
	 */
	public void processEvent(MessageEvent e);

	/** 
	 * Used by magiccarpet to determine if the event has been consumed or not.
	 */
	public boolean canBeConsumed();
}
