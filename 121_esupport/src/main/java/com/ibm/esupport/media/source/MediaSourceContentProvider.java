/*
 * Adapts media source elements to a JFace tree. Child, parent and has-children queries go straight
 * to the element, and the top level is built from a List input.
 */
package com.ibm.esupport.media.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MediaSourceContentProvider implements ITreeContentProvider {


	public Object[] getChildren(Object parent) {
		return ((IMediaSourceElement) parent).getChildren();
	}

	public Object getParent(Object child) {
		return ((IMediaSourceElement) child).getParent();
	}

	public boolean hasChildren(Object parent) {
		return ((IMediaSourceElement) parent).hasChildren();
	}

	/**
	 * Casts the input to a List and joins each listed element's getElements result into one array,
	 * in list order. The listed elements are not shown themselves, and a null or empty result adds
	 * nothing: roots returning 2 and 0 elements give 2 rows.
	 */
	public Object[] getElements(Object parent) {
		List elements = new ArrayList();

		for (Iterator mediaSources = ((List)parent).iterator(); mediaSources.hasNext();) {
			IMediaSourceElement[] elems = ((IMediaSourceElement) mediaSources.next()).getElements();
			if (elems != null && elems.length > 0) {
				elements.addAll(Arrays.asList(elems));
			}
		}
		// create elements from list
		IMediaSourceElement[] result = new IMediaSourceElement[elements.size()];
		elements.toArray(result);
		return result;
	}

	public void dispose() {
	}
	
	public void inputChanged(Viewer arg0, Object arg1, Object arg2 ) {
	}
}
