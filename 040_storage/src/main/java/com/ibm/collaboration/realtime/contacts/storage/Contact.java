package com.ibm.collaboration.realtime.contacts.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone book: a person (or an external number) with a name, company, the
 * community it belongs to and its phone numbers. The list getPhoneNumbers() returns is the
 * contact's own, so callers may add to it.
 */
public class Contact {

	private String name;
	private String contactId;
	private String communityId;
	private String communityAlias;
	private String company;
	private boolean external;
	private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityAlias() {
		return communityAlias;
	}

	public void setCommunityAlias(String communityAlias) {
		this.communityAlias = communityAlias;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean isExternal() {
		return external;
	}

	public void setIsExternal(boolean external) {
		this.external = external;
	}

	public List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public void addPhoneNumber(PhoneNumber number) {
		phoneNumbers.add(number);
	}

	public void removePhoneNumber(PhoneNumber number) {
		if (phoneNumbers != null) {
			phoneNumbers.remove(number);
		}
	}
}
