/*
 * Gives viewers a content provider whose dispose and inputChanged do nothing, so a subclass only
 * has to override the callbacks it actually needs.
 */
package com.ibm.esupport.update.providers;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*************************************************************************
 * This is a default concrete implementation of IContentProvider.
 **************************************************************************/

public class DefaultContentProvider implements IContentProvider {
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
