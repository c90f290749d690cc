package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * MessageEventCallbackHandler defines the use for managing message event callback classes.  Instances
 * of this class are used to maintain lists of message event callbacks maintained by source.
 * 
 *
 */
public abstract class MessageEventCallbackHandler 
{
	/**
	 * Event code used to communicate updates to objects that maintain their own lists of callbacks.  This specific event
	 * code is used to communicate updates to a parent of other MessageEventCallbackHandler objects in a tree structure.  The child
	 * nodes will be receiving these events through a parent-based rebroadcast method produced using
	 * broadcastEventMessageCallbackHandler below.
	 */
	public static final MessageEventCode EventMessageCallbackHandlerBroadcast =
		new MessageEventCode("/MessageEventCallbackHandler/BroadcastEventMessageCallbackHandler");
	
	/**
	 * Broadcasts a MessageEvent which contains a MessageEventCallbackHandler.  This allows tree structures
	 * of callback handler objects to be maintained.
	 * 
	 * @param messageEventProcessor MessageProcessor object that is to process the broadcast event.
	 * @param eventMessageCallbackHandler MessageEventCallbackHandler representing parent callback handler being updated.
	 * @param source Source of the broadcast (not used).
	 */
	public static void broadcastEventMessageCallbackHandler(
			MessageProcessor messageEventProcessor,
			MessageEventCallbackHandler eventMessageCallbackHandler,
			String source)
	{
		// Each call posts a new event whose only property, "messageEventCallbackHandler", holds
		// the handler.
		MessageEvent event = new MessageEvent(MessageEventCallbackHandler.EventMessageCallbackHandlerBroadcast);
		
		event.setProperty("messageEventCallbackHandler", eventMessageCallbackHandler);
		
		// Only listeners registered for EventMessageCallbackHandlerBroadcast on this processor
		// receive the handler.
		messageEventProcessor.postMessageEvent(event);
		
	} // end broadcastEventMessageCallbackHandler
	
	/**
	 * Gets source associated with this callback handler.
	 * 
	 * @return source String associated with this message event callback source.
	 */
	public abstract String getSource();
	
	/**
	 * Add a callback object to the list being maintained by the behavior.
	 * 
	 * @param callback callback object to add to the list.
	 */
	public abstract void addCallback(
			MessageEventCallback callback);
	
	/**
	 * Removes a callback object from the list being maintained.
	 * 
	 * @param callback callback object to remove from the list.
	 */
	public abstract void removeCallback(
			MessageEventCallback callback);
	
} // end MessageEventCallbackHandler class
