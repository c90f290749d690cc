/*
 * Builds a Group through dynamic proxies whose getPersons gives one Person shown as Ann. It makes
 * the wizard's main page in a new shell and checks that the first table row reads Ann.
 */
package com.ibm.collaboration.realtime.notifications.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** An announcement to a group lists the group's people on its page. */
class NotificationsWizardTest {

	@Test
	void groupWizardListsTheGroupsPeople() {
		// The handler answers only getDisplayName and returns null for every other method, so the
		// page can rely only on that call.
		Person ann = (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class<?>[] { Person.class },
				(p, m, a) -> "getDisplayName".equals(m.getName()) ? "Ann" : null);
		Group group = (Group) Proxy.newProxyInstance(Group.class.getClassLoader(), new Class<?>[] { Group.class },
				(p, m, a) -> "getPersons".equals(m.getName()) ? new Person[] { ann } : null);
		Shell shell = new Shell(Display.getDefault());
		try {
			NotificationsWizard wizard = new NotificationsWizard(group);
			wizard.addPages();
			wizard.mainPage.createControl(shell);
			assertEquals("Ann", wizard.mainPage.tempTable.getItem(0).getText());
		} finally {
			shell.dispose();
		}
	}
}
