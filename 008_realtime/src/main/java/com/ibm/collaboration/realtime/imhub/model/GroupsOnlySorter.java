/*
 * Orders tree elements by category: group nodes first (1), then partner nodes (2), then everything
 * else (3). Only group nodes are ordered among themselves, by text through the platform collator;
 * all other pairs in one category compare as equal. A single shared instance is reached through
 * getInstance.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class GroupsOnlySorter extends ViewerSorter{

	private static GroupsOnlySorter sorter = new GroupsOnlySorter();
	
	private GroupsOnlySorter() {
		
	}
	
	public static GroupsOnlySorter getInstance() {
		return sorter;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		
		if (cat1 != cat2) {
			// Categories are 1 to 3, so the difference cannot overflow. For example, a partner
			// against a group gives 2 - 1 = 1, which puts the group first.
			return cat1 - cat2;
		}
		
		if (cat1 == 1 && cat2 == 1) { // Groups only
			return OSUtils.getCollator().compare(((Node)e1).getText(),
					((Node)e2).getText());
		} else {
			return 0;
		}
	}

	public int category(Object element) {
		if (element instanceof GroupNode) {
			// always display this group above contacts group
			return 1;
		}		
		else if (element instanceof PartnerNode) {
			return 2;
		} else {
			return 3;
		}
	}
}
