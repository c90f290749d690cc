package com.ibm.collaboration.realtime.magiccarpet;

/**
 * An adapter class which meets the requirements to register as an extension
 * for the MagicCarpetEventCallback extension point.
 * 
 *
 */
public abstract class MessageEventCallbackAdapter 
	implements MessageEventCallback 
{
	public boolean beforeProcessing(MessageEvent event)
	{
		// pass event on by default
		return true;
	}
	
	public void afterProcessing(MessageEvent event)
	{
		// do nothing by default
	}
	/**
	 * Returns null rather than an empty array. getSource stays abstract, so subclasses must supply
	 * it.
	 */
	public MessageEvent[] getMessageEventFilter() 
	{
		// no filter list by default
		return null;
	}

}
