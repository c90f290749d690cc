/*
 * Registers with the ServiceHub in init and, when the hub reports an event of type 1, creates and
 * starts a MessageProcessor whose thread count comes from preferences. init must run before any
 * event can arrive. Each type-1 event builds and starts another processor, and none is kept in a
 * field.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class MagicCarpetService implements IInitializable, ServiceHubListener
{
	
	public static final String SVC_TYPE=MagicCarpetService.class.getName();

	
	private static final Logger logger = Logger.getLogger(MagicCarpetExtensionLoader.class.getName());




	public void init() throws Exception 
	{
		//
		// listen for startup events from the ServiceHub
		ServiceHub.addServiceHubListener(this);
	}
	
	/**
	 * Starts the message processor when the ServiceHub reports an event of type 1.
	 */
	public void handleServiceHubEvent(ServiceHubEvent e)
	{
		if(1 == e.getType()){
			startMessageProcessor();
		}
		
	}
	
	private void startMessageProcessor(){	
		// get MessageProcessor running.
		MessageProcessor msgProcessor = new MessageProcessor();	
		// determine number of threads for processing MagicCarpet message processing threads.
		try
		{
			// Reads magicCarpetThreadCount under the com.ibm.collaboration.realtime qualifier and
			// falls back to 3 when it is unset. If reading or applying it throws, the failure is
			// logged and the processor keeps its own default.
			int threadLimit = Platform.getPreferencesService().getInt("com.ibm.collaboration.realtime", "magicCarpetThreadCount", 3, null);
			
			msgProcessor.setMaxThreads(threadLimit);
		}
		catch(Exception t)
		{
			if(logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.MagicCarpetExtensionLoader_4);							
			}
		}
		
		// Runs whether or not the thread limit was applied.
		msgProcessor.start();
		
		if(logger.isLoggable(Level.FINE))
		{
			logger.fine(LogMessages.MagicCarpetExtensionLoader_1);
		}		

	}


}
