/*
 * Dials the number held as this result's search string when the QuickFind entry's default action
 * fires, after checking it with TelephonyUtil.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.quickfind;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * QuickFind result that calls an external phone number.
 * 
 */
public class QuickFindExternalNumberResult extends QuickFindPersonResult {

	public QuickFindExternalNumberResult(Person person) {
		super(person);
	}

	public void performDefaultAction() {
		String phoneNumber = getSearchString();
		// A null search string does nothing; an invalid one opens an error dialog with no parent
		// shell instead of dialing.
		if (phoneNumber != null) {
			if (!TelephonyUtil.isPhoneNumber(phoneNumber)) {
				MessageDialog
						.openError(
								null,
								Messages.error,
								Messages.num_not_valid);
			} else {
				TelephonyUtil.makeCallUsingNumber(phoneNumber);

			}
		}
	}

}
