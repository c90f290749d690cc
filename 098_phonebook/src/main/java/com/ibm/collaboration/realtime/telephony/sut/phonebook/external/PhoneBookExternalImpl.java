package com.ibm.collaboration.realtime.telephony.sut.phonebook.external;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;

import java.util.Arrays;
import java.util.List;

/**
 * Validates contacts before passing them to the phone book manager. Both managers are singletons
 * fetched once, at construction.
 */
public class PhoneBookExternalImpl implements PhoneBookExternal 
{
	ContactsMgr phoneBookManager = null;
	ContactMgr storageManager = null;

	public PhoneBookExternalImpl()
	{
		phoneBookManager = ContactsMgr.getInstance();
		storageManager = ContactMgr.getInstance();	
	}
	
    /**
     * Method used to create a contact
     * 
     * @param contact
     *
     * @throws InvalidContactException
     */
	@Override
	public void createContact (Contact contact) throws InvalidContactException 
	{
		// Validation throws before anything is added, so a rejected contact changes nothing.
		validateContact(contact);
		phoneBookManager.addContact(contact);		
		// Saved with ContactsMgr.saveRemotely, as updateContact does.
		storageManager.saveContacts(ContactsMgr.saveRemotely);
	}

	
    /**
     * Method used to remove a contact
     *
     * @param contact
     *
     * @return boolean
     */
	@Override
	public boolean removeContact (Contact contact) 
	{
		try
		{
			// Any exception from removal is reported as false rather than thrown.
			phoneBookManager.removeContact(contact);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;		
	}

	
    /**
     * returns list of all contacts in the phone book
     *
     * @return List
     */
	@Override
	public List<Contact> getAllContacts () 
	{
		return storageManager.getAllContacts();
	}

	
    /**
     * returns list of contacts with the given name
     *
     * @param name
     *
     * @return List
     */
	@Override
	public List<Contact> getContactsByName (String name)
	{
		// Arrays.asList returns a fixed-size list, so add and remove on the result throw
		// UnsupportedOperationException.
		return Arrays.asList(phoneBookManager.getContactsByName(name));	
	}

	
    /**
     * returns the contact which contains the specified phone number. 
     *
     * @param number
     *
     * @return Contact
     */
	@Override
	public Contact getContactForNumber (PhoneNumber number)
	{
		return phoneBookManager.getContactForNumber(number);
	}

	
    /**
     * returns the list of contacts with the given name, company.
     *
     * @param name
     * @param  company
     *
     * @return List
     */
	@Override
	public List<Contact> getContactsByNameAndCompany (String name, String company)
	{
		return Arrays.asList(phoneBookManager.getContactsByNameAndCompany(name, company));	
	}

	
    /**
     * Method used to update an existing contact
     * 
     * @param contact1  contains the contact to update
     * @param  contact2 contains the updated contact information for contact1.
     * @throws InvalidContactException
     */
	@Override
	public boolean updateContact(Contact contact1, Contact contact2) throws InvalidContactException 
	{
		// Only the new data is validated. Validation errors propagate as exceptions, while save
		// failures return false.
		validateContact(contact2);
		try
		{
			phoneBookManager.saveContacts(contact1, contact2, ContactsMgr.saveRemotely);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;		
	}

	/*
	 * Helper method to validate a contact.
	 */
	private boolean validateContact(Contact contact)
	{
        // The mandatory check must run first. It guarantees a non-null contact and id, plus a
        // non-empty number list with labels and values. The later checks call startsWith and
        // get(0) on these without null checks.
        if (!validateContactMandatoryAttr(contact))
        	throw new InvalidContactException("Mandatory Input Missing.");            
 		
        if (!validateContactIdFormat(contact.getContactId()))
        	throw new InvalidContactException("Not a valid contact Id");

        if (!validateNumberLabel(contact.getPhoneNumbers()))
        	throw new InvalidContactException("Not a valid label");
        
        if (!validateConfEntry(contact.getPhoneNumbers()))
        	throw new InvalidContactException("Conf type can have only 1 phone number entry");           

        if (!validateNumber(contact.getPhoneNumbers()))
        	throw new InvalidContactException("Not a valid number");

		return true;
	}
	
	
	/*
	 * returns true if all mandatory attributes are present
	 */
	private boolean validateContactMandatoryAttr(Contact contact)
	{
		if ( contact != null && checkNotEmpty(contact.getCommunityId()) && checkNotEmpty(contact.getContactId()) 
				&& checkNotEmpty(contact.getName()) && checkPhoneNumber(contact.getPhoneNumbers()))
			{
				return true;
			}
		return false;
		
	}
	/*
	 * returns true is the contactId is in the expected format
	 */
	private boolean validateContactIdFormat(String contactId)
	{
		// For example, "$xn$5551234" passes and "5551234" fails.
		return (contactId.startsWith("$xn$"));		
	}
	
	
	/*
	 * validates the label input for the phone number
	 */
	private boolean validateNumberLabel(List<PhoneNumber> pNumList)
	{
		// An empty list would give false, but the mandatory check has already rejected it.
		boolean result = false;
		
		for (PhoneNumber pNum : pNumList)
		{
			String label = pNum.getLabel();
			if (!checkNotEmpty(label))
			{
				result = false;
				break;
			} 
			else if(TYPE_HOME.equals(label) 
					|| TYPE_CONF.equals(label)
					|| TYPE_MOBILE.equals(label)
					|| TYPE_OFFICE.equals(label)
					|| TYPE_SIP.equals(label)
					|| TYPE_H323.equals(label))
			{
				result = true;
			}
			else
			{
				result = false;
				break;
			}				
		}
		return result;
	}

	/*
	 * validation conf phone numbers. Should have only 1 entry while being labeled as "Conf"
	 */
	private boolean validateConfEntry(List<PhoneNumber> pNumList)
	{
		// Only the first entry's label decides whether the single-entry rule applies.
		if (pNumList.get(0).getLabel().equals(TYPE_CONF))
			if(pNumList.size()==1)
				return true;
			else 
				return false;
		else
			return true;
	}
	
	/*
	 * validates he phone number input
	 */
	private boolean validateNumber(List<PhoneNumber> pNumList)
	{
		boolean result = false;
		
		for (PhoneNumber pNum : pNumList)
		{
			String label = pNum.getLabel();			
			String number = pNum.getValue();

			// SIP and H.323 labels accept their own URI form or a plain number. Every other label
			// accepts a tel URI or a plain number.
			if (TYPE_SIP.equals(label)) {
				result = TelephonyCoreUtil.isSipUri(number) || isPhoneNumber(number);
			} else if (TYPE_H323.equals(label)) {
				result = TelephonyCoreUtil.isH323Uri(number) || isPhoneNumber(number);
			} else {
				result = TelephonyCoreUtil.isTelUri(number) || isPhoneNumber(number);
			}
			
			if (!result)
			{
				result = false;
				break;
			}
		}
		return result;
	}
	


	private boolean isPhoneNumber(String number) {
	    // Everything from the first "@" on is dropped, and one leading "+" is skipped. For
	    // example, "+4420*12#@host" checks "4420*12#" and passes, while "555-1234" fails on the
	    // hyphen. An empty remainder such as "+" also passes.
	    if (number != null && number.indexOf("@") != -1) {
	        number = number.substring(0, number.indexOf("@"));
	    }
		String browsableString;
		browsableString = number.substring((number.startsWith("+") ? 1 : 0));

		for (int i = 0, length = browsableString.length(); i < length; i++) {
			char c = browsableString.charAt(i);
			if (Character.isDigit(c) || c == '#' || c == '*') {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/*
	 * check if the string is empty or not.
	 */
	private boolean checkNotEmpty(String str)
	{
		// A string of only whitespace counts as not empty.
		if (str==null || str.equals(""))
			return false;
		else
			return true;		
	}
	
	/*
	 * check is the phone number list obj is valid or not .
	 */
	private boolean checkPhoneNumber(List<PhoneNumber> pNumList)
	{
		boolean result = false;
		
		// Every entry needs both a label and a value. One incomplete entry fails the whole list.
		if(pNumList==null || pNumList.size() < 1)
		{
			return result;
		}

		for(PhoneNumber pNum : pNumList)
		{
			if(checkNotEmpty(pNum.getLabel()) && checkNotEmpty(pNum.getValue()))
				result = true;
			else
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
}
