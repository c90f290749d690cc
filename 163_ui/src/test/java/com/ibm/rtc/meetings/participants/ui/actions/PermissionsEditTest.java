/*
 * Exercises the managers table of the permissions tab without building its dialog. Private fields
 * are filled by reflection and the table is filled from two participants. A check made before
 * typing in the filter must survive the table being rebuilt for the filter text.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Job: permissions and managers tab - a manager checked before a filter is typed stays checked. */
class PermissionsEditTest {

	/**
	 * Writes a private field of the tab by name.
	 */
	private static void set(PermissionsEditDlgContribution tab, String field, Object value) throws Exception {
		Field f = PermissionsEditDlgContribution.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(tab, value);
	}

	/**
	 * Invokes a private no-argument method of the tab by name.
	 */
	private static void call(PermissionsEditDlgContribution tab, String method) throws Exception {
		Method m = PermissionsEditDlgContribution.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(tab);
	}

	@Test
	void aCheckedManagerStaysCheckedWhenTheFilterChanges() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		PermissionsEditDlgContribution tab = new PermissionsEditDlgContribution();
		set(tab, "session", Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null));
		set(tab, "usersMap", new HashMap<Object, Object>());
		// SWT.CHECK gives each row a check box.
		Table managers = new Table(shell, SWT.CHECK);
		Text filter = new Text(shell, SWT.NONE);
		set(tab, "whoCanManageTable", managers);
		set(tab, "whoCanManageTypeAhead", filter);
		set(tab, "whoCanPresentTable", new Table(shell, SWT.CHECK));
		tab.setParticipants(new Participant[] { new Participant("ann", "Ann", null), new Participant("bob", "Bob", null) });
		call(tab, "initializeManagersTable");

		// the user checks Bob, then types "b" in the managers' filter
		Event click = new Event();
		click.item = managers.getItem(1);
		click.detail = SWT.CHECK;
		// setChecked alone sends no event, so a Selection event with detail CHECK is fired by
		// hand, as a click on the box would send.
		managers.getItem(1).setChecked(true);
		managers.notifyListeners(SWT.Selection, click);
		filter.setText("b");
		call(tab, "handleWhoCanManageTypeAheadChange");

		// Only Bob matches "b", and the rebuilt row must keep the check set before filtering.
		assertEquals(1, managers.getItemCount());
		assertEquals("Bob", managers.getItem(0).getText());
		assertTrue(managers.getItem(0).getChecked());
		shell.dispose();
	}
}
