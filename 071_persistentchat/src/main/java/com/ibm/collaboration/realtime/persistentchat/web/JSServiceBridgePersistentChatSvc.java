package com.ibm.collaboration.realtime.persistentchat.web;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PCItemFolder;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatTree;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;
import com.ibm.rtc.web.utils.JSServiceBridge;

import org.eclipse.swt.widgets.Display;

/**
 * The persistent chat side of the bridge from the server's pages: opens rooms, keeps the local
 * room tree in step with rooms and folders added or removed on the server, and sets my status.
 */
public class JSServiceBridgePersistentChatSvc implements JSServiceBridge.PersistentChatService
{
	private static PersistentChatTree getTree()
	{
		return ExtPersistentChatPlugin.getDefault().getData();
	}

	public void openChat(final String chatId, final String chatTitle)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				PCItemChat chat = getTree().getPC(chatId);
				if (chat == null)
				{
					chat = new PCItemChat();
					chat.setId(chatId);
					chat.setTitle(chatTitle);
				}
				PersistentChatWindow.openChat(chat, PersistentChatWindow.CHATTYPE_CHAT);
			}
		});
	}

	public void chatAddedToServerFolder(final String chatId, final String folderId)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				PCItemChat chat = getTree().loadChatDetails(chatId, false);
				// A room outside my folders goes to the top of the tree.
				PCItemFolder folder = folderId == null ? null : getTree().getFolder(folderId, false);
				if (folder == null)
					folder = new PCItemFolder(PersistentChatTree.TREE_ROOT, null, null, null);
				if (chat != null)
					getTree().addChatToFolderToModel(chat, folder);
			}
		});
	}

	public void chatRemovedFromServerFolder(final String chatId)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				PCItemChat chat = getTree().getPC(chatId);
				if (chat != null)
					getTree().removeChatFromModel(chat);
			}
		});
	}

	public void folderAddedToServerFolder(final String folderId, final String title, final String parentId)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				PCItemFolder parent = parentId == null ? null : getTree().getFolder(parentId, false);
				getTree().addFolderToModel(parent, new PCItemFolder(folderId, title, parentId, null));
			}
		});
	}

	public void folderRemovedFromServerFolder(final String folderId)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				PCItemFolder folder = getTree().getFolder(folderId, false);
				if (folder != null)
					getTree().removeFolderFromModel(folder);
			}
		});
	}

	public void setStatus(String status)
	{
		setStatusText(status, null);
	}

	/**
	 * Asks for my status (and status message, when one is given) to change in the community of
	 * the persistent chat server.
	 */
	public void setStatusText(String status, String statusText)
	{
		if (CommunityAdapter.getCommunity() == null)
			return;
		MessageEvent event = new MessageEvent(MessageEventConstants.ImConnectionStatusChangeRequest);
		event.setProperty("connectionUID", CommunityAdapter.getCommunity().getId()); //$NON-NLS-1$
		event.setProperty("statusCode", status); //$NON-NLS-1$
		if (statusText != null)
			event.setProperty("statusText", statusText); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}
}
