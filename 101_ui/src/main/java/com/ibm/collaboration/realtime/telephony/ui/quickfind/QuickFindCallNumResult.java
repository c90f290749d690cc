/*
 * A quick find result that dials the typed search string itself rather than any number stored for
 * its person.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

public class QuickFindCallNumResult extends QuickFindPersonResult {

	public QuickFindCallNumResult(Person person) {
		super(person);
	}

	public void performDefaultAction() {
		String phone = getSearchString();
		// Without a search string there is nothing to dial, so the action does nothing.
		if (phone == null) {
			return;
		}

		TelephonyUtil.makeCallUsingNumber(phone);
	}

}
