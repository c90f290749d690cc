/*
 * Listens to one-to-one and many-to-many chat messages, sent or received, and marks the chat
 * partner for a fresh transcript-size lookup in the buddy cloud. Each typed handleMessage resolves
 * the partner's unique id to a Person through the people service and passes it to handle. handle
 * only acts when the open view is a BuddyCloudView and the person is a PersonInternal. Flagged
 * people are picked up by the view's next getHtml, which schedules a PersonCloudJob for them.
 */
package com.ibm.collaboration.realtime.buddycloud;

import com.ibm.collaboration.realtime.htmlview.HtmlView;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextSendMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

public class CloudMessageHandler extends DefaultMessageHandler {

	/**
	 * Every other message type is ignored, so only chat traffic can change a person's cloud size.
	 */
	public void handleDefaultMessage(Message message) {
		// Do nothing
	}

	public void handleMessage(ImTextSendMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p!=null) {
			handle(p,message);
		}
	}
	
	public void handleMessage(ImTextReceivedMessage message) {
        Person p = getPersonById(message.getPartnerUniqueId());
        if (p!=null) {
            handle(p,message);
        }
    }
	
	public void handleMessage(ManyToManyTextReceivedMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p!=null) {
			handle(p,message);
		}
	}
	
	public void handleMessage(ManyToManyTextSendMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p!=null) {
			handle(p,message);
		}
	}
	
	/**
	 * Returns null when the people service cannot be obtained, which makes each handleMessage skip
	 * the message.
	 */
	private Person getPersonById(String uid) {
		Person p = null;
		try {
			PeopleService people = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			p = people.getPersonById(uid);
		} catch (ServiceException e) {
			// Do nothing
		}
		
		return p;
	}

	private void handle(Person p, Message message) {
		HtmlView view = BuddyCloudView.getCurrentView();
		if (p instanceof PersonInternal && view!=null && view instanceof BuddyCloudView) {
			BuddyCloudView cv = (BuddyCloudView) BuddyCloudView.getCurrentView();
			cv.flagPersonForUpdate((PersonInternal)p);
		}
	}

}
