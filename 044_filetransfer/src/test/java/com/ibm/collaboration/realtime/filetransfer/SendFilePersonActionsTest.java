package com.ibm.collaboration.realtime.filetransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The contact list's "Send file" and "Send folder" ask the people service for the person actions
 * of these ids (its context menu fails when they are missing).
 */
class SendFilePersonActionsTest {

	@Test
	void theContactListFindsSendFileAndSendFolder() throws Exception {
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("personAction");
		int found = 0;
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			String id = action.getAttribute("id");
			if (id.equals(BuddyListUtil.PERSON_ACTION_SEND_FILE) || id.equals(BuddyListUtil.PERSON_ACTION_SEND_FOLDER)) {
				assertTrue(PersonAction.class.isAssignableFrom(Class.forName(action.getAttribute("class"))), id);
				found++;
			}
		}
		assertTrue(found == 2, "both are registered");
	}
}
