package com.ibm.esupport.update.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.wizards.FindNewProductsWizard;
import com.ibm.esupport.update.ui.wizards.ProductsSelectionWizardPage;

/**
 * Jobs: the find/install/update/migrate actions, feature property pages and the start-up
 * provisioning, as the workbench and the parts 120 and 122 reach them through plugin.xml.
 */
public class UpdateUITest {

	@Test
	void actionSetPropertyPagesAndStartupAreRegistered() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String ui = "<plugin><extension-point id=\"actionSets\"/><extension-point id=\"propertyPages\"/><extension-point id=\"startup\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(ui.getBytes("UTF-8")), ContributorFactorySimple.createContributor("org.eclipse.ui"), false, "org.eclipse.ui", null, token);
		try (InputStream in = UpdateUIActivator.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(UpdateUIActivator.PLUGIN_ID), false, UpdateUIActivator.PLUGIN_ID, null, token);
		}
		// 120 and 122 look the set up by this extension id and pick actions by id.
		IConfigurationElement[] sets = registry.getConfigurationElementsFor("org.eclipse.ui", "actionSets", "com.ibm.esupport.update.ui.actionSets");
		assertEquals(1, sets.length);
		IConfigurationElement[] actions = sets[0].getChildren("action");
		assertEquals(5, actions.length);
		for (IConfigurationElement action : actions)
			assertTrue(IWorkbenchWindowActionDelegate.class.isAssignableFrom(Class.forName(action.getAttribute("class"))));
		assertTrue(java.util.Arrays.stream(actions).anyMatch(a -> "com.ibm.esupport.update.ui.actions.actions.migrateActionID".equals(a.getAttribute("id"))));
		IConfigurationElement[] pages = registry.getConfigurationElementsFor("org.eclipse.ui.propertyPages");
		assertEquals(4, pages.length);
		for (IConfigurationElement page : pages)
			assertTrue(IWorkbenchPropertyPage.class.isAssignableFrom(Class.forName(page.getAttribute("class"))));
		IConfigurationElement[] startup = registry.getConfigurationElementsFor("org.eclipse.ui.startup");
		assertTrue(IStartup.class.isAssignableFrom(Class.forName(startup[0].getAttribute("class"))));
	}

	@Test
	void findNewProductsWizardStartsOnProductSelectionAndCannotFinishThere() {
		Display display = Display.getDefault();
		// The framework makes the plug-in when the bundle starts.
		new UpdateUIActivator();
		Shell shell = new Shell(display);
		// The update manager reads the installed configuration of a running platform; here its
		// model is an empty one.
		UpdateModel model = Mockito.mock(UpdateModel.class, Mockito.RETURNS_MOCKS);
		try (MockedStatic<UpdateModel> models = Mockito.mockStatic(UpdateModel.class)) {
			models.when(UpdateModel::getInstance).thenReturn(model);
			FindNewProductsWizard wizard = new FindNewProductsWizard("Find");
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			assertTrue(dialog.getCurrentPage() instanceof ProductsSelectionWizardPage);
			assertFalse(wizard.canFinish());
			assertEquals(4, wizard.getPageCount());
			dialog.close();
		} finally {
			shell.dispose();
		}
	}
}
