/*
 * Supplies cell text and images for the phone book table from the DocumentSummary rows built by
 * the content provider. Text is the summary's column value at the same index. Column 0, the
 * contact id, and indices outside 0 to 3 stay empty. Column 4 shows a check-mark image when
 * PhoneBookUtil reports the contact is in the contact list.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.csi.types.FolderDesign;
import com.ibm.rcp.csiviews.providers.CSILabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class PhoneBookLabelProvider extends CSILabelProvider {
	private final FolderDesign fd;
	final static String ICON_CALL = "images/available.png";
	final static String ICON_CHECKED = "images/Checkmark_14x14.png";
	final static String ICON_UNCHECKED = "images/Unchecked_12x12.png";

	public PhoneBookLabelProvider(FolderDesign fd) {
		super(null);
		this.fd = fd;
	}

	public String getColumnText(Object element, int columnIndex) {
		String colVal = "";
		if (element instanceof DocumentSummary) {

			boolean isDocSum = false;
			DocumentSummary docSum = null;
			if (element instanceof DocumentSummary) {
				docSum = (DocumentSummary) element;
				isDocSum = true;
			}

			// Only columns 1 to 3 can yield text. For example, index 4 returns "", so the checkbox
			// column has no label.
			if (columnIndex < 0 || columnIndex >= 4)
				return colVal;

			// A null result from the inherited design-column lookup leaves the text empty.
			if (getDesignColumnElements(columnIndex) != null) {
				switch (columnIndex) {
				case 0:
					// first column is not shown ,so do nothing
					break;
				default:
					if (isDocSum) {
						colVal = getDocumentSummaryText(docSum, columnIndex);
					}
					break;
				}
			}
		}
		return colVal;
	}

	private String getDocumentSummaryText(DocumentSummary docSum, int columnIndex) {
		String retVal = "";
		if (docSum != null) {
			List dsColList = docSum.getColumns();
			// Checking the column count first means a summary with fewer columns than the index
			// yields "".
			if (dsColList != null && dsColList.size() > columnIndex) {
				DocumentSummaryColumn col = (DocumentSummaryColumn) docSum.getColumns().get(columnIndex);
				if (col != null) {
					retVal = col.getColumnValue();
				}
			}
		}
		return retVal;
	}

	public void dispose() {
	}

	/**
	 * Only these three property names cause a label update.
	 */
	public boolean isLabelProperty(Object element, String property) {
		if ("Name".equals(property))
			return true;
		if ("Company".equals(property))
			return true;
		if ("phone_numbers".equals(property))
			return true;
		return false;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Contacts that are not in the list, and every other column, get a null image.
		if (element instanceof DocumentSummary && columnIndex == 4) {
			Contact contact = PhoneBookUtil.getContact(element);
			if (PhoneBookUtil.isInContactList(contact)) {
				return PhoneBookUtil.getImage(ICON_CHECKED);
			}
		}

		return null;
	}
}
