/*
 * Watches attribute changes on one meeting. When the "Sametime MRC Meeting URL" key changes, it
 * posts an ImMrcMeetingUrlRecieved event with the new URL attached; changes to any other key are
 * only logged.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

class MeetingAttributesAdapter implements MeetingAttributeListener {

	private static final Logger logger = Logger.getLogger(MeetingAttributesAdapter.class.getPackage().getName());
	private final MeetingContext meetingCtx;
	
	MeetingAttributesAdapter(MeetingContext ctx){
		this.meetingCtx = ctx;
	}
	
	
	public void meetingAttributeChanged(MeetingAttributeEvent attrEvent) {
		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, NLS.bind(LogMessages.MeetingAttributesAdapter_0, attrEvent.getAttributeKey(),attrEvent.getAttributeValue()));
		}
		if (attrEvent.getAttributeKey().equals("Sametime MRC Meeting URL")) {
			String mrcUrl = attrEvent.getAttributeValue();
			// The event context comes from MeetingContext, so conversation details are filled
			// there; this adapter only adds the URL before posting.
			MessageEventContext msgEvCtx = meetingCtx.getMessageEventContext(MessageEventConstants.ImMrcMeetingUrlRecieved,null,false, null);
			msgEvCtx.setMrcMeetingUrl(mrcUrl);
			MessageEventUtil.postMessageEvent(msgEvCtx);
		}
	}

}
