/*
 * Runs an invitation dialog built on BasicInviteDialog that shows the meeting topic as a fixed,
 * wrapping label above the invitee group, in place of the editable topic field, which is hidden.
 * It also retitles the invitee group and sends Shift+Tab from the quick-find box to the Cancel
 * button.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DlgRoomInvite extends BasicInviteDialog {

	private static final Logger logger = Logger.getLogger(DlgRoomInvite.class
			.getName());

	public DlgRoomInvite(Shell parentShell, String topic) {

		super(parentShell, false, SWT.NONE, false, topic);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Control ctrl = super.createDialogArea(parent);
		getChooseInvitesGroup().setText(Messages.inviteGroupTitle);
		// The topic label is added only when the base area is a Composite and the group uses
		// FormData; otherwise just the group title changes.
		if ((ctrl instanceof Composite)
				&& (getChooseInvitesGroup().getLayoutData() instanceof FormData)) {
			Label lblTopic = new Label((Composite) ctrl, SWT.WRAP);
			lblTopic.setText(getTopic());
			getTopicTxt().setEnabled(false);
			getTopicTxt().setText("<nothing>");
			getTopicLabel().setVisible(false);
			getTopicTxt().setVisible(false);
			FormData data = new FormData();
			data.right = new FormAttachment(100, -10);
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.width = 200;
			lblTopic.setLayoutData(data);
			// Puts the label first in the composite's child order, ahead of the first control in
			// its tab list.
			lblTopic.moveAbove(((Composite) ctrl).getTabList()[0]);
			FormData grpData = (FormData) getChooseInvitesGroup()
					.getLayoutData();
			// The invitee group is re-anchored 10 pixels below the new topic label.
			grpData.top = new FormAttachment(lblTopic, 10);
			getChooseInvitesGroup().setLayoutData(grpData);
			try {
				getQuickFindText().getTextBox().addTraverseListener(
						new TraverseListener() {

							public void keyTraversed(TraverseEvent e) {

								// Shift+Tab from the quick-find box moves focus to Cancel, and
								// doit=false stops the default traversal.
								if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
									DlgRoomInvite.this.getButton(
											IDialogConstants.CANCEL_ID)
											.setFocus();
									e.doit = false;
								}
							}
						});

			} catch (Throwable ce) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, ce.getMessage(), ce);
			}
		}
		return ctrl;
	}

	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setImages(Window.getDefaultImages());
	}
}
