package com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook;

import com.ibm.collaboration.realtime.contacts.storage.Contact;

/**
 * Interface for phone book integration plug NCallhistory with systems'
 * phone book equivalent.
 */
public interface IPhoneBookIntg {
	/**
	 * Creates a phone book entry for a non existent contact.
	 * 
	 * @param firstName for entry
	 * @param lastName for entry
	 * @param phoneNumber for entry
	 * @param company for entry
	 */
	public void createNewEntry(String firstName, String lastName, String phoneNumber, String company);

	/**
	 * Creates a phone book entry for <code>contact</code> provided.
	 * 
	 * @param contact to store in phone book
	 */
	public void addContact(Contact contact);

	/**
	 * Show system phone book.
	 * 
	 */
	public void showPhonebook();
}
