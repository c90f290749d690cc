/*
 * Chat window action that resolves the window's room and passes it to
 * PersistentChatWindow.openChat with the value 6. Its enabled state depends on login, the room's
 * invite setting, its access level and manager access. A positive manager check is cached for the
 * life of the action.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;

public class InviteOthersAction extends ChatWindowAction
{
	/**
	 * Once manager access has been confirmed, this stays true, and later checks return isOwner
	 * without querying the room again.
	 */
	boolean cachedOwner = false;
	boolean isOwner = false;

	public InviteOthersAction()
	{
	}

	public void dispose()
	{
		super.dispose();
	}

	public void run()
	{
		PCItemChat chat = RtcRoomWindow
				.getPCItemChatFromHandler(getChatWindowHandler());
		if (chat != null)
			PersistentChatWindow.openChat(chat, 6);
	}

	public boolean isEnabled()
	{
		// Trace: logged out gives false. A room that allows invites gives true, with nothing
		// cached. Access level 3 with Invite_Members set and manager access caches the result and
		// gives true. Any other case gives false and is checked again on the next call.
		boolean retval = false;
		if (CommunityAdapter.getCommunity().isLoggedIn() == false)
			retval = false;
		else if (cachedOwner == false)
		{
			PCItemChat chat = RtcRoomWindow
					.getPCItemChatFromHandler(getChatWindowHandler());
			if (chat != null)
			{
				if (chat.isAllowInvite() == true)
					retval = true;
				else if (chat.getAccessLevel() == 3L)
				{
					// The return value is discarded; the condition that follows reads the static
					// RtcRoomWindow.Invite_Members field.
					RtcRoomWindow.isIntiveMembers();
					if (RtcRoomWindow.Invite_Members && (cachedOwner == false))
					{
						if (chat.hasManagerAccess())
						{
							cachedOwner = true;
							isOwner = true;
							retval = true;
						}
					}
				}
			}
		}
		else
		{
			retval = isOwner;
		}
		return retval;
	}
}
