/*
 * Turns sent and received ImText and ManyToManyText messages into recent-contact updates. Each
 * handler resolves the partner id to a person and skips unknown ids. When the recent contacts
 * feature is enabled, it passes the person to the shared list's handleChatEvent, and every other
 * message type is ignored. Initialisation starts the recent contacts manager.
 */
package com.ibm.collaboration.realtime.filter.recent;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextSendMessage;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

public class RecentContactsMessageHandler extends DefaultMessageHandler implements IInitializable {
	public void init() throws Exception {
		RecentContactsMgr.getDefault().init();
	}
	
	public void handleDefaultMessage(Message message) {	}

	public void handleMessage(ImTextSendMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p != null) {
			handleChatEvent(p, message);
		}
	}

	public void handleMessage(ImTextReceivedMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p != null) {
			handleChatEvent(p, message);			
		}
	}
	public void handleMessage(ManyToManyTextReceivedMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p != null) {
			handleChatEvent(p, message);			
		}
	}
	public void handleMessage(ManyToManyTextSendMessage message) {
		Person p = getPersonById(message.getPartnerUniqueId());
		if (p != null) {
			handleChatEvent(p, message);			
		}
	}
	
	private Person getPersonById(String id) {
		return PeopleUtil.getPersonById(id);
	}

	/**
	 * The enabled check is repeated in the list's handleChatEvent, which also drops anonymous
	 * people.
	 */
	private void handleChatEvent(Person person, Message message) {
		if (RecentContactsMgr.getDefault().isEnabled()) {
			RecentContactsList.getDefault().handleChatEvent(person);
		}
	}
}
