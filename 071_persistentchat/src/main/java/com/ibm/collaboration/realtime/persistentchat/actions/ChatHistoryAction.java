/*
 * Chat window action that looks up the window's persistent room through RtcRoomWindow and passes
 * it to PersistentChatWindow.openChat with the value 5. It is enabled only while the community
 * session is logged in.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;

public class ChatHistoryAction extends ChatWindowAction
{

	public ChatHistoryAction()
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
		// If the handler maps to no room, the action does nothing.
		if (chat != null)
			PersistentChatWindow.openChat(chat, 5);
	}

	public boolean isEnabled()
	{
		return CommunityAdapter.getCommunity().isLoggedIn();
	}

}
