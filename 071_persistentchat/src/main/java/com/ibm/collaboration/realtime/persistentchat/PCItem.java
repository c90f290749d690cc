package com.ibm.collaboration.realtime.persistentchat;

/**
 * A node of the persistent chat tree: a chat room or a folder, known by its server id.
 */
public class PCItem
{
	private String mId;
	private String mTitle;
	private String mParentFolderId;
	private String mDescription;

	public PCItem(String itemId, String displayName, String parentFolderId, String description)
	{
		mId = itemId;
		mTitle = displayName;
		mParentFolderId = parentFolderId;
		mDescription = description;
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public String getParentFolderId()
	{
		return mParentFolderId;
	}

	public void setParentFolderId(String parentFolderId)
	{
		mParentFolderId = parentFolderId;
	}

	public String getDescription()
	{
		return mDescription;
	}

	/**
	 * Two items are equal when they are of the same kind and have the same id.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null || obj.getClass() != getClass())
			return false;
		String id = ((PCItem) obj).getId();
		return mId == null ? id == null : mId.equals(id);
	}

	public int hashCode()
	{
		return mId == null ? 0 : mId.hashCode();
	}
}
