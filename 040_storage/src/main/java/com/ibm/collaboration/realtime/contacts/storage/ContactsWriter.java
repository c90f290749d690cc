/*
 * Turns a ContactsList into XML through XmlGenerator, either as a string for server storage or
 * onto an output stream for the local file. Both entry points build a new generator and share
 * generateContacts, which writes a participants root carrying lastUpdated and one participant
 * element per contact, with nested phone number elements. Contacts that have no phone numbers are
 * left out of the output.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

class ContactsWriter {

	public static final String PARTICIPANTS = "participants";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String PARTICIPANT = "participant";
	public static final String NAME = "name";
	public static final String CANONICAL_NAME = "canonicalname";
	public static final String COMMUNITY_ALIAS = "communityAlias";
	public static final String COMPANY = "company";
	public static final String IS_EXTERNAL = "isExternal";
	public static final String PHONE_NUMBER = "phonenumber";
	public static final String SELECTED = "selected";
	public static final String LABEL = "label";
	public static final String VALUE = "value";
	public static final String PASSCODE = "passcode";
	
	/**
	 * The writer keeps no state between calls, because each call creates its own generator, so the
	 * shared instance can serve several jobs.
	 */
	private static ContactsWriter writer = new ContactsWriter();

	static ContactsWriter getInstance() {
		return writer;
	}

	String getContactsAsString(ContactsList contacts, int indent) {
		// 5000 is only the starting capacity; the buffer grows as needed.
		StringBuffer strBuff = new StringBuffer(5000);
		XmlGenerator x = new XmlGenerator(strBuff, indent, true);
		
		generateContacts(x, contacts);
		
		return strBuff.toString();
	}

	/**
	 * @param contacts
	 * @param indent
	 * @param os
	 * @throws UnsupportedEncodingException
	 */
	void writeContacts(ContactsList contacts, int indent, OutputStream os) throws UnsupportedEncodingException {
		XmlGenerator x = new XmlGenerator(os, indent);

		generateContacts(x, contacts);

		// ContactsStorageMgr also closes the underlying stream in a finally block after this
		// returns.
		x.close();
	}

	/**
	 * @param gen
	 * @param contacts
	 */
	private void generateContacts(XmlGenerator gen, ContactsList contacts) {

		XmlAttribs parts = new XmlAttribs();
		parts.put(LAST_UPDATED, contacts.getLastUpdated());

		gen.addElement(PARTICIPANTS, parts, false);

		// Converting to an array iterates a snapshot, not the live list.
		Object []oarry = contacts.getContacts().toArray();

		if (oarry != null && oarry.length > 0) {
			
			for (int i=0; i<oarry.length; i++) {
				Contact participant = (Contact)oarry[i];
				
				List phones = participant.getPhoneNumbers();

				// A contact with a null or empty phone list is dropped, so after a save and reload
				// it no longer exists in the local file or the server copy.
				if (phones != null && phones.size() > 0) {
					gen.addElement(PARTICIPANT, false);
					gen.addElement(NAME, participant.getName());
					gen.addElement(CANONICAL_NAME, participant.getContactId());
					// Written as null when the contact's community cannot be found; the loader
					// then falls back to the default community.
					gen.addElement(COMMUNITY_ALIAS,getCommunityAlias(participant));
					// Company and passcode are optional elements written only when non-null, while
					// label and value are always written.
					if (participant.getCompany() != null) {
						gen.addElement(COMPANY, participant.getCompany());
					}
					gen.addElement(IS_EXTERNAL, String.valueOf(participant.isExternal()));
					
					addPhoneNumbers(gen, participant);

					gen.endElement(PARTICIPANT);
				}
			}
		}

		gen.endElement(PARTICIPANTS);
	}

	/**
	 * @param participant
	 */
	private String getCommunityAlias(Contact participant) {
		String communityAlias = null;
		
		CommunityInternal community =CommunityUtil.getCommunity(participant.getCommunityId());
		if (community != null) {
			// The alias with user id is what CommunityResolver resolves back to a community id on
			// load.
			communityAlias=community.getAliasWithUserId();
		}
		return communityAlias;
	}

	/**
	 * @param gen
	 * @param participant
	 */
	private void addPhoneNumbers(XmlGenerator gen, Contact participant) {
		Object []oarry = participant.getPhoneNumbers().toArray();
		for (int i=0; i<oarry.length; i++)
		{
			PhoneNumber phone = (PhoneNumber)oarry[i];
			
			XmlAttribs attribs = new XmlAttribs();
			// Each phone number records whether it is the selected one as an attribute rather than
			// a child element.
			attribs.put(SELECTED, phone.isSelected());
			gen.addElement(PHONE_NUMBER, attribs, false);

			gen.addElement(LABEL, phone.getLabel());
			gen.addElement(VALUE, phone.getValue());
			if (phone.getPasscode() != null) {
				gen.addElement(PASSCODE, phone.getPasscode());
			}

			gen.endElement(PHONE_NUMBER);
		}
	}
}
