package com.ibm.collaboration.realtime.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The client's help entries reach the gear menu's Help submenu: the gear takes an action set's
 * action there when its menubarPath is "popup_help/" and one group, and runs it as a delegate.
 */
class HelpMenuEntriesTest {

	@Test
	void theHelpActionsAreWhereTheGearsHelpMenuTakesThem() throws Exception {
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("action");
		int help = 0;
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			String path = action.getAttribute("menubarPath");
			if (!action.getAttribute("class").matches(".*\\.(HelpContentsAction|HelpSametimeWebAction|PluginListAction)"))
				continue;
			assertEquals(2, path.split("/").length, path);
			assertTrue(path.startsWith("popup_help/"), action.getAttribute("id") + " is at " + path);
			assertTrue(IWorkbenchWindowActionDelegate.class.isAssignableFrom(Class.forName(action.getAttribute("class"))));
			help++;
		}
		assertEquals(3, help);
	}
}
