/*
 * Supplies a two-level tree of new features. The roots are product brand name strings taken from
 * the WizardUpdate input. The children of each brand are the BaseFeatureModel objects that the
 * WizardUpdate singleton returns for that brand. A leaf fails the String cast in getChildren,
 * which returns an empty array and so makes hasChildren false.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProviderImple implements ITreeContentProvider, IContentProvider {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.TreeContentProviderImple";//$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(className);

	@Override
	public Object[] getChildren(Object parentElt) {

		if (logger.isLoggable(Level.INFO)) {
			logger.entering(className, "getChildren", // $NON-NLS-1$
					new Object[] { "parentElt" }); // $NON-NLS-1$
		}
		Object[] result;
		try {
			// Children come from the WizardUpdate singleton, looked up by the brand string, not
			// from the viewer input. A BaseFeatureModel passed here fails the cast and gets no
			// children.
			Set<BaseFeatureModel> set = WizardUpdate.getInstance().getNewFeaturesForTree((String)parentElt);
			result = set.toArray(new BaseFeatureModel[set.size()]);

			if (logger.isLoggable(Level.INFO)) {
				logger.exiting(className, "getChildren - 1");// $NON-NLS-1$
			}
		} catch (ClassCastException exception) {

			result = new BaseFeatureModel[0];
			if (logger.isLoggable(Level.INFO)) {
				logger.exiting(className, "getChildren - 3");// $NON-NLS-1$
			}
		}
		return result;
	}


	/**
	 * This implementation is always null, these model objects do not have
	 * parents.
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object arg0) {
		if (logger.isLoggable(Level.INFO)) {
			logger.entering(className, "getParent", new Object[] { "arg0" }); // $NON-NLS-1$
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.exiting(className, "getParent");// $NON-NLS-1$
		}
		return null;
	}

	/**
	 * An element has children when getChildren returns any.
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// getChildren is called by dynamic dispatch, so a subclass that overrides getChildren
		// changes this answer too.
		Object[] children = getChildren(element);
		return children == null ? false : children.length > 0;
	}

	/**
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object input) {
		if (logger.isLoggable(Level.INFO)) {
			logger.entering(className, "getElements", input); //$NON-NLS-1$
		}
		Object[] result = null;

		try {
			// Roots are the input's new product brand names. Input that is not a WizardUpdate
			// gives an empty array.
			Set<String> set = ((WizardUpdate) input).getNewProductBrandName();
			result = set.toArray(new String[set.size()]);

		} catch (ClassCastException exception) {

			result = new WizardUpdate[0];
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.exiting(className, "getElements", result); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public void dispose() {
		// Not implemented
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Not implemented
	}
}
