/*
 * Keeps the two-level brand-and-feature tree of TreeContentProviderImple but fills it with updated
 * features instead of new ones. It overrides getChildren and getElements and inherits hasChildren
 * and getParent. Because the inherited hasChildren calls getChildren, it follows the override
 * here.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateTreeContentProvider extends TreeContentProviderImple {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.UpdateTreeContentProvider";//$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(className);

	@Override
	public Object[] getChildren(Object parentElt) {

		if (logger.isLoggable(Level.INFO)) {
			logger.entering(className, "getChildren", // $NON-NLS-1$
					parentElt);
		}
		Object[] result;
		try {
			Set<BaseFeatureModel> set = WizardUpdate.getInstance()
			.getUpdatedFeaturesForTree((String) parentElt);

			// Defaults to an empty array, so a brand whose updated-feature set is null shows no
			// children.
			result = new BaseFeatureModel[0];
			if (set != null) {
				result = set.toArray(new BaseFeatureModel[set.size()]);
			}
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



	@Override
	public Object[] getElements(Object input) {
		if (logger.isLoggable(Level.INFO)) {
			logger.entering(className, "getElements", input); //$NON-NLS-1$
		}
		Object[] result = null;

		try {
			// Roots are the updated product brand names. Input that is not a WizardUpdate gives an
			// empty array.
			Set<String> set = ((WizardUpdate) input).getUpdatedProductBrandName();
			result = set.toArray(new String[set.size()]);

		} catch (ClassCastException exception) {

			result = new WizardUpdate[0];
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.exiting(className, "getElements", result); //$NON-NLS-1$
		}
		return result;
	}

}
