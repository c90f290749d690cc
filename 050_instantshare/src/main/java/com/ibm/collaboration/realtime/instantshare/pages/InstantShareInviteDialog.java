/*
 * Adds nothing to BasicInviteDialog: it passes the shell and the community straight through, so
 * all the picking behaviour is inherited.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import org.eclipse.swt.widgets.Shell;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;

/**
 * Picks the people to share my screen with.
 */
public class InstantShareInviteDialog extends BasicInviteDialog {

	public InstantShareInviteDialog(Shell shell, CommunityInternal community) {
		super(shell, community);
	}
}
