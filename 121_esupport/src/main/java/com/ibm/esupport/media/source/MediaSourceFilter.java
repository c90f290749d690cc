/*
 * Keeps or hides each viewer element by asking the element's own select method. Every element must
 * be a MediaSourceElement, because of the cast.
 */
package com.ibm.esupport.media.source;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter for Adding Categories.
 * 
 */
public class MediaSourceFilter extends ViewerFilter {
	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer,Object,Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return ((MediaSourceElement) element).select();
	}
}
