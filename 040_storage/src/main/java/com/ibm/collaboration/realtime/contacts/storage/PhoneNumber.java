package com.ibm.collaboration.realtime.contacts.storage;

/**
 * One phone number of a contact: its label (office, mobile...), the number or address itself, an
 * optional passcode, and whether it is the contact's selected number.
 */
public class PhoneNumber {

	private String label;
	private String value;
	private String passcode;
	private boolean selected;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
