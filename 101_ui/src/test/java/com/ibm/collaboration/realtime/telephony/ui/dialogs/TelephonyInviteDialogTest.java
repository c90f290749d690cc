/*
 * Drives TelephonyInviteDialog and EnterNumDialog without opening the full invite dialog. The
 * invite dialog is a Mockito mock that calls its real methods, so no constructor runs. Its private
 * fields are set and its private methods called through reflection. The first test edits a number
 * in a real SWT table through the cell listener that addExtraColumn registers, then reads it back
 * through getTelephoneToDisplay. The second checks the default button of EnterNumDialog. The third
 * checks that a person still waiting on directory data gets one person listener, which close
 * removes.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

/** Invite to call: a number typed for a contact with none (or typed again) becomes the number the row shows and calls. */
class TelephonyInviteDialogTest {

	@Test
	void typedNumberIsTheContactsNumber() throws Exception {
		// Real widgets are built, so a Shell on the default Display is needed and is disposed at
		// the end.
		Shell shell = new Shell(Display.getDefault());
		Table table = new Table(shell, SWT.NONE);
		// The row has three cells: blank, the name, and the placeholder prompt in the third
		// column.
		for (int i = 0; i < 3; i++)
			new TableColumn(table, SWT.NONE);
		TableItem row = new TableItem(table, SWT.NONE);
		row.setText(new String[] { "", "Carol Cole", Messages.click_enter_num });
		// Row 0 is selected, matching the single person the mocked PersonTable reports as
		// selected.
		table.setSelection(0);
		PersonInternal carol = mock(PersonInternal.class);
		when(carol.getId()).thenReturn("carol");
		when(carol.getDisplayName()).thenReturn("Carol Cole");
		TablePerson tablePerson = mock(TablePerson.class);
		when(tablePerson.getPerson()).thenReturn(carol);
		PersonTable persons = mock(PersonTable.class);
		when(persons.getTable()).thenReturn(table);
		when(persons.getSelectedPersons()).thenReturn(new TablePerson[] { tablePerson });
		when(persons.getTableCursor()).thenReturn(mock(TableCursor.class));
		// the dialog's table and state without its window and services
		TelephonyInviteDialog dialog = mock(TelephonyInviteDialog.class, CALLS_REAL_METHODS);
		ParticipantsTable participants = mock(ParticipantsTable.class);
		when(participants.getPersonSTable()).thenReturn(persons);
		// CALLS_REAL_METHODS skips the constructor and leaves fields null, so the inherited
		// participants table is set by reflection.
		Field participantsTable = BasicInviteDialog.class.getDeclaredField("_participantsTable");
		participantsTable.setAccessible(true);
		participantsTable.set(dialog, participants);
		// Both tables start empty here; without these lines they would stay null on the
		// constructor-less mock.
		dialog.offlineUsersNumbers = new Hashtable();
		dialog.offlineUsersAllNumbersList = new Hashtable();
		// A real DynamicTableExtension lets the test read back the cell listeners that
		// addExtraColumn registers.
		DynamicTableExtension columns = new DynamicTableExtension();
		Field ext = TelephonyInviteDialog.class.getDeclaredField("ext");
		ext.setAccessible(true);
		ext.set(dialog, columns);
		// Both methods are reached through getDeclaredMethod and setAccessible rather than called
		// directly.
		Method addExtraColumn = TelephonyInviteDialog.class.getDeclaredMethod("addExtraColumn");
		addExtraColumn.setAccessible(true);
		Method shown = TelephonyInviteDialog.class.getDeclaredMethod("getTelephoneToDisplay", Person.class);
		shown.setAccessible(true);
		// Every ContactStorage constructed inside this block is a mock, so committing a number
		// writes no real storage.
		try (MockedConstruction<ContactStorage> storage = mockConstruction(ContactStorage.class)) {
			addExtraColumn.invoke(dialog);
			// The first registered cell listener is fired with a blank event to open the editor.
			columns.getTableCellListeners()[0].handleEvent(new Event());
			// The editor is taken as the table's last child, the widget most recently created on
			// it.
			CCombo editor = (CCombo) table.getChildren()[table.getChildren().length - 1];
			editor.setText("5550177");
			// A focus-out event commits the typed text: "5550177" becomes the number the row
			// shows.
			editor.notifyListeners(SWT.FocusOut, new Event());
			// the row as the table draws it again
			assertEquals("5550177", shown.invoke(dialog, carol));
			// a second number typed in the same row replaces the first
			columns.getTableCellListeners()[0].handleEvent(new Event());
			// The editor is fetched again as the last child, so whichever combo the second edit
			// used is the one typed into.
			editor = (CCombo) table.getChildren()[table.getChildren().length - 1];
			editor.setText("5550188");
			editor.notifyListeners(SWT.FocusOut, new Event());
			// The second number, "5550188", replaces the first in the shown result.
			assertEquals("5550188", shown.invoke(dialog, carol));
		} finally {
			shell.dispose();
		}
	}

	/** An incoming call to a number typed in "specify number": Enter accepts the call, as its OK button. */
	@Test
	void enterAcceptsTheCallOnTheTypedNumber() {
		Shell shell = new Shell(Display.getDefault());
		// its title, icon and place beside the call window aside
		EnterNumDialog dialog = new EnterNumDialog(shell, null) {
			protected void configureShell(Shell s) {
			}
		};
		try {
			// create() builds the shell and its buttons without opening the dialog, so the default
			// button can be read without an event loop.
			dialog.create();
			// The default button is the one Enter triggers; its text must be the accept label.
			assertEquals(Messages.accept, dialog.getShell().getDefaultButton().getText());
		} finally {
			// Disposing the parent shell also disposes the dialog's shell.
			shell.dispose();
		}
	}

	/** Dave's directory data still loading while his row is drawn twice: the dialog listens for it once, and no more once it closes. */
	@Test
	void loadingNumberIsListenedForOnce() throws Exception {
		PersonInternal dave = mock(PersonInternal.class);
		when(dave.getId()).thenReturn("dave");
		when(dave.getDisplayName()).thenReturn("Dave Dunn");
		// A non-null directory info is returned for Dave.
		when(dave.getDirectoryInfo()).thenReturn(mock(DirectoryInfo.class));
		PeopleServiceInternal people = mock(PeopleServiceInternal.class);
		// Again constructor-less, so both hashtables are set by hand.
		TelephonyInviteDialog dialog = mock(TelephonyInviteDialog.class, CALLS_REAL_METHODS);
		dialog.offlineUsersNumbers = new Hashtable();
		dialog.offlineUsersAllNumbersList = new Hashtable();
		Method shown = TelephonyInviteDialog.class.getDeclaredMethod("getTelephoneToDisplay", Person.class);
		shown.setAccessible(true);
		try (MockedStatic<PeoplePlugin> plugins = mockStatic(PeoplePlugin.class);
				MockedStatic<PeopleUtil> util = mockStatic(PeopleUtil.class)) {
			// PeoplePlugin.getDefault returns a mock so code that reaches the plugin gets a
			// non-null object.
			plugins.when(PeoplePlugin::getDefault).thenReturn(mock(PeoplePlugin.class));
			util.when(PeopleUtil::getPeopleService).thenReturn(people);
			PeopleCacheMgr cache = mock(PeopleCacheMgr.class);
			// lookupNeeded returning true marks Dave's directory data as still loading.
			when(cache.lookupNeeded(dave)).thenReturn(true);
			try (MockedStatic<PeopleCacheMgr> caches = mockStatic(PeopleCacheMgr.class)) {
				caches.when(PeopleCacheMgr::getInstance).thenReturn(cache);
				// While the data loads, the row shows the enter-number prompt.
				assertEquals(Messages.click_enter_num, shown.invoke(dialog, dave));
				shown.invoke(dialog, dave);
				// Two draws of the row still produce exactly one addPersonListener call.
				verify(people, times(1)).addPersonListener(any());
				// close runs the real method on the mock, which must unregister the listener added
				// above.
				dialog.close();
				verify(people).removePersonListener(any());
			}
		}
	}
}
