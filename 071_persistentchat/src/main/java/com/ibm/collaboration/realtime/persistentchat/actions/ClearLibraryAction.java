/*
 * Chat window action that, for a user with manager access to the room or ownership of it, asks the
 * room for its file list. It prints trace lines to standard output along the way. isEnabled
 * returns true unconditionally.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.addon.ChatWindowExtension;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;

public class ClearLibraryAction extends ChatWindowAction implements
		ChatWindowExtension
{

	/**
	 * Read once, when the action is constructed. If it is null, run only prints its first trace
	 * line.
	 */
	String user = CommunityAdapter.getAdvancedServerUserName();

	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public void run()
	{
		System.out.println("I'M Hit");
		PCItemChat chat = RtcRoomWindow
				.getPCItemChatFromHandler(getChatWindowHandler());

		if (user != null && chat != null)
		{

			// Manager access is enough on its own; without it, the current user must own the room.
			if (chat.hasManagerAccess() || chat.isOwner(user))
			{
				chat.getFilesList();
				System.out.println("I'M the Owner");

			}

		}
	}

}
