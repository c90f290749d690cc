/*
 * Asks whether to end the call for everyone, in a JFace dialog. configureShell titles the window,
 * and createDialogArea puts the black title strip above one wrapping warning label. The button bar
 * offers the end-for-everyone button as the default, beside Cancel. buttonPressed stores the id of
 * whichever button was pressed as the return code and closes the dialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the moderator whether to end the call for everyone. open() returns END_FOR_EVERYONE_ID
 * when the user chooses so, otherwise CANCEL.
 */
public class EndCallForEveryoneDialog extends Dialog {

	/**
	 * Serves both as the id of the end-for-everyone button and as the value that open() returns
	 * when that button is pressed.
	 */
	public static final int END_FOR_EVERYONE_ID = 11;

	public EndCallForEveryoneDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
	}

	protected Control createDialogArea(Composite parent) {
		// The title strip is built on the parent before super.createDialogArea, so it sits above
		// the message area.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.end_call_for_everyone);
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(Messages.end_call_mod_warning);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// A width hint gives the SWT.WRAP label a width to wrap at; the height follows from the
		// text.
		data.widthHint = 350;
		label.setLayoutData(data);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, END_FOR_EVERYONE_ID, Messages.end_call_for_everyone, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
	}

	protected void buttonPressed(int buttonId) {
		// Dialog's default handling covers only OK and Cancel, so the pressed id is stored here as
		// it is; pressing the first button makes open() return 11.
		setReturnCode(buttonId);
		close();
	}
}
