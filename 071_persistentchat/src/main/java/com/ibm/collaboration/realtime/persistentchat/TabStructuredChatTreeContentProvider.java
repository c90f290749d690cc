/*
 * Feeds a tree viewer. A PersistentChatTree input is shown under one synthetic root folder, and
 * getElements replaces that folder's children with the tree's current root elements on each call.
 * From there, each folder lists its own children. getParent returns null for every element.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TabStructuredChatTreeContentProvider implements ITreeContentProvider
{
	/**
	 * Static, so every provider instance shares this one folder. The label provider checks its id
	 * "userRootFolderId" to pick the key folder icons.
	 */
	static private PCItemFolder fldRoot = new PCItemFolder(
			"userRootFolderId", Messages.RootFolderName, null, null);

	public Object[] getChildren(Object parentElement)
	{
		Object[] retval = null;

		if (parentElement instanceof PCItemFolder)
			retval = ((PCItemFolder) parentElement).getChildren();

		return retval;
	}

	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		boolean retval = false;

		if (element instanceof PCItemFolder)
		{
			PCItem[] children = ((PCItemFolder) element).getChildren();
			// A null or empty child array counts as no children, so the viewer shows no expand
			// control.
			if ((children != null) && (children.length > 0))
				retval = true;
		}

		return retval;
	}

	public Object[] getElements(Object inputElement)
	{
		Object[] retval = null;

		if (inputElement instanceof PersistentChatTree)
		{
			PersistentChatTree tbl = (PersistentChatTree) inputElement;
			retval = new Object[] {
				fldRoot
			};
			PCItem[] rootElements = tbl.getRootElements();
			// Refreshed on each call, so the root always reflects the latest root elements. A
			// second provider instance would overwrite the same shared folder.
			fldRoot.setChildren(rootElements);
		}
		return retval;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
