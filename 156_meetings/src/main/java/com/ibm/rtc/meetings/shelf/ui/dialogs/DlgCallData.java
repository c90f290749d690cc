/*
 * Shows call data in a read-only, wrapping text box, with a button that copies that text to the
 * system clipboard, in a resizable dialog with a single OK button. Callers must assign the public
 * m_CallData field before the dialog contents are created, because createDialogArea copies it into
 * the text box once. The copy button reads the text box and hands its text to putTextInClipboard.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgCallData extends Dialog {
    /**
     * Text shown in the dialog, read only when the dialog area is built, so later assignments are
     * not displayed; SWT's Text.setText rejects null, so it must be set first.
     */
    public String m_CallData;

    
    public DlgCallData (Shell parent) {
        super (parent);     
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.room_editav_reviewcalldatatitle);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container= new Composite(parent, SWT.NONE);
        
        final Text codeTxt = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        codeTxt.setEditable(false);
        codeTxt.setBackground(container.getBackground());
        codeTxt.setText(m_CallData);
        
        final Button btnCopyText = new Button(container, SWT.PUSH);
        btnCopyText.setText(Messages.mridBtnCopyCallIn); 
        
        FormLayout tbcLayout = new FormLayout();
        tbcLayout.marginWidth = 8;
        tbcLayout.marginHeight = 8;
        container.setLayout(tbcLayout);        

        GridData tbcGD = new GridData();
        tbcGD.horizontalAlignment = GridData.FILL;
        tbcGD.verticalAlignment = GridData.FILL;
        tbcGD.grabExcessVerticalSpace = true;
        tbcGD.grabExcessHorizontalSpace = true;
        container.setLayoutData(tbcGD);

        FormData textFormData = new FormData();
        textFormData.left = new FormAttachment(0, 0);
        textFormData.top = new FormAttachment(0, 0);
        textFormData.bottom = new FormAttachment(100, 0);
        // The text box ends 10 pixels left of the copy button and follows the container's top and
        // bottom, so resizing grows the text while the button stays pinned top-right.
        textFormData.right = new FormAttachment(btnCopyText, -10);
        // 200 by 200 is the text box's preferred size, used when the dialog computes its initial
        // size.
        textFormData.height = 200;
        textFormData.width = 200;
        codeTxt.setLayoutData(textFormData);	
        
        FormData btnFormData = new FormData();
        btnFormData.right = new FormAttachment(100, 0);
        btnFormData.top = new FormAttachment(0,0);
        btnCopyText.setLayoutData(btnFormData);

        btnCopyText.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		putTextInClipboard(codeTxt.getText());
        	}
        });
        
        return container;
    }
    
    /**
     * Replaces the default OK and Cancel pair with a single OK button, which is also the default
     * button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(
            parent, 
            IDialogConstants.OK_ID, 
            Messages.errorDialogOKBtn, 
            true);
    }
    
    private void putTextInClipboard(String text) {
    	// Null or empty text leaves the clipboard untouched.
    	if ( (text != null) && (text.length() > 0)) {
    		TextTransfer textTransfer = TextTransfer.getInstance();

    		Clipboard clipboard = new Clipboard(getShell().getDisplay());
    		clipboard.setContents(new String[]{text}, new Transfer[]{textTransfer});
    		// The Clipboard holds operating-system resources, so it is disposed right after its
    		// contents are set.
    		clipboard.dispose();    			
    	}    	
    }
}
