/*
 * Warns that some people in a call invite are in do-not-disturb state and lists them in a
 * scrolling read-only text box filled from TelephonyInviteDialog.getListOfDNDCallers. The three
 * buttons decide what happens to the invite: Proceed only closes this dialog, Cancel stops the
 * call invite, and Return to Invite stops it and asks the invite dialog to stay open. The
 * protected constructor ties each instance to the invite dialog it reports on.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WarningDNDCallDialog extends Dialog {
	
	private Shell parent = null;
	private TelephonyInviteDialog inviteDialog;
	
	private static final int PROCEED = 11;
	private static final int RETURN = -1;
	
	protected WarningDNDCallDialog(Shell parent, TelephonyInviteDialog dialog) {
		super(parent);
		this.parent = parent;
		inviteDialog = dialog;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
	// Takes the superclass dialog area and lays it out as a single column with 15 pixels between
	// rows.
	Composite gridContainer = (Composite) super.createDialogArea(parent);
		
		gridContainer.setBackground(parent.getBackground());

		// Reserve columns for controls
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 15;
		gridLayout.numColumns = 1;
		gridContainer.setLayout(gridLayout);
		// reserve room to accommodate child widgets
		gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// warning message
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Label header = new Label(gridContainer, SWT.NONE);
		if (header != null) {
			header.setText(Messages.donot_disturb_msg);
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		header.setLayoutData(gd);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		
		// details message
		Label details = new Label(gridContainer, SWT.NONE);
		details.setText(Messages.details);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		details.setLayoutData(gd);
		
		// list of callers in do-not-disturb state
		Text msg_txt = new Text(gridContainer, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		msg_txt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// When the list is null, the text box stays empty.
		if (inviteDialog.getListOfDNDCallers() != null) {
			inviteDialog.getListOfDNDCallers();
			msg_txt.setText(inviteDialog.getListOfDNDCallers());
		}
		
		// FILL_BOTH with a 100 by 80 hint gives the list a small starting size that grows with the
		// dialog.
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 100;
		gd.heightHint = 80;
		msg_txt.setLayoutData(gd);

		// Recomputes the container's size and layout and redraws the parent and its shell, so the
		// filled list shows at its new size.
		gridContainer.pack();
		gridContainer.layout();
		parent.redraw();
		parent.getShell().redraw();
		return gridContainer;
	}
	
	 @Override
	 protected void buttonPressed(int buttonNumber) {
		// The inherited handler runs first: for OK and CANCEL it calls okPressed or cancelPressed,
		// which set the return code and close, before the switch below runs its own handler.
		super.buttonPressed(buttonNumber);
	
		switch (buttonNumber) {
            case OK:
        	handleProceedPressed();
                break;
            case CANCEL:
                handleCancelPressed();
                break;
            // Id 14 is the Return to Invite button created below; any id that is not matched is
            // treated as Proceed.
            case 14:
                handleReturnPressed();
                break;
            default:
            	handleProceedPressed();
                break;
        }
	}
	 
	 protected void createButtonsForButtonBar(Composite parent) {
	        createButton(parent, OK, "Proceed With Call", true);
	        createButton(parent, 14, "Return to Invite", true);
	        createButton(parent, CANCEL, Messages.cancel, true);	        
	    }
	 
	 private void handleCancelPressed() {
		 // Stops the pending call invite on the invite dialog before closing.
		 inviteDialog.stopCallInvite();
		 close();
	 }
	 
	 private void handleProceedPressed(){
		 close();
	 }
	
	 private void handleReturnPressed(){
		 // Stops the invite and then keeps the invite dialog open, so the user can change the
		 // invitees.
		 inviteDialog.stopCallInvite();
		 inviteDialog.keepInviteOpen();
		 close();
	 }
	 
	 @Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.cannot_call_title);
		newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
		
	}
}
