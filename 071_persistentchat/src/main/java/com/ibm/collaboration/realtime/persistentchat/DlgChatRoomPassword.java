/*
 * Shows the caller's message above a masked password field and a remember check box. okPressed
 * copies both values into fields so the getters still work after the dialog closes. If the dialog
 * is cancelled, getPassword returns null and getRememberPassword returns false.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the password of a password-protected chat room, and whether to remember it. After the
 * dialog closes, callers read the answer through getPassword and getRememberPassword.
 */
public class DlgChatRoomPassword extends Dialog
{
	private final String itsTitle;
	private final String itsMessage;
	private Text txtPassword;
	private Button btnRemember;
	/**
	 * Stays null unless OK is pressed, so callers can tell a cancel from an empty entry, which
	 * gives "".
	 */
	private String itsPassword = null;
	private boolean itsRemember = false;

	public DlgChatRoomPassword(Shell parentShell, String title, String message)
	{
		super(parentShell);
		itsTitle = title;
		itsMessage = message;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(itsTitle);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));
		Label lblMessage = new Label(comp, SWT.WRAP);
		// A null message shows as an empty label.
		lblMessage.setText(itsMessage == null ? "" : itsMessage); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// The width hint of 300 makes a long message wrap at that width instead of widening the
		// dialog.
		gd.widthHint = 300;
		lblMessage.setLayoutData(gd);
		new Label(comp, SWT.NONE).setText(Messages.PasswordLabelText);
		txtPassword = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnRemember = new Button(comp, SWT.CHECK);
		btnRemember.setText(Messages.RememberPasswordLabelText);
		btnRemember.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		return comp;
	}

	protected void okPressed()
	{
		// Read before super.okPressed, which closes the dialog and disposes its widgets.
		itsPassword = txtPassword.getText();
		itsRemember = btnRemember.getSelection();
		super.okPressed();
	}

	public String getPassword()
	{
		return itsPassword;
	}

	public boolean getRememberPassword()
	{
		return itsRemember;
	}
}
