package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.CallLogImpl;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * With nothing selected (after Delete all, or a filter that shows nothing) the call history's
 * tool bar keeps only its trash, and only while there is history left to delete.
 */
public class CallHistoryToolbarTest {

	final IPreferenceStore store = new PreferenceStore();

	@Test
	void withNothingSelectedOnlyTheTrashFollowsTheHistory() {
		new TelephonyUIPlugin();
		new CallHistoryActivator() {
			public Image getImage(String path) {
				return null; // no bundle to load the buttons' images from
			}

			public IPreferenceStore getPreferenceStore() {
				return store;
			}

			public IPhoneBookIntg getPhoneBook() {
				return null; // no phone book: a bar of call and trash
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			CallHistoryToolbar bar = new CallHistoryToolbar(null, shell);
			SToolBar items = firstToolBar(bar); // call, (save to phone book,) trash
			List<CallLog> logs = new ArrayList<CallLog>();
			logs.add(new CallLogImpl("call-1", new Person[0], new Date(), null, 1));
			CallLogManager.getInstance().setCallLogs(logs);
			bar.setEnabledFor(new TableItem[0]);
			assertFalse(items.getItem(0).getEnabled());
			assertTrue(items.getItem(items.getItemCount() - 1).getEnabled());

			CallLogManager.getInstance().setCallLogs(new ArrayList<CallLog>());
			bar.setEnabledFor(new TableItem[0]);
			assertFalse(items.getItem(items.getItemCount() - 1).getEnabled());
		} finally {
			shell.dispose();
		}
	}

	static SToolBar firstToolBar(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof SToolBar)
				return (SToolBar) c;
			if (c instanceof Composite && firstToolBar((Composite) c) != null)
				return firstToolBar((Composite) c);
		}
		return null;
	}
}
