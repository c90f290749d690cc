/*
 * Collects a user name and password for a host. Callers set the host and any known user name with
 * setInitialValues before the dialog area is built, since createDialogArea reads both to fill the
 * message and the user field. OK is enabled only while the trimmed user name is non-empty, and
 * okPressed checks the name with validateUserName, keeping the dialog open when the check fails;
 * on success the trimmed values are stored for getUserName and getPassword. validateUserName is
 * static and takes the shell that parents its error dialog.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends Dialog
{
	private Text userNameValue;
	private Text passwordValue;
	
	private String hostName = null;
	private String userName = null;
	private String password = null;
	
	public LoginDialog(Shell parentShell)
	{
		super(parentShell);
		
		// Adds resizing to the base dialog style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public void setInitialValues(String hostName, String userName)
	{
		this.hostName = hostName;
		this.userName = userName;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		
		newShell.setText(Messages.loginDialogTitle);

		newShell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	public Control createDialogArea(Composite parent)
	{
		Composite composite;
		Label     hostNameLabel;
		Label     userNameLabel;
		Label     passwordLabel;

		// Main composite
		composite = new Composite(parent, SWT.NONE);
		
		// Create labels and inputs.
		hostNameLabel = new Label(composite, SWT.WRAP);
		hostNameLabel.setText(NLS.bind(Messages.loginDialogMsg, hostName));
		userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText(Messages.userNameTxt);
		userNameValue = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// A null name leaves the field empty.
		if (userName != null)
			userNameValue.setText(userName);
		passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.passwordTxt);
		passwordValue = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordValue.setEchoChar('*');
		
		// Adjust width of labels so that inputs line up.
		GC gc = new GC(parent);
		
		Label wideLabel = userNameLabel;
		
		// Both label texts are measured with the parent's font and the wider label becomes the
		// anchor for both inputs, so they start at the same x; e.g. widths of 70 and 62 pixels
		// pick the user label, and both fields begin 5 pixels past its right edge.
		if (gc.textExtent(wideLabel.getText()).x < gc.textExtent(passwordLabel.getText()).x)
			wideLabel = passwordLabel;
		
		// The GC is a native resource and is released as soon as measuring is done.
		gc.dispose();

		// Configure composite layout.
		{
			FormLayout layout = new FormLayout();
			layout.marginWidth = 8;
			layout.marginHeight = 8;
			composite.setLayout(layout);
			
			GridData layoutData = new GridData();
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment   = GridData.FILL;
			layoutData.grabExcessVerticalSpace   = true;
			layoutData.grabExcessHorizontalSpace = true;
			composite.setLayoutData(layoutData);
		}
		
		// Position labels and inputs.
		{
			FormData layoutData;
			
			layoutData = new FormData();
			layoutData.left   = new FormAttachment(0, 0);
			layoutData.top    = new FormAttachment(0, 0);
			// Attaching left at 0% and right at 100% stretches the message across the composite so
			// its SWT.WRAP text wraps inside it.
			layoutData.right  = new FormAttachment(100,  0);
			hostNameLabel.setLayoutData(layoutData);

			layoutData = new FormData();
			layoutData.left   = new FormAttachment(0, 0);
			layoutData.top    = new FormAttachment(hostNameLabel, 10);
			userNameLabel.setLayoutData(layoutData);
			
			layoutData = new FormData();
			layoutData.left   = new FormAttachment(wideLabel, 5);
			// Inputs sit 8 pixels below their reference while labels sit 10 below, so each label
			// starts 2 pixels lower than its field.
			layoutData.top    = new FormAttachment(hostNameLabel, 8);
			layoutData.right  = new FormAttachment(100,  0);
			// Preferred width of 250; the right attachment lets the field grow when the dialog is
			// resized.
			layoutData.width = 250;
			userNameValue.setLayoutData(layoutData);
			
			layoutData = new FormData();
			layoutData.left   = new FormAttachment(0, 0);
			layoutData.top    = new FormAttachment(userNameLabel, 10);
			passwordLabel.setLayoutData(layoutData);
			
			layoutData = new FormData();
			layoutData.left   = new FormAttachment(wideLabel, 5);
			layoutData.top    = new FormAttachment(userNameLabel, 8);
			layoutData.right  = new FormAttachment(100, 0);
			layoutData.width = 250;
			passwordValue.setLayoutData(layoutData);
		}
		
		// Only the user field is watched, since only it decides whether OK is enabled.
		userNameValue.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				enableOKButton();
			}
		});
		
        // Runs later from the event loop, once the dialog's buttons exist, so the initial OK state
        // matches a prefilled name; with a name already present, focus goes to the password field.
        Display.getCurrent().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
            	enableOKButton();
            	if (userNameValue.getText().length() > 0)
            		passwordValue.setFocus();
            }
        });
		
		return composite;
	}
	
	private void enableOKButton()
	{
		boolean enable = true;
		
		if (userNameValue.getText().trim().length() == 0)
			enable = false;
		
		// getButton returns null until the button bar exists, so earlier calls change nothing.
		if (getButton(OK) != null)
			getButton(OK).setEnabled(enable);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{	
		// On a failed check the error has already been shown, focus returns to the name field and
		// the dialog stays open because super.okPressed is not reached.
		userName = userNameValue.getText().trim();
		if(!validateUserName(getShell(), userName)){
			userNameValue.setFocus();
			return;
		}
		
		// The password is trimmed as well, so leading and trailing spaces are dropped.
		password = passwordValue.getText().trim();
		
		super.okPressed();
	}
	
	/**
	 * Returns the user name entered by the user.
	 * 
	 * @return user name
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Returns the password entered by the user.
	 * 
	 * @return password
	 */
	public String getPassword()
	{
		return password;
	}
	
	public static boolean validateUserName(Shell shell, String userName){
		boolean validateEmail = true;
		// When the preference store holds no value for the key, the check stays on.
		if (MeetingsUIPlugin.getDefault().getPreferenceStore().contains("loginEnforceEmailValidation")){
			validateEmail = MeetingsUIPlugin.getDefault().getPreferenceStore().getBoolean("loginEnforceEmailValidation");
		}
		// E.g. "jdoe" shows the error and returns false, while "jdoe@host" passes.
		if(validateEmail && userName.indexOf("@") == -1){
			MessageDialog.openError(shell, Messages.invalidFormatTitle, NLS.bind(Messages.invalidFormatMsg, userName));
			return false;
		}
		return true;
	}
}
