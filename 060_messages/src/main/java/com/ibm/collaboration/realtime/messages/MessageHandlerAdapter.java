/*
 * Bridges event delivery to a MessageHandler. handleMessageEvent turns each MessageEvent into a
 * Message through MessageFactory, passes it to the wrapped handler with dispatchTo and always
 * returns true. registerEvents listens for the codes DefaultMessageHandler derives from that
 * handler and keeps them, so deRegisterEvents removes that same set.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class MessageHandlerAdapter extends MessageEventAdapter  
{
	protected MessageHandler m_handler;

	protected MessageEventCode[] m_registeredCodes = null;
	
	/**
	 * Leaves m_handler null, so a subclass using this constructor sets m_handler itself, since
	 * registerEvents and handleMessageEvent both read it.
	 */
	public MessageHandlerAdapter()
	{
		super();
	}

	public MessageHandlerAdapter( MessageHandler messageHandler )
	{
		m_handler = messageHandler;
	}
	
	public boolean handleMessageEvent( MessageEvent MSGE )
	{
		Message msg = MessageFactory.getMessage( MSGE );
		
		msg.dispatchTo( m_handler );
			   
		return true;
	}
	
	protected void registerEvents()
	{
		m_registeredCodes = DefaultMessageHandler.getHandledMessageEventCodes(m_handler);
		
		if (m_registeredCodes != null)
		{
			for (int i = 0; i < m_registeredCodes.length; i++)
			{
				registerEventListener(m_registeredCodes[i]);	
			}
		}
		return;
	}
	protected void deRegisterEvents()
	{
		if(m_registeredCodes != null)
		{
			for(int i = 0; i < m_registeredCodes.length; i++)
			{
				deRegisterEventListener(m_registeredCodes[i]);	
			}
		}
		return;
	}
	
	public boolean canBeConsumed()
	{
	    return true;
	}
}
