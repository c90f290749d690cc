/*
 * Answers QuickFind queries that look like phone numbers by scanning the call history for display
 * names that are phone numbers containing the query. search applies the guards (non-blank text,
 * telephony allowed, query is a phone number) and builds the results, while getMatchingLogs does
 * the scan and removes duplicates. Each match becomes a QuickFindExternalNumberResult whose search
 * string is the matched number, which that result later dials.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.quickfind;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * External numbers QuickFind cache: finds external phone numbers in the call
 * history.
 * 
 */
public class ExternalNumberQuickFind implements QuickFindCache {

	public String getName() {
		return ExternalNumberQuickFind.class.getName();
	}

	public QuickFindResult[] search(String searchString) {
		List<QuickFindResult> results = new ArrayList<QuickFindResult>();

		// A null or blank query, telephony being disallowed, or a query that is not a phone number
		// each give an empty array, never null.
		if (searchString != null && searchString.trim().length() > 0) {
			if (CommunityAdapter.isAllowTelephony()) {
				if (TelephonyCoreUtil.isPhoneNumber(searchString)) {
					List<String> externalNumbers = getMatchingLogs(searchString);
					if (externalNumbers != null && externalNumbers.size() > 0) {
						// Construct a QuickFindResult for each matching call
						// log
						PersonInternal localPerson = PeopleUtil.getLocalPerson();
						for (int i = 0; i < externalNumbers.size(); i++) {
							String contactName = externalNumbers.get(i);
							if (contactName != null
									&& contactName.length() > 0) {
								QuickFindExternalNumberResult result = new QuickFindExternalNumberResult(
										localPerson);
								// Data is the match index, a space and the call-phone-number
								// label, so the first match gets "0 " followed by that label.
								result.setData(new StringBuilder(String
										.valueOf(i)).append(" "). //$NON-NLS-1$
										append(
												Messages.callPhoneNumber)
										.toString()); 
								result
										.setResults(new String[] { NLS
												.bind(
														Messages.qfr_call_phone_number,
														contactName) });
								// The number as shown in the call log, not its unformatted form,
								// becomes the search string that performDefaultAction dials.
								result.setSearchString(contactName);

								results.add(result);
							}
						}
					}
				}
			}
		}

		return results.toArray(new QuickFindResult[results
				.size()]);
	}

	/**
	 * @return matching external phone numbers from the call history
	 */
	private List<String> getMatchingLogs(String searchString) {
		List<String> phoneNumbers = new ArrayList<String>();
		List<String> extenalNumbers = new ArrayList<String>();
		List<CallLog> callLogs = CallLogManager.getInstance().getCallLogs();

		if (callLogs != null && callLogs.size() > 0) {
			for (int i = 0; i < callLogs.size(); i++) {
				CallLog callLog = callLogs.get(i);
				if (callLog != null && callLog.getDisplayName() != null) {
					String number = callLog.getDisplayName();
					if (number != null
							&& TelephonyCoreUtil.isPhoneNumber(number)) {
						String matchString = TelephonyCoreUtil
								.unformatPhoneNumber(number);
						// Duplicates are detected on the unformatted number, so logs whose display
						// names unformat to the same string yield only the first one, in call log
						// order.
						if (!phoneNumbers.contains(matchString)) {

							// Matching is a substring test on unformatted forms, so a short query
							// matches every longer number that contains it.
							if (matchString
									.contains(TelephonyCoreUtil.unformatPhoneNumber(searchString))) {
								extenalNumbers.add(number);
								phoneNumbers.add(matchString);
							}
						}
					}
				}
			}
			return extenalNumbers;
		}
		return extenalNumbers;
	}

}
