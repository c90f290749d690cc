package com.ibm.esupport.remoteinstall.ui.cas.tree;

import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;
import com.ibm.esupport.remoteinstall.ui.provider.UpdateUIImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * CASInstallLabelProviderImpl is the class that maps the label in the tree
 * views.
 */

public class CASInstallLabelProviderImpl extends SharedLabelProvider implements
		ILabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.
	 * jface. viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.
	 * eclipse .jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#
	 * isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Always false, so no property change forces a relabel.
		return false;
	}

	/**
	 * getImage returns the image to be displayed in the tree based on the
	 * element type.
	 */
	public Image getImage(Object element) {
		// Agents get the node image and brands the category image. Anything else, including
		// features and the root placeholder string, gets the product image.
		Image result = null;
		if (element instanceof CASAgent)
			result = get(UpdateUIImages.DESC_NODE_OBJ);
		else if (element instanceof CASFeatureBrand)
			result = get(UpdateUIImages.DESC_CATEGORY_OBJ);
		else
			result = get(UpdateUIImages.DESC_PRODUCT_OBJ);
		return result;
	}

	/**
	 * getText gets the appropriate text to display in the tree.
	 */
	public String getText(Object element) {
		// Casts are tried in the order agent, brand, feature, and the first one that succeeds sets
		// the text. "Default" stays for anything else, such as the root placeholder string.
		String text = "Default";

		try {
			CASAgent agent = (CASAgent) element;
			text = agent.getAgent().getAgentLabel();
		} catch (ClassCastException e) {
			try {
				CASFeatureBrand brand = (CASFeatureBrand) element;
				text = brand.getBrandName();
			} catch (ClassCastException e1) {
				try {
					CASFeature feature = (CASFeature) element;
					// Only the feature name is shown here; the rollback subclass adds the version.
					text = feature.getFeature().getName();
				} catch (ClassCastException e2) {
					// Nothing to do - this is most likely a root selection node
				}
			}
		}
		return text;
	}
}
