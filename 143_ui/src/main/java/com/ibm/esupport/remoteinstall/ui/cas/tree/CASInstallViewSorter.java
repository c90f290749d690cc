package com.ibm.esupport.remoteinstall.ui.cas.tree;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * CASInstallViewSorter is the class responsible for the sorting of the tree
 * view.
 */

public class CASInstallViewSorter extends ViewerSorter {

	/**
	 * Constructor for CASInstallViewSorter based on default collator.
	 */
	public CASInstallViewSorter() {

	}

	/**
	 * Constructor for CASInstallViewSorter that takes in a specified collator.
	 */

	public CASInstallViewSorter(Collator collator) {
		// The collator is handed to ViewerSorter; compare below does not use it.
		super(collator);
	}

	/**
	 * Orders agents, brands and features by their own ordering; anything else
	 * compares as equal.
	 */

	public int compare(Viewer viewer, Object e1, Object e2) {
		// Each pair is tried as agents, then brands, then features. A pair of mixed types, or of
		// any other types, falls through every cast and compares as 0.
		int compareVal = 0;

		try {
			CASAgent a1 = (CASAgent) e1;
			CASAgent a2 = (CASAgent) e2;
			compareVal = a1.compareTo(a2);
		} catch (ClassCastException e) {
			try {
				CASFeatureBrand fb1 = (CASFeatureBrand) e1;
				CASFeatureBrand fb2 = (CASFeatureBrand) e2;
				compareVal = fb1.compareTo(fb2);
			} catch (ClassCastException e1a) {
				try {
					CASFeature f1 = (CASFeature) e1;
					CASFeature f2 = (CASFeature) e2;
					compareVal = f1.compareTo(f2);
				} catch (ClassCastException e2a) {
					// Nothing to do - this is most likely a root
					// selection node
				}
			}
		}
		return compareVal;
	}
}
