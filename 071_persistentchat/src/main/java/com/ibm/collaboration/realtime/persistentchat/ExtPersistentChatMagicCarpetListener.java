package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the bus events of persistent chat: the "join chat" button of a room alert opens the
 * room, and text typed in a room's window (handed over by the meeting manager) goes to the room.
 * It follows the plugin's login state, and opens rooms only while logged in.
 */
public class ExtPersistentChatMagicCarpetListener extends MessageEventGuiAdapter implements IPersistentChatPluginListener
{
	public static final String ALERT_JOIN_CHAT = "/app/persistentchat/alertjoinchat"; //$NON-NLS-1$
	public static final String SEND_TEXT = "/app/persistentchat/sendtext"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(ExtPersistentChatMagicCarpetListener.class.getName());
	private static ExtPersistentChatMagicCarpetListener instance = null;

	public static synchronized ExtPersistentChatMagicCarpetListener getDefault()
	{
		if (instance == null)
			instance = new ExtPersistentChatMagicCarpetListener();
		return instance;
	}

	public void guiHandleMessageEvent(MessageEvent event)
	{
		if (SEND_TEXT.equals(event.getMessageEventCodeString()))
		{
			RtcRoomAdapter room = RtcRoomWindow.getRtcRoom((String) event.getProperty("conversationID")); //$NON-NLS-1$
			String text = (String) event.getProperty("text"); //$NON-NLS-1$
			if (room != null && text != null)
				room.sendText(text);
			return;
		}
		if (!ALERT_JOIN_CHAT.equals(event.getMessageEventCodeString()) || !ExtPersistentChatPlugin.isLoggedIn())
			return;
		String chatId = (String) event.getProperty("ChatID"); //$NON-NLS-1$
		String title = (String) event.getProperty("ChatTitle"); //$NON-NLS-1$
		if (chatId == null)
			return;
		PCItemChat chat = ExtPersistentChatPlugin.getDefault().getData().getPC(chatId);
		if (chat == null)
		{
			chat = new PCItemChat();
			chat.setId(chatId);
			chat.setTitle(title);
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "join chat from alert: " + chatId); //$NON-NLS-1$
		PersistentChatWindow.openChat(chat, PersistentChatWindow.CHATTYPE_CHAT);
	}

	public void communityLoginEvent()
	{
	}

	public void communityLogoutEvent()
	{
	}

	public void errorConnecting(int errorCode)
	{
	}

	public void connecting()
	{
	}
}
