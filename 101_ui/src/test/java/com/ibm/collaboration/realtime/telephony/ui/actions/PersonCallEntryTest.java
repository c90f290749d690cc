/*
 * Reads this part's plugin.xml as a DOM document and checks which object types the call actions
 * are contributed for. The first test finds every action whose class is TelephonyActionDelegate or
 * InviteToCallActionDelegate and skips those meant for group selections. It requires each
 * remaining one to accept PersonSelectionImpl and expects exactly two such contact entries. The
 * second test collects the ids of all actions under contributions that accept GroupSelectionImpl
 * and checks that two delegate class names appear among them. Class.forName makes a misspelled
 * class name fail with ClassNotFoundException.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.people.internal.livenames.GroupSelectionImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.PersonSelectionImpl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Call and Invite to call in a contact's menu, Call group and Invite to call in a group's: the
 * contact list hands its menus PersonSelection and GroupSelection elements, so a contribution for
 * another type never shows there.
 */
class PersonCallEntryTest {

	@Test
	void aContactsMenuOffersCall() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		// getElementsByTagName searches all descendants, so actions at any depth are found.
		NodeList actions = root.getElementsByTagName("action");
		int found = 0;
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			String c = action.getAttribute("class");
			if (!c.equals(TelephonyActionDelegate.class.getName()) && !c.equals(InviteToCallActionDelegate.class.getName()))
				continue;
			Element contribution = (Element) action.getParentNode();
			// Each of these actions must sit directly inside an objectContribution.
			assertEquals("objectContribution", contribution.getTagName());
			// isAssignableFrom is true when the contributed objectClass is GroupSelectionImpl or
			// one of its supertypes; such entries belong to the group menu.
			if (Class.forName(contribution.getAttribute("objectClass")).isAssignableFrom(GroupSelectionImpl.class))
				continue;
			assertTrue(Class.forName(contribution.getAttribute("objectClass")).isAssignableFrom(PersonSelectionImpl.class),
					c + " is offered for the contact list's elements");
			found++;
		}
		// Exactly two contact-menu entries must come from the two delegate classes together.
		assertEquals(2, found);
	}

	@Test
	void aGroupsMenuOffersCallGroup() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		NodeList contributions = root.getElementsByTagName("objectContribution");
		// Ids are joined, each followed by one space.
		String offered = "";
		for (int i = 0; i < contributions.getLength(); i++) {
			Element contribution = (Element) contributions.item(i);
			if (!Class.forName(contribution.getAttribute("objectClass")).isAssignableFrom(GroupSelectionImpl.class))
				continue;
			NodeList actions = contribution.getElementsByTagName("action");
			for (int j = 0; j < actions.getLength(); j++) {
				Element action = (Element) actions.item(j);
				// Only loads the action's class, so a class that does not exist fails the test.
				Class.forName(action.getAttribute("class"));
				// Thanks to the trailing space, contains(name + " ") matches a whole id; for
				// example, id "A" is not found inside "AB ".
				offered += action.getAttribute("id") + " ";
			}
		}
		// the ids the telephony menu listener hides while the telephony UI is hidden
		assertTrue(offered.contains(GroupTelephonyActionDelegate.class.getName() + " "), offered);
		assertTrue(offered.contains(InviteToCallActionDelegate.class.getName() + " "), offered);
	}
}
