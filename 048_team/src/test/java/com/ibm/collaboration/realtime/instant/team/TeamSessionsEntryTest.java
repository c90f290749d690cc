package com.ibm.collaboration.realtime.instant.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.instant.team.extensions.ITToolbarAction;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IObjectActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The team sessions open from a contact's menu in the contact list, and their menu reads the
 * bundle's own activator: no extension makes a second one, which would take over getDefault()
 * without having started.
 */
class TeamSessionsEntryTest {

	@Test
	void aContactsMenuOffersTheTeamSessionsOfTheStartedActivator() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		NodeList classes = root.getElementsByTagName("*");
		int popups = 0;
		for (int i = 0; i < classes.getLength(); i++) {
			Element e = (Element) classes.item(i);
			assertTrue(!Activator.class.getName().equals(e.getAttribute("class")), e.getTagName() + " makes an activator");
			if (e.getTagName().equals("objectContribution")) {
				assertEquals("com.ibm.collaboration.realtime.livenames.PersonSelection", e.getAttribute("objectClass"));
				Element action = (Element) e.getElementsByTagName("action").item(0);
				assertEquals(ITToolbarAction.class.getName(), action.getAttribute("class"));
				popups++;
			}
		}
		assertEquals(1, popups);
		assertTrue(IObjectActionDelegate.class.isAssignableFrom(ITToolbarAction.class));
	}
}
