package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.rtc.meetings.core.content.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs one Content with the base, 'more' and right-click actions shown for it. The getters return
 * the live lists, so changes made through them change this wrapper.
 */
public class LibraryContentWrapper
{
	private List<ActionLink> baseActions = null;
	private List<ActionLink> moreActions = null;
	private List<ActionLink> rightClickActions = null;
	private Content content = null;
	
	public LibraryContentWrapper(Content content)
	{
		this.content = content;
		this.baseActions = new ArrayList<ActionLink>();
		this.moreActions = new ArrayList<ActionLink>();
		this.rightClickActions = new ArrayList<ActionLink>();
	}
	
	public Content getContent()
	{
		return this.content;
	}
	
	public int getBaseActionCount()
	{
		return this.baseActions.size();
	}
	
	public List<ActionLink> getRightClickActions()
	{
		return this.rightClickActions;
	}
	
	/**
	 * gets the list of base actions available for this content wrapper
	 * @return
	 */
	public List<ActionLink> getBaseActions()
	{
		return this.baseActions;
	}
	
	/**
	 * Gets the list of 'more' actions available for this content wrapper
	 * @return
	 */
	public List<ActionLink> getMoreActions()
	{
		return this.moreActions;
	}
	
	/**
	 * adds a base action to this content wrapper
	 * @param action
	 */
	public void addBaseAction(ActionLink action)
	{
		this.baseActions.add(action);
	}
	
	/**
	 * adds a more action to this content wrapper
	 * @param action
	 */
	public void addMoreAction(ActionLink action)
	{
		this.moreActions.add(action);
	}
	
	/**
	 * adds a right click action
	 * @param action
	 */
	public void addRightClickAction(ActionLink action)
	{
		this.rightClickActions.add(action);
	}
	
	@Override
	public int hashCode()
	{
		// Hashes by content name, or 42 when the content or its name is null. Wrappers that are
		// equal hold the same Content instance and so the same name, which keeps this consistent
		// with equals.
		int hash = 42;
		if (this.content != null)
		{
			if (this.content.getName() != null)
				hash = this.content.getName().hashCode();
		}
		return hash;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		if (obj instanceof LibraryContentWrapper)
		{
			LibraryContentWrapper wrapper = (LibraryContentWrapper)obj;
			if (wrapper == this)
			{
				isEqual = true;
			}
			else if (wrapper.content == this.content)
			{
				isEqual = true;
			}
		}
		
		return isEqual;
	}
}
