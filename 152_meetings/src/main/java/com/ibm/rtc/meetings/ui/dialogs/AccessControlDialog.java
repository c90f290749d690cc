package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal prompt for a password with a remember-password checkbox. The results are read through the
 * getters after the dialog has closed.
 */
public class AccessControlDialog extends Dialog {

    private String password = null; // The password the user entered
    private Text passwordText;
    private Shell parentShell = null; // The shell of this dialog
    private Button btnRememberPassword; // Checkbox button for user to decide
                                        // whether to remember their password
                                        // or not
    private boolean rememberPassword;

    /**
     * Constructs an instance
     * 
     * @param shell
     *            the parent shell
     */
    public AccessControlDialog(Shell shell) {
        super(shell);
        setShellStyle(34913);
    }

    protected void configureShell(Shell parent) {
    	
        super.configureShell(parent);
        this.parentShell = parent; // Stores the dialog shell

        parent.setLayout(new GridLayout());
        parent.setText(Messages.passwordDlgTitle);
        // Positions the dialog based on its shell bounds
        Rectangle pbounds = this.parentShell.getBounds();
        Rectangle bounds = parent.getBounds();
        parent.setLocation(pbounds.x + (pbounds.width - bounds.width) / 2, pbounds.y + (pbounds.height - bounds.height) / 2);
        parent.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
    }

    protected Control createDialogArea(Composite parent) {

        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        parent.setLayout(new GridLayout());

        Composite comp = new Composite(parent, SWT.WRAP);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 10;
        comp.setLayout(gl);

        // Initial message the user is presented with
        final Label infoText = new Label(comp, SWT.WRAP);
        infoText.setText(Messages.passwordDlgMsg);
        final GridData infoTextData = new GridData(SWT.FILL, SWT.FILL, false, true);
        infoTextData.widthHint = 300;
        infoText.setLayoutData(infoTextData);
        
        // Fit the info text to the client area width
        parent.addListener(SWT.Resize, new Listener() {
            // Runs when the parent is resized. The 300-pixel hint only holds until then, and the parent
            // must be laid out again for the new hint to take effect. The margins of both layouts are
            // left out, so the text does not push the buttons past the right edge.
            public void handleEvent( Event e ) {
                Rectangle r = parent.getClientArea();
                infoTextData.widthHint = r.width - 2 * (((GridLayout) parent.getLayout()).marginWidth + gl.marginWidth);
                infoText.setLayoutData(infoTextData);
                parent.layout();
            }
        });

        // Label for text field
        Label label = new Label(comp, SWT.WRAP);
        label.setText(Messages.passwordTxt);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, false, true);
        textData.widthHint = 300;
        label.setLayoutData(textData);

        passwordText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
        passwordText.setEchoChar('*');
        passwordText.setSize(200, 100);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Creates the checkbox button for user to decide whether to remember
        // their password or not
        btnRememberPassword = new Button(comp, SWT.CHECK);
        btnRememberPassword.setText(Messages.rememberPwdBtnTxt);
        GridData btnRememberData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        btnRememberPassword.setLayoutData(btnRememberData);

        return comp;
    }

    /**
     * Widget values are copied into fields here because close() disposes the widgets; the getters
     * then keep working after the dialog is gone.
     */
    protected void okPressed() {
        password = passwordText.getText(); // stores the entered password
        rememberPassword = btnRememberPassword.getSelection(); // gets whether
                                                               // they ticked
                                                               // the checkbox
                                                               // or not
        close();
    }

    protected void cancelPressed() {
        super.cancelPressed();
    }

    /**
     * False unless OK was pressed with the box ticked.
     */
    public boolean getRememberPassword() {
        return rememberPassword;
    }

    /**
     * Null until OK is pressed, so a cancelled dialog yields null. An empty field yields an empty
     * string, not null.
     */
    public String getPassword() {
        return password;
    }
}
