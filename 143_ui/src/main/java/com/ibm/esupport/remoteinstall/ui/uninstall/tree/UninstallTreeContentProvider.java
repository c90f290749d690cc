/*
 * Feeds the uninstall tree. The roots are the keys of the Map given as input, and each root's
 * children are the Set stored under it in the static map from FeatureSelectionPage.getProductMap.
 * A root therefore shows children only if that map holds the same key.
 */
package com.ibm.esupport.remoteinstall.ui.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.uninstall.FeatureSelectionPage;

import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class UninstallTreeContentProvider implements ITreeContentProvider {
	public Object[] getChildren(Object parentElement) {
		Object[] result = new BaseFeatureModel[0];
		try {
			Map productMap = FeatureSelectionPage.getProductMap();
			Set feature = (Set) productMap.get(parentElement);
			result = feature.toArray();
		} catch(ClassCastException e) {
		}
		return result;
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Only String elements can report children; any other element fails the cast and answers
	 * false.
	 */
	public boolean hasChildren(Object element) {
		boolean result = false;		
		try {
			String prodId = (String) element;
			Map productMap = FeatureSelectionPage.getProductMap();
			Set bmf = (Set) productMap.get(prodId);
			result = !bmf.isEmpty();
		} catch(ClassCastException e) {
		}
		return result;
	}

	/**
	 * An input that is not a Map yields null instead of roots.
	 */
	public Object[] getElements(Object inputElement) {
		Object[] result = (Object[]) null;
		try {
			Map productMap = (Map) inputElement;
			result = productMap.keySet().toArray();
		} catch(ClassCastException e) {
		}
		return result;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
}
