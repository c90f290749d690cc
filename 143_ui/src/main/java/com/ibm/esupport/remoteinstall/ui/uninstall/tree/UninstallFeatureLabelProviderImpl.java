/*
 * Labels nodes of the uninstall tree. String elements get the category image, BaseFeatureModel
 * elements get the product image, and any other element gets no image.
 */
package com.ibm.esupport.remoteinstall.ui.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;
import com.ibm.esupport.remoteinstall.ui.provider.UpdateUIImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class UninstallFeatureLabelProviderImpl extends SharedLabelProvider implements ILabelProvider{

	public Image getImage(Object element) {
		Image image = null;
		if(element instanceof BaseFeatureModel){
			image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);			
		}else if(element instanceof String){
			image = super.get(UpdateUIImages.DESC_CATEGORY_OBJ);
		}
		return image;
	}

	/**
	 * Tries the element as a String first and falls back to the BaseFeatureModel label only when
	 * that cast fails. A null element casts to String and comes back as null.
	 */
	public String getText(Object element) {
		String label = "Junk";
		try {
			label = (String)element;
		} catch (ClassCastException e) {
			label = ((BaseFeatureModel)element).getLabel();
		}
		return label;
	}

	public void addListener(ILabelProviderListener listener) {

	}

	public void dispose() {
		
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}
	

}
