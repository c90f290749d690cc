/*
 * Requests a login dialog by posting a ShowLoginDialog message event rather than building a window
 * itself. The constructor creates the event with the allowAutoLogin flag, the setters add
 * properties to it, and open sends it either at once or after the message processor starts.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;

import org.eclipse.swt.widgets.Shell;

public class LoginDialog {
	
	private MessageEvent msgEvent;

	public LoginDialog(Shell shell, String title, boolean allowAutoLogin){
		msgEvent = new MessageEvent(MessageEventConstants.ShowLoginDialog);
		msgEvent.setProperty("allowAutoLogin", allowAutoLogin); //$NON-NLS-1$
	}
	
	public int open(){
		
		int result = 0;
		
		// When the processor is not running yet, posting is handed to a listener, so open returns
		// without waiting for the post.
		if (!MessageProcessor.isStarted()){
			
			// Post the event once the message processor has started
			MessageProcessor.addMessageProcessorListener(new MessageProcessorListener() {
				
				public void handleMessageProcessorEvent(MessageProcessorEvent event) {
					
					// Type 1 is taken as the start notification; the listener removes itself first
					// so the event is posted only once.
					if (1==event.getType()){
						MessageProcessor.removeMessageProcessorListener(this);
						MessageProcessor.getInstance().postMessageEvent(msgEvent);
					}
					
				}
			});
			
		}else{ //MessageProcessor already started
			MessageProcessor.getInstance().postMessageEvent(msgEvent);
		}
		
		// Always 0, whether the event was posted now or deferred.
		return result;
		
	}
	
	/**
	 * Properties go onto the same event object, so call the setters before open to have them
	 * included when the processor is already started.
	 */
	public void setCommunity(CommunityInternal comm){
		msgEvent.setProperty("community", comm); //$NON-NLS-1$
	}
	
	public void setTargetStatus(String targetStatus){
		msgEvent.setProperty("targetStatus", targetStatus); //$NON-NLS-1$
	}
	
	public void forceFocus(){
		
	}
	
	public Shell getShell(){
		
		return null;
	}

	public void setBlockOnOpen(boolean shouldBlock){
		
	}
	
	public void close(){
		
	}
	
}
