package com.ibm.collaboration.realtime.imhub.model;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter to only view Partner nodes that are currently indicated as invalid users
 */
public class InvalidOnlyFilter extends ViewerFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// A group is shown when any partner at any depth below it has status -2. A group without
		// one, including an empty group, is hidden.
		if (element instanceof GroupNode) {
			Node[] children = ((GroupNode)element).getChildrenRecursive();
			for (int i = 0; i < children.length ;i++) {
				
				if (children[i] instanceof PartnerNode) {
					// -2 marks an invalid user
					if (((PartnerNode)children[i]).getStatus() == -2) {
						// if one of the children is invalid then show parent group as well
						return true;
					}
				}
			}
			
			return false;
			
		}
		else if (element instanceof PartnerNode) {
			if (((PartnerNode)element).getStatus() == -2) {
				return true;
			}
			return false;
		}
		// Elements that are neither groups nor partners always pass.
		return true;
	}

	@Override
	public boolean isFilterProperty(Object element, String property) {
		// The filter is re-run only when a partner's status or alert-when-online property changes.
		if (element instanceof PartnerNode) {
			if (property.equals("partnerStatus")
				|| property.equals("alertWhenOnline")) {
				return true;
			}		
		}
		return false;
	}
}
