/*
 * Quick-find search box for an invite dialog that also acts as its own result filter: it accepts
 * people and groups and adds the chosen result to the dialog's participants table. When a chosen
 * person carries a non-blank "matchingPhoneNumber" value, the dialog is cast to
 * TelephonyInviteDialog and asked to select that number for the person.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class InviteQuickFindWidget extends InviteDialogQuickFindWidget implements QuickFindFilter {
	
	String commId = null;
	ArrayList commIds = null;
	ArrayList policies = null;

	BasicInviteDialog _dialog = null;
	boolean checkForOffline = true;
	String _msg;
	
	public InviteQuickFindWidget(Composite parent, int style, String initialCommId, BasicInviteDialog dialog, String msg) {
		super(parent, style, initialCommId, dialog);
		commId = initialCommId;
		_dialog = dialog;
		_msg = msg;
		// Installs this object as the widget's filter, so isAllowable below decides which results
		// are offered.
		this.filter = this;
	}	
	
	/**
	 * For a person or a group, it adds the result, clears the box and returns STATUS_HANDLED. For
	 * an ArrayList it adds only element 0 as a Person, does not clear the box and returns
	 * STATUS_UNHANDLED.
	 */
	public boolean handleSelection(QuickFindResult qfr) {
		if (qfr.getData() instanceof Person) {
			PersonInternal person = (PersonInternal) qfr.getData();	
			
			handleQuickFindPersonAdd(person);
			
			if (person.getData("matchingPhoneNumber") != null) {
				String phoneNumber = (String) person.getData("matchingPhoneNumber");
				// A blank or whitespace-only number is skipped, so no number is selected for the
				// person.
				if (!phoneNumber.trim().equals("")) {
					((TelephonyInviteDialog)_dialog).selectNumberForPerson(person, phoneNumber);
				}
			}
			
			clear();
			return QuickFindWidget.STATUS_HANDLED;
		} else if (qfr.getData() instanceof Group) {
			Group group = (Group) qfr.getData();
			handleQuickFindGroupAdd(group);
			clear();
			return QuickFindWidget.STATUS_HANDLED;
		} else if (qfr.getData() instanceof ArrayList) {
			ArrayList l = (ArrayList)qfr.getData();
			Person person = (Person)l.get(0);
			_dialog.getParticipantsTable().addPerson(person, true);			
		}
		return QuickFindWidget.STATUS_UNHANDLED;
	}
	
	@Override
	public boolean isAllowable(QuickFindResult qfr) {
		Object data = qfr.getData();
		if (data != null) {
			if (data instanceof Person || data instanceof Group) {
				return true;
			}
		}
		// Any other result, including one whose data is null, falls back to the inherited rule.
		return super.isAllowable(qfr);
	}
	
	@Override
	protected void handleQuickFindPersonAdd(Person person) {
		// Runs the inherited add first, then moves focus to the participants table.
		super.handleQuickFindPersonAdd(person);
		_dialog.getParticipantsTable().setFocus();
	}
	
	public String getQuickTextMsg() {
		return _msg == null ? "" : _msg;
	}
}
