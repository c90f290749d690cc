package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The recent contacts' menu: the workbench gives each new menu action an empty selection first, then
 * the contacts picked; an action contributed with enablesFor is enabled for them before its
 * delegate hears of them.
 */
class RecentBuddyMenuTest {

	@Test
	void everyItemOfTheMenuActsOnAPickedContact() throws Exception {
		Person person = (Person) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Person.class }, (p, m, a) -> null);
		IStructuredSelection picked = new StructuredSelection(new RecentBuddy(person, "localhost"));
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("action");
		for (int i = 0; i < actions.getLength(); i++) {
			Element element = (Element) actions.item(i);
			AbstractBuddyActionDelegate delegate = (AbstractBuddyActionDelegate) Class.forName(element.getAttribute("class"))
					.getDeclaredConstructor().newInstance();
			Action proxy = new Action() {
			};
			delegate.init(proxy);
			delegate.selectionChanged(proxy, StructuredSelection.EMPTY);
			if (element.hasAttribute("enablesFor")) {
				proxy.setEnabled(true); // the workbench's enabler: "+" or "1", one contact picked
			}
			delegate.selectionChanged(proxy, picked);
			assertTrue(proxy.isEnabled(), element.getAttribute("label") + " stays greyed");
		}
	}
}
