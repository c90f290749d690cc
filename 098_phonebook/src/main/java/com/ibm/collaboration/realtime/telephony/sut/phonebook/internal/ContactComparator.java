/*
 * Orders two Contact objects for table sorting by the text of one column, name or company, using
 * an ICU Collator so the order follows the locale's rules. setColumn must be called first to pick
 * the column and direction; until then column is null and compare returns 0 for every pair. A
 * missing value compares as an empty string, and a descending direction negates the result.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookColumn;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.csi.types.FolderDesignColumn;
import com.ibm.csi.types.SortColumn;
import com.ibm.csi.types.SortDirection;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

public class ContactComparator implements Comparator {
	ContactsMgr _manager = ContactsMgr.getInstance();
	private FolderDesignColumn column;
	String direction = SortDirection.ASCENDING.getName();

	@Override
	public int compare(Object o1, Object o2) {
		// With direction NONE every pair is equal, so Collections.sort, which is stable, leaves
		// the list in its input order.
		if (direction.equalsIgnoreCase(SortDirection.NONE.getName()))
			return 0;
		int retVal = 0;
		String value1 = null;
		String value2 = null;
		if (column != null) {
			Contact contact1 = (Contact) o1;
			Contact contact2 = (Contact) o2;
			// The display name is matched against the localized titles. Any other column leaves
			// both values null, so both become "" and compare equal.
			if (column.getDisplayName().trim().equals(Messages.title_name)) {

				value1 = contact1.getName();
				value2 = contact2.getName();
			} else if (column.getDisplayName().trim().equals(Messages.title_company)) {

				value1 = contact1.getCompany();
				value2 = contact2.getCompany();
			}
			value1 = value1 == null ? "" : value1;
			value2 = value2 == null ? "" : value2;

			retVal = Collator.getInstance().compare(value1, value2);
			if (direction.equals(SortDirection.DESCENDING.getName())) {
				retVal *= -1;
			}
		}
		return retVal;
	}

	/**
	 * A null argument keeps the previous column and direction.
	 */
	public void setColumn(SortColumn column) {
		if (column != null) {
			this.column = PhoneBookColumn.getColumn(column.getColumn());
			direction = column.getDirection().getName();
		}
	}

}
