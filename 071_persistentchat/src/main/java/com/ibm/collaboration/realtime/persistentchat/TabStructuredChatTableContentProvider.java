package com.ibm.collaboration.realtime.persistentchat;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The flat list of my chat rooms, from the chat tree given as input.
 */
public class TabStructuredChatTableContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof PersistentChatTree)
		{
			PCItemChat[] chats = ((PersistentChatTree) inputElement).getListElements();
			return chats == null ? new Object[0] : chats;
		}
		return new Object[0];
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
