/*
 * Represents one folder node in a tree of persistent chat items whose children may be chats or
 * further folders. addChild walks the tree depth-first to place an item under the folder whose id
 * equals its parent folder id. removeChild searches this folder and its subfolders. getChildren
 * hands out an array snapshot. The copy constructor copies only the base fields, so the copy
 * starts with no children and no activity flag.
 */
package com.ibm.collaboration.realtime.persistentchat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class PCItemFolder extends PCItem
{
	/**
	 * The synchronized list guards single calls, but iteration still needs its lock, which
	 * setChildren, addChild and removeChild take.
	 */
	private List<PCItem> mChildren = Collections.synchronizedList(new ArrayList<PCItem>());
	private boolean mNewActivity = false;

	
	public PCItemFolder(String itemId,
						String displayName,
						String parentFolderId,
						String description)
	{
		super(itemId, displayName, parentFolderId, description);
	}

	public PCItemFolder(PCItemFolder folder)
	{
		super(folder.getId(), folder.getTitle(), folder.getParentFolderId(), folder.getDescription());
	}
	
	public boolean isNewActivity()
	{
	    return mNewActivity;
	}
	
	public void setIsNewActivity(boolean newActivity)
	{
	    mNewActivity = newActivity;
	}
	
	public void setChildren(PCItem[] children)
	{
		// Clear and refill happen under one lock, so no other locked operation sees a half-filled
		// list. A null array throws NullPointerException after the clear.
		synchronized (mChildren)
		{
		    mChildren.clear();
		    for(int i = 0; i < children.length; i++)
		    {
		        mChildren.add(children[i]);
		    }
		}
	}
	
	public PCItem[] getChildren()
	{
		return mChildren.toArray(new PCItem[0]);
	}

	/**
	 * Add a node to the tree hierarchy under the folder matching the id of the node
	 * @param child to add
	 * @return true if added
	 */
	public boolean addChild(PCItem child)
	{
		// A null parent folder id throws NullPointerException. Otherwise the search recurses into
		// subfolders in list order, for example placing a child of "B" under subfolder B of folder
		// A, and stops at the first success.
		if (child.getParentFolderId().equals(getId()))
		{
			mChildren.add(child);
			return true;
		}
		else
		{
			synchronized (mChildren)
			{
				Iterator<PCItem> itr = mChildren.iterator();
				PCItem temp = null;
				
				while (itr.hasNext())
				{
					temp = itr.next();
					if (temp instanceof PCItemFolder)
					{
						if (((PCItemFolder)temp).addChild(child))
						{
							return true;
						}
					}
				}
				return false;
			}
		}
	}
	
	/**
	 * Remove a node from this folder or its subfolders.
	 * @return true only if the node was a direct child of this folder
	 */
	public boolean removeChild(Object child)
	{
		boolean removed = false;
		synchronized (mChildren)
		{
			// Removing at count is followed at once by return or break, so the index shift after
			// the removal never skips an element. Results of the nested removeChild calls are
			// ignored.
			for (int count = 0; count < mChildren.size(); count++)
			{
				if (mChildren.get(count) instanceof PCItemFolder)
				{
					PCItemFolder temp = (PCItemFolder) mChildren.get(count);
					if (child instanceof PCItemFolder)
					{
						if (temp.getId().equals(((PCItemFolder) child).getId()))
						{
							mChildren.remove(count);
							return true;
						}
						else
						{
							temp.removeChild(child);
						}
					}
					else
					{
						temp.removeChild(child);
					}
				}
				else if (child instanceof PCItemChat)
				{
					if (((PCItemChat)child).getId().equals(((PCItemChat) mChildren.get(count)).getId()))
					{
						mChildren.remove(count);
						removed = true;
						break;
					}
				}			
			}
		}
			
		return removed;
	}
	
	public static PCItemFolder createFromElement(Attributes attributes)
	{
		// Missing attributes become null fields; a null attributes object throws
		// NullPointerException.
		return new PCItemFolder(attributes.getValue("id"),
								attributes.getValue("displayName"),
								attributes.getValue("parentFolderId"),
								attributes.getValue("description"));
	}

}
