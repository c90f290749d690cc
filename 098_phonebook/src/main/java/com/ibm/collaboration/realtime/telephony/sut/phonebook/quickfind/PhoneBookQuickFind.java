/*
 * Answers quick-find searches from the phone book by turning every matching phone number into a
 * result for calling that number. search checks whether the query looks like a phone number and
 * asks the ContactsMgr singleton either for matching numbers or for matching contacts. It then
 * passes each number found to addNumberResult. That method resolves the number's contact and
 * person and builds one NumbersQuickFindResult per number. The result list is created lazily and
 * passed back and forth through these calls, so search returns null, not an empty array, when no
 * phone number is found.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.quickfind;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.quickfind.NumbersQuickFindResult;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class PhoneBookQuickFind implements QuickFindCache {
	/**
	 * The logger is named after the package, not the class, so package-level logging configuration
	 * controls it.
	 */
	private static final Logger _logger = Logger.getLogger(PhoneBookQuickFind.class.getPackage().getName());

	public PhoneBookQuickFind() {
		super();
	}
	/**
	 * The fully-qualified class name serves as this cache's identifier.
	 */
	public String getName() {
		return PhoneBookQuickFind.class.getName();
	}

	/**
	 * A contact with several numbers yields one result per number, and the same search string is
	 * stored on every result.
	 */
	public QuickFindResult[] search(String searchString) {
		
		QuickFindResult[] results = null;
		List<QuickFindResult> resultsList = null;
		
		// This check picks the lookup: number-like text is matched against numbers, and anything
		// else is matched against contact entries.
		boolean searchingForNumber = TelephonyCoreUtil.isPhoneNumber(searchString);
		
		ContactsMgr contactsMgr = ContactsMgr.getInstance();
		if (searchingForNumber) {
			List<PhoneNumber> searchResults = contactsMgr.getMatchingNumbers(searchString);
			for (PhoneNumber number : searchResults) {
				resultsList = addNumberResult(resultsList, number, searchString);
			}
		} else {
			List<Contact> searchResults = contactsMgr.getMatchingEntries(searchString);
			for (Contact contact : searchResults) {
				// The double cast turns the untyped list into a List<PhoneNumber> without a check,
				// so an element of another type fails only when the loop reads it.
				for (PhoneNumber number : (List<PhoneNumber>) (List) contact.getPhoneNumbers()) {
					resultsList = addNumberResult(resultsList, number, searchString);
				}
			}
		}
		
		// The list stays null when no number was ever passed to addNumberResult, and in that case
		// search returns null.
		if (resultsList!=null) {
			results = resultsList.toArray(new QuickFindResult[resultsList.size()]);
		}
		return results;
	}
    
    /**
     * This method may receive a null list and returns the list it used, so callers must keep the
     * returned reference. That is how search builds up its list.
     */
    private List<QuickFindResult> addNumberResult(List<QuickFindResult> resultsList, PhoneNumber phoneNumber, String searchString) {
    	
    	if (resultsList==null) {
    		resultsList = new ArrayList<QuickFindResult>();
		}
    	
    	// Get the essentials for this entry 
    	String number = phoneNumber.getValue();
    	// An empty or null number adds nothing, but the list has already been created, so search
    	// then returns an empty array instead of null.
    	if (number==null || number.length()==0) {
    		// Nothing to do, exit
    		return resultsList;
    	}
 		Contact contact = ContactsMgr.getInstance().getContactForNumber(phoneNumber);
 		String contactId = contact.getContactId();
 		boolean contactIsExternal = contact.isExternal();
 		// Without an ID, a fresh external number contact ID is used and the contact is treated as
 		// external. This way the person lookup below still gets an ID to resolve.
 		if (contactId==null) {
 			// No contact ID: generate an external one now.
    		if (_logger.isLoggable(Level.FINE))
    			_logger.fine("addNumberResult: "+contact.getName()+" has no contact ID, generating one");
    		contactId = TelephonyCoreUtil.createExternalNumberContactId();
     		contactIsExternal=true;
 		}
 		
 		// Get the person associated with this contactId
 		PersonInternal person = TelephonyCoreUtil.getPersonForContact(contactId,contact.getCommunityId(), contactIsExternal);
 		// External persons take their display name from the phone book contact's name, which
 		// overwrites any earlier value.
 		if (person != null && person.isExternal()) {
 			person.setDisplayName(contact.getName());
 		}

 		// Create the results to display to the user
		String text_call = NLS.bind(Messages.text_call, number);
		String display_name = null;
	
		// Add an entry for call a number
		if (person != null) {
			// For a person shown as "Ann" and number 5551234, the first line is "Ann", four
			// spaces, then the text_call message bound to 5551234.
			display_name = person.getDisplayName() + "    " + text_call;
		} else {
			display_name = text_call;
		}
		
		// Attach the matching phone number to the person
		if (person != null) {
			// Stores the number that matched on the person under the key "matchingPhoneNumber", so
			// code handling the selected person can tell which of its numbers was found.
			person.setData("matchingPhoneNumber", number);
		}
		
		// Create the result object
		QuickFindResult result = new NumbersQuickFindResult(person);
		result.setData(person);
		// Slot 0 holds the person-qualified label and slot 1 holds the bare call text. When no
		// person was found, both slots hold the same text.
		String[] displayNames = new String[2];
		displayNames[0] = display_name; // Call person (phone number)
		displayNames[1] = text_call; // Call the phone number
		result.setResults(displayNames);
		result.setSearchString(searchString);
		resultsList.add(result);

    	return resultsList;
    }
}
