/*
 * Wraps one chat message together with its sender's display name and a tag, for display. The
 * timestamp text is formatted on first request and then cached. Adapter requests for an action
 * filter are answered with the live-name action filter obtained from the service hub.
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
 * This class represents the UI Item for a chat message.
 */
public class MessageItem2 {
	private Message message = null;
	
	protected DateFormat dateTimeFormatter = null;
	private String senderDisplayName = null;
	private String messageTimeStamp = null;
	protected MessageSender messageSender = null;
	private IMessageTag messageTag = null;
	
	private Logger logger = Logger.getLogger(MessageItem2.class.getName());

    /**
     * The Constructor
     *
     * @param message: {@link Message} object. 
     * @param senderDisplayName
     * @param messageTag
     */
    public MessageItem2(Message message, String senderDisplayName, IMessageTag messageTag) {
        setMessage(message);
        this.messageTag = messageTag;
        this.senderDisplayName = senderDisplayName;
        // The level check skips building the concatenated log string when FINEST logging is off.
        if(logger.isLoggable(Level.FINEST))
        	logger.log(Level.FINEST, "MessageItem2 constructor: Creating Date object for Message " + message.getId() + " . Timestamp of Msg is -- " + message.getTime());
    }
    
    public IMessageTag getMessageTag() {
        return messageTag;
    }
    public void setMessageTag(IMessageTag messageTag) {
        this.messageTag = messageTag;
    }
    /**
     * Returns the full display name unchanged; no shortening happens in this method.
     */
    public String getShortenedSenderDisplayName() {
        return getSenderDisplayName();
    }
    public String getSenderDisplayName() {
    	return this.senderDisplayName;
    }

	//Provide formatted timestamp for Message
	protected String computeTimeStamp() {
		// Stores the result in the field as well as returning it, so a direct call overwrites
		// whatever getTimeStamp has cached.
		messageTimeStamp = TimeStampUtil.computeTimeStamp(message.getTime());
		if (logger.isLoggable(Level.FINEST))
        	logger.log(Level.FINEST, "MessageID::Message::Time of Message::Formatted timestamp -- " + message.getId() + " :: " + message.getTime() + "::" + messageTimeStamp);
		return messageTimeStamp;
	}
	
    /**
     * Works because computeTimeStamp fills messageTimeStamp as a side effect; its return value is
     * ignored here.
     */
    public String getTimeStamp() {
        // computed once, then cached
        if(messageTimeStamp == null)
        	this.computeTimeStamp();
        
        return messageTimeStamp;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
    
    public Message getMessage() {
        return message;
    }

    /**
     * Only IActionFilter requests get a result, using the filter registered under "ContactList".
     * Any other adapter type, or a ServiceException during lookup, yields null. The exception is
     * printed, not rethrown, so callers must handle a null return.
     */
    public Object getAdapter(Class adapterType) {
        LiveNameActionFilter result = null;
        // for action filter requests, provide the live name action filter
        if (adapterType.equals(IActionFilter.class)) {
            try {
				result = ((LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE)).getLiveNameActionFilter("ContactList");
			} catch (ServiceException e) {
				e.printStackTrace();
			}
        }
        return result;
    }
}
