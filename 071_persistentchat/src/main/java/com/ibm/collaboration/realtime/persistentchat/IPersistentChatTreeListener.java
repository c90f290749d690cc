/*
 * Callbacks for listeners of the room and folder tree: a full refresh, partial updates, items
 * added, removed, moved or renamed, activity starting or ending in a room, and failed requests.
 */
package com.ibm.collaboration.realtime.persistentchat;

import java.util.List;

/**
 * Told by PersistentChatTree when the tree of chat rooms and folders changes.
 */
public interface IPersistentChatTreeListener
{
	public void persistentChatTreeDataRefresh();

	public void persistentChatTreeUpdate(List<? extends PCItem> updateTree);

	public void persistentChatNewActivity(PCItemChat chat, boolean activityStarted);

	public void persistentItemMoved(PCItem item);

	public void persistentChatFolderRenamed(PCItemFolder folder);

	/**
	 * TabStructuredChat tells PersistentChatTree.ERROR_BUSY apart from any other code.
	 */
	public void persistentChatFailure(int msgCode);

	public void persistentChatAddChat(PCItemFolder folder, PCItemChat chat);

	public void persistentChatRemoveChat(PCItemChat chat);

	public void persistentChatAddFolder(PCItemFolder parent, PCItemFolder folder);

	public void persistentChatRemoveFolder(PCItemFolder folder);
}
