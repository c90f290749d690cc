/*
 * Registers, at most once, a handler for the ShowLoginDialog message event. Registration happens
 * at once when the message processor has already started, and otherwise after the processor
 * reports event type 1. When the facade has not registered its own handler, the handler shows the
 * window on the UI thread, reposts the same event, and marks it handled.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;

import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public class ShowLoginHelper implements MessageProcessorListener {

	private static final Logger logger= Logger.getLogger(ShowLoginHelper.class.getName());
	
	// singleton instance.
	private static ShowLoginHelper instance = new ShowLoginHelper();
	
	private boolean initialized;
	
	private MessageEventMgr messageEventMgr = null;
	
	private ShowLoginHelper() { }
	
	public static ShowLoginHelper getInstance() {

		return instance;
	}
	
	public void init() {

		// The initialized flag makes repeated calls do nothing, whichever path ran first.
		if (!initialized) {
			if (MessageProcessor.isStarted()) {
				
				addMessageEventListener();			
			} 
			else {

				MessageProcessor.addMessageProcessorListener(this);
			}

			initialized = true;
		}	
	}
	
	private void addMessageEventListener() {
		
		// The null check keeps a single handler even if both the direct and the deferred path
		// reach here.
		if (null == messageEventMgr) {
			
			messageEventMgr = new MessageEventMgr(); 
			
			MessageProcessor.getInstance().registerEventListener(
					MessageEventConstants.ShowLoginDialog, messageEventMgr);
			
			logger.fine("Register event listener for ShowLoginDialog event.");
		}	
	}
	
	public void handleMessageProcessorEvent(MessageProcessorEvent event) {

		if (1 == event.getType()) {
			
			// The listener removes itself on type 1, so the deferred registration runs only once.
			MessageProcessor.removeMessageProcessorListener(this);
			
			addMessageEventListener();
		}		
	}
	
	
	private class MessageEventMgr  extends MessageEventAdapter
	{
		public boolean handleMessageEvent( final MessageEvent event ) 
		{
			boolean handled = false;	

			if (event.matches( MessageEventConstants.ShowLoginDialog ) && !SametimeViewPartFacade.isShowLoginDialogRegistered )
			{
				// Repost the event asynchronously
				Display.getDefault().asyncExec( new Runnable() {
					public void run() {

						//call ShowWindowAction.run
						(new ShowWindowAction()).run(null);
						
						logger.fine("Repost ShowLoginDialog event.");
						MessageProcessor.getInstance().postMessageEvent( event );
					}
				});
				
				// Claiming the event stops it here; the copy reposted later goes through the
				// processor again.
				handled = true;
			}

			return handled;
		}
		
	}
}
