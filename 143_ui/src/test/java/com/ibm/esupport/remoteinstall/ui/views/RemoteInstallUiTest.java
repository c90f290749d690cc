package com.ibm.esupport.remoteinstall.ui.views;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.cas.CASInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.CASRollbackFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.CASUninstallInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.casfactory.CASWizardFactory;

import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteInstallUiTest {

	private static final String ACTIONS = "com.ibm.esupport.remoteinstall.ui.actions.";

	@BeforeAll
	static void display() {
		Display.getDefault();
	}

	/** Job: install or update features on agents; the update action opens the install wizard in update mode. */
	@Test
	void updateActionOpensInstallWizardForUpdate() {
		Wizard w = CASWizardFactory.createCASWizard(ACTIONS + "CASUpdate", new TreeSet<CASAgent>());
		assertTrue(w instanceof CASInstallFeaturesWizard);
		assertTrue(((CASInstallFeaturesWizard) w).update);
	}

	/** Job: uninstall and roll back features on agents; nothing selected, nothing to finish. */
	@Test
	void uninstallAndRollbackWizards() {
		Wizard uninstall = CASWizardFactory.createCASWizard(ACTIONS + "CASUnInstall", new TreeSet<CASAgent>());
		Wizard rollback = CASWizardFactory.createCASWizard(ACTIONS + "CASRollback", new TreeSet<CASAgent>());
		assertTrue(uninstall instanceof CASUninstallInstallFeaturesWizard);
		assertTrue(rollback instanceof CASRollbackFeaturesWizard);
		assertFalse(uninstall.canFinish());
		assertFalse(rollback.canFinish());
	}

	/** Job: error view; an error reported through the service is listed by the view. */
	@Test
	void reportedErrorIsListed() {
		ErrorStatus status = new ErrorStatus("db1", IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3, "unreachable", "check the network", null);
		new ErrorViewServiceImpl().addErrorStatus(status);
		assertTrue(RemoteInstallErrorView.errorList.contains(status));
	}
}
