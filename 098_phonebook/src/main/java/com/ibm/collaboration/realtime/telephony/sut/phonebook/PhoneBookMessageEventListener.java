/*
 * Routes incoming message events to phonebook actions: a show-dialog request naming "phonebook"
 * opens the window, SUT Lite enable and disable events are handed to PhoneBookUtil, and an
 * add-entry event builds a Contact from the event's properties. The contact's person record is
 * filled in on the calling thread, while adding, showing and saving run later on the display
 * thread through asyncExec.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

/**
 * message event listener. Shows the phonebook, toggles the SUT Lite phonebook UI
 * and adds phonebook entries on request.
 */

public class PhoneBookMessageEventListener extends MessageEventAdapter {
	private static final String PHONEBOOK_ACTION_ADD = "add";

	/**
	 * Returns false for every event, including the ones it acts on.
	 */
	public boolean handleMessageEvent(MessageEvent messageEvent) {
		
		if ( messageEvent.matches(MessageEventConstants.ImVoiceShowDialog) ) {
			String dialog = (String) messageEvent.getProperty("dialog");
			if ( dialog.equalsIgnoreCase("phonebook") ) {
				// Window work is queued with asyncExec so it runs on the display thread rather
				// than on the thread that delivered the event.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						PhoneBookWindowEx.show();
					}
				});
			}
		}
		else if (messageEvent.matches(MessageEventConstants.SutLiteEnabled)) {
			PhoneBookUtil.handleSutLiteEnabled();
		}
		else if (messageEvent.matches(MessageEventConstants.SutLiteDisabled)) {
			PhoneBookUtil.handleSutLiteDisabled();
		}
		else if (messageEvent.matches(MessageEventConstants.PhonebookAddEntry)) {
				String name = (String)messageEvent.getProperty("name");
				if(name == null) name = ""; 

				String number = (String)messageEvent.getProperty("number");
				String communityId  = (String)messageEvent.getProperty("communityId");
				String id  = (String)messageEvent.getProperty("contactId");
				String company  = (String)messageEvent.getProperty("company");
				String passcode  = (String)messageEvent.getProperty("passcode");
				Boolean external = (Boolean)messageEvent.getProperty("isExternal");
				final String numType  = (String)messageEvent.getProperty("numType");
				final Boolean showPhoneBook = (Boolean)messageEvent.getProperty("showPhoneBook");
				
				// generate an id when none was passed
				if ( id == null || id.length() == 0 ) id = 	TelephonyCoreUtil.createExternalNumberContactId().toLowerCase();
				
				
				final Contact contact = new Contact();
				contact.setName(name);
				contact.setCompany(company);
				contact.setContactId(id);
				contact.setCommunityId(communityId);
				contact.setIsExternal(external);
				// A phone number is attached only when the number property is non-empty; without a
				// numType it gets the localized work label, so an event with number "555" and no
				// type yields one work number.
				if ( ( number != null ) && ( number.length() != 0 )  ) {
					PhoneNumber pn = new PhoneNumber();
					pn.setValue(number);
					pn.setPasscode(passcode);
					pn.setLabel( numType == null ? Messages.numType_work : numType );
					contact.addPhoneNumber(pn);
				}
				

				// Passing false skips the contact-cache lookup, so the person comes from
				// TelephonyCoreUtil and its directory info receives the contact's name, company
				// and a number.
				PhoneBookUtil.populatePersonFromContact(contact, false);
				
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						ContactsMgr.getInstance().addContact(contact);
						if ( showPhoneBook == null || showPhoneBook == true ) {  // shown by default when the property is missing
							PhoneBookWindowEx.show();
						}

						// Contacts are saved only with a non-empty name and at least one number;
						// the name is never null here because a missing name property became an
						// empty string.
						if ( contact.getName().length() != 0 && !(contact.getPhoneNumbers().isEmpty()) ) {
						    ContactMgr.getInstance().saveContacts(ContactsMgr.saveRemotely);
						}
					}
				});
		}

		return false;
	}
}
