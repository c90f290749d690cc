/*
 * Shows a notice that an invitee declined, reusing the invitation layout with a single OK button.
 * The constructor sets the title, a topic line, a message naming the originator and the
 * instant-meeting icons, and makes Escape close the dialog rather than cancel it.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class InvitationDeclinedDialog extends BasicInviteReceivedDialog {

	/**
	 * topic must be non-null, since replaceAll is called on it directly.
	 */
	public InvitationDeclinedDialog(Shell shell, CommunityInternal communityInternal, Person initiator, String topic) {
		super(shell, communityInternal, initiator);
		
		setBlockOnOpen(true);
		setText(Messages.invtitaionDeclinedHeader);
		//double the ampersands so they are shown literally
		setMeetingTopic(topic.replaceAll("&",  "&&")); //$NON-NLS-1$ //$NON-NLS-2$
		
		String name = getOriginator().getDisplayName().replaceAll("&",  "&&"); //$NON-NLS-1$ //$NON-NLS-2$
		setMessage(Messages.bind(Messages.invtitaionDeclinedMessage, name));
		setEcsClosesDialog(true);
		
		setImages(new Image[]{ImageCache.getImage("com.ibm.collaboration.realtime.invitations" ,"icons/ST_Instant_Meeting.png"),  //$NON-NLS-1$ //$NON-NLS-2$
							  ImageCache.getImage("com.ibm.collaboration.realtime.invitations","icons/Start_Instant_Meeting_32x32.png")}); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only OK is created, and unlike the base class it gets no Escape listener here.
	 */
	protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID,      _okText, true);
    }
	
	/**
	 * Attaches the Escape listener to the dialog area and to its parent, because the overridden
	 * button bar leaves the OK button without it.
	 */
	protected Control createDialogArea(Composite parent) {
		Control comp = super.createDialogArea(parent);
		comp.addTraverseListener(this.traverseListener);
		comp.getParent().addTraverseListener(this.traverseListener);
		return comp;
	}
}
