/*
 * Finds people from PeopleUtil whose display name or formatted contact id contains the search
 * text, ignoring case, and returns them as person results. People flagged as telephone numbers are
 * left out. Each result keeps the person as its data, along with the search text, and is ranked 0
 * when the person's status is 0 and 100 otherwise.
 */
package com.ibm.collaboration.realtime.quickfind.services;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class QuickFindPersonCache implements QuickFindCache {

	public QuickFindResult[] search(String searchString) {
		Person[] persons = PeopleUtil.getPersons();
		// escape any regular expression symbols that the user may have supplied
		String pattern = ".*" + searchString.replaceAll("([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\.\\\\])", "\\\\$1") + ".*";

		//get the parsed version of the pattern
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		// The escaping above puts a backslash before each listed symbol, so "a+b" becomes
		// ".*a\+b.*". Characters outside that list, such as '-', pass through unescaped.
		LinkedList<QuickFindResult> list = new LinkedList<QuickFindResult>();
		for(int i = 0; i < persons.length; i++) {
			// add the person if we aren't excluding them and the name matches the search filter.
			if (!isExcludedPerson(persons[i]) && (p.matcher(persons[i].getDisplayName()).matches() 
					|| p.matcher(PeopleUtil.beautifyContactId(persons[i].getContactId())).matches())) {
				QuickFindPersonResult qfpr = new QuickFindPersonResult(persons[i]);
				qfpr.setData(persons[i]);
				qfpr.setSearchString(searchString);
				// Status 0 gets the lower rank, which lets callers order these people after
				// others.
				if(persons[i].getStatus() == 0) {
					qfpr.setRank(0);
				}else{
					qfpr.setRank(100);
				}
				list.add(qfpr);				
			}
		}
		return list.toArray(new QuickFindResult[list.size()]);
	}

	public String getName() {
		return "People Cache";
	}

	/**
	 * Requires every Person to be a PersonInternal, because the cast throws ClassCastException for
	 * any other implementation.
	 */
	private boolean isExcludedPerson(Person person) {
		return ((PersonInternal)person).isTelephoneNumber();
	}

}
