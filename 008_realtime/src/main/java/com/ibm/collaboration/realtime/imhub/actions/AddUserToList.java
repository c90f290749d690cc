/*
 * Adds a chat partner to the buddy list from a chat window. If the contact list is at its size
 * limit, it shows the limit dialog and stops. In a one-to-one chat it offers the first partner. In
 * a multi-party chat it offers only the first selected participant and rejects anonymous users
 * with an error. isEnabled disables the action for an anonymous one-to-one partner.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.AddPartnerToGroupDialog;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Add a user to the buddy list
 * 
 */
public class AddUserToList extends ChatWindowAction {

	public void run() {
		AddPartnerToGroupDialog addPartnerToGroupDialog = null;
		// The limit check comes first, so no dialog for adding a partner is built once the list is
		// full.
		if (BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
			BuddyListSizeHelper.getInstance().openContactListLimitDialog();				
			return;
		}
		if (getChatWindowHandlerInternal() != null) {
			if (getChatWindowHandlerInternal().isMultiChat()) {
				ImChatWindowHandler handler = getChatWindowHandlerInternal();
				// With no participant selected in a multi-party chat there is nobody to add, so
				// nothing happens.
				if (handler.getSelectedParticipants().length == 0) {
					return;
				}
				//TODO: Only works for single user, need to change for multichat
				if (PeopleUtil.isAnonymous(handler.getSelectedParticipants()[0]))
					MessageDialog.openError(handler.getShell(),
							Messages.sametime,
							Messages.anonCantBeAddedToBuddyList);
				else
					addPartnerToGroupDialog = new AddPartnerToGroupDialog(getChatWindowHandlerInternal().getShell(),
							getChatWindowHandlerInternal().getSelectedParticipants()[0]);
				
			} else {
				// A one-to-one chat always offers its first partner; anonymity is covered by
				// isEnabled rather than checked here.
				addPartnerToGroupDialog = new AddPartnerToGroupDialog(getChatWindowHandlerInternal().getShell(), 
						getChatWindowHandlerInternal().getFirstPartner().getPerson());
			}
		}
		// The dialog stays null when there is no chat handler or when the participant was
		// anonymous, and in those cases nothing opens.
		if (addPartnerToGroupDialog != null) {
			addPartnerToGroupDialog.open();
		}
	}

	public String getText() {
		return Messages.addContact;
	}
	
	public boolean isEnabled() {
		boolean enabled = true;
		ImChatWindowHandler chatWindowHandler = getChatWindowHandlerInternal();
		// A multi-party chat is always enabled, because the anonymous check happens in run against
		// the selected participant.
		if (!chatWindowHandler.isMultiChat()) {
			if (PeopleUtil.isAnonymous(chatWindowHandler.getFirstPartner().getPerson())) {
				enabled = false;
			}
		}
		return enabled;
	}
}
