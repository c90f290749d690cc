package com.ibm.collaboration.realtime.telephony.sut.phonebook.external.util;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;

public class PhoneBookExternalUtil {
    
    /**
     * Creates an external user contact ID
     * 
     * @return the external user contact ID
     */
    public static String createExternalUserContactId() {
	// The ID comes from the shared ContactsMgr instance.
	return ContactsMgr.getInstance().createExternalNumberContactId();
    }

    /**
     * Creates a copy of the Contact object
     * 
     * @param contact
     * @return a copy of the Contact object
     */
    public static Contact copyContact(Contact contact) {
	Contact newContact = new Contact();
	newContact.setCommunityAlias(contact.getCommunityAlias());
	newContact.setCommunityId(contact.getCommunityId());
	newContact.setCompany(contact.getCompany());
	// The copy keeps the same contact ID, so both objects stand for the same phone book entry.
	newContact.setContactId(contact.getContactId());
	newContact.setIsExternal(contact.isExternal());
	newContact.setName(contact.getName());
	newContact.setPhoneNumbers(contact.getPhoneNumbers());
	return newContact;
    }
}
