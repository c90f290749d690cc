package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.rcp.swt.swidgets.SComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A <code>ScrolledComposite</code> with a form layout to place various edit controls including phone number controls. The form
 * layout is applied to an <code>SComposite</code> widget that is the only child of the scrolled widget.
 */
@SuppressWarnings("restriction")
public class PhoneBookEntryEditor extends ScrolledComposite {
	/** The logger for this class */
    private static final Logger _logger = Logger.getLogger(PhoneBookEntryEditor.class.getPackage().getName());
	private final PhoneBookWindowEx _window;

	private final ContactsMgr _pbManager;
	private final NumberListManager _numberListManager;
	/**
	 * One Dirty instance is shared by every editor, so isDirty and setDirtyFalse act on the same
	 * flags whichever editor makes the call.
	 */
	private static Dirty dirty = new Dirty();

	public final static int TYPE_PHONE_CONTACT = 0;
	public final static int TYPE_CONF_NUMBER = 1;
	public final static int TYPE_AUTOMATED_NUMBER = 2;

	/**
	 * Display.getCurrent() returns null off the SWT UI thread, so this class must first be loaded
	 * on the UI thread.
	 */
	protected static final Color _grayColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	protected static final Color _blackColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);

	private Contact _entry;
	private final Composite _content;
	private SComposite _editArea;
	private Combo _entryTypeCombo;
	private Text _nameText;
	private Text _companyText;
	private Label _companyLabel;
	private Label _nameLabel;
	private Label _newEntryForLabel;
	private int _labelWidth = 0;

	private static final int DEFAULT_ED_TYPE = TYPE_PHONE_CONTACT;
	private int _currentEdType = DEFAULT_ED_TYPE;
	private boolean _newEntry = false;
	// keeps track of the editability of our content
	private boolean _isContentEnabled = true;
	/**
	 * This is static and starts as true, so modify listeners ignore events until some code sets it
	 * to false. The constructor does that as its last step.
	 */
	private static boolean _disableModifyListeners = true;

	/**
     * Constructs a phone book entry editor as a child of <code>parent</code>.
     * 
     * @param parent The parent of the widget.
     */
	PhoneBookEntryEditor(final Composite parent) {
		// Modify listeners stay muted while the controls are built, so the initial placeholder
		// text does not mark the entry dirty.
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		_window = PhoneBookWindowEx.getWindow();
		_pbManager = ContactsMgr.getInstance();
		_numberListManager = new NumberListManager();
		setDisableModifiers(true);

		/* Set layout data for this scrolled widget */
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		setLayoutData(gd);

		_content = new SComposite(this, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		_content.setLayout(layout);
		_content.setData("class", "phonebook");

		gd = new GridData();
		gd.grabExcessVerticalSpace = false;
		_content.setLayoutData(gd);

		// New-entry mode has to be on before createContent, so the first build creates the "new
		// entry for" label and the type combo that the name row is attached below.
		_newEntry = true;
		createContent(_content);

		setContent(_content);
		setExpandHorizontal(true);
		setExpandVertical(true);

		setDisableModifiers(false);
	}

	 /*
     * Sets the entry that is currently being edited.
     */
	public void setEntry(Contact entry) {
		this._entry = entry;
		if (entry != null)
			_currentEdType = getEditorTypeFromNumberType(entry);
		// If refreshing throws an SWTException, the same steps are retried later on the UI thread.
		// The editor must not have been disposed in the meantime.
		try {
			setNewEntry(false);
			setEditsEnabled(_isContentEnabled);
			refreshEditorForCurrentEntry();
		} catch (SWTException e) {
			if (!isDisposed())
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						setNewEntry(false);
						refreshEditorForCurrentEntry();
						setEditsEnabled(_isContentEnabled);
					}
				});
		}
	}

	/*
     * Returns the entry that is currently being edited.
     */
	public Contact getEntry() {
		return _entry;
	}

	public void createNewPhoneBookEntry(final boolean force) {

		// _entry is replaced at once, but the controls are only updated later by asyncExec.
		// Callers that post their own asyncExec after this one see the cleared name field.
		_entry = new Contact();
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (force)
						refreshEditorForCurrentEntry();
					_nameText.setText("");
					_nameText.setForeground(_blackColor);
					_nameText.forceFocus();
					// The flags are cleared after the text is reset, because clearing the name can
					// mark it dirty.
					setDirtyFalse();
				}
			});
		}
	}

	 /*
     * Sets the editable state of the of the entry editor and its controls.
     */
	public void setEditsEnabled(boolean enabled) {
		// On return the modify listeners are always re-enabled, whatever the caller had set.
		// Controls are only walked when the enabled state actually changes.
		setDisableModifiers(true); // Avoid the unwanted events when the fields are updated
		if (enabled != _isContentEnabled) {
			_isContentEnabled = enabled;
			setAllControlsEnabled(this, enabled);
		}
		setDisableModifiers(false);
	}

	/**
     * Sets all children of <code>comp</code> to enabled if enabled is set to <b><i>true </b></i>, or to <b>disabled</b> otherwise.
     * children of children are set recursively to enable if enabled is set to <b><i>true </b></i>, otherwise, children of children
     * are set to disabled.
     * 
     * @param comp the parent composite
     * @param enabled true or false
     */
	private void setAllControlsEnabled(Composite comp, boolean enabled) {
		Control[] controls = comp.getChildren();
		for (int i = 0; i < controls.length; ++i) {
			Control control = controls[i];
			if (control != null && !control.isDisposed()) {
				// A composite is enabled or disabled itself and then recursed into, so nested
				// number controls follow the same state.
				if (control instanceof Composite) {
					control.setEnabled(enabled);
					setAllControlsEnabled((Composite) control, enabled);
				} else {
					control.setEnabled(enabled);
				}
			}
		}
	}

	/**
     * Save the contact if it is dirty, also find if existing Person and update it; and find if existing contact to update.
     */
	public void savePhoneBook() {
		// The copy is taken before updateEntry changes _entry. updateEntry uses it to restore
		// _entry if validation or the duplicate check fails, and it is passed on as the old
		// contact when saving.
		Contact originalClone = PhoneBookUtil.cloneContact(_entry); // create a copy of the original Contact

		// save the name
		boolean newEntryNoDuplicates = updateEntry(originalClone);
		// test for dirty bits
		if (newEntryNoDuplicates && isDirty()) {
			if (_entry != null && _entry.getName() != null && _entry.getName().trim().length() > 0
					&& !_entry.getName().trim().equals(Messages.text_contact_name)
					&& !_entry.getPhoneNumbers().isEmpty() && newEntryNoDuplicates) {

				// update Person in list, and update the contact list also
				createPerson(_entry);
				updatePersonInContactList(originalClone);
				ContactsMgr.getInstance().saveContacts(originalClone, _entry, ContactsMgr.saveRemotely);
				MessageDialog.openInformation(null, Messages.title_contact_saved, NLS.bind(Messages.contact_saved, _entry
						.getName()));
				setNewEntry(false);
				_window.setNewContactSelected(_entry);
			}
			// This refresh runs even when the name or number checks above fail. The controls then
			// show the entry as it is stored.
			refreshEditorForCurrentEntry();

			setDirtyFalse();
		}
	}

	private void createPerson(Contact entry) {
		Person person = PhoneBookUtil.populatePersonFromContact(_entry, true);
		PeopleUtil.cachePerson(person, true);
	}

	public static void setDirtyFalse() {
		dirty.setDirty(false);
	}

	public void updatePersonInContactList(Contact oldContact) {
		try {
			ContactsMgr.getInstance().updatePersonInContactList(oldContact, _entry);
		} catch (Exception e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
     * Returns true if the currently edited entry is dirty, false otherwise.
     * 
     * @return true if edited entry is dirty.
     */
	public static boolean isDirty() {
		return dirty.isDirty();
	}

	/**
     * Disallows all edits. Called when the data is being changed, so that edits don't show up in dirty, then enabled after the data
     * change.
     * 
     * @param noModify true temporarily disable the edits
     */
	public static void setDisableModifiers(boolean noModify) {
		_disableModifyListeners = noModify;
	}

	/**
     * Create controls in the editor area.
     * 
     * @param parent the parent composite
     */
	protected void createContent(Composite parent) {
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		parent.setLayout(layout);

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		_editArea = createEditArea(parent); // create the edit area
		_editArea.setLayoutData(gd);
	}

	/**
     * Create the edit area with its corresponding controls.
     * 
     * @param parent the parent of the edit area
     * @return the edit area
     */
	private SComposite createEditArea(Composite parent) {
		Control lastConrol = null;
		Control tempCtrl = null;

		/* Create editarea only if it currently doesn't exist */
		if (_editArea == null || _editArea.isDisposed()) {
			_editArea = new SComposite(parent, SWT.BORDER);

			FormLayout layout = new FormLayout();
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			layout.spacing = 5;
			_editArea.setLayout(layout);
			_editArea.setData("class", "editarea");
			_editArea.setLayoutData(new GridData());
		}

		if (isNewEntry()) { // if the editor area is in new entry mode
			// The name row is disposed so it can be recreated below the new type row, attached to
			// it by applyLayoutData.
			if (_newEntryForLabel == null || _newEntryForLabel.isDisposed()) {
				// dispose previous layout
				if (_nameLabel != null && !_nameLabel.isDisposed()) {
					_nameLabel.dispose();
					_nameText.dispose();
				}

				_newEntryForLabel = new Label(_editArea, SWT.NONE);
				_newEntryForLabel.setText(Messages.label_newEntryFor);

				_entryTypeCombo = new Combo(_editArea, SWT.BORDER | SWT.READ_ONLY);


				applyLayoutData(_newEntryForLabel, _entryTypeCombo, lastConrol, tempCtrl);

				// Item indexes must match TYPE_PHONE_CONTACT (0) and TYPE_CONF_NUMBER (1), because
				// the combo index and the editor type are used as each other.
				_entryTypeCombo.add(Messages.numType_personal_contact);
				_entryTypeCombo.add(Messages.numType_conference);
				_entryTypeCombo.select(_currentEdType);

				_entryTypeCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						refreshEditorForCurrentEntry();
						// Changing the type clears the name, which could set the dirty flag, so
						// the flags are reset afterwards.
						_nameText.setText("");
						_nameText.setForeground(_blackColor);
						setDirtyFalse();
					}
				});

				_entryTypeCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						// The "&" mnemonic marker is removed so that screen readers get plain
						// text, such as the label followed by the selected type.
						if (_entryTypeCombo.getText().trim().length() > 0)
							e.result = Messages.label_newEntryFor.replaceAll("&", "") + " " + _entryTypeCombo.getText();
					}
				});
			}
		}

		if (_nameLabel == null || _nameLabel.isDisposed()) {
			_nameLabel = new Label(_editArea, SWT.NONE);
			_nameLabel.setText(Messages.label_name);

			_nameText = new Text(_editArea, SWT.BORDER);
			applyLayoutData(_nameLabel, _nameText, _newEntryForLabel, _entryTypeCombo);

			addTextFocusListener(_nameText, Messages.text_contact_name);
			addNameModifyListener(_nameText);
			addNameAccessibleListener(_nameText, Messages.label_name);
		}

		// Redraw stays off while the company row and the number rows are rebuilt. It is turned
		// back on before refreshEditorLayout.
		_editArea.setRedraw(false);

		if (_companyLabel == null || _companyLabel.isDisposed()) {
			_companyLabel = new Label(_editArea, SWT.NONE);
			_companyLabel.setText(Messages.label_company);

			_companyText = new Text(_editArea, SWT.BORDER);
			_companyText.setText(Messages.text_company_name);
			_companyText.setForeground(_grayColor);

			applyLayoutData(_companyLabel, _companyText, _nameLabel, _nameText);

			addTextFocusListener(_companyText, Messages.text_company_name);
			addCompanyModifyListener(_companyText);
			addCompanyAccessibleListener(_companyText, Messages.label_company);
		}

		Contact tempEntry = getEntry();
		// With no entry the number list gets null numbers.
		_numberListManager.setData(this, _currentEdType, ((tempEntry != null) ? tempEntry.getPhoneNumbers() : null));

		setLengthForCurrentLabels();
		_editArea.setRedraw(true);
		refreshEditorLayout();

		return _editArea;
	}

	/**
	 * If label is null, the input attaches to prevLeft instead. Off Windows a label's top follows
	 * the previous input; on Windows it follows the previous label plus 10 pixels.
	 */
	public static void applyLayoutData(Control label, Control input, Control prevLeft, Control prevRight) {
		if (label == null) {
			label = prevLeft;
		} else {
			final FormData formData = new FormData();
			if (prevLeft != null)
				if (!TelephonyCoreUtil.isWin32())
					formData.top = new FormAttachment(prevRight, 0);
				else
					formData.top = new FormAttachment(prevLeft, 10);
			else
				formData.top = new FormAttachment(0, 0);
			label.setLayoutData(formData);
		}

		final FormData formData2 = new FormData();
		formData2.left = new FormAttachment(label, 0);
		if (prevRight != null) {
			formData2.top = new FormAttachment(prevRight, 0);
		} else
			formData2.top = new FormAttachment(0, 0);
		// The input's right edge is at 86% of the edit area's width. Number inputs placed by
		// addInputControl stop at 75%.
		formData2.right = new FormAttachment(86, 0);
		if (TelephonyCoreUtil.isLinux()) // minimum width on Linux
			formData2.width = 100;
		input.setLayoutData(formData2);
	}

	/**
     * Gets the width of the largest label among the current labels.
     * 
     * @param labels List of labels to evaluate.
     * @return The size of the longest label.
     */
	private int getLongestLabelLength(List<Label> labels) {
		// 110 pixels is the smallest label width. With labels of 80, 95 and 60 and number labels
		// of 130, the result is 130; if the number labels were 90 instead, it would be 110.
		int maxLength = 110;
		for (Label label : labels) {
			maxLength = Math.max(maxLength, label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

		}
		maxLength = Math.max(maxLength, _numberListManager.getLongestLabelLenght());
		return maxLength;
	}

	/**
     * Applies the width of the longest label in the current set of labels to all of them and to the number list labels.
     */
	private void setLengthForCurrentLabels() {
		List<Label> labels = new ArrayList<Label>();
		labels.add(_newEntryForLabel);
		labels.add(_nameLabel);
		labels.add(_companyLabel);

		int maxLength = getLongestLabelLength(labels);

		for (Label label : labels) {
			((FormData) label.getLayoutData()).width = maxLength;
		}

		_numberListManager.setLabelWidth(maxLength);

		_labelWidth = maxLength;
	}

	/**
	 * @param type the editor type
	 */
	protected void enableCorrespondingEditor(int type) {
		_currentEdType = type;
		createEditArea((SComposite) _editArea.getParent());

		// The type combo is editable only in new-entry mode, so an existing entry's type cannot be
		// changed.
		_entryTypeCombo.select(type);
		if (isNewEntry())
			_entryTypeCombo.setEnabled(true);
		else
			_entryTypeCombo.setEnabled(false);
	}

	/**
     * Refreshes the information in the editor controls for the current entry.
     */
	private void refreshEditorForCurrentEntry() {
		
		// A stored entry is shown with its own values. A null entry or one that is still new shows
		// the placeholders instead, takes its type from the combo, and is left editable only if an
		// entry exists.
		if (_entry != null && !_pbManager.isNewEntry(_entry)) {
			_currentEdType = getEditorTypeFromNumberType(_entry);

			_nameText.setText(_entry.getName());
			_nameText.setForeground(_blackColor);
			_nameText.setEnabled(true);

			if (_entry.getCompany() == null) {
				_companyText.setText(Messages.text_company_name);
				_companyText.setForeground(_grayColor);
			} else {
				_companyText.setText(_entry.getCompany());
				_companyText.setForeground(_blackColor);
			}
			_companyText.setEnabled(true);

			enableCorrespondingEditor(_currentEdType);
			refreshCorrespondingEditor(_currentEdType);
		} else {
			_currentEdType = _entryTypeCombo.getSelectionIndex();

			_nameText.setText(Messages.text_contact_name);
			_nameText.setForeground(_grayColor);
			_nameText.setEnabled((_entry != null));

			_companyText.setText(Messages.text_company_name);
			_companyText.setForeground(_grayColor);
			_companyText.setEnabled((_entry != null));

			enableCorrespondingEditor(_currentEdType);
			refreshCorrespondingEditor(_currentEdType);

			_numberListManager.reset(_currentEdType);
			_numberListManager.setEnabled(_entry != null);

			// No stored entry is being shown, so any table selection is cleared.
			_window.getViewer().getTable().deselectAll();
		}

		_window.refreshToolBars(_entry);
	}

	/**
	 * @param type the editor type
	 */
	private void refreshCorrespondingEditor(int type) {
		// Unknown types refresh nothing.
		switch (type) {
		case TYPE_PHONE_CONTACT:
			refreshPhoneContactEditor();
			break;
		case TYPE_CONF_NUMBER:
			refreshConfEditor();
			break;
		case TYPE_AUTOMATED_NUMBER:
			refreshAutomatedNumberEditor();
			break;
		}
	}

	private void refreshPhoneContactEditor() {
		if (_entry != null && !_pbManager.isNewEntry(_entry))
			_numberListManager.setEnabled(true);
	}

	private void refreshConfEditor() {
		_numberListManager.setEnabled(true);
	}

	private void refreshAutomatedNumberEditor() {
		_numberListManager.setEnabled(true);
	}

	/**
     * Updating edits from editor into the phone book manager, also update db; do dup name check for new entry and existing entry.
     * 
     * @param originalClone the original Contact to save
     * @return true if the entry was populated and passed the duplicate check
     */
	private boolean updateEntry(Contact originalClone) {
		if (_entry == null)
			return false;

		// If populating or the duplicate check fails, _entry is restored from the copy so that
		// rejected edits are not kept.
		boolean saved = populateEntry(originalClone);

		// save it in db: Added new entry, changed the
		// entry. (check dup name on cancel);
		// save/or update person, and dup name check
		if (saved && updatePhoneBookEntry()) {
			saved = true;
		} else {
			saved = false;
			PhoneBookUtil.copyContact(_entry, originalClone);
		}

		// The person cache and buddy list are updated for non-external contacts whatever the save
		// result. Failures here are only logged.
		if (!_entry.isExternal()) {
			try {
				Person person = PhoneBookUtil.populatePersonFromContact(_entry, true);
				if (person != null) {
					BuddyListMgr.getInstance().saveBuddyList(true);
					PeopleUtil.cachePerson(person, true);
				}
			} catch (Exception e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return saved;

	}

	public boolean updatePhoneBookEntry() {
		// The duplicate check for new entries is used only when both the editor and the manager
		// treat the entry as new.
		if (_newEntry && _pbManager.isNewEntry(_entry)) {
			// if is a new entry do dup name check
			return !checkDuplicatesForNewEntries();
		} else {
			// check if it's a different name
			return !checkDuplicatesForExistingEntries();
		}
	}

	/**
     * The method handles the name duplication for new entries.
     * 
     * @return true if a duplicate exists and the user declined to save, otherwise false.
     */
	private boolean checkDuplicatesForNewEntries() {
		// This entry must be a duplicate if a same name exists.
		String name = _nameText.getText();
		String companyName = "";

		// Company is part of the duplicate key only for phone contacts, and only when the field
		// does not hold the placeholder (compared ignoring case).
		if (_currentEdType == TYPE_PHONE_CONTACT && !_companyText.getText().equalsIgnoreCase(Messages.text_company_name))
			companyName = _companyText.getText();

		// For a new entry, any existing match counts as a duplicate. Returning true means the user
		// declined and the save stops.
		if (_pbManager.getContactsByNameAndCompany(name, companyName).length != 0) {
			if (!duplicatedNameDialog())
				return true;
		}
		return false;
	}

	/**
     * Open the dialog to cancel or override the duplicated entry.
     * 
     * @return true if ok button is pressed. false otherwise
     */
	private boolean duplicatedNameDialog() {

		String[] dialogButtonLabels = { Messages.prompt_save, Messages.prompt_cancel };
		MessageDialog dialog = new MessageDialog(getShell(), Messages.question_duplicate, null,
				Messages.question_duplicate_entry, MessageDialog.QUESTION, dialogButtonLabels, 0);
		dialog.open();

		// Only the first button, save, counts as going ahead with the duplicate.
		if (dialog.getReturnCode() == 0) {
			return true;
		}
		return false;
	}

	/**
     * The method handles the name duplication for existing entries.
     */
	private boolean checkDuplicatesForExistingEntries() {
		// This entry must be a duplicate if a same name
		// exists.
		String name = _nameText.getText();
		String companyName = "";

		if (_currentEdType == TYPE_PHONE_CONTACT && !_companyText.getText().equalsIgnoreCase(Messages.text_company_name))
			companyName = _companyText.getText();

		// For an existing entry one match is allowed, since the stored entry itself can be that
		// match. The manager is updated here, before saveContacts runs.
		if (_pbManager.getContactsByNameAndCompany(name, companyName).length <= 1) {
			_pbManager.updatedPhoneBookEntry(_entry);
		} else {
			if (!duplicatedNameDialog())
				return true;
			_pbManager.updatedPhoneBookEntry(_entry);
		}
		return false;
	}

	 /*
     * Save the name, company text in, and the property field keys for the editArea to the object (phone book contact or
     * properties).
     */
	private boolean populateEntry(Contact oldContact) {
		// save it back into temporay phone book,
		String name = _nameText.getText().trim();
		boolean saved = false;

		// The name is trimmed, and a name equal to the placeholder (ignoring case) is rejected. On
		// rejection the name flag is set so the editor stays dirty.
		if (name != null && !name.equalsIgnoreCase(Messages.text_contact_name) && name.trim().length() > 0) {
			_entry.setName(name);
			populateCompany();
			boolean updateCommunity = true;
			List allContacts = ContactMgr.getInstance().getAllContacts();
			// keep the community of an unchanged single-number external contact
			if (oldContact.getPhoneNumbers().size() == 1
					&& TelephonyCoreUtil.isExternalNumberContactId(oldContact.getContactId())) {
				for (int i = 0; i < allContacts.size(); i++) {
					Contact contact = (Contact) allContacts.get(i);
					if (contact.getContactId().equals(oldContact.getContactId())
							&& contact.getPhoneNumbers().size() == 1
							&& contact.getPhoneNumbers().get(0).equals(oldContact.getPhoneNumbers().get(0))) {
						updateCommunity = false;
						break;
					}
				}
			}
			if (updateCommunity)
				populateCommunityId(oldContact);
			// This runs after populateCommunityId, so its isExternal value overwrites the one set
			// there.
			populateContactId(oldContact);
			saved = _numberListManager.updateNumbers(oldContact);
		} else {
			MessageDialog.openWarning(null, Messages.warning_incomplete_title,
					Messages.warning_incomplete_information);
			dirty.setName(true);
		}

		return saved;
	}

	private void populateContactId(Contact oldContact) {
		String contactId;
		boolean isExternal;
		// A new entry without an id gets a fresh external-number id and is marked external.
		if (_newEntry && oldContact.getContactId() == null) {
			contactId = _pbManager.createExternalNumberContactId();
			isExternal = true;
		} else {
			contactId = oldContact.getContactId();
			isExternal = oldContact.isExternal();
		}
		_entry.setContactId(contactId);
		_entry.setIsExternal(isExternal);
	}

	private void populateCommunityId(Contact oldContact) {
		String communityId;
		boolean isExternal;
		// Only an existing non-external contact keeps its community. Anything else gets the
		// default community and is marked external.
		if (!_newEntry && !oldContact.isExternal()) {
			communityId = oldContact.getCommunityId();
			isExternal = oldContact.isExternal();
		} else {
			communityId = CommunityUtil.getDefaultCommunityId();
			isExternal = true;
		}
		_entry.setCommunityId(communityId);
		_entry.setIsExternal(isExternal);
	}

	 /*
     * Copies the company text into the entry unless it is the prompt text.
     */
	private void populateCompany() {
		String company = "";
		company = _companyText.getText().trim();
		// The placeholder check is case-sensitive. If the field holds the placeholder, the entry's
		// company is left unchanged; an empty field stores "".
		if (!Messages.text_company_name.equals(company)) {
			_entry.setCompany(company);
		}
	}

	/**
     * Adds focus listeners to a text field.
     * 
     * @param text The text field to apply listeners to.
     * @param defaultText The default text to set on focus lost, if the text field contents are empty.
     */
	private void addTextFocusListener(final Text text, final String defaultText) {
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The placeholder is shown in gray and cleared on focus. An empty or blank field
				// gets the placeholder back when focus is lost.
				if (text.getText().equals(defaultText)) {
					text.setText("");
					text.setForeground(_blackColor);
				}
			}

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().length() == 0) {
					text.setText(defaultText);
					text.setForeground(_grayColor);
				}
			}
		});
	}

	/**
     * Add a listener to know when the company field has been modified in order to set the dirty flag.
     * 
     * @param text The field where to apply the listener
     */
	private void addCompanyModifyListener(final Text text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Events are ignored while the listeners are disabled, so text set by code does
				// not count as an edit.
				if (!isDisableModifyListeners()) {
					// The company is dirty only if the text differs from both the placeholder and
					// the stored company, and is not blank when the stored company is also blank.
					if (!_companyText.getText().equals(Messages.text_company_name) &&
							!_companyText.getText().equals(_entry.getCompany())){
							if((_entry.getCompany() == null || _entry.getCompany().trim().length() == 0) && 
									_companyText.getText().trim().length() == 0){
								dirty.setCompany(false);
							}
						else
							dirty.setCompany(true);
					}
					else
						dirty.setCompany(false);
				}
			}

		});
	}

	/**
     * Add a listener to know when the name field has been modified in order to set the dirty flag.
     * 
     * @param text The field where to apply the listener
     */
	private void addNameModifyListener(final Text text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!isDisableModifyListeners()) {
					// The name is dirty when the text differs from both the placeholder and the
					// stored name. The blank-text exception applies only under the condition
					// below.
					if (!_nameText.getText().equals(Messages.text_contact_name) && !_nameText.getText().equals(_entry.getName())){
						if((_entry.getName() == null || _entry.getName().trim().length() == 0) && 
								_nameText.getText().trim().length() == 0){								
								dirty.setName(false);
						}
						else
							dirty.setName(true);
					}
					else
						dirty.setName(false);
				}
			}
		});
	}

	/**
     * Adds an accessible listener to the given text field.
     * 
     * @param text The text field to apply the listener.
     * @param prefix The prefix for the name. i.e. Name.
     */
	private void addNameAccessibleListener(final Text text, final String prefix) {
		text.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// When the field is empty or shows the placeholder, the accessible name uses the
				// placeholder text.
				if (!_nameText.getText().equals(Messages.text_contact_name) && _nameText.getText().trim().length() > 0)
					e.result = prefix.replaceAll("&", "") + " " + _nameText.getText();
				else
					e.result = prefix.replaceAll("&", "") + " " + Messages.text_contact_name;
			}
		});
	}

	/**
     * Adds an accessible listener to the given text field.
     * 
     * @param text The text field to apply the listener.
     * @param prefix The prefix for the name. i.e. Name.
     */
	private void addCompanyAccessibleListener(final Text text, final String prefix) {
		text.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (!_companyText.getText().equals(Messages.text_company_name)
						&& _companyText.getText().trim().length() > 0)
					e.result = prefix.replaceAll("&", "") + " " + _companyText.getText();
				else
					e.result = prefix.replaceAll("&", "") + " " + Messages.text_company_name;
			}
		});
	}

	/**
     * Sets the new entry mode of the editor.
     * 
     * @param newEntry true to put the editor in new entry mode
     */
	public void setNewEntry(boolean newEntry) {
		// The flag changes at once, but the toolbar update is posted and reads _newEntry when it
		// runs, so the last value set wins.
		_newEntry = newEntry;
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (_newEntry) {
						// New-entry mode disables both New and Delete. Leaving it re-enables only
						// New.
						_window.getMainToolBar().getNewItem().setEnabled(false);
						_window.getMainToolBar().getDeleteItem().setEnabled(false);
					} else {
						_window.getMainToolBar().getNewItem().setEnabled(true);
					}
				}
			});
		}
	}

	/**
     * Determines whether or not the editor is in "new entry" mode. new entry mod is set to true when a new entry of a specific type
     * is selected from the editor type menu. To reset the mode, <code>setEntry(Entry)</code> must be called.
     * 
     * @return true if the editor is in new entry mode, false otherwise.
     */
	public boolean isNewEntry() {
		return _newEntry;
	}

	public static void handleShutdown() {
		ContactLookup.handleShutdown();
	}

	/**
     * Checks if of the editor controls or sub-controls are in focus.
     * 
     * @return true if a control or sub-control of the editor if in focus, otherwise false.
     */
	public boolean isFocusControl() {
		if (_nameText.isFocusControl() || _companyText.isFocusControl() || _numberListManager.isFocusControl()) {
			return true;
		}

		return false;
	}

	/**
     * Cancels the current edits and returns the editor to non-edit mode. Edits are discarded and the editor returns to displaying
     * the entry that was being edited.
     */
	private void cancelEdits() {
		setDisableModifiers(true); // Avoid the unwanted events when fields are updated
		// A new entry that was never saved is dropped. The viewer's selection, if any, is then
		// selected again.
		if (_pbManager.isNewEntry(_entry)) {
			_entry = null;
			setNewEntry(false);
		}

		if (_window.getViewer().getSelectedEntry() != null)
			_window.selectionEntry();

		_currentEdType = DEFAULT_ED_TYPE;
		refreshEditorForCurrentEntry();
		PhoneBookWindowEx.getWindow().defaultFocus();
		setDisableModifiers(false);
	}

	/**
     * Resets the current edits and returns the editor to non-edit mode. Edits are discarded and the editor returns to displaying the
     * current entry that is being edited. The dirty flag will be reset to "clean" in this process.
     */
	public void resetEdits() {
		cancelEdits();
		setDirtyFalse();
	}

	/**
     * Returns whether the modify listeners are currently disabled.
     * 
     * @return true if modify events are ignored.
     */
	public static boolean isDisableModifyListeners() {
		return _disableModifyListeners;
	}

	/**
     * Returns the type of the currently active editor, one of:
     * <ul>
     * <li>TYPE_PHONE_CONTACT</li>
     * <li>TYPE_CONF_NUMBER</li>
     * <li>TYPE_AUTOMATED_NUMBER</li>
     * </ul>
     * 
     * @return An int value representing the currently active editor type.
     */
	public int getCurrentEdType() {
		return _currentEdType;
	}

	 /* Determine the editor type from the labels of the entry's numbers */
	public int getEditorTypeFromNumberType(Contact entry) {
		String type = null;

		try {
			/* Set missing number labels to the default type */
			for (int i = 0; i < entry.getPhoneNumbers().size(); i++) {
				String label = entry.getPhoneNumbers().get(i).getLabel();
				type = (label != null && label.length() != 0) ? label : PhoneNumberControl.defaultNumType;
				entry.getPhoneNumbers().get(i).setLabel(type);
			}
		} catch (IndexOutOfBoundsException e) {
			return 0;
		}
		if (type == null)
			return 0;
		// The conference label is trimmed before the case-insensitive comparison. The automated
		// label is not.
		if (type.equalsIgnoreCase(com.ibm.collaboration.realtime.telephony.core.strings.Messages.numtype_conf.trim())) {
			return 1;
		} else if (type.equalsIgnoreCase(com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages.numType_automated_options)) {
			return 2;
		} else
			return 0;
	}

	/**
     * Returns the object that indicates if a field has been changed (dirty)
     */
	public static Dirty getDirty() {
		return dirty;
	}

	/**
     * Gets the width of the labels used for the current input controls.
     * 
     * @return The width of the label, or 0 if undefined.
     */
	public int getLabelWidth() {
		return _labelWidth;
	}

	/**
     * Gets the <code>NumberListManager</code> associated with this instance of the editor
     * 
     * @return The number manager
     */
	public NumberListManager getNumberListManager() {
		return _numberListManager;
	}

	/**
     * Adds an input control to the edit area in the proper position relative to the specified label.
     * 
     * 
     * @param input The input control to place.
     * @param lastRightControl The previous control placed in the column.
     * @param label The label to which the input control is attached
     * @return The input control that was placed.
     */
	public static Control addInputControl(Control input, Control lastRightControl, Label label) {
		FormData formData;

		formData = new FormData();
		// The first number control sits 5 pixels below the top; later ones attach below the
		// previous control.
		if (lastRightControl == null)
			formData.top = new FormAttachment(0, 5);
		else
			formData.top = new FormAttachment(lastRightControl, 0);

		formData.left = new FormAttachment(label, 0);
		formData.right = new FormAttachment(75, 0);

		input.setLayoutData(formData);
		return input;
	}

	/**
     * Get the label to be used as a left anchor to attach the first number editing control
     * 
     * @return the company label
     */
	public Control getNumberListStartingPointLabel() {
		return _companyLabel;
	}

	/**
     * Get the control to be used as a right anchor to attach the first number editing control
     * 
     * @return the company text field
     */
	public Control getNumberListStartingPointControl() {
		return _companyText;
	}

	public SComposite getEditArea() {
		return _editArea;
	}

	/**
     * Notifies the scroll composite that the layout as changed.
     */
	protected void refreshEditorLayout() {
		if (_editArea != null && !_editArea.isDisposed()) {
			// The minimum size is the content's preferred size, so scroll bars appear when it is
			// larger than the viewport.
			if (_content != null && !_content.isDisposed())
				setMinSize(_content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		layout(true, true);
	}

	public void prepareContactToSave(final String name) {
		if (!isDisposed()) {
			PhoneBookWindowEx.getWindow().getMainToolBar().checkEditorBeforeCreateNewEntry();
			// Index 0 is TYPE_PHONE_CONTACT.
			_entryTypeCombo.select(0);
			createNewPhoneBookEntry(true);
			// This runs after the runnable posted by createNewPhoneBookEntry, which clears the
			// name, so the given name is not overwritten. At least one number control must exist.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					_nameText.setText(name);
					_numberListManager.getNumbers().get(0).getPhoneNumberText().setFocus();
				}
			});
		}
	}
	
	
}
