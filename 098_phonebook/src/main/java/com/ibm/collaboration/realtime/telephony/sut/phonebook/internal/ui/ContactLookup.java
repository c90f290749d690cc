/*
 * Builds the contact-id row of a phone book entry editor: a text field with a gray prompt and a
 * lookup button. Typing in the field updates the contact-lookup flag of the editor's shared dirty
 * state by comparing the text with the entry's stored contact id. The button opens a link dialog,
 * and the chosen person's contact id replaces the text while its community id is kept. Two static
 * fields are shared by all instances: the last opened dialog, which handleShutdown closes, and the
 * lookup button size.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.rcp.swt.swidgets.SButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Contact Lookup Component
 * 
 */
class ContactLookup extends Composite {

	/**
	 * Editor for the contact lookup
	 */
	private final PhoneBookEntryEditor _editor;

	/**
	 * Contact Text
	 */
	private final Text _contactText;

	/**
	 * Lookup button
	 */
	private final SButton _lookupButton;

	/**
	 * Null until associateSametimeID gets a person with a contact id; a later cancelled lookup
	 * leaves the previous value.
	 */
	private String _lookedUpComunityId;

	/**
	 * Focus listener that shows and clears the prompt in the contact text
	 */
	private FocusAdapter _promptFocusListener;

	/**
	 * Colors for the prompt (gray) and entered text (black)
	 */
	private final Color _grayColor = Display.getCurrent().getSystemColor(
			SWT.COLOR_WIDGET_DARK_SHADOW);
	private final Color _blackColor = Display.getCurrent().getSystemColor(
			SWT.COLOR_WIDGET_FOREGROUND);
	/**
	 * Static, so it holds only the most recently opened dialog across all instances.
	 */
	private static LinkSametimeIdDialog _sbLinkSametimeIdDialog;
	private static Point _buttonSize;

	/**
	 * Construct an instance of ContactLookup
	 * 
	 * @param editor
	 *            Editor from which contact lookup is being called
	 * @param parent
	 *            Parent Composite
	 */
	public ContactLookup(final PhoneBookEntryEditor editor,
			final Composite parent) {
		super(parent, SWT.NONE);
		_editor = editor;

		// Create layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// Create text component wrapper to fit text box and labels in editor
		_contactText = new Text(this, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		_contactText.setLayoutData(gridData);
		_contactText.setText(Messages.text_lookup);
		_contactText.setForeground(_grayColor);
		addMyFocusListener(_contactText, Messages.text_lookup);
		_contactText.setEditable(true);

		// Create find button
		_lookupButton = new SButton(this, SWT.FLAT);
		_lookupButton.setData("class", "phonebook");
		_lookupButton.setText(Messages.prompt_lookup);
		GridData data = new GridData();
		// The first instance finds no stored size, keeps its natural height and records it; later
		// instances reuse that height as their height hint.
		if (_buttonSize != null)
			data.heightHint = _buttonSize.y;
		else
			_buttonSize = _lookupButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		_lookupButton.setLayoutData(data);
		_lookupButton.setEnabled(true);
		// This replaces the "class" value set just after the button was created, so "button" is
		// the value that stays.
		_lookupButton.setData("class", "button"); // bui data
		_contactText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if (!PhoneBookEntryEditor.isDisableModifyListeners()) {
					String text = _contactText.getText().trim();

					// Entry id "abc": typing "abcd" sets the flag, and editing back to "abc"
					// clears it. Empty text clears it when the entry has no id or an
					// external-number id. The prompt text or a missing entry also clears it.
					if (editor.getEntry() != null
							&& !text.equals(editor.getEntry().getContactId())
							&& text.length() == 0
							&& editor.getEntry().getContactId() == null)
						PhoneBookEntryEditor.getDirty().setContactLookup(false);
					else if (!text.equals(Messages.text_lookup)
							&& editor.getEntry() != null
							&& !text.equals(editor.getEntry().getContactId())) {
						// An empty text over an external number contact id
						// is not a change worth saving.
						if (TelephonyCoreUtil
										.isExternalNumberContactId(editor
												.getEntry().getContactId())
								&& text.length() == 0)
							PhoneBookEntryEditor.getDirty().setContactLookup(
									false);
						else
							PhoneBookEntryEditor.getDirty().setContactLookup(
									true);
					} else {
						PhoneBookEntryEditor.getDirty().setContactLookup(false);
					}
				}
			}
		});

		_lookupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				associateSametimeID();
			}
		});
	}

	/**
	 * Any non-empty text passes, including the prompt itself, so the button stays enabled while
	 * the prompt is shown.
	 */
	private boolean validateIMId(String s) {
		if (s.length() == 0)
			return false;
		return true;
	}

	/**
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		_contactText.setEnabled(enabled);
		boolean validIMId = validateIMId(_contactText.getText());
		// The button is enabled only when the row is enabled and the text is non-empty.
		_lookupButton.setEnabled(enabled ? validIMId : false);
	}

	/**
	 * Set the current contact id
	 * 
	 * @param contactId
	 *            Current contact id
	 */
	public void setContactId(final String contactId) {
		// External-number ids are never shown; the field falls back to the gray prompt instead.
		if (!TelephonyCoreUtil.isExternalNumberContactId(contactId)) {
			_contactText.setForeground(_blackColor);
			_contactText.setText(contactId);
		} else {
			_contactText.setText(Messages.text_lookup);
			addMyFocusListener(_contactText, Messages.text_lookup);
			_contactText.setForeground(_grayColor);
		}
		_lookupButton.setEnabled(validateIMId(_contactText.getText()));
	}

	/**
	 * Retrieve the current contact
	 * 
	 * @return Current contact
	 */
	public String getContactId() {
		String contactId = _contactText.getText();

		// The check against the prompt ignores case, so callers get null rather than the prompt
		// text.
		if (contactId == null || contactId.length() == 0
				|| contactId.equalsIgnoreCase(Messages.text_lookup))
			contactId = null;

		return contactId;
	}

	private void addMyFocusListener(final Text text, final String prompt) {

		// Removing the previous listener first keeps only one prompt listener on the field when
		// setContactId calls this again.
		if (_promptFocusListener != null)
			text.removeFocusListener(_promptFocusListener);
		_promptFocusListener = new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				if (text.getText().equals(prompt)) {
					text.setText("");
					text.setForeground(_blackColor);
				}
			}

			public void focusLost(FocusEvent e) {
				// A field holding only whitespace also gets the prompt back.
				if (text.getText().trim().length() == 0) {
					text.setText(prompt);
					text.setForeground(_grayColor);
				}
			}

		};
		text.addFocusListener(_promptFocusListener);

	}

	public Text getContactText() {
		return _contactText;
	}

	public void associateSametimeID() {
		if (_editor == null)
			return;
		// A JFace Dialog blocks on open by default, so the selected person below is read after the
		// user closes it.
		Shell shell = PhoneBookWindowEx.getWindow().getShell();
		_sbLinkSametimeIdDialog = new LinkSametimeIdDialog(shell,
				_editor.getEntry());
		_sbLinkSametimeIdDialog.open();
		Person person = _sbLinkSametimeIdDialog.getSelectedPerson();
		// On cancel, or when no single row was chosen, the person is null and the text and
		// community id stay as they were.
		if (person != null && person.getContactId() != null) {
			setContactId(person.getContactId());
			_lookedUpComunityId = person.getCommunityId();
		}
		_editor.forceFocus();
	}

	public String getLookedUpComunityId() {
		return _lookedUpComunityId;
	}

	/**
	 * Only the last dialog opened by any instance is closed, and only if its shell is still alive.
	 */
	public static void handleShutdown() {
		if (_sbLinkSametimeIdDialog != null
				&& _sbLinkSametimeIdDialog.getShell() != null
				&& !_sbLinkSametimeIdDialog.getShell().isDisposed()) {
			_sbLinkSametimeIdDialog.close();
		}
	}

	public SButton getLookupButton() {
		return _lookupButton;
	}

	/**
	 * The new size goes into the shared static field, so later instances use its height too, but
	 * only this instance's layout hint changes and is laid out again here.
	 */
	public void setButtonSize(Point newSize) {
		setDefaultSize(newSize);
		((GridData) _lookupButton.getLayoutData()).heightHint = _buttonSize.y;
		this.layout(true, true);
	}

	private void setDefaultSize(Point newSize) {
		_buttonSize = newSize;
	}

	public static Point getButtonSize() {
		return _buttonSize;
	}
}
