package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.ICaseHistory;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the events of an ICaseHistory as rows; their order does not matter, since the viewer's
 * sorter sets it.
 */
public class CaseHistoryContentProvider implements IStructuredContentProvider {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // Input must be a non-null ICaseHistory, or this line throws.
        ICaseHistory sortedHistory = (ICaseHistory) inputElement;
        // Events added later appear only after the viewer is refreshed.
        return sortedHistory.getEvents().toArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    	// do nothing -- interface requires an implementation
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	// do nothing -- interface requires an implementation
    }

}
