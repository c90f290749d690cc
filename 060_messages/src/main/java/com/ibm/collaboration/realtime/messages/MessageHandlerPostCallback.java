/*
 * Runs the handler only after processing: beforeProcessing returns true without dispatching, so
 * this callback never blocks an event.
 */
package com.ibm.collaboration.realtime.messages;

public class MessageHandlerPostCallback extends MessageHandlerCallback
{
	public MessageHandlerPostCallback()
	{
		super();
	}
	
	public MessageHandlerPostCallback( MessageHandler messageHandler )
	{
		super( messageHandler );
	}
	
	@Override
	public boolean beforeProcessing( Message msg )
	{
		return true;
	}
}
