/*
 * Shows an error icon beside a wrapping message telling the user that joining a meeting failed, in
 * a resizable JFace dialog with JFace's default buttons. The dialog area is laid out as a
 * two-column grid inside the parent composite.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** 
 * This Dialog is shown when joining a meeting fails 
 */
public class JoinErrorDialog extends Dialog {

    protected Shell parentShell = null;
    
    public JoinErrorDialog(Shell parentShell) {
        super(parentShell);
        this.parentShell = parentShell;
    }
    
    @Override
    protected void setShellStyle(int newShellStyle) {
        // Any style set through this method also gets SWT.RESIZE, so the dialog can be resized.
        super.setShellStyle(newShellStyle | SWT.RESIZE);
    }
    
    @Override   
    protected void configureShell( Shell parent ) {
        super.configureShell(parent); 
        parent.setText(Messages.joinErrorDlgTitle);
        parent.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Uses the dialog's own area composite directly, replacing its layout with a one-column
        // grid that holds compTop.
        Composite comp = parent; 
        comp.setLayout( new GridLayout() );
        
        Composite compTop = new Composite(comp, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 10;
        compTop.setLayout(gl);
        compTop.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true));
 
        Label img = new Label(compTop, SWT.NONE);
        img.setImage(Display.getDefault().getSystemImage(SWT.ICON_ERROR));
        
        // Initial message the user is presented with
        Label infoText = new Label(compTop, SWT.WRAP);
        infoText.setText(Messages.joinErrorDlgMsg);
        infoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Runs while the area is being built and is given the shell passed to the constructor, not
        // this dialog's shell.
        SwtUtils.centerShell(parentShell );
        
        return compTop;
    }
    
}
