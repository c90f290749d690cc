package com.ibm.collaboration.realtime.magiccarpet;

/**
 * This interface represents a message event capturer/interceptor object which captures events (as installed 
 * using the MagicCarpetEventCallback extension point) before the events are processed by the MessageProcessor.
 * It is used in conjunction with the plugin
 * com.ibm.collaboration.realtime.magiccarpet and its extension
 * com.ibm.collaboration.realtime.magiccarpet.MagicCarpetEventCallback.
 * 
 *
 */
public interface MessageEventCallback 
{
	/**
	 * Before this capturer is called to do its duty, the message event in question is given to the filter's
	 * beforeProcessing method. If it returns true the filter is called, if false it is not.
	 * 
	 * @param  event The event that is about to be processed.
	 */
	boolean beforeProcessing(MessageEvent event);
	
	/**
	 * This filter overriding method is called after the capturer have captured the event.
	 * In this method the event can be further modified if required.
	 * 
	 * @param  event The event that has just been processed
	 */
	void afterProcessing(MessageEvent event);
		
	/**
	 * Return an array containing a list of MessageEvents to filter.
	 * 
	 * @return array containing list of MessageEvent objects to filter
	 */
	MessageEvent [] getMessageEventFilter();

    /**
	 * Because this callback is a callback it is a good idea to know where it's been loaded from. 
	 * This just helps document the code. Please write something meaningful here. 
	 */
	String getSource();
}
