/*
 * Picks the wizard and its page title for one of four action ids. Install and update share one
 * wizard class and one title, told apart only by a boolean. Uninstall and rollback each have their
 * own wizard class and title key. Both methods log an unknown id rather than throwing.
 */
package com.ibm.esupport.remoteinstall.ui.casfactory;

import com.ibm.esupport.remoteinstall.ui.cas.CASInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.CASRollbackFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.CASUninstallInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.wizard.Wizard;

/**
 * A factory for creating CASWizard objects.
 */
public class CASWizardFactory {

	/** The class name. */
	private static final String className = CASWizardFactory.class.getName();

	/** The logger. */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Creates a new CASWizard object.
	 *
	 * @param id the id
	 * @param selectedAgents the selected agents
	 * @return the wizard
	 */
	public static Wizard createCASWizard(String id, TreeSet<CASAgent> selectedAgents){
		Wizard casWizard = null;

		if ("com.ibm.esupport.remoteinstall.ui.actions.CASInstall".equals(id)) {
			// The second argument is false for install and true for update, the only difference
			// between those two wizards.
			casWizard = new CASInstallFeaturesWizard(selectedAgents,false);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUnInstall".equals(id)) {
			casWizard = new CASUninstallInstallFeaturesWizard(selectedAgents);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASRollback".equals(id)) {
			casWizard = new CASRollbackFeaturesWizard(selectedAgents);
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUpdate".equals(id)) {
			casWizard = new CASInstallFeaturesWizard(selectedAgents,true);
		} else {
			// Unknown ids are logged and null is returned, so callers must check for a missing
			// wizard.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Invalid id for runnable factory ", id);
			}
		}
		
		return casWizard;
	}
	
	/**
	 * Gets the wizard title.
	 *
	 * @param id the id
	 * @return the wizard title
	 */
	public static String getWizardTitle(String id){
		// Returned unchanged when the id matches none of the four actions.
		String title = "ERROR";

		if ("com.ibm.esupport.remoteinstall.ui.actions.CASInstall".equals(id)) {
			title = Messages.getString("CASAgentAndFeatureInstallSelectionPage.title");
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUnInstall".equals(id)) {
			title = Messages.getString("CASAgentAndFeatureUnInstallSelectionPage.title");
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASRollback".equals(id)) {
			title = Messages.getString("CASAgentAndFeatureRollbackSelectionPage.title");
		} else if ("com.ibm.esupport.remoteinstall.ui.actions.CASUpdate".equals(id)) {
			// Update reuses the install page title, in step with the shared wizard class chosen in
			// createCASWizard.
			title = Messages.getString("CASAgentAndFeatureInstallSelectionPage.title");
		} else {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Invalid id for runnable factory ", id);
			}
		}
		
		return title;
	}
}
