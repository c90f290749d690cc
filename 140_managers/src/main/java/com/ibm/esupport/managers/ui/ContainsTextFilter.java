/*
 * Provides a single shared, case-insensitive viewer filter that keeps an element when its display
 * name, or the display name of any direct child, contains the current filter string.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.IHasChildren;

import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ContainsTextFilter extends ViewerFilter {

	private static ContainsTextFilter instance = new ContainsTextFilter();
	
	public static ContainsTextFilter getFilter() {
		return instance;
	}

	private ContainsTextFilter() {
		super();
	}
	
	private String filterString = "";
	
	public void setFilterString(String filter) {
		
		// The filter is stored lower-cased, and null is stored as the empty string, so select
		// compares lower-cased names against it.
		if (filter == null) {
			filterString = "";
		} else {
			this.filterString = filter.toLowerCase();
		}
		
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// Elements that are not IDisplayable are always hidden.
		if (!(element instanceof IDisplayable)) {
			return false;
		} 

		String dn = ((IDisplayable)element).getDisplayName();
		
		if (dn != null && dn.toLowerCase().indexOf(filterString) > -1) {
			return true;
		}
		
		if (element instanceof IHasChildren) {
			
			IHasChildren hc = (IHasChildren)element;
			
			Iterator iterator = hc.getChildren().iterator();
			
			while (iterator.hasNext()) {
				
				// Only one level of children is checked, and each child is cast to IDisplayable;
				// for example, filter "log" keeps a folder named "Case 1" that has a child named
				// "System.log".
				dn = ((IDisplayable)iterator.next()).getDisplayName();

				if (dn != null && dn.toLowerCase().indexOf(filterString) > -1) {
					return true;
				} 
			}
		}
		
		return false;

	}
}
