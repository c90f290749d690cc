/*
 * Runs the handler only before processing: afterProcessing does nothing, while the inherited
 * beforeProcessing can still skip events.
 */
package com.ibm.collaboration.realtime.messages;

public class MessageHandlerPreCallback extends MessageHandlerCallback
{	
	public MessageHandlerPreCallback()
	{
		super();
	}
	
	public MessageHandlerPreCallback( MessageHandler messageHandler )
	{
		super( messageHandler );
	}
	
	@Override
	public void afterProcessing( Message msg )
	{
		return;
	}
}
