/*
 * Deals with a call that cannot reach a person. The static sendEmail checks the
 * sendEmailWhenClickOffline preference and then either warns that the person has no usable mail
 * address, or asks whether to email the person and, on yes, sends the mail through TelephonyUtil.
 * The dialog instance itself is a small read-only message box with Email and Cancel buttons,
 * titled with the cannot-complete-call text; both of its buttons only close it.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.SendEmailAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SendEmailDialog extends Dialog {

	String msg = "";
	PersonInternal person = null;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public SendEmailDialog(Shell parentShell, String msg, PersonInternal p) {
		super(parentShell);
		this.setMsg(msg);
		person = p;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	// Starts from the superclass dialog area and replaces its layout with a two-column grid that
	// has 15 pixels between rows.
	Composite gridContainer = (Composite) super.createDialogArea(parent);
		
		gridContainer.setBackground(parent.getBackground());

		// Reserve columns for controls
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 15;
		gridContainer.setLayout(gridLayout);
		// reserve room to accommodate child widgets
		gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		// A read-only, wrapping Text spanning both columns shows the message, so long text wraps
		// and can still be selected.
		Text header1 = new Text(gridContainer, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		header1.setText(getMsg());

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		header1.setLayoutData(gd);
		
	
		gridContainer.pack();
		return gridContainer;
		
	
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, Messages.email, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	

	@Override
	protected void okPressed() {
		// Only closes the dialog; this button sends no mail itself.
		close();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);		
		newShell.setText(Messages.cannot_complete_call);
		
	}

	 @Override
	 protected Point getInitialSize() {
		    // Adds 30 pixels of height on Linux, giving 365 by 190 there and 365 by 160 elsewhere.
		    int vOffset = 0;
			if (OSUtils.isLinux())
				vOffset = 30;
			
		    return new Point (365, 160 + vOffset);
		  }
	 
	public static void sendEmail(PersonInternal person) {
		
		// When this preference is false, the method returns without showing anything.
		boolean sendEmail = ImHub.getDefault().getPrefAsBoolean("sendEmailWhenClickOffline");

		if(sendEmail) {
			PeoplePlugin.getDefault().getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");						
			if (!TelephonyUtil.isMailAddressAvailable(person)) {
				// A status of 3 picks the do-not-disturb text and a status of 5 the in-a-meeting
				// text; every other status keeps the offline text.
				String status = Messages.cannot_complete_call_offline; 
				if(person.getStatus() == 3)
					status = Messages.cannot_complete_call_dnd;
				else if(person.getStatus() == 5)
					status = Messages.in_a_meeting_msg;
				
				// NLS.bind puts the person's display name into the chosen message's placeholder.
				String msg = NLS.bind(status, person.getDisplayName());
			
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog.openWarning(shell, Messages.cannot_complete_call, msg);
				// Clears SendEmailAction's static noMailPersons list after the warning has been
				// closed.
				SendEmailAction.noMailPersons.clear();
			} 			
			else{
				String status = com.ibm.collaboration.realtime.imhub.strings.Messages.partnerOfflineSendEmail; 
				if(person.getStatus() == 3)
					status = Messages.partner_dnd_sendEmail;
				else if(person.getStatus() == 5)
					status = Messages.in_a_meeting_msg;
								
				// Passes the display name twice, so both placeholders in a two-slot message get
				// the name.
				String msg = NLS.bind(status, person.getDisplayName(),person.getDisplayName());
				// Opens with a null parent shell; only a yes answer emails this one person.
				boolean doSend = MessageDialog
						.openQuestion(
								null,
								Messages.cannot_complete_call,
								msg);				
					if (doSend) {
						TelephonyUtil.sendEmailTo(new Person[]{person});
					}
			}
			
		}
		
	}	
	
}
