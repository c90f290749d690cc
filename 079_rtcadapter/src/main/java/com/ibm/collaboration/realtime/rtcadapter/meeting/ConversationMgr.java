package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry of the im ids currently in a new conversation, kept as one array per community
 * id. A stored array is never written after it is put, because add and remove always build a fresh
 * one.
 */
public class ConversationMgr
{
	/**
	 * The new conversation users indexed by the community id.
	 */
	private static HashMap newConversationUsers = null;

	/**
	 * Indicate the user is in new conversation.
	 * 
	 * @param communityId
	 *            indicate the community where the user is in new conversation.
	 * @param imId
	 *            the im identifier of the user who is in a new conversation
	 */
	public static void addNewConversationUser(String communityId, String imId)
	{
		if (imId == null)
			return;

		// A null community means the default community, so null and the default community's id
		// share one entry.
		if (communityId == null)
			communityId = CommunityUtil.getDefaultCommunity().getId();

		synchronized (ConversationMgr.class)
		{
			if (newConversationUsers == null)
				newConversationUsers = new HashMap(2);
		}

		synchronized (newConversationUsers)
		{
			String[] arrNewUsers = (String[]) newConversationUsers.get(communityId);
			if (arrNewUsers == null)
			{
				arrNewUsers = new String[1];
				arrNewUsers[0] = imId;
			} else
			{
				// Duplicates are not checked: adding the same id twice stores it twice. The copy
				// grows the array by one, so 2 users become 3.
				String[] arrTmp = new String[arrNewUsers.length + 1];
				System.arraycopy(arrNewUsers, 0, arrTmp, 0, arrNewUsers.length);
				arrTmp[arrNewUsers.length] = imId;
				arrNewUsers = arrTmp;
			}
			
			newConversationUsers.put(communityId, arrNewUsers);
		}
	}

	/**
	 * Indicate the user is no longer in new conversation.
	 * 
	 * @param communityId
	 *            indicate the community where the user was in new conversation.
	 * @param imId
	 *            the im identifier of the user to remove
	 */
	public static void removeNewConversationUser(String communityId, String imId)
	{
		if (imId == null || newConversationUsers == null)
			return;

		if (communityId == null)			
			communityId = CommunityUtil.getDefaultCommunity().getId();

		synchronized (newConversationUsers)
		{
			String[] arrNewUsers = (String[]) newConversationUsers.get(communityId);
			if (arrNewUsers == null)
				return;

			ArrayList alUsers = new ArrayList();
			for (int i = 0; i < arrNewUsers.length; i++)
			{
				// Every copy of the id is dropped. Entries are never null because add rejects a
				// null imId.
				if (arrNewUsers[i].equals(imId))
					continue;

				alUsers.add(arrNewUsers[i]);
			}

			// An emptied community loses its key, so get returns null for it, never an empty
			// array.
			if (alUsers.size() == 0)
				newConversationUsers.remove(communityId);
			else
			{
				arrNewUsers = (String[]) alUsers.toArray(new String[alUsers.size()]);
				newConversationUsers.put(communityId, arrNewUsers);
			}
		}
	}

	protected static String[] getNewConversationUsers(String communityId)
	{
		if (newConversationUsers == null)
			return null;

		String[] arr = (String[]) null;

		if (communityId == null)
			communityId = CommunityUtil.getDefaultCommunity().getId();

		synchronized (newConversationUsers)
		{
			// The caller gets the stored array itself. Later adds and removes replace it rather
			// than change it.
			arr = (String[]) newConversationUsers.get(communityId);
		}
		
		return arr;
	}
}
