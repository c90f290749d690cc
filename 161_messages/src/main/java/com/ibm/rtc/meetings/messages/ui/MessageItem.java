/*
 * Wraps one Message with the data the messages UI shows for it: a sender display name, a cached
 * timestamp string, its message tag, and an even flag. The timestamp is formatted lazily by
 * TimeStampUtil on first request. getAdapter supplies a live name action filter, so live name
 * actions can apply to the message.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rtc.meetings.messages.Message;
import com.ibm.rtc.meetings.messages.legacy.MessageSender;
import com.ibm.rtc.meetings.messages.util.TimeStampUtil;
import com.ibm.rtc.meetings.ui.IMessageTag;

import java.text.DateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IActionFilter;

/**
 * A container for a message to hold associated UI information
 *
 */
public class MessageItem {
	private Message message = null;
	protected DateFormat dateTimeFormatter = null;
	private String senderDisplayName =null;
	private String messageTimeStamp =null;
	private boolean isEven =false;
				
	protected MessageSender messageSender = null;
	private IMessageTag messageTag=null;
	
	private Logger logger=null;

    /**
     * The sender display name is the passed-in logged-in user's name, not a value read from the
     * message.
     */
    public MessageItem(Message msg, String loggedInUserDisplayName, IMessageTag tag ) {
    	logger=Logger.getLogger(MessageItem.class.getName());
        setMessage(msg);
        messageTag = tag;
		senderDisplayName = loggedInUserDisplayName;
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("MessageItem2 constructor: Creating Date object for Message " + msg.getId() +
					" . Timestamp of Msg is -- " + msg.getTime());
		}
    }

    public IMessageTag getMessageTag() {
		return messageTag;
	}
    public void setMessageTag (IMessageTag tag) {
    	messageTag=tag;
    }
    

	/**
	 * Returns the full display name unchanged.
	 */
	public String getShortenedSenderDisplayName() {
        return(this.getSenderDisplayName());
	}
	
	public String getSenderDisplayName() {
		
		return senderDisplayName;
	}
	
	/**
	 * Overwrites the cached timestamp every time it is called.
	 */
	protected String computeTimeStamp() {
	
		messageTimeStamp= TimeStampUtil.computeTimeStamp(message.getTime());
		if (logger.isLoggable(Level.FINEST))
		{
			logger.finest("MessageID::Message::Time of Message::Formatted timestamp -- " + message.getId() +" :: " + 
					message.getTime()+"::" + messageTimeStamp);		
		}
		return messageTimeStamp;
	}
	
	/**
	 * Formatted once and cached; setMessage does not clear the cache, so a replaced message keeps
	 * the earlier timestamp.
	 */
	public String getTimeStamp() {
		if (messageTimeStamp==null) {
			computeTimeStamp();
		}
		
		return messageTimeStamp;

	}
	
	public void setMessage(Message msg) {
		message = msg;
		}
	
	public Message getMessage() {
		return message;
	}
	
	// Supplies the live name action filter so live name actions can be applied to the message.
	public Object getAdapter(Class adapter) {
		// Returns null for any adapter other than IActionFilter, and also when the service lookup
		// throws, after printing the stack trace.
		LiveNameActionFilter contextualLiveNameFilter = null;
		if (adapter.equals(IActionFilter.class)){
			try {
				contextualLiveNameFilter =
						((LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE)).getLiveNameActionFilter("ContactList");
							
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
		
	     return contextualLiveNameFilter;
	}
	
	/**
	 * Stored for the UI and not used by this class.
	 */
	public void setIsEven(boolean isIt){
		isEven=isIt;
	}
	
	public boolean isEven(){
		return isEven;
	}


}
