/*
 * Asks the user for a new name in a two-button message dialog that shows the current name above a
 * text field. The caller sets the old name with setOldNameText before opening the dialog, then
 * reads getNewName after it closes. The OK button is disabled once the button bar exists and is
 * enabled by the field's modify listener only while the text is non-empty. okPressed copies the
 * field text into newName before the dialog closes.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameDialog extends MessageDialog {

	private String oldName;
	/**
	 * Stays null until OK is pressed, so it is still null after a cancel.
	 */
	private String newName;
	private Text newNameField;

	public RenameDialog(Shell parentShell, String title, int image) {
		// The window title is always UIStrings.RENAME, the title argument is shown as the message
		// text, and image is the MessageDialog image type. MessageDialog gives each button its
		// label index as ID, so OK is 0 and Cancel is 1, matching IDialogConstants.OK_ID and
		// CANCEL_ID used below. OK is the default button.
		super(parentShell, UIStrings.RENAME, null, title,
				image, new String[] { IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0);
	}

	/**
	 * Creates the area showing the old name and the field for the new name.
	 * 
	 * @param parent
	 * @return the created area
	 */

	protected Control createCustomArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(container, SWT.WRAP).setText(UIStrings.OLD_NAME);

		Label oldNameDescription = new Label(container, SWT.WRAP);
		// The label is filled once here, so setOldNameText must be called before the dialog opens.
		oldNameDescription.setText(oldName);
		oldNameDescription.setLayoutData(new GridData(SWT.FILL,
				SWT.TOP, true, false));

		new Label(container, SWT.WRAP).setText(UIStrings.NEW_NAME);
		newNameField = new Text(container, SWT.BORDER);
		GridData gd_newNameField = new GridData();
		gd_newNameField.horizontalAlignment = GridData.FILL;
		gd_newNameField.grabExcessHorizontalSpace = true;
		newNameField.setLayoutData(gd_newNameField);
		newNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.widget;
				int length = text.getText().length();

				// The button bar is built after this area, but the listener runs only on typing,
				// by which time the OK button exists.
				Button okButton = RenameDialog.this.getButton(IDialogConstants.OK_ID);
				// Only emptiness is checked: a single space gives length 1 and enables OK.
				okButton.setEnabled(length > 0);
				return ;
			}

		});

		return container;
	}

	/**
	 * We need to disable the OK button if the new name is empty.
	 * 
	 * @param parent
	 */

	protected void createDialogAndButtonArea(Composite parent) {
		// The super call builds the dialog area, including the custom area, and then the button
		// bar, so the OK button can be looked up only after it returns. It starts disabled because
		// the new name field starts empty.
		super.createDialogAndButtonArea(parent);
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);
		return ;
	}

	public void setOldNameText(String oldName) {
		this.oldName = oldName;
		return ;
	}

	public String getNewName() {
		return newName;
	}

	protected void okPressed() {
		// The text must be read before super.okPressed closes the dialog and disposes the field.
		this.newName = newNameField.getText();
		super.okPressed();
		return ;
	}

	protected void cancelPressed() {
		super.cancelPressed();
		return ;
	}

	protected void buttonPressed(int buttonId) {
		// This replaces MessageDialog's default, which only stores the button index and closes.
		// Routing to okPressed makes the name copy run.
		if (IDialogConstants.OK_ID == buttonId)
			okPressed();
		else if (IDialogConstants.CANCEL_ID == buttonId)
			cancelPressed();

		return ;
	}

}
