package com.ibm.esupport.remoteinstall.ui.cas.rollback.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallLabelProviderImpl;

/**
 * CASRollbackLabelProviderImpl is the class that maps the label in the tree
 * views.
 */

public class CASRollbackLabelProviderImpl extends CASInstallLabelProviderImpl {

	/**
	 * getText gets the appropriate text to display in the tree.
	 */
	public String getText(Object element) {
		// Returned unchanged when the element is none of the three node types.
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
					// Unlike the install provider, features show name and version joined by " - ".
					text = feature.getFeature().getName() + " - "
							+ feature.getFeature().getVersion();
				} catch (ClassCastException e2) {
					// Nothing to do - this is most likely a root selection node
				}
			}
		}
		return text;
	}
}
