package com.ibm.esupport.remoteinstall.ui.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Viewer sorter that compares the labels of the features.
 */
public class UninstallViewSorter extends ViewerSorter {

	/**
	 * UninstallViewSorter constructor
	 */
	public UninstallViewSorter() {
		super();
	}

	/**
	 * UninstallViewSorter constructor
	 * 
	 * @param collator
	 *            a collator
	 */
	public UninstallViewSorter(Collator collator) {
		super(collator);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		// If either element is not a BaseFeatureModel, the pair compares as equal.
		int result = 0;
		try {
			BaseFeatureModel feature1 = (BaseFeatureModel) e1;
			BaseFeatureModel feature2 = (BaseFeatureModel) e2;
			// This uses the collator held by the sorter, which is the one passed to the
			// constructor or the default-locale collator otherwise.
			Collator col = collator;
			String name1 = feature1.getLabel();
			String name2 = feature2.getLabel();
			result = col.compare(name1, name2);
		} catch (ClassCastException e) {
			// leave result zero
		}
		return result;
	}
}
