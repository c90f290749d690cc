/*
 * Orders recent buddies for a list viewer: primary buddies always come before the rest, and within
 * each group the order follows one of four modes kept in sortOrder. The mode starts as name order,
 * is replaced by the saved "sort" preference if one has been set, and setSortOrder writes any new
 * mode back to that preference.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddiesPlugin;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class RecentBuddyListViewSorter extends ViewerSorter {
	// 0 = status then name, 1 = name, 2 = last chat time, 3 = chat count
	private int sortOrder = 1;

	public RecentBuddyListViewSorter() {
		IPreferenceStore store = RecentBuddiesPlugin.getDefault().getPreferenceStore();
		// A preference still at its default leaves name order (1) in place.
		if (!store.isDefault("sort"))
			sortOrder = store.getInt("sort");
	}

	/**
	 * Primary buddies get category 0, so they sort ahead of the rest (category 1).
	 */
	public int category(Object element) {
		RecentBuddy rb = (RecentBuddy) element;
		if (rb.isPrimary())
			return 0;
		else
			return 1;
	}

	public boolean isSorterProperty(Object element, String property) {
		return true;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {

		int cat1 = category(e1);
		int cat2 = category(e2);
		// Example: a primary (0) against a non-primary (1) gives -1, so the primary comes first
		// whatever the mode.
		if (cat1 != cat2)
			return cat1 - cat2;

		RecentBuddy rb1 = (RecentBuddy) e1;
		RecentBuddy rb2 = (RecentBuddy) e2;

		// Mode 3 subtracts in reverse, so the highest chat count comes first: counts 5 and 2 give
		// 2 - 5 = -3, putting the first buddy ahead.
		if (sortOrder == 3)
			return rb2.getChatCount() - rb1.getChatCount();

		if (sortOrder == 0) {
			boolean online1 = rb1.getPerson().getStatus() > 0;
			boolean online2 = rb2.getPerson().getStatus() > 0;
			if (online1 == online2) {
				return rb1.getPerson().getDisplayName().compareToIgnoreCase(rb2.getPerson().getDisplayName());
			} else {
				// Online (status above 0) comes before offline: offline rb1 against online rb2
				// gives 1 - 0 = 1, so rb1 moves down.
				return (online2 ? 1 : 0) - (online1 ? 1 : 0);
			}
		}

		if (sortOrder == 1) {
			return rb1.getPerson().getDisplayName().compareToIgnoreCase(rb2.getPerson().getDisplayName());
		}

		if (sortOrder == 2) {
			// Most recent chat first: the larger last-chat time returns -1.
			if (rb1.getLastChatTime() == rb2.getLastChatTime()) {
				return 0;
			} else if (rb1.getLastChatTime() > rb2.getLastChatTime()) {
				return -1;
			}
			else {
				return 1;
			}
		}

		// Mode values outside 0 to 3 fall back to the base ViewerSorter ordering.
		return super.compare(viewer, e1, e2);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int newSortOrder) {
		this.sortOrder = newSortOrder;
		RecentBuddiesPlugin.getDefault().getPreferenceStore().setValue("sort", sortOrder);
	}
}
