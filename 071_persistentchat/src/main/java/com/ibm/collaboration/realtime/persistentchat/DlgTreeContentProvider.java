/*
 * Supplies the folder-only tree shown by the folder dialogs, built from a PersistentChatTree
 * input. getElements puts the tree's root elements into one shared synthetic root folder and
 * returns that root as the only top-level element. getChildren and hasChildren both drop every
 * child that is not a PCItemFolder, so items other than folders never appear.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class DlgTreeContentProvider implements ITreeContentProvider
{
	/**
	 * This root is static and shared by every instance, so each call to getElements replaces its
	 * children for all viewers.
	 */
	private static PCItemFolder fldRoot = new PCItemFolder("userRootFolderId", Messages.RootFolderName, null, null);
	
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof PCItemFolder)
		{
			return getFolderChildren(((PCItemFolder)parentElement).getChildren());
		}
		return null;
	}

	/**
	 * Keeps only the PCItemFolder entries, in order. It returns null when the array is null or
	 * holds no folders; for example, two chats and one folder give a one-element array.
	 */
	private PCItemFolder[] getFolderChildren(Object objects[])
	{	
		ArrayList subFolderList = new ArrayList();
		
		if (objects!=null)
		{
			for (int i=0; i<objects.length; i++)
			{
				if (objects[i] instanceof PCItemFolder )
					subFolderList.add((PCItemFolder)objects[i]);
			}
			
			if (subFolderList.size() > 0)
			{
				PCItemFolder folders[] = new PCItemFolder[0];
				
				return (PCItemFolder[]) subFolderList.toArray(folders);
			}
		}
		return null;
	}
	
	public void dispose()
	{
	}

	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof PersistentChatTree)
		{
			fldRoot.setChildren(((PersistentChatTree)inputElement).getRootElements());
			
			return new Object[] {fldRoot};
		}

		return null;
	}

	/**
	 * No parent is reported, so the viewer cannot look up an element's ancestors through this
	 * provider.
	 */
	public Object getParent(Object element)
	{
		return null;
	}

	/**
	 * The result is true only when the element has at least one sub-folder, so a folder holding
	 * only chats shows no expand arrow.
	 */
	public boolean hasChildren(Object element)
	{
		if (element instanceof PCItemFolder)
		{
			PCItemFolder folders[] = getFolderChildren(((PCItemFolder)element).getChildren());
			if (folders!=null && folders.length > 0)
				return true;
		}

		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
