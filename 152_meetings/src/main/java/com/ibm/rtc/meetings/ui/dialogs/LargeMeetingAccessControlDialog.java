/*
 * Prompts for a password in a dialog with a header (a wrapping description label and a help
 * button), a wrapping prompt, a masked password field and a remember-password checkbox.
 * createDialogArea builds the widgets. okPressed copies the field text and checkbox state into
 * fields before closing, so getPassword and getRememberPassword report the entry only after OK;
 * otherwise they return null and false. A resize listener on the dialog area keeps the prompt
 * label's wrap width in step with the dialog's width.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LargeMeetingAccessControlDialog extends Dialog {

	/**
	 * Stays null until OK is pressed; cancelling leaves it null.
	 */
	private String password = null;
	private Text passwordText;
	private Shell parentShell = null;
	private Button btnRememberPassword;
	private boolean rememberPassword;

	public LargeMeetingAccessControlDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(34913);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		parentShell = newShell;
		newShell.setLayout(new GridLayout());
		newShell.setText(Messages.passwordDlgTitle);
		Rectangle r = parentShell.getBounds();
		Rectangle pr = newShell.getBounds();
		newShell.setLocation(r.x + (r.width - pr.width) / 2, r.y + (r.height - pr.height)/ 2);
		newShell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The dialog area fills and grabs space both ways, so resizing the shell resizes parent
		// and fires the resize listener added below.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setLayout(new GridLayout());
        Composite headerComposite = new Composite(parent, SWT.WRAP);
        // With wrap and pack set, the description and help button each keep their preferred size
        // and move onto a new row when the header is too narrow.
        RowLayout compLayout = new RowLayout();
        compLayout.wrap = true;
        compLayout.pack = true;
        compLayout.marginLeft = 5;
        headerComposite.setLayout(compLayout);

        Label lblLectureStyleDesc = new Label(headerComposite, SWT.WRAP);
        lblLectureStyleDesc.setText(Messages.welcomeLectureStyleMeeting);
        HelpButton btnQuestion = new HelpButton(headerComposite, Messages.welcomeLectureStyleMeetingHelp );
        
		Composite composite = new Composite(parent, SWT.WRAP);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout gl_composite = new GridLayout();
		gl_composite.numColumns = 1;
		gl_composite.horizontalSpacing = 10;
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.passwordDlgMsg);
		GridData gd_label = new GridData(SWT.FILL, SWT.FILL, false, true);
		// A starting wrap width of 300 pixels, used until the first resize replaces it.
		gd_label.widthHint = 300;
		label.setLayoutData(gd_label);
		
		// When the parent is resized, the label's width hint is reset to the parent's current client
		// width less the margins of both layouts, and the parent is laid out again, so the wrapped
		// text reflows to the width the dialog now has.
		parent.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {

				Rectangle r = parent.getClientArea();
				// E.g. a client width of 420 with both layouts at the default marginWidth of 5
				// gives 420 - 2 * (5 + 5) = 400.
				gd_label.widthHint = r.width - 2 * (((GridLayout) parent.getLayout()).marginWidth + gl_composite.marginWidth);
				label.setLayoutData(gd_label);
				parent.layout();
			}
		});

		Label lblPassword = new Label(composite, SWT.WRAP);
		lblPassword.setText(Messages.passwordTxt);
		GridData gd_lblPassword = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd_lblPassword.widthHint = 300;
		lblPassword.setLayoutData(gd_lblPassword);

		// SWT.PASSWORD plus the '*' echo char keep the typed text masked.
		passwordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setSize(200, 100);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		passwordText.setFocus();
		
		btnRememberPassword = new Button(composite, SWT.CHECK);
		btnRememberPassword.setText(Messages.rememberPwdBtnTxt);
		GridData gd_btn = new GridData(SWT.FILL, SWT.CENTER, true, false);
		btnRememberPassword.setLayoutData(gd_btn);
		
		// The inner composite, not the header, is returned as the dialog area control.
		return composite;
	}

	@Override
	protected void okPressed() {
		// Values are copied here while the widgets still exist; close disposes them, so the
		// getters rely on these copies.
		password = passwordText.getText();
		rememberPassword = btnRememberPassword.getSelection();
		close();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	public boolean getRememberPassword(){
		return rememberPassword;
	}

	public String getPassword() {
		return password;
	}
}
