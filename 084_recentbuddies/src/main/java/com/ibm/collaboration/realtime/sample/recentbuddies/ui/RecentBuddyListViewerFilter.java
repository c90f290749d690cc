/*
 * Decides which recent buddies the viewer shows. When the view is in online-only mode, buddies
 * with status 0 or below are hidden first, and excluded buddies are hidden unless showExcluded has
 * been turned on.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class RecentBuddyListViewerFilter extends ViewerFilter {
	
	private boolean showExcluded = false;
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		RecentBuddy rb = (RecentBuddy) element;
		// The online-only flag is read from the view's shared instance on each call, not stored
		// here.
		if (RecentBuddiesView.getInstance().getShowOnlineOnly())
			if (rb.getPerson().getStatus() <= 0)
				return false;
		
		if (showExcluded)
			return true;
		
		return !rb.isExcluded();
	}
	
	/**
	 * Only a change to the "isExcluded" property makes the viewer filter an updated element again.
	 */
	public boolean isFilterProperty(Object element, String property) {
		return ("isExcluded".equals(property));
	}
	
	public void setShowExcluded(boolean showExcludedBuddies) {
		this.showExcluded = showExcludedBuddies;
	}

	public boolean isShowingExcluded() {
		return showExcluded;
	}
}
