/*
 * Feeds the phone book table. getElements sorts the Contact list by the model's current sort
 * column and filters it by the window's search text. It turns each match into a DocumentSummary
 * holding id, name, company and phone numbers. Every getPage variant rebuilds the full list, so
 * paging always returns all rows at offset 0. Selection is set by setContactToSelect or
 * setIndexToSelect before a refresh; the chosen row is marked selected and sent to the window's
 * editor, and an empty result resets the editor to a new entry.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookViewerEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.csi.types.CollectionPosition;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.csi.types.SortColumn;
import com.ibm.csi.types.SortDirection;
import com.ibm.rcp.csiviews.providers.CSIPagedContentProvider;
import com.ibm.rcp.csiviews.providers.ICSICollectionModel;
import com.ibm.rcp.jface.viewers.CpException;
import com.ibm.rcp.jface.viewers.PagedContent;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.SortIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;

public class PhoneBookContentProvider extends CSIPagedContentProvider {

	PhoneBookViewerEx _viewerEx; // view part associated with this provider
	ICSICollectionModel model;
	PhoneBookViewerFilter filter;
	private final ContactComparator contactComparator = new ContactComparator();

	/**
	 * The two selection targets exclude each other, because each setter clears the other.
	 * indexToSelect is 1-based, and 0 means "select by contact".
	 */
	private Contact contactToSelect;
	private int indexToSelect;

	public PhoneBookContentProvider(PhoneBookViewerEx viewerEx, ICSICollectionModel collModel) {
		super(null, collModel);
		_viewerEx = viewerEx;
		model = collModel;
	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	public Object[] getElements(Object inputElement) {
		List<Contact> allRows = (List<Contact>) inputElement;
		List<DocumentSummary> matchedRows = new ArrayList<DocumentSummary>();
		boolean matches = true;

		if (allRows.size() > 0) {
			// The list returned may not be the one passed in: with direction NONE it is the
			// manager's full contact list.
			List<Contact> rows = checkSort(allRows);
			DocumentSummary docSum;
			Contact row;
			Contact lastMatched = null;
			int index = 1;
			for (Iterator<Contact> rowIter = rows.iterator(); rowIter.hasNext();) {
				row = rowIter.next();

				// The filter is re-read from the window for each row. With no window open, the
				// filter stored from an earlier call is used.
				PhoneBookWindowEx inst = PhoneBookWindowEx.getWindow();
				if (inst != null) {
					filter = inst.getViewerFilter();
					if (filter == null) {
						filter = new PhoneBookViewerFilter();
					}
				}

				// now perform table row filtering
				matches = true;
				if (filter.getFilterText() == null) {

				} else {
					matches = false;
					// Colons separate alternatives, and a row is kept if any part matches. For
					// example, "ann:bob" keeps rows that ContactsMgr.matches accepts for "ann" or
					// for "bob".
					String[] searchString = filter.getFilterText().split(":");
					for (int i = 0; i < searchString.length; i++) {
						matches = ContactsMgr.getInstance().matches(row, searchString[i],
								filter.isFirstNameMatchingOnly());
						if (matches) {
							break;
						}
					}
				}
				if (matches == true) {
					docSum = new DocumentSummary();
					DocumentSummaryColumn dsCol = null;
					// The position counts matched rows only and starts at 1, so filtered-out rows
					// leave no gaps.
					docSum.setPosition(new CollectionPosition(String.valueOf(index)));
					// The target index is capped at the total row count here, for example 5 rows
					// and index 7 gives 5; a target beyond the matched rows is handled below.
					if (indexToSelect > rows.size()) {
						indexToSelect = rows.size();
					}
					// The contact is found by identity, so contactToSelect must be the same object
					// held in the list. Once it is found, indexToSelect records its position and
					// this branch stops firing for later rows.
					if (indexToSelect == 0 && contactToSelect != null && contactToSelect == row) {
						docSum.setSelected(true);
						indexToSelect = index;
						PhoneBookWindowEx.getWindow().setEntryInEditor(contactToSelect);
					}
					else if (contactToSelect == null && index == indexToSelect) {
						docSum.setSelected(true);
						PhoneBookWindowEx.getWindow().setEntryInEditor(row);
					}
					index++;
					lastMatched = row;
					docSum.setExpanded(false);

					ContactDocumentKey docKey = new ContactDocumentKey(row);
					docSum.setDocumentKey(docKey);

					// select first column
					dsCol = new DocumentSummaryColumn();
					// Column 0 holds the contact id, which the label provider never shows as text.
					dsCol.setColumnValue(row.getContactId());
					docSum.addColumn(dsCol);

					dsCol = new DocumentSummaryColumn();
					dsCol.setColumnValue(row.getName());
					docSum.addColumn(dsCol);

					dsCol = new DocumentSummaryColumn();
					dsCol.setColumnValue(row.getCompany());
					docSum.addColumn(dsCol);

					dsCol = new DocumentSummaryColumn();
					// The formatted numbers are joined with no separator between them.
					dsCol.setColumnValue(formatNumbers(row));
					docSum.addColumn(dsCol);

					matchedRows.add(docSum);
				}

			}
			// A target position beyond the matched rows selects the last matched row.
			if (contactToSelect == null && indexToSelect >= index && lastMatched != null) {
				// For example, if 3 rows match, index ends at 4. A target of 5 then becomes 3, and
				// the last summary is selected.
				indexToSelect = index - 1;
				matchedRows.get(matchedRows.size() - 1).setSelected(true);
				PhoneBookWindowEx.getWindow().setEntryInEditor(lastMatched);
			}
			// When no row passed the filter, the editor switches to a blank entry unless it is
			// already showing one.
			if (matchedRows.size() <= 0) {
				createNewEntryInEditor();
			}
		} else {
			createNewEntryInEditor();
		}

		return matchedRows.toArray();
	}

	/**
	 * no row is selected , so do clean up in edit pane
	 */
	private void createNewEntryInEditor() {
		if (PhoneBookWindowEx.getWindow() != null) {
			if (PhoneBookWindowEx.getWindow().getEditor() != null) {
				if (!PhoneBookWindowEx.getWindow().getEditor().isNewEntry()) {
					PhoneBookWindowEx.getWindow().createNewEntry();
				}
			}
		}
	}

	/**
	 * For an ascending or descending sort, the given list is sorted in place. The header's sort
	 * indicator is updated later on the display thread through asyncExec, and only when it
	 * differs. With no sort column the list is returned unchanged.
	 */
	private List checkSort(List allRows) {
		SortColumn column = model.getCurrentSortColumn();

		if (column != null && column.getDirection() == SortDirection.DESCENDING) {
			contactComparator.setColumn(column);
			Collections.sort(allRows, contactComparator);
			final PhoneBookViewerEx viewer = PhoneBookWindowEx.getWindow().getViewer();
			final STableColumn tableColumn = viewer.getTableViewer().getTable().getColumn(column.getColumn());

			if (tableColumn.getSortInidcator() != SortIndicator.Descending) {

				// setSortIndicator on an ST table column
				viewer.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						tableColumn.setSortIndicator(SortIndicator.Descending);

					}
				});
			}
		} else if (column != null && column.getDirection() == SortDirection.NONE) {

			// NONE discards the given list and uses the manager's contacts in the order the
			// manager returns them.
			allRows = ContactsMgr.getInstance().getAllContacts();
		} else if (column != null && column.getDirection() == SortDirection.ASCENDING) {
			contactComparator.setColumn(column);
			Collections.sort(allRows, contactComparator);
			final PhoneBookViewerEx viewer = PhoneBookWindowEx.getWindow().getViewer();
			final STableColumn tableColumn = viewer.getTableViewer().getTable().getColumn(column.getColumn());

			if (tableColumn.getSortInidcator() != SortIndicator.Ascending) {

				// setSortIndicator on an ST table column
				viewer.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						tableColumn.setSortIndicator(SortIndicator.Ascending);

					}
				});
			}
		}
		return allRows;
	}

	private String formatNumbers(Contact row) {
		List<PhoneNumber> phList = row.getPhoneNumbers();
		int size = phList.size();
		StringBuffer numbers = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PhoneNumber ph = phList.get(i);
			String pass = PhoneBookUtil.formatNumber(ph);
			numbers.append(pass);

		}
		return numbers.toString();
	}

	@Override
	public Object[] getPage() {

		// Always starts from the manager's full contact list, not the model's object.
		return getElements(ContactsMgr.getInstance().getAllContacts());
	}

	@Override
	public PagedContent getInitialPage(int collectionSize) throws CpException {
		return getPage(0, collectionSize);
	}

	@Override
	public PagedContent getNextPage(int currentPageSize, int collectionSize) throws CpException {
		return getPage(currentPageSize, collectionSize);
	}

	@Override
	public PagedContent getPage(int currentPageSize, int collectionSize) throws CpException {

		PagedContent pc = new PagedContent();
		// A DocumentSummary left in the model is replaced by the full contact list, so getElements
		// receives a List.
		if (model != null && model.getObject() instanceof DocumentSummary) {
			model.setObject(ContactsMgr.getInstance().getAllContacts());
		}
		// Every call returns the whole filtered list as one page from offset 0, whatever page
		// sizes are passed.
		if (model != null && model.getObject() instanceof List<?>) {
			Object[] obj = getElements(model.getObject());
			pc.setObjects(obj);
			pc.setStartingOffset(0);
			pc.setTotalObjectCount(obj.length);
		}
		return pc;

	}

	@Override
	public PagedContent getPreviousPage(int currentPageSize, int collectionSize) throws CpException {

		return getPage(currentPageSize, collectionSize);
	}

	public void setContactToSelect(Contact contact) {
		this.contactToSelect = contact;
		indexToSelect = 0;
	}

	public void setIndexToSelect(int index) {
		// For example, 0 becomes 1, which selects the first matched row.
		this.indexToSelect = index + 1;// new index is based on zero
		contactToSelect = null;
	}

}
