/*
 * Wraps a Contact as a document key so that each table row carries its contact; the unique id is
 * the contact's id, read at the moment it is requested.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.csi.keys.IDocumentKey;

public class ContactDocumentKey implements IDocumentKey{
	Contact c = null;

    public ContactDocumentKey(Contact c){
    	this. c = c;
    }

    public String getUniqueId() {
    	return c.getContactId();
    }
    
    public Contact getContact(){
    	return c;
    }
    
    public static ContactDocumentKey getContactDocumentKey(Contact c){
    	return new ContactDocumentKey(c);
    }
}
