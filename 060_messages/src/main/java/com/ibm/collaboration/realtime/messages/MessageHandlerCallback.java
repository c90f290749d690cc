/*
 * Runs a MessageHandler around event processing. beforeProcessing dispatches the message with the
 * pre-processing flag raised and returns the negation of its skip flag, while afterProcessing does
 * the same with the post-processing flag. The MessageEvent overloads convert through
 * MessageFactory first, and getMessageEventFilter builds one MessageEvent per code reported for
 * the handler.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public abstract class MessageHandlerCallback implements MessageEventCallback
{
	protected MessageHandler m_handler;
	
	public MessageHandlerCallback()
	{
		super();
	}
	
	public MessageHandlerCallback( MessageHandler messageHandler )
	{
		m_handler = messageHandler;
	}
	
	public boolean beforeProcessing( Message msg )
	{   
		// The flag is raised only for the length of the dispatch. The skip flag is read
		// afterwards, and a true value from getSkipProcessing makes this method return false.
		msg.setPreProcessing( true );
		msg.dispatch( m_handler );
		msg.setPreProcessing( false );
		
		return !msg.getSkipProcessing();
	}
	
	public void afterProcessing( Message msg )
	{   
		msg.setPostProcessing( true );
		msg.dispatch( m_handler );
		msg.setPostProcessing( false );
	}
	
	public boolean beforeProcessing( MessageEvent MSGE )
	{
		return beforeProcessing( MessageFactory.getMessage( MSGE ) );
	}
	
	public void afterProcessing( MessageEvent MSGE )
	{
		afterProcessing( MessageFactory.getMessage( MSGE ) );
	}
	
	public MessageEvent [] getMessageEventFilter()
	{
		MessageEventCode []codes = DefaultMessageHandler.getHandledMessageEventCodes( m_handler );
		MessageEvent []events = new MessageEvent [codes.length];
		for( int i = 0; i < codes.length; i++ )
		{
			events[i] = new MessageEvent( codes[i] );
		}
		return events;
	}

	public String getSource()
	{
		return this.getClass().getName();
	}
}
