package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog for finding a person with quick find and linking them to a phone book contact;
 * after it closes, getSelectedPerson returns the person that was confirmed, or null.
 */
public class LinkSametimeIdDialog extends Dialog {
	/**
	 * Title column identifier
	 */
	private final static String ID_TITLE = "title";

	/**
	 * Email column identifier
	 */
	private final static String ID_EMAIL = "email";

	/**
	 * Contact entry
	 */
	private final Contact _entry;

	/**
	 * Person table
	 */
	private PersonGroupTable _table;

	/**
	 * Selected Person
	 */
	private Person _selectedPerson;

	/**
	 * Constructor for LinkSametimeIdDialog
	 * 
	 * @param shell
	 *            Parent Shell
	 * @param contact
	 *            contact
	 */
	protected LinkSametimeIdDialog(final Shell shell,
			final Contact contact) {
		super(shell);

		// The contact must not be null; createDialogArea reads its contact id.
		_entry = contact;
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.title_link_with_sametime_id);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setBackground(parent.getBackground());

		// Create layout
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;

		composite.setLayout(layout);

		// Lookup Label
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.label_lookup_explaination);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);

		label.setLayoutData(formData);

		// Add the label which asks the user to enter first name and/or last
		// name
		Label labelLookup = new Label(composite, SWT.NONE);
		labelLookup.setText(Messages.prompt_lookup_enter);

		formData = new FormData();
		formData.top = new FormAttachment(label, 10);

		labelLookup.setLayoutData(formData);

		// Create Contact quick find widget
		LinkQuickFindWidget widget = new LinkQuickFindWidget(composite,
				SWT.NONE);

		formData = new FormData();
		formData.top = new FormAttachment(labelLookup, 5);
		// On Mac the quick find widget gets a fixed width of 385 pixels.
		if (TelephonyCoreUtil.isMac())
			formData.width = 385;

		widget.setLayoutData(formData);

		// Results label
		Label resultLabel = new Label(composite, SWT.NONE);
		resultLabel.setText(Messages.prompt_lookup_select);

		formData = new FormData();
		formData.top = new FormAttachment(widget, 10);

		resultLabel.setLayoutData(formData);

		// Create Person table
		_table = new PersonTable(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);

		_table.getTable().setHeaderVisible(true);
		_table.setRemovable(false);

		formData = new FormData();
		formData.top = new FormAttachment(resultLabel, 10);
		// Height is 50 on Mac and 35 elsewhere; high contrast raises it to 60 on any platform.
		if (TelephonyCoreUtil.isMac())
			formData.height = 50;
		else
			formData.height = 35;
		if(SwtUtils.usingHighContrast())
			formData.height = 60;
		// The width is the composite's preferred width from the controls added so far, less 40
		// pixels; a 400 pixel composite gives a 360 pixel table.
		formData.width = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x - 40;

		_table.getTable().setLayoutData(formData);

		// Add extensions
		addTableExtensions();

		// If contact has user specified a Sametime userid, then do a lookup
		// and add it as default.
		if (!TelephonyCoreUtil.isExternalNumberContactId(_entry.getContactId()))
			setCurrentPerson();

		// Pack composite
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		composite.pack();

		// Return the composite
		return composite;
	}

	private void addTableExtensions() {
		// First, create the extension
		DynamicTableExtension extension = new DynamicTableExtension();

		// Then, create and add the columns
		DynamicTableColumn column = new DynamicTableColumn();
		column.id = ID_TITLE;
		column.label = Messages.title_title;
		// The label provider below answers for columnIndex 0 with the title and 1 with the email,
		// in the order these columns are added.
		column.index = 2;
		column.alignment = SWT.LEFT;
		if (TelephonyCoreUtil.isMac())
			column.width = 130;
		else
			column.width = 100;
		// High contrast sets the width to 200, overriding the platform width.
		if(SwtUtils.usingHighContrast())
			column.width = 200;

		extension.addColumn(column);

		column = new DynamicTableColumn();
		column.id = ID_EMAIL;
		column.label = Messages.title_email;
		column.index = 3;
		column.alignment = SWT.LEFT;
		if (TelephonyCoreUtil.isMac())
			column.width = 200;
		else
			column.width = 115;
		if(SwtUtils.usingHighContrast())
			column.width = 200;

		extension.addColumn(column);

		// Finally, add the extension
		_table.addExtension(extension);

		// Create label provider
		extension.setLabelProvider(new TableLabelProvider() {

			/**
			 * @see com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider#getColumnText(java.lang.Object,
			 *      int)
			 */
			public String getColumnText(final Object element,
					final int columnIndex) {
				if (columnIndex == 0 && element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						DirectoryInfo info = person.getDirectoryInfo();
						if (info != null) {
							// Title and email come from the person's directory info; a person
							// without it gets empty cells.
							return (String) info.get("Title");
						}
					}
					return null;
				} else if (columnIndex == 1 && element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						DirectoryInfo info = person.getDirectoryInfo();
						if (info != null) {
							return (String) info.get("MailAddress");
						}
					}
					return null;
				}
				return null;

			}

			/**
			 * @see com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider#getColumnImage(java.lang.Object,
			 *      int)
			 */
			public Image getColumnImage(final Object element,
					final int columnIndex) {
				return null;
			}

			/**
			 * @see com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider#dispose()
			 */
			public void dispose() {
				// Do nothing
			}
		});
	}

	/**
	 * Create buttons for button bar
	 * 
	 * @param parent
	 *            Parent composite
	 */
	protected void createButtonsForButtonBar(final Composite parent) {
		// Create buttons
		createButton(parent, IDialogConstants.OK_ID,
				Messages.prompt_link_with_sametime_id, false);
		// The OK button does not exist until this method runs, after createDialogArea; that is why
		// setCurrentPerson checks it for null.
		getButton(IDialogConstants.OK_ID).setEnabled(_table.getItems() != null);

		// Add a cancel button
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.prompt_cancel, true);
	}

	/**
	 * Capture the button select event
	 * 
	 * @param buttonId
	 *            Id of button selected
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		// Do not set buddy details if the button pushed was "Cancel".
		if (buttonId == IDialogConstants.OK_ID) {
			// A person is taken only when the table holds exactly one item, cast to Person;
			// otherwise _selectedPerson keeps its value, which is null on a new dialog.
			Object[] tempElem = _table.getItems();
			if (tempElem.length == 1) {
				_selectedPerson = (Person) tempElem[0];
			}
		}

		// Continue button press
		super.buttonPressed(buttonId);
	}

	/**
	 * Set person from contact entry
	 */
	private void setCurrentPerson() {
		Person person = PhoneBookUtil
				.populatePersonFromContact(_entry, true);
		if (person != null) {
			_table.add(person);
			
			// When called from createDialogArea the button is still null, so enablement is left to
			// createButtonsForButtonBar.
			Button okButton = getButton(IDialogConstants.OK_ID);
			if(okButton != null)
				okButton.setEnabled(true);
		}
	}

	/**
	 * Quick find filter for link quick find
	 * 
	 */
	private static class LinkQuickFindFilter implements QuickFindFilter {

		/**
		 * @see com.ibm.collaboration.realtime.quickfind.QuickFindFilter#isAllowable(com.ibm.collaboration.realtime.quickfind.QuickFindResult)
		 */
		public boolean isAllowable(final QuickFindResult result) {
			// Groups are filtered out of quick find results, so only single people can be linked.
			return !(result.getData() instanceof Group);
		}
	}

	/**
	 * Quick find object for link quick find
	 * 
	 */
	private class LinkQuickFindWidget extends QuickFindWidget {

		/**
		 * Constructor for LinkQuickFindWidget
		 * 
		 * @param parent
		 *            Parent composite
		 * @param style
		 *            Component style
		 */
		public LinkQuickFindWidget(final Composite parent, final int style) {
			super(parent, style);

			// Set message
			setQuickTextMsg(Messages.prompt_type_name);

			// Set filter
			setFilter(new LinkQuickFindFilter());
		}

		/**
		 * @see com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget#handleSelection(com.ibm.collaboration.realtime.quickfind.QuickFindResult)
		 */
		public boolean handleSelection(final QuickFindResult result) {
			// This status also drives the OK button below, so OK is enabled only after a person is
			// picked.
			boolean success = STATUS_UNHANDLED;
			if (result != null) {
				Object data = result.getData();
				// A picked person replaces the table's contents, so the table holds at most one
				// entry from quick find; any other result leaves the table as it is but still
				// clears the quick find.
				if (data instanceof Person) {
					// Remove existing members
					_table.removeAll();

					// Add contact to table
					_table.add(data);

					// Indicate success
					success = STATUS_HANDLED;
				}

				// Clear the quickfind
				clear();
			}

			// Update the ok enablement
			getButton(IDialogConstants.OK_ID).setEnabled(success);

			// Return the success status
			return success;
		}
	}
	
	public Person getSelectedPerson() {
		return _selectedPerson;
	}
}
