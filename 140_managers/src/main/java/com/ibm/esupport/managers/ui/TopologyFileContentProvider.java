/*
 * Supplies a viewer's elements from a List input as an array, and returns null for any other
 * input. It keeps no state, so inputChanged and dispose do nothing.
 */
package com.ibm.esupport.managers.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TopologyFileContentProvider implements IStructuredContentProvider {

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	public Object[] getElements(Object parent) {
		if (parent instanceof List<?>) {
			List<?> list = (List<?>) parent;
			return list.toArray();
		}

		return null;
	}
}
