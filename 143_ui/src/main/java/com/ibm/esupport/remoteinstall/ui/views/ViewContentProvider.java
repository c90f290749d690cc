/*
 * Ignores the viewer input and returns a new array copy of the static error list, so rows change
 * only when the viewer refreshes.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ViewContentProvider implements IStructuredContentProvider {
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }

    public Object[] getElements(Object parent) {
        return RemoteInstallErrorView.errorList.toArray();
    }
}
