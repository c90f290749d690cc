/*
 * Call-menu entry, labelled with the localized phone book string, that opens the phone book window
 * when run.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.actions;

import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuActionRunnable;

import org.eclipse.jface.viewers.ISelection;

public class ShowPhoneBookCallMenuAction implements CallMenuActionRunnable{

	public String getLabel() {
		return Messages.menu_phone_book;
	}

	/**
	 * The selection is ignored because opening the window does not depend on it.
	 */
	public void setSelection(ISelection selection) {
		
	}

	public void run() {
        PhoneBookWindowEx.show();
	}
}
