/*
 * Does the same as MessageHandlerAdapter but through the GUI event adapter. guiHandleMessageEvent
 * converts each MessageEvent through MessageFactory and passes it to the handler with dispatchTo.
 * registerEvents listens for the codes DefaultMessageHandler derives from that handler and
 * remembers them, so deRegisterEvents removes exactly that set.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;

public class MessageHandlerGuiAdapter extends MessageEventGuiAdapter 
{
	protected MessageHandler m_handler;
	
	protected MessageEventCode[] m_registeredCodes = null;
	
	public MessageHandlerGuiAdapter( MessageHandler messageHandler )
	{
		m_handler = messageHandler;
	}
	
	public void guiHandleMessageEvent( MessageEvent MSGE )
	{
		Message msg = MessageFactory.getMessage( MSGE );
		
		msg.dispatchTo( m_handler );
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
	/**
	 * Does nothing if registerEvents never ran or found no codes.
	 */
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
}
