/*
 * Asks for a new password twice in two masked fields and only lets the dialog close with OK when
 * both entries are equal. A hidden mismatch label sits in the first row of a two-column grid.
 * okPressed reads both fields and hands a match to the standard JFace OK handling; otherwise it
 * reveals the label and keeps the dialog open. Callers read the result through getPassword once
 * the dialog has closed.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering and confirming a new password
 */
public class ChangePasswordDialog extends Dialog {

    
    /**
     * Filled from the text field on each OK press, whether or not the two entries match.
     */
    protected String newPassword = null;  
    protected String confirmPassword = null;
    private Text newPasswordValue = null;
    private Text confirmPasswordValue = null;
    private Label confirmLabel;
    private int TEXT_BOX_WIDTH = 70;
    

    public ChangePasswordDialog(Shell shell ) {
        super(shell);
    }

    @Override   
    protected void configureShell( Shell shell ) {
        super.configureShell(shell);       
        shell.setText(Messages.changePasswordDlgTitle);
        shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));

    }

    @Override   
    protected Control createDialogArea( Composite composite ) {
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        gl.numColumns = 2;
        composite.setLayout(gl);
        
        // Created first and hidden, so the warning row spans both columns above the fields; a
        // hidden control still keeps its space in the grid, so revealing it later does not shift
        // the fields.
        confirmLabel = new Label(composite, SWT.NONE);
        confirmLabel.setText(Messages.passwordsDontMatch);
        confirmLabel.setVisible(false);
        GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
        g.horizontalSpan = 2;
        confirmLabel.setLayoutData(g);
        
        Label lbl = new Label(composite, SWT.NONE);
        lbl.setText(Messages.newPasswordLbl);
        newPasswordValue = new Text(composite, SWT.PASSWORD | SWT.BORDER);
        newPasswordValue.setSize( TEXT_BOX_WIDTH, 20);
        newPasswordValue.setEchoChar('*');
        newPasswordValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        lbl = new Label(composite, SWT.NONE);
        lbl.setText(Messages.retypePasswordLbl);
        confirmPasswordValue = new Text(composite, SWT.PASSWORD | SWT.BORDER);
        confirmPasswordValue.setSize( TEXT_BOX_WIDTH, 20);
        confirmPasswordValue.setEchoChar('*');
        confirmPasswordValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }
    
    @Override
    protected void okPressed(){
        newPassword = newPasswordValue.getText();
        confirmPassword = confirmPasswordValue.getText();
        // Exact, case-sensitive comparison; two empty fields count as a match and close the
        // dialog.
        if( newPassword.equals( confirmPassword ))
        {
           super.okPressed();
        }
        else
        {
            // On a mismatch the dialog stays open; the label is shown and its parent is laid out
            // again so the warning appears at once.
            confirmLabel.setVisible( true );
            GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
            g.horizontalSpan = 2;
            confirmLabel.setLayoutData(g);
            confirmLabel.getParent().layout();     
        }
    }
    
    public String getPassword()
    {
        return newPassword;
    }
}
