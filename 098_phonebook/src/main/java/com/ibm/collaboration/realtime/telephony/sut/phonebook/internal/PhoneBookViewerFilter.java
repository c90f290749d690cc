/*
 * Holds the table's search state: the filter text in lower case, or null to show every row, and a
 * flag that limits matching to first names. The content provider reads both while it builds rows.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

public class PhoneBookViewerFilter {
	private String _filterText;
	private boolean _firstNameMatchingOnly;

	public void showAllEntries() {
		_filterText = null;
		
	}

	public void showEntries(String filterText) {
		_filterText = filterText.toLowerCase();
		
	}

	public void setFirstNameOnlyFilter(boolean isFirstNameMatchingOnly) {
		_firstNameMatchingOnly = isFirstNameMatchingOnly;
		
	}

	public String getFilterText() {
	
		return _filterText;
	}

	public boolean isFirstNameMatchingOnly() {
		
		return _firstNameMatchingOnly;
	}

}
