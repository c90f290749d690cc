/*
 * Supplies a checkbox in column 4 of each phone book row, checked when ContactsMgr's cache holds a
 * person for the contact. Checking the box opens AddToContactListDialog, and cancelling it
 * unchecks the box again. Unchecking removes an external contact from the buddy list and shows a
 * notice. The last dialog opened is kept in a static field so handleShutdown can close it.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.AddToContactListDialog;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookViewerEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.rcp.csiviews.viewers.CSITableViewer;
import com.ibm.rcp.jface.viewers.IControlProvider;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PhoneBookControlProvider implements IControlProvider {

	private static final Logger _logger = Logger.getLogger(PhoneBookControlProvider.class.getPackage().getName());

	PhoneBookViewerEx _viewerEx;
	static AddToContactListDialog dialog;

	public PhoneBookControlProvider(PhoneBookViewerEx viewerEx) {
		_viewerEx = viewerEx;

	}

	public Control getCellControl(Object element, int columnIndex) {
		Control cellControl = null;

		// Columns 0 to 3, and any index not listed, get no control and return null.
		switch (columnIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			if (element instanceof DocumentSummary) {

				final Contact row = PhoneBookUtil.getContact(element);
				DocumentSummaryColumn col = PhoneBookUtil.getColumn(element, 1);
				// Column 1 holds the name, so a row with an empty name gets no checkbox.
				if (col.getColumnValue().length() != 0) {
					STableItem tableRow = ((CSITableViewer) _viewerEx.getTableViewer()).getItem(element);
					// An existing cell control is reused. If the item, cell or control lookup
					// throws NullPointerException, the exception is logged and a new checkbox is
					// built.
					try {
						// check if we already have the control
						Control control = tableRow.getCell(columnIndex).getControl();
						if (control != null) {
							return control;
						}
					} catch (NullPointerException e) {
						if (_logger.isLoggable(Level.WARNING))
							_logger.log(Level.WARNING, e.getMessage(), e);
					}
					// we have to recreate control
					final Button checkBox = new Button(_viewerEx.getTable().getBody(), SWT.CHECK | SWT.FLAT);
					checkBox.setSelection(isInContactList(row));
					// The enabled state follows the viewer's content state at the moment the
					// checkbox is created.
					if (_viewerEx.isContentEnabled()) {
						checkBox.setEnabled(true);
					} else {
						checkBox.setEnabled(false);
					}
					checkBox.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent event) {

							if (checkBox.getSelection()) {

								addToContactList(checkBox, row);
							} else {

								// Unchecking changes the list only for a contact that is both in
								// the list and external. Any other contact's box simply stays
								// unchecked.
								if (isInContactList(row)) {
									if (row.isExternal()) {
										ContactsMgr.getInstance().removeContactFromBuddyList(row);
										MessageDialog.openInformation(PhoneBookWindowEx.getWindow().getShell(),
												Messages.title_contact_removed,
												NLS.bind(Messages.message_contact_removed, (row.getName())));
									}

								}
							}

						}
					});

					cellControl = checkBox;
				}
			}
			break;
		}

		return cellControl;
	}

	private boolean isInContactList(Contact entry) {

		if (ContactsMgr.getInstance().getPersonFromCache(entry) != null) {
			return true;
		}
		return false;
	}

	private void addToContactList(Button checkBox, Contact entry) {
		Shell parentShell = PhoneBookWindowEx.getWindow().getShell();
		dialog = new AddToContactListDialog(parentShell, entry);
		int i = dialog.open();

		// Only CANCEL reverts the checkbox. Results 0 and 2 leave it checked.
		switch (i) {
		case 0:
		case 2:
			break;
		case AddToContactListDialog.CANCEL:
			checkBox.setSelection(false);
			break;
		}

	}

	public static void handleShutdown() {

		// The dialog is closed only while its shell exists and is not disposed.
		if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
			dialog.close();
		}

	}

}
