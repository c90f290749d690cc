/*
 * Supplies a structured viewer with its rows: a List input becomes an array of its items, and any
 * other input gives null.
 */
package com.ibm.esupport.managers.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CaseFileContentProvider implements IStructuredContentProvider {

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

	public void dispose() {
		
	}

	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof List) {
			return ((List)inputElement).toArray();
		}
		return null;
	}

}
