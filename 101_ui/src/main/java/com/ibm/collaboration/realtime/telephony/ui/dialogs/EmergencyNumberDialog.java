/*
 * Shows a warning about emergency phone numbers as wrapped read-only text, with a single button
 * labelled from the messages class that closes the dialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EmergencyNumberDialog extends Dialog {

	private Font _messageFont = null;
	
	public EmergencyNumberDialog(Shell parentShell) {
		super(parentShell);
		// Replaces the base dialog's default shell style rather than adding to it, so only
		// SWT.CLOSE applies to the shell.
		setShellStyle(SWT.CLOSE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.emergency_phone_number_warning_title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.emergency_phone_number_warning_button_label, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite gridContainer = (Composite) super.createDialogArea(parent);
		gridContainer.setBackground(parent.getBackground());

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 15;
		gridContainer.setLayout(gridLayout);
		gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// With SWT.WRAP and a span across both grid columns, the long warning wraps within the
		// dialog instead of forming one wide line.
		Text message = new Text(gridContainer, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		message.setText(Messages.emergency_phone_number_warning);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		message.setLayoutData(gd);

		gridContainer.pack();

		return gridContainer;
	}

	@Override
	protected void okPressed() {
		// Just closes; the dialog collects no input, so nothing is stored.
		close();
	}


}
