package com.ibm.collaboration.realtime.telephony.sut.phonebook.external;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;

import java.util.List;

/**
 * External API to the phone book functionality
 */
public interface PhoneBookExternal 
{
	// valid types for the label in PhoneNumber should be one of the below
	public static final String TYPE_HOME = "Home";
	public static final String TYPE_OFFICE = "Office";
	public static final String TYPE_MOBILE = "Mobile";
	/**
	 * Validation compares labels with exact, case-sensitive equals. Changing any of these strings
	 * rejects contacts that use the old text.
	 */
	public static final String TYPE_SIP = "Computer (SIP URI)";
	public static final String TYPE_H323 = "A/V Conferencing Device (h323)";
	/**
	 * When the first number carries this label, the contact may hold only that one number.
	 */
	public static final String TYPE_CONF = "Conf";   
	
    /**
     * Method used to create a contact
     * 
     * @param contact
     *
     * @throws InvalidContactException
     */
    public void createContact (Contact contact) throws InvalidContactException;

    /**
     * Method used to remove a contact
     *
     * @param contact
     *
     * @return boolean
     */
    public boolean removeContact (Contact contact);

    /**
     * returns list of all contacts in the phone book
     *
     * @return List
     */
    public List<Contact> getAllContacts ();

    /**
     * returns list of contacts with the given name
     *
     * @param name
     *
     * @return List
     */
    public List<Contact> getContactsByName (String name);

    /**
     * returns the contact which contains the specified phone number. 
     *
     * @param number
     *
     * @return Contact
     */
    public Contact getContactForNumber (PhoneNumber number);

    /**
     * returns the list of contacts with the given name, company.
     *
     * @param name
     * @param  company
     *
     * @return List
     */
    public List<Contact> getContactsByNameAndCompany (String name, String company);
    
    /**
     * Method used to update an existing contact
     * 
     * @param contact1
     * @param  contact2
     *
     * @throws InvalidContactException
     */
    public boolean updateContact(Contact contact1, Contact contact2) throws InvalidContactException;
}
