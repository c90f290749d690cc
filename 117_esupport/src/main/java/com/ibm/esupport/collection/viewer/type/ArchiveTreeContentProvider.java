/*
 * Feeds tree viewers from IArchiveNode. The input node's children become the top-level items, so
 * the input itself is not shown. Each item's children come from getChildren, with null read as
 * none.
 */
package com.ibm.esupport.collection.viewer.type;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ArchiveTreeContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object element) {
	
		IArchiveNode parent = (IArchiveNode)element;
		IArchiveNode[] rc = parent.getChildren();
		
		if (rc == null) {
			
			return new Object[0];
			
		}
		
		return rc;
	
	}

	public Object[] getElements(Object inputElement) {
		
		return getChildren(inputElement);
	
	}

	public boolean hasChildren(Object element) {
		
		// Builds the whole child array just to test whether it is empty.
		Object children[] = getChildren(element);
		
		if (children.length > 0) return true;
		
		return false;
	}

	public Object getParent(Object element) {

		return ((IArchiveNode)element).getParent();
	
	}

	public void dispose() {
	
		
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	
		
		
	}
	
}
