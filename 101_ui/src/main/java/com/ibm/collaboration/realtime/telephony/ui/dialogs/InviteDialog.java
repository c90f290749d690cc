/*
 * Builds a two-column invitation dialog: the left column holds a quick-find search box and a form
 * for a new contact's name, phone label and number, and the right column holds the invitees table,
 * a remove button and the OK and Cancel buttons. createContents lays out every widget and then
 * calls addExtraColumnToTable, createRemoveButton and createButtonsForButtonBar in that order. The
 * later two steps reach into _participantsTable, so it must already exist when they run. Listeners
 * set up in createRemoveButton, together with refreshSendButton, keep the remove button and the OK
 * button in step with the table's selection and contents.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogKeyListener;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class InviteDialog extends BasicInviteDialog {
	private InviteDialogQuickFindWidget _quickFindText;
	private Text _newName;
	/**
	 * Drop-down of phone labels (office, mobile, home); the first entry is selected when the
	 * widget is built.
	 */
	private Combo _newPhoneLbl;
	private Text _newPhoneNumber;
	
	private Button _saveToAddressBook;
	private Button _removeSelectedButton;
	
	/**
	 * Replaces the inherited key listener with one bound to this dialog. createButtonsForButtonBar
	 * later attaches it to OK and Cancel, so it has to be set before the contents are created.
	 */
	public InviteDialog(Shell parentShell) {
		super(parentShell);
		keyListener = new InviteDialogKeyListener(this);
	}
	
    /**
     * Does not call the superclass version, so the returned container is the whole content. The OK
     * and Cancel buttons are built inside the right column rather than in a separate bottom bar.
     */
    protected Control createContents(Composite parent) {
        Composite gridContainer = new Composite(parent, SWT.NONE);
        gridContainer.setLayout(new GridLayout(2, false));
        gridContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite leftSide = new Composite(gridContainer, SWT.NONE);
        leftSide.setLayout(new GridLayout(1, false));
        leftSide.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite rightSide = new Composite(gridContainer, SWT.NONE);
        rightSide.setLayout(new GridLayout(1, false));
        rightSide.setLayoutData(new GridData(GridData.FILL_BOTH));
        // This GridData gets a 200-pixel width hint and is used for the name field. A fresh
        // GridData is made before the phone number field, so the two fields never share one layout
        // object.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        Composite findExistingContactArea = new Composite(leftSide, SWT.NONE);
        // The gray backgrounds mark the find area and the create area as separate groups; each
        // child label copies its area's color so it blends in.
        findExistingContactArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        findExistingContactArea.setLayout(new GridLayout(1, false));
        Label findExistingContactLbl = new Label(findExistingContactArea, SWT.NONE);
        findExistingContactLbl.setText("Find Existing Contact");
        findExistingContactLbl.setBackground(findExistingContactArea.getBackground());
        // createQuickFindWidget comes from the superclass; its result is kept in _quickFindText
        // and takes the find area's gray background.
        _quickFindText = createQuickFindWidget(findExistingContactArea);
        _quickFindText.setBackground(findExistingContactArea.getBackground());
        Composite createNewContactArea = new Composite(leftSide, SWT.NONE);
        createNewContactArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        createNewContactArea.setLayout(new GridLayout(1, false));
        createNewContactArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label createNewContactLbl = new Label(createNewContactArea, SWT.NONE);
        createNewContactLbl.setText("Create New Contact");
        createNewContactLbl.setBackground(createNewContactArea.getBackground());
        Composite nameArea = new Composite(createNewContactArea, SWT.NONE);
        nameArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        nameArea.setLayout(new GridLayout(2, false));
        Label nameLbl = new Label(nameArea, SWT.NONE);
        nameLbl.setText("Name: ");
        nameLbl.setBackground(createNewContactArea.getBackground());
        _newName = new Text(nameArea, SWT.BORDER);
        gd.widthHint = 200;
        _newName.setLayoutData(gd);
        Composite phoneNumberArea = new Composite(createNewContactArea, SWT.NONE);
        phoneNumberArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        phoneNumberArea.setLayout(new GridLayout(2, false));
        _newPhoneLbl = new Combo(phoneNumberArea, SWT.BORDER | SWT.DROP_DOWN);
        String[] s = { Messages.office, Messages.mobile, Messages.home };
        _newPhoneLbl.setItems(s);
        _newPhoneLbl.select(0);
        _newPhoneNumber = new Text(phoneNumberArea, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 100;
        _newPhoneNumber.setLayoutData(gd);
        _saveToAddressBook = new Button(createNewContactArea, SWT.CHECK);
        _saveToAddressBook.setText("Save to Sametime PhoneBook");
        _saveToAddressBook.setBackground(createNewContactArea.getBackground());
        Composite addArea = new Composite(createNewContactArea, SWT.NONE);
        addArea.setLayout(new GridLayout(1, false));
        gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        addArea.setLayoutData(gd);
        Button addContact = new Button(addArea, SWT.PUSH);
        addContact.setText("Add >>>");
        addArea.setBackground(createNewContactArea.getBackground());
        Label inviteesLbl = new Label(rightSide, SWT.NONE);
        inviteesLbl.setText("Invitees: ");
        // _participantsTable is an inherited field. It must be assigned here, before
        // addExtraColumnToTable and createRemoveButton, because both of them dereference it.
        _participantsTable = new ParticipantsTable(rightSide, SWT.NONE);
        gd = new GridData();
        // A fixed 150-pixel height hint keeps the invitee list at a set height instead of letting
        // it grow with the dialog.
        gd.heightHint = 150;
        _participantsTable.setLayoutData(gd);
        addExtraColumnToTable();
        createRemoveButton(rightSide);
        Composite buttonsArea = new Composite(rightSide, SWT.NONE);
        buttonsArea.setLayout(new GridLayout(2, false));
        gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        buttonsArea.setLayoutData(gd);
        // buttonsArea is a two-column grid aligned to END, so OK and Cancel sit side by side at
        // the right edge of the right column.
        createButtonsForButtonBar(buttonsArea);
        return gridContainer;
	}

	/**
	 * Creates the Remove Selected button disabled and wires it in both directions: pressing it
	 * removes the selected table rows, and selection changes in the table viewer enable it only
	 * while at least one row is selected.
	 */
	private void createRemoveButton(Composite parent) {
		_removeSelectedButton = new Button(parent, SWT.NONE);
		_removeSelectedButton.setEnabled(false);
		_removeSelectedButton.setText("Remove Selected");
		_removeSelectedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] sel = _participantsTable
						.getPersonSTable()
						.getTableViewer()
						.getTable().getSelection();
				// Collects each selected TableItem's data object, which is the row's model
				// element, so removeParticipants receives model objects rather than widgets; for
				// example, two selected rows give a list of two elements.
				List personList = new ArrayList(sel.length);
				for (int i = 0; i < sel.length; i++) {
					TableItem item = sel[i];
					personList.add(item.getData());
				}
				int retVal = _participantsTable.removeParticipants(personList,
						true);
				// The button is disabled again and OK re-enabled only when removeParticipants
				// returns 32; any other return value leaves both buttons as they were.
				if (retVal == 32) {
					_removeSelectedButton.setEnabled(false);
					getButton(OK).setEnabled(true);
				}
			}
		});
		_participantsTable.getPersonSTable()
				.getTableViewer()
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection isel = (IStructuredSelection) event
								.getSelection();
						// An empty selection (size 0) disables the button; refreshSendButton may
						// then enable OK.
						_removeSelectedButton.setEnabled(isel.size() > 0);
						refreshSendButton();
					}
				});
		// Registers this dialog as a listener on the participants table itself, in addition to the
		// viewer listener above.
		_participantsTable.addListener(this);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel,
				false);
		refreshSendButton();
		Button ok = getButton(IDialogConstants.OK_ID);
		ok.setEnabled(true);
		// Override listener so they can navigate with keys.
		getButton(IDialogConstants.OK_ID).addKeyListener(keyListener);
		getButton(IDialogConstants.CANCEL_ID).addKeyListener(keyListener);
		// With no topic field, Tab still sets doit to false, so focus stays on Cancel instead of
		// moving to the next control.
		getButton(IDialogConstants.CANCEL_ID).addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					if (_topicTxt != null) {
						_topicTxt.setFocus();
					}
					e.doit = false;		// Tab from cancel goes back to the topic field.
				}
			}
		});
	
	}		
	
	/**
	 * Enables OK only when the button exists, the participants table is not empty and _topic is a
	 * non-empty string. It never disables OK, and it returns early if it is called before the
	 * buttons exist.
	 */
	protected void refreshSendButton() {
		Button button = getButton(IDialogConstants.OK_ID);
		if (button == null) {
			return;
		} else if (!_participantsTable.isEmpty() && _topic != null
					&& _topic.length() > 0) {
			button.setEnabled(true);
		}
	}
	
	/**
	 * Adds a "phonenumber" column to the participants table through a DynamicTableExtension. The
	 * label provider returns the text Messages.phone_number for every element and column index,
	 * and returns no image.
	 */
	private void addExtraColumnToTable() {
		DynamicTableExtension ext = new DynamicTableExtension();
		DynamicTableColumn col = new DynamicTableColumn("phonenumber",
				Messages.phone_number, 2, 0, 150);
		ext.addColumn(col);
		ext.setLabelProvider(new TableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				return Messages.phone_number;
			}

			public void dispose() {
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		});
		_participantsTable.getPersonSTable().addExtension(ext);
	}	
}
