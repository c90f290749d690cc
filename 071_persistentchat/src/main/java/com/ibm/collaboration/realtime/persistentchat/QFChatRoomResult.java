package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

/**
 * A quick-find result naming one chat room; the default action opens the room.
 */
public class QFChatRoomResult extends QuickFindResult
{
	public QFChatRoomResult(PCItemChat chat)
	{
		super(chat.getTitle());
		setData(chat);
	}

	public void performDefaultAction()
	{
		PersistentChatWindow.openChat((PCItemChat) getData(), PersistentChatWindow.CHATTYPE_CHAT);
	}
}
