/*
 * Chat window action labelled with the localized chat details text. It resolves the window's room
 * and passes it to PersistentChatWindow.openChat with the value 2. It is enabled only while the
 * community session is logged in.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

public class ChatRoomInfoAction extends ChatWindowAction
{
	public ChatRoomInfoAction()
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
		// If no room is found for the handler, nothing opens.
		if (chat != null)
			PersistentChatWindow.openChat(chat, 2);
	}

	/**
	 * The label comes from the localized Messages bundle.
	 */
	public String getText()
	{
		return Messages.ChatDetails;
	}

	public boolean isEnabled()
	{
		return CommunityAdapter.getCommunity().isLoggedIn();
	}
}
