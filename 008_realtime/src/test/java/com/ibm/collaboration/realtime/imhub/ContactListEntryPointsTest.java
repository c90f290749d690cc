package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate2;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The other parts' ways into the contact list window: their buttons name the groups of the
 * window's own bars, and the gear's menus run an action set's delegate as the workbench does.
 */
class ContactListEntryPointsTest {

	@Test
	void thePartsButtonsNameGroupsOfTheContactListBars() throws Exception {
		Set<String> groups = new HashSet<String>();
		for (Field f : ImHubView.class.getDeclaredFields())
			if (f.getName().startsWith("TOOLBAR_PATH_") && Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				groups.add((String) f.get(null));
			}
		int checked = 0;
		for (File part : new File("..").listFiles()) {
			File xml = new File(part, "src/main/resources/plugin.xml");
			if (!part.getName().matches("\\d{3}_.*") || !xml.isFile())
				continue;
			NodeList contributions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
					.getElementsByTagName("viewContribution");
			for (int i = 0; i < contributions.getLength(); i++) {
				Element contribution = (Element) contributions.item(i);
				if (!"com.ibm.collaboration.realtime.imhub".equals(contribution.getAttribute("targetID")))
					continue;
				NodeList actions = contribution.getElementsByTagName("action");
				for (int j = 0; j < actions.getLength(); j++) {
					Element action = (Element) actions.item(j);
					String path = action.getAttribute("toolbarPath");
					if (path.length() == 0 || path.startsWith("popup_calling/"))
						continue; // the bar's additions; the gear's calling menu, whose actions ImHub finds by this path
					// the secondary menu holds only the secondary groups, the bar the others
					boolean secondary = "true".equals(action.getAttribute("isSecondary"));
					assertTrue(groups.contains(path) && secondary == path.startsWith("buddylist/secondary/"),
							part.getName() + ": " + action.getAttribute("id") + " asks for group " + path);
					checked++;
				}
			}
		}
		assertTrue(checked >= 8);
	}

	@Test
	void aGearItemRunsItsDelegateWithTheEvent() {
		Delegate meeting = new Delegate();
		IAction item = new TopMatterActionDelegate2("Instant Meeting...", meeting, false);
		item.runWithEvent(new Event());
		assertTrue(meeting.ranWithEvent);
	}

	/** An action set's delegate in the manner of the instant meeting's: its work is in runWithEvent. */
	static class Delegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {
		boolean ranWithEvent;

		public void init(IAction action) { }
		public void init(IWorkbenchWindow window) { }
		public void selectionChanged(IAction action, ISelection s) { }
		public void run(IAction action) { }
		public void runWithEvent(IAction action, Event event) { ranWithEvent = true; }
		public void dispose() { }
	}
}
