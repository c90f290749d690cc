/*
 * Connects the call history to the phone book by passing work to the ContactsMgr singleton. New
 * entries and added contacts are saved at once, using the shared saveRemotely flag. showPhonebook
 * opens the phone book window only when the local telephony person is not offline; otherwise it
 * disables the window.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;

/**
 * This class implements the interface method to create a new contact 
 */ 
public class PhoneBookIntg implements IPhoneBookIntg
{

    public void createNewEntry(String name, String contactId, String communityId, String numbers)
    {
        // Reuses a contact with the same name, community and id, or else creates one; numbers
        // "123/456" become two phone numbers.
        ContactsMgr.getInstance().addContact(name,contactId, communityId, numbers);
        ContactsMgr.getInstance().saveContacts(ContactsMgr.saveRemotely);
    }

    /**  (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg#showPhonebook()
     */
    public void showPhonebook()
    {
        Person person = PhoneBookUtil.getTelephonyLocalPerson();
    
        // status 0: offline
        if(person.getStatus() == 0){
        PhoneBookWindowEx.getWindow().setPhoneBookEnabled(false);
        }else{
        PhoneBookWindowEx.show();
        }
    }
    
    /**  (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg#addContact(com.ibm.collaboration.realtime.contacts.storage.Contact)
     */
    public void addContact(Contact contact){
        // The override tells the phone book listeners about the full contact list before the save.
        ContactsMgr.getInstance().addContact(contact);
        ContactsMgr.getInstance().saveContacts(ContactsMgr.saveRemotely); 
    
    }

}
