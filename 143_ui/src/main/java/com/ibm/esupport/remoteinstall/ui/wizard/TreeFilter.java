package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Filter for the feature tree viewer.
 */
public class TreeFilter extends ViewerFilter {
	/**
	 * When the text equals this default message, it counts as no filter.
	 */
	final String defaultFilter = Messages.getString("Wizard.default.filterText");


	private String filterText;

	/**
	 * Compute the filter to apply to the tree viewer items.
	 * 
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		boolean select = true;

		try {
			// If able to down cast to String, then
			// doing parent item
			select = hasChildren(viewer, (String) element);
		} catch (ClassCastException ex) {
			try {
				// If unable to down cast to String and able to down cast to
				// BaseFeatureModel, then doing
				// child item
				select = containsString((BaseFeatureModel) element);
			} catch (ClassCastException ex2) {
				// not handled
			}

		}

		return select;
	}


	private boolean containsString(BaseFeatureModel bfm) {
		boolean select = false;
		String findString = "";
		String label = bfm.getLabel();
		if (this.filterText != null && !this.defaultFilter.equals(filterText)
				) {

			findString = this.filterText;
		}

		if (findString.equals("")) {//$NON-NLS-1$
			select = true;
		}
		else if  (label.matches("(?i).*" + Pattern.quote(findString) + ".*") ) {//$NON-NLS-1$
			select = true;

		}


		return select;
	}


	/*
	 * Returns true if the parent item has any children that have findString in their labels.
	 */
	private boolean hasChildren(Viewer viewer, String parent) {
		boolean select = false;

		// The viewer must be a ContainerCheckedTreeViewer whose provider is a
		// TreeContentProviderImple. A subclass override of getChildren, such as
		// UpdateTreeContentProvider, is the one called.
		ITreeContentProvider cp = (ITreeContentProvider) ((ContainerCheckedTreeViewer) viewer)
		.getContentProvider();
		Object[] children = ((TreeContentProviderImple) cp).getChildren(parent);
		for (int i = 0; i < children.length; i++) {
			if (containsString((BaseFeatureModel) children[i])) {
				select = true;
				break;
			}
		}
		return select;
	}


	/**
	 * Only stores the text. The viewer has to be refreshed before the new filter takes effect.
	 */
	public void setFilterText(String filter) {
		this.filterText = filter;
	}
}
