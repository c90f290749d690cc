package com.ibm.collaboration.realtime.telephony.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.people.internal.livenames.PersonSelectionImpl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Call and Invite to call in a contact's menu: the contact list hands its menus PersonSelection
 * elements, so a contribution for another type never shows there.
 */
class PersonCallEntryTest {

	@Test
	void aContactsMenuOffersCall() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		NodeList actions = root.getElementsByTagName("action");
		int found = 0;
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			String c = action.getAttribute("class");
			if (!c.equals(TelephonyActionDelegate.class.getName()) && !c.equals(InviteToCallActionDelegate.class.getName()))
				continue;
			Element contribution = (Element) action.getParentNode();
			assertEquals("objectContribution", contribution.getTagName());
			assertTrue(Class.forName(contribution.getAttribute("objectClass")).isAssignableFrom(PersonSelectionImpl.class),
					c + " is offered for the contact list's elements");
			found++;
		}
		assertEquals(2, found);
	}
}
