/*
 * Supplies a JFace tree viewer with a three-level tree: the agents in a TreeSet input as roots,
 * each agent's brands beneath it and each brand's visible features beneath that. Every method
 * tells element kinds apart by trying casts in turn and falling back on ClassCastException, and
 * getChildren and hasChildren share one child-set builder.
 */
package com.ibm.esupport.remoteinstall.ui.cas.tree;

import java.util.Collection;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * CASInstallTreeContentProvider is the class that provides the tree content for
 * the CASFeatures view.
 */

public class CASInstallTreeContentProvider implements ITreeContentProvider {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallTreeContentProvider "; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.
	 * Object)
	 */
	public Object[] getChildren(Object parentElement) {
		return getChildrens(parentElement).toArray();
	}

	/**
	 * Retrieve the Children
	 */
	private TreeSet<Object> getChildrens(Object parentElement) {
		TreeSet<Object> returnValue = null;

		try {
			CASAgent agent = (CASAgent) parentElement;
			returnValue = new TreeSet<Object>((Collection<CASFeatureBrand>) agent.getBrandsList());
		} catch (ClassCastException e) {
			try {
				CASFeatureBrand brand = (CASFeatureBrand) parentElement;

				TreeSet<CASFeature> features = brand.getFeatureSet();
				// Copying lets hidden features be removed below without changing the brand's own
				// featureSet; the copy keeps the features' compareTo order.
				returnValue = new TreeSet<Object>((Collection<CASFeature>) features);

				// Leave out hidden features
				for (CASFeature tmpCasFeature : features) {
					if (tmpCasFeature.getFeature().isHiddenFeature()) {
						returnValue.remove(tmpCasFeature);
					}
				}
			} catch (ClassCastException e1) {
				// Any other element, such as the placeholder root string, has no children.
				returnValue = new TreeSet<Object>();
			}
		}

		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object
	 * )
	 */
	public Object getParent(Object element) {
		// A brand yields its agent and a feature its brand; when no cast applies the result stays
		// null.
		Object returnValue = null;
		try {
			CASAgent agent = (CASAgent) element;
			agent.getParent();
		} catch (ClassCastException e) {
			try {
				CASFeatureBrand brand = (CASFeatureBrand) element;
				returnValue = brand.getParent();
			} catch (ClassCastException e1) {
				try {
					CASFeature feature = (CASFeature) element;
					returnValue = feature.getParent();
				} catch (ClassCastException e2) {
					// Nothing to do - this is most likely a root selection node
				}
			}
		}

		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang
	 * .Object)
	 */
	public boolean hasChildren(Object element) {
		// Builds the full child set just to test emptiness, so a brand whose features are all
		// hidden shows as a leaf.
		return !getChildrens(element).isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.
	 * lang .Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Placeholder shown as the single root when the input is not a TreeSet; the failed cast is
		// logged and this array is returned instead.
		Object[] returnValue = new String[] { "Known CAS Agents" }; //$NON-NLS-1$

		try {
			final TreeSet<CASAgent> typeCollection = (TreeSet<CASAgent>) inputElement;
			// A TreeSet input becomes the roots in the set's iteration order, so agents labelled
			// a, b and c give three roots in that order.
			returnValue = typeCollection.toArray(new CASAgent[typeCollection
					.size()]);
		} catch (ClassCastException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
			}
		}

		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
