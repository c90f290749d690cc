/*
 * An input dialog for renaming content. It adds the meetings icon to its shell, relabels the OK
 * and Cancel buttons, and gives the field a border-only style. It opens 400 pixels wide. Each edit
 * is passed through TextProcessor and written back when processing changes it.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RenameContentInputDialog extends InputDialog {

    public RenameContentInputDialog(Shell parentShell, String dialogTitle,
            String dialogMessage, String initialValue,
            IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));//$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Control ret = super.createDialogArea(parent);
        // Writes back only when TextProcessor.process changes the string, so text that is already
        // processed does not fire another modify event.
        getText().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                String s = getText().getText();
                String processed = TextProcessor.process(s);
                if (!processed.equals(s) ) {
                    getText().setText(processed);
                }
            }
        });
        return ret;
    }
    
    @Override
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        Button ret = null;
        // OK gets the rename label and is always the default button; Cancel gets the shared cancel
        // label and is never default; other ids keep their arguments.
        if( id == IDialogConstants.OK_ID ) {
        	ret = super.createButton(parent, id, Messages.dialog_rename, true);
        } else if( id == IDialogConstants.CANCEL_ID ) {
        	ret = super.createButton(parent, id, MeetingMessageDialog.CANCEL, false);
        } else {
        	ret = super.createButton(parent, id, label, defaultButton);
        }
        
        return ret;
    }
    
    @Override
    protected Point getInitialSize() {
        // Width is fixed at 400 pixels and the height is computed for that width.
        return getShell().computeSize(400, SWT.DEFAULT);
    }
    
    @Override
    protected int getInputTextStyle() {
    	// Replaces InputDialog's own style with SWT.BORDER alone.
    	return SWT.BORDER;
    }
}
