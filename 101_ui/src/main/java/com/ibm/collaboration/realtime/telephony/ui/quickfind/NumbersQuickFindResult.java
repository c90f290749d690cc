/*
 * A quick find result for one person that either opens a chat or places a call, depending on its
 * third result string.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

public class NumbersQuickFindResult extends QuickFindPersonResult {

	public NumbersQuickFindResult(Person person) {
		super(person);
	}

	public void performDefaultAction() {
		String[] results = this.getResults();
		// "chat" in the third slot marks a messaging entry, which goes to the inherited action.
		// For example, {line1, line2, "chat"} opens a chat, while {line1, line2} or {line1, line2,
		// number} places a call.
		if (results != null && results.length >= 3 && "chat".equals(results[2])) { //$NON-NLS-1$
			super.performDefaultAction();
			return;
		}

		// The cast means the result must have been built from a PersonInternal, not just any
		// Person.
		PersonInternal person = (PersonInternal) this.getData();
		TelephonyUtil.makeCall(new Person[] { person }, true);
	}

	/**
	 * The number this entry calls: the one it lists, else the person's matching number.
	 */
	public String getPhoneNumber() {
		String[] results = this.getResults();
		if (results != null && results.length >= 3 && !"chat".equals(results[2])) { //$NON-NLS-1$
			return results[2];
		}
		return (String) ((PersonInternal) this.getData()).getData("matchingPhoneNumber"); //$NON-NLS-1$
	}
}
