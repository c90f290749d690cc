package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Quick find source that turns typed text into call and chat entries. It runs three passes: people
 * matched by phone number, stored contacts matched by name, then all known people matched by name.
 * phoneNumbers holds the normalized numbers from the first pass so later passes drop duplicates.
 */
public class NumbersQuickFind implements QuickFindCache {

	public void cancel() {
	}

	public void dispose(QuickFindResult[] results) {
	}

	public String getServiceName() {
		return "Directory Search"; //$NON-NLS-1$
	}

	public QuickFindResult[] search(String text) {
		ArrayList results = new ArrayList();
		// Blank text, or telephony turned off, yields an empty array, never null.
		if (text == null || text.trim().length() <= 0 || !CommunityAdapter.isAllowTelephony()) {
			return (QuickFindResult[]) results.toArray(new QuickFindResult[results.size()]);
		}

		boolean isPhoneNumber = TelephonyCoreUtil.isPhoneNumber(text);
		ArrayList phoneNumbers = new ArrayList();
		if (isPhoneNumber) {
			List people = TelephonyUtil.getMatchingPersonsFromPhoneNumber(text);
			for (Iterator iter = people.iterator(); iter.hasNext();) {
				PersonInternal person = (PersonInternal) iter.next();
				String name = person.getDisplayName();
				if (name == null) {
					name = person.getContactId();
				}
				String[] phones = (String[]) person.getData("matchingPhoneNumbers"); //$NON-NLS-1$
				String phone = (String) person.getData("matchingPhoneNumber"); //$NON-NLS-1$
				if (TelephonyUtil.isPhoneNumberUsed(person)) {
					if (phones != null) {
						for (int i = 0; i < phones.length; i++) {
							NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
							// The third element is the number itself. It never equals "chat", so
							// this entry places a call.
							nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, name, phones[i]),
							        NLS.bind(Messages.qfr_call_entry_line2_number, name, phones[i]), phones[i] });
							results.add(nqr);
							phoneNumbers.add(unformatPhoneNumber(phones[i]));
						}
					} else {
						NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
						nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, name, phone),
						        NLS.bind(Messages.qfr_call_entry_line2_number, name, phone) });
						results.add(nqr);
						phoneNumbers.add(unformatPhoneNumber(phone));
					}
				} else {
					// When numbers are not shown, the entry names the person instead. External
					// contacts whose id is itself a number are the exception.
					NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
					String callName = null;
					if (person.isExternal() && TelephonyCoreUtil.isExternalNumberContactId(person.getContactId())) {
						callName = phones != null ? phones[0] : phone;
						phoneNumbers.add(unformatPhoneNumber(callName));
					} else {
						callName = name;
					}
					nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, name, callName),
					        NLS.bind(Messages.qfr_call_entry_line2, name) });
					results.add(nqr);
				}

				// Add an entry to send an IM as well
				int status = person.getStatus();
				// Persons with any of these status values get no chat entry, only the call entries
				// above.
				if (status == 0 || status == 3 || status == 8 || status == -1 || status == -2) {
					continue;
				}
				NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
				// The "chat" marker at index 2 makes NumbersQuickFindResult open a chat instead of
				// placing a call. Keep both in step.
				nqr.setResults(new String[] { NLS.bind(Messages.qfr_chat_entry_line1, name),
				        NLS.bind(Messages.qfr_chat_entry_line2, name), "chat" }); //$NON-NLS-1$
				results.add(nqr);

			}

			// add a generic call phone number option
			QuickFindCallNumResult nqr = new QuickFindCallNumResult(PeopleUtil
			        .getLocalPerson(CommunityAdapter.getTelephonyCommunity().getId()));
			nqr.setData(Messages.callPhoneNumber);
			nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_phone_number, text) });
			// QuickFindCallNumResult dials this search string, not the person it wraps.
			nqr.setSearchString(text);
			results.add(nqr);
		}

		ContactStorage storage = new ContactStorage();
		Contact[] result = storage.getContactsByName(text);
		if (result != null && result.length > 0) {

			for (int i = 0; i < result.length; i++) {
				Contact contact = result[i];
				PersonInternal person = storage.getPerson(contact);

				// add an entry to call each printed phone number
				List numbers = contact.getPhoneNumbers();
				if (TelephonyUtil.isPhoneNumberUsed(person)) {
					for (int j = 0; j < numbers.size(); j++) {
						String number = ((PhoneNumber) numbers.get(j)).getValue();

						// Don't list all the phone numbers which have been already found.
						if (isPhoneNumber && phoneNumbers.contains(unformatPhoneNumber(number))) {
							continue;
						}
						person.setData("matchingPhoneNumber", number); //$NON-NLS-1$
						NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
						nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, contact.getName(), number),
						        NLS.bind(Messages.qfr_call_entry_line2_number, contact.getName(), number) });
						results.add(nqr);
						nqr.setSearchString(text);
					}
				} else {

					// add an entry to call first phone number
					if (numbers.size() > 0) {
						String number = ((PhoneNumber) numbers.get(0)).getValue();

						// Don't list all the phone numbers which have been already found.
						if (isPhoneNumber && phoneNumbers.contains(unformatPhoneNumber(number))) {
							// Only the first number is considered here, so skipping it drops the
							// whole contact.
							continue;
						}

						person.setData("matchingPhoneNumber", number); //$NON-NLS-1$
						NumbersQuickFindResult nqr = new NumbersQuickFindResult(person);
						nqr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, contact.getName(), contact.getName()),
						        NLS.bind(Messages.qfr_call_entry_line2, contact.getName()) });
						results.add(nqr);
						nqr.setSearchString(text);
					}
				}

			}
		}

		// add the matching people with valid phone numbers
		addMatchingPeople(text, results, isPhoneNumber, phoneNumbers);

		return (QuickFindResult[]) results.toArray(new QuickFindResult[results.size()]);
	}

	/**
	 * Add the matching people with valid phone numbers
	 * 
	 * @param text
	 *            the text entered in quick find
	 * @param results
	 *            the results if a name is typed in the quick find bar
	 */
	private void addMatchingPeople(String text, ArrayList results, boolean isPhoneNumber, ArrayList phoneNumbers) {
		if (text == null) {
			return;
		}

		// Get a list of all people known to the client.
		Person[] persons = PeopleUtil.getPersons();

		// Create a pattern to search the person's name
		Pattern matchPattern = Pattern.compile(".*" + text.replaceAll("([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\.\\\\])", "\\\\$1") + ".*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        Pattern.CASE_INSENSITIVE);
		// matchPattern wraps the escaped text in .* and ignores case, so any substring of the name
		// or beautified id matches. For example, "a(b" becomes ".*a\(b.*".
		for (int i = 0; i < persons.length; i++) {

			PersonInternal person = (PersonInternal) persons[i];
			String name = person.getDisplayName();

			// See if contact name appears to match the request
			if (((name != null) && matchPattern.matcher(name).matches())
			        || matchPattern.matcher(PeopleUtil.beautifyContactId(person.getContactId())).matches()) {
				NumbersQuickFindResult qfr = new NumbersQuickFindResult(person);
				qfr.setSearchString(text);
				DirectoryInfo info = person.getDirectoryInfo();
				if (info != null) {
					String phone = (String) info.get("Telephone"); //$NON-NLS-1$
					// Only people with a non-blank Telephone directory value are listed.
					if (phone != null && phone.trim().length() > 0) {
						// Don't list all the phone numbers which have been already found.
						if (isPhoneNumber && phoneNumbers.contains(unformatPhoneNumber(phone))) {
							continue;
						}
						person.setData("matchingPhoneNumber", phone); //$NON-NLS-1$
						if (name == null) {
							name = person.getContactId();
						}
						if (TelephonyUtil.isPhoneNumberUsed(person)) {
							qfr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, name, phone),
							        NLS.bind(Messages.qfr_call_entry_line2_number, name, phone) });
						} else {
							qfr.setResults(new String[] { NLS.bind(Messages.qfr_call_entry_line1, name, name),
							        NLS.bind(Messages.qfr_call_entry_line2, name) });
						}

						results.add(qfr);
					}
				}
			}
		}
	}

	public String getName() {
		return Messages.type_to_find_name;
	}

	/**
	 * Unformats the phone number and removes a leading '+' sign.
	 * 
	 * @param number
	 *            the phone number to handle
	 * @return the unformatted phone number without a leading '+'
	 */
	private String unformatPhoneNumber(String number) {
		// Dropping a leading '+' lets "+15550100" and "15550100" compare equal in phoneNumbers.
		// Null passes through.
		String unformattedNumber = TelephonyCoreUtil.unformatPhoneNumber(number);
		if (unformattedNumber != null && unformattedNumber.startsWith("+")) { //$NON-NLS-1$
			unformattedNumber = unformattedNumber.substring(1);
		}
		return unformattedNumber;
	}

}
