/*
 * Orders media source elements in a viewer, grouping them by each element's category and leaving
 * pairwise order to ViewerSorter.compare.
 */
package com.ibm.esupport.media.source;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class MediaSourceSorter extends ViewerSorter {
	public int category(Object element) {
		return ((MediaSourceElement) element).category();
	}

	/**
	 * Only the first element is consulted: if it declines sorting, the whole array keeps its given
	 * order; otherwise every element is sorted by the inherited compare.
	 */
	public void sort(final Viewer viewer, Object[] elementsArray) {
		if (elementsArray != null
				&& elementsArray.length > 0
				&& elementsArray[0] != null
				&& !((MediaSourceElement) elementsArray[0]).shouldSort()) {
			return;
		}
		Arrays.sort(elementsArray, new Comparator() {

			public int compare(Object p1, Object p2) {
				return MediaSourceSorter.this.compare(viewer, p1, p2);
			}
		});
	}
}
