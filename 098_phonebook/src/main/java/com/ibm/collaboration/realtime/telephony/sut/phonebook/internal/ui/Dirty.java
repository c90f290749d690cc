package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.rcp.swt.swidgets.SToolItem;

/**
 * Specifies what portion of a contact has been modified. This is used to
 * determine whether a contact really needs to be saved.
 */

class Dirty {
	/**
	 * Each flag covers one part of the entry; the entry counts as dirty when any flag is set.
	 */
	boolean _name = false;
	boolean _company = false;
	boolean _contactLookup = false;
	boolean _numbers = false;

	/**
	 * Return the current name state
	 * 
	 * @return Boolean flag
	 */
	public boolean isName() {
		return _name;
	}

	/**
	 * Returns whether any portion of the entry has been updated
	 * 
	 * @return Boolean flag
	 */
	public boolean isDirty() {
		return (_name || _company || _contactLookup || _numbers);
	}

	/**
	 * Set the current dirty state for all aspects
	 * 
	 * @param dirty
	 *            Boolean flag
	 */
	public void setDirty(final boolean dirty) {
		// Setting all parts at once, such as clearing them, refreshes the toolbar only once.
		_name = dirty;
		_company = dirty;
		_contactLookup = dirty;
		_numbers = dirty;
		refreshSaveCancelItems();

	}

	/**
	 * Set the name dirty state
	 * 
	 * @param dirty
	 *            Boolean flag
	 */
	public void setName(final boolean dirty) {
		_name = dirty;
		refreshSaveCancelItems();
	}

	/**
	 * Return the current company state
	 * 
	 * @return Boolean flag
	 */
	public boolean isCompany() {
		return _company;
	}

	/**
	 * Set the company dirty state
	 * 
	 * @param dirty
	 *            Boolean flag
	 */
	public void setCompany(final boolean dirty) {
		_company = dirty;
		refreshSaveCancelItems();
	}

	/**
	 * Return the current contact lookup state
	 * 
	 * @return Boolean flag
	 */
	public boolean isContactLookup() {
		return _contactLookup;
	}

	/**
	 * Set the contact lookup dirty state
	 * 
	 * @param dirty
	 *            Boolean flag
	 */
	public void setContactLookup(final boolean dirty) {
		_contactLookup = dirty;
		refreshSaveCancelItems();
	}

	/**
	 * Return the current numbers state
	 * 
	 * @return Boolean flag
	 */
	public boolean isNumbers() {
		return _numbers;
	}

	/**
	 * Set the numbers dirty state
	 * 
	 * @param dirty
	 *            Boolean flag
	 */
	public void setNumbers(final boolean dirty) {
		_numbers = dirty;
		refreshSaveCancelItems();
	}

	/**
	 * Enables or disables the save and cancel buttons based on the dirty state
	 * of this item.
	 */
	private void refreshSaveCancelItems() {
		// Save and Cancel are enabled together, and only while some part of the entry is dirty.
		boolean dirty = isDirty();
		// Requires the phone book window and its editor toolbar to exist; every setter calls this.
		SToolItem saveItem = PhoneBookWindowEx.getWindow().getEditorToolbar()
				.getSaveItem();

		if (!saveItem.isDisposed()) {
			saveItem.setEnabled(dirty);
		}
		SToolItem cancelItem = PhoneBookWindowEx.getWindow().getEditorToolbar()
				.getCancelItem();
		if (!saveItem.isDisposed()) {
			cancelItem.setEnabled(dirty);
		}
	}
}
