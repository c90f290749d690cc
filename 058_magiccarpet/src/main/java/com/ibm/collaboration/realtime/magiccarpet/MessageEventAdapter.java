package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * This class is a utility for extending classes that implement MessageEventListenerInf or
 * MessageEventFilterInf.  The method handleMessageEvent is the abstract method to be
 * provided by implementers.  The extending class should register the events that it hopes
 * to implement.
 * 
 * To have your filter class used as an event processor, you must register it as an extension for
 * the com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener extension point.  You iterate
 * over the events you want to process in a filter, and send MessageEvents to them.  The purpose of
 * a filter is to modify the contents of these events, prior to them being coming to the attention of the 
 * MessageProcessor (it lies upstream of the MessageProcessor).
 * 
 * For example:
 * <pre>
	public static final MessageEventCode IVYBridge = new MessageEventCode("OtherPlugin/IVYBridgePluginMessage");
	MagicCarpetExtensionLoader.getRegistrationMessageProcessor().registerEventCallback(new MessageEventCallbackAdapter() {
		public MessageEvent[] getMessageEventFilter() {
			return new MessageEvent[] {IVYBridge};
		}

		public boolean beforeProcessing(MessageEvent event) {
			if (event.getMessageEventCode().equals(IVYBridge))
			{
				System.out.println(event.getProperty("IVY.MSG"));
				return false;	// dont allow further processing of this event by listeners
			}
			return true;
		}
	});
 * </pre>
 * 
 */
public abstract class MessageEventAdapter implements MessageEventListenerInf
{
	private String _id;
	
	/**
	 * Constant false, so every event is handled whatever its destination. When true, the id must
	 * be set before events arrive, because getID() is dereferenced.
	 */
	private static final boolean _destinedMessagesOnly = false;
	// setting this to true restricts processing to messages destined for this listener's id.

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf#processEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
	 */
	public void processEvent(MessageEvent e) 
	{
		if ((!_destinedMessagesOnly) || (this.getID().equals(e.getDestinationID())))
		{
			// Info requests from the broadcaster go to broadcastInfo and never reach
			// handleMessageEvent.
			if(e.matches(StandardMessageEventConstants.PlugInBroadcastInfoRequest))
			{
				// respond to info requested by Broadcaster
				this.broadcastInfo();
			}
			else
			{
				// The boolean returned here is discarded.
				handleMessageEvent(e);
			}
		}
		
		return;
	}

	// define method that needs to be overloaded
	public abstract boolean handleMessageEvent(MessageEvent e);
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf#canBeConsumed()
	 */
	public boolean canBeConsumed() 
	{
		return false;
	}
	
	/*
	 * Used by the MessageProcessor interface
	 */
	public void setId(String id)
	{
		_id = id;
	}
	
	/*
	 * Used by the MessageProcessor interface
	 */
	public String getID()
	{
		return _id;
	}
	
	/**
	 * Does nothing by default; override it to answer PlugInBroadcastInfoRequest.
	 */
	protected void broadcastInfo()
	{
		return;
	}
	
	/**
	 * A helper function to register code events.  In some cases rather than
	 * providing a massive switch statement based on event code, it is a 
	 * little simpler to include code like this.  However, in order to avoid
	 * having to create a MagicCarpetListener configuration element of the
	 * config.xml file from registering the object itself, this code shall do
	 * so.  This is <b>not</b> the recommended way to do this.
	 * 
	 * @param eventCode MessageEventCode representing code that the object
	 * is interested in.  
	 */
	protected void registerEventListener(
			MessageEventCode eventCode)
	{
		// Registers on the processor given to MagicCarpetExtensionLoader.init, which is null until
		// init runs.
		MagicCarpetExtensionLoader.getRegistrationMessageProcessor().registerEventListener(eventCode, this);
	} // end registerEventListener
	
	/**
	 * A helper function to de-register from code events.  It is necessary in some cases
	 * to ensure the event listeners get cleaned out of the MessageProcessor
	 * object.
	 * 
	 * @param eventCode MessageEventCode representing code that the object
	 * is no longer interested in.  
	 */
	protected void deRegisterEventListener(
			MessageEventCode eventCode)
	{
		// Deregisters through MessageProcessor.getInstance(), not through the registration
		// processor used by registerEventListener.
		MessageProcessor.getInstance().deRegisterEventListener(eventCode, this);
	} // end deRegisterEventListener
	
	
	public void postMessageEvent(MessageEvent event)
	{
		// Posts to MessageProcessor.getInstance(), not to the registration processor.
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * Override this method to register your events
	 */
	protected void registerEvents()
	{
	}	
	
	/**
	 * Override this method to deregister your events
	 */
	protected void deRegisterEvents()
	{
		
	}

}
