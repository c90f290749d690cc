/*
 * Compares two items for a JFace viewer: folders always come before rooms, whatever the direction.
 * Rooms compare by active or unread counts when that sort type is set; ties, and folders always,
 * compare by collated title.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.icu.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Orders chat rooms by name (sort type 1), active people (2) or unread lines (3), up or down;
 * folders come before rooms and are ordered by name.
 */
public class TabStructuredChatSorter extends ViewerComparator
{
	public static final int SORT_NAME = 1;
	public static final int SORT_ACTIVE = 2;
	public static final int SORT_UNREAD = 3;

	private int itsSortType = SORT_NAME;
	private int itsDir = SWT.UP;
	private final Collator itsCollator = Collator.getInstance();

	public void setSortType(int sortType)
	{
		itsSortType = sortType;
	}

	public void setDir(int dir)
	{
		itsDir = dir;
	}

	public int compare(Viewer viewer, Object e1, Object e2)
	{
		boolean folder1 = e1 instanceof PCItemFolder;
		boolean folder2 = e2 instanceof PCItemFolder;
		if (folder1 != folder2)
			return folder1 ? -1 : 1;
		int result;
		// Difference of counts: 5 active against 3 gives 2, so with SWT.UP the room with fewer
		// active people comes first.
		if (!folder1 && itsSortType == SORT_ACTIVE)
			result = ((PCItemChat) e1).getActive() - ((PCItemChat) e2).getActive();
		else if (!folder1 && itsSortType == SORT_UNREAD)
			result = ((PCItemChat) e1).getUnread() - ((PCItemChat) e2).getUnread();
		else
			result = 0;
		if (result == 0)
			result = itsCollator.compare(title(e1), title(e2));
		// SWT.DOWN reverses only item-to-item order, never the folder-first rule above, which
		// returns before this.
		return itsDir == SWT.DOWN ? -result : result;
	}

	private static String title(Object item)
	{
		// Missing titles count as empty and sort ahead of any named item.
		String title = item instanceof PCItem ? ((PCItem) item).getTitle() : null;
		return title == null ? "" : title; //$NON-NLS-1$
	}
}
