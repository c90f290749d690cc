/*
 * Specialises the invitation dialog for chat invitations. It blocks on open, labels the buttons
 * Join and Decline, and builds the message from the originator's display name. configureShell also
 * sends a notification for the new shell through the alert manager.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class ChatInviteReceivedDialog extends BasicInviteReceivedDialog {
	
	private int _numOfParticipants= 0;
	
	public ChatInviteReceivedDialog(Shell shell, CommunityInternal communityInternal, Person initiator) {
		super(shell, communityInternal, initiator);
		setBlockOnOpen(true);
		setOkButtonText(Messages.InvitationRecievedDialog_Join);
		setCancelButtonText(Messages.InvitationRecievedDialog_Decline);
		
		// Ampersands are doubled so a literal & survives, for example "A&B" becomes "A&&B".
		String name = getOriginator().getDisplayName().replaceAll("&",  "&&"); //$NON-NLS-1$ //$NON-NLS-2$
		setMessage(NLS.bind(Messages.inviteReceivedChatMultiple, name));	
		
	}
	
	/**
	 * Stores the count and rebuilds the message only when the count is positive and an originator
	 * exists. It must run before open() to affect the shown text.
	 */
	public void setNumParticipants(int numOfParticipants) {
		_numOfParticipants = numOfParticipants;
		if(getOriginator() != null && _numOfParticipants > 0) {
			String name = getOriginator().getDisplayName().replaceAll("&",  "&&"); //$NON-NLS-1$ //$NON-NLS-2$
			setMessage(NLS.bind(Messages.inviteReceivedChatMultiple, new String[]{name}));
		}
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		AlertManagerPlugin.getDefault().doNotification(newShell, 1);
	}
}
