/*
 * Shows a telephony pop-up: a black title strip with the given title, one wrapping label per
 * message, and either a lone default OK button or a default Yes button beside No. Pressing Yes or
 * No closes the dialog and then runs the matching action, if one was given. OK runs nothing. The
 * return code is the id of the pressed button.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The telephony pop-up dialog: a title bar, one line per message, and either an OK button or
 * Yes and No buttons that run the given actions.
 */
public class OneUITelephonyCommonDialog extends Dialog {

	private final String _title;
	private final String[] _messages;
	private final boolean _yesNo;
	private final IAction _yesAction;
	private final IAction _noAction;

	public OneUITelephonyCommonDialog(Shell parentShell, String title, String[] messages) {
		this(parentShell, title, messages, false, null, null);
	}

	public OneUITelephonyCommonDialog(Shell parentShell, String title, String[] messages,
			boolean yesNo, IAction yesAction, IAction noAction) {
		super(parentShell);
		_title = title;
		// A null message array becomes empty, so the dialog shows only its title strip and
		// buttons.
		_messages = messages != null ? messages : new String[0];
		_yesNo = yesNo;
		_yesAction = yesAction;
		_noAction = noAction;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
	}

	protected Control createDialogArea(Composite parent) {
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, _title);
		Composite area = (Composite) super.createDialogArea(parent);
		for (String message : _messages) {
			Label label = new Label(area, SWT.WRAP);
			// A null entry still gets its own empty label, so the lines after it keep their
			// places.
			label.setText(message != null ? message : "");
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// With a width of 350, long messages wrap instead of widening the dialog.
			data.widthHint = 350;
			label.setLayoutData(data);
		}
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (_yesNo) {
			createButton(parent, IDialogConstants.YES_ID, Messages.yes, true);
			createButton(parent, IDialogConstants.NO_ID, Messages.no, false);
		} else {
			createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
		}
	}

	protected void buttonPressed(int buttonId) {
		// Only Yes and No map to an action; OK or any other id maps to null, and a null action
		// given to the constructor also leaves nothing to run.
		IAction action = buttonId == IDialogConstants.YES_ID ? _yesAction
				: buttonId == IDialogConstants.NO_ID ? _noAction : null;
		setReturnCode(buttonId);
		// The dialog is closed before the action runs, so the action runs with this dialog already
		// gone.
		close();
		if (action != null) {
			action.run();
		}
	}
}
