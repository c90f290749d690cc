/*
 * Checks the update UI the way the workbench reaches it: the plugin.xml registrations loaded into
 * a private extension registry, the find-new-products wizard, a failing uninstall, and the product
 * filter on the wizard's selection page. Each UI test first makes an UpdateUIActivator so that its
 * static plug-in reference is set. It then replaces the model that UpdateModel.getInstance
 * returns, either with a static mock when the work stays on the test thread or through the static
 * instance field when another thread reads it. Any static state a test changes is put back in a
 * finally block.
 */
package com.ibm.esupport.update.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.BrandModel;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;

import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.actions.UninstallFeatureAction;
import com.ibm.esupport.update.ui.wizards.FindNewProductsWizard;
import com.ibm.esupport.update.ui.wizards.ProductsSelectionWizardPage;

/**
 * Jobs: the find/install/update/migrate actions, feature property pages and the start-up
 * provisioning, as the workbench and the parts 120 and 122 reach them through plugin.xml.
 */
public class UpdateUITest {

	@Test
	void actionSetPropertyPagesAndStartupAreRegistered() throws Exception {
		// Contributions to this registry are accepted only with the same token it was created
		// with.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String ui = "<plugin><extension-point id=\"actionSets\"/><extension-point id=\"propertyPages\"/><extension-point id=\"startup\"/></plugin>";
		// The org.eclipse.ui extension points are declared first, so the extensions in plugin.xml
		// have points to attach to. The contribution is not persisted and has no translation
		// bundle.
		registry.addContribution(new ByteArrayInputStream(ui.getBytes("UTF-8")), ContributorFactorySimple.createContributor("org.eclipse.ui"), false, "org.eclipse.ui", null, token);
		try (InputStream in = UpdateUIActivator.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(UpdateUIActivator.PLUGIN_ID), false, UpdateUIActivator.PLUGIN_ID, null, token);
		}
		// 120 and 122 look the set up by this extension id and pick actions by id.
		IConfigurationElement[] sets = registry.getConfigurationElementsFor("org.eclipse.ui", "actionSets", "com.ibm.esupport.update.ui.actionSets");
		assertEquals(1, sets.length);
		IConfigurationElement[] actions = sets[0].getChildren("action");
		// The loop below loads each action class by name, so a class that cannot be found ends the
		// test with ClassNotFoundException.
		assertEquals(5, actions.length);
		for (IConfigurationElement action : actions)
			assertTrue(IWorkbenchWindowActionDelegate.class.isAssignableFrom(Class.forName(action.getAttribute("class"))));
		// Besides the count, the migrate action must keep exactly this id.
		assertTrue(java.util.Arrays.stream(actions).anyMatch(a -> "com.ibm.esupport.update.ui.actions.actions.migrateActionID".equals(a.getAttribute("id"))));
		IConfigurationElement[] pages = registry.getConfigurationElementsFor("org.eclipse.ui.propertyPages");
		// Each of the four pages is loaded and checked against the workbench property page
		// interface.
		assertEquals(4, pages.length);
		for (IConfigurationElement page : pages)
			assertTrue(IWorkbenchPropertyPage.class.isAssignableFrom(Class.forName(page.getAttribute("class"))));
		IConfigurationElement[] startup = registry.getConfigurationElementsFor("org.eclipse.ui.startup");
		// Only the first startup entry is checked. With none registered, startup[0] ends the test
		// with an exception.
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
		// A Mockito static mock is active only on the thread that created it, so this test keeps
		// all its work on the test thread. The try block closes the mock.
		try (MockedStatic<UpdateModel> models = Mockito.mockStatic(UpdateModel.class)) {
			models.when(UpdateModel::getInstance).thenReturn(model);
			FindNewProductsWizard wizard = new FindNewProductsWizard("Find");
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// create builds the shell and pages without opening the dialog, so nothing waits for a
			// user.
			dialog.create();
			assertTrue(dialog.getCurrentPage() instanceof ProductsSelectionWizardPage);
			assertFalse(wizard.canFinish());
			assertEquals(4, wizard.getPageCount());
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	@Test
	void failedUninstallAsksForNoRestart() throws Exception {
		Display.getDefault();
		new UpdateUIActivator();
		UpdateModel model = Mockito.mock(UpdateModel.class, Mockito.RETURNS_MOCKS);
		// Every call to uninstallSelectedFeatures throws, which is the path under test.
		Mockito.doThrow(Mockito.mock(ISAUpdateManagerException.class)).when(model).uninstallSelectedFeatures(Mockito.any());
		// The uninstall runs on the progress dialog's own thread, so the model is set where every
		// thread sees it.
		Field instance = UpdateModel.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object saved = instance.get(null);
		instance.set(null, model);
		// Automated mode keeps JFace error dialogs from waiting for a user during the run. It is
		// reset in the finally block.
		ErrorDialog.AUTOMATED_MODE = true;
		try (MockedStatic<UpdateUIActivator> ui = Mockito.mockStatic(UpdateUIActivator.class)) {
			// While the mock is open, every static method of UpdateUIActivator returns a default
			// value. Only getPluginId gets the real id, and requestRestart just records its calls.
			ui.when(UpdateUIActivator::getPluginId).thenReturn(UpdateUIActivator.PLUGIN_ID);
			// The update manager the action holds reads the running platform's configuration, so the
			// action is made without it; the user confirms the uninstall.
			UninstallFeatureAction action = Mockito.mock(UninstallFeatureAction.class, Mockito.CALLS_REAL_METHODS);
			// doReturn stubs confirmUninstall without calling its real code, which the when form
			// would do.
			Mockito.doReturn(true).when(action).confirmUninstall(Mockito.any());
			action.run();
			Mockito.verify(model).uninstallSelectedFeatures(Mockito.any());
			// Only the argument true is checked, so a call to requestRestart(false) would still
			// pass.
			ui.verify(() -> UpdateUIActivator.requestRestart(true), Mockito.never());
		} finally {
			ErrorDialog.AUTOMATED_MODE = false;
			instance.set(null, saved);
		}
	}

	@Test
	void moreInformationAfterTheFilterHidTheSelectedProductOpensNothing() {
		new UpdateUIActivator();
		Shell shell = new Shell(Display.getDefault());
		UpdateModel model = Mockito.mock(UpdateModel.class, Mockito.RETURNS_MOCKS);
		BrandModel brand = Mockito.mock(BrandModel.class, Mockito.RETURNS_MOCKS);
		ProductModel product = Mockito.mock(ProductModel.class, Mockito.RETURNS_MOCKS);
		// The model offers one brand holding one product, reached through getNewFeatures and then
		// findNewProducts.
		Mockito.when(model.getNewFeatures()).thenReturn(new BrandModel[] { brand });
		Mockito.when(brand.findNewProducts()).thenReturn(new ProductModel[] { product });
		Mockito.when(product.getLabel()).thenReturn("Trace Analyzer");
		Mockito.when(product.getDescription()).thenReturn("Reads traces");
		try (MockedStatic<UpdateModel> models = Mockito.mockStatic(UpdateModel.class)) {
			models.when(UpdateModel::getInstance).thenReturn(model);
			WizardDialog dialog = new WizardDialog(shell, new FindNewProductsWizard("Find"));
			dialog.create();
			Tree tree = find(dialog.getShell(), Tree.class);
			Event expand = new Event();
			expand.item = tree.getItem(0);
			// The Expand event is sent by hand so that the brand item has its child before
			// getItem(0) reads it.
			tree.notifyListeners(SWT.Expand, expand);
			TreeItem item = tree.getItem(0).getItem(0);
			tree.setSelection(item);
			Event select = new Event();
			select.item = item;
			// Tree.setSelection sends no Selection event, so the listener is notified explicitly
			// with the item.
			tree.notifyListeners(SWT.Selection, select);
			// The filter hides the selected product; More Information stays enabled.
			find(dialog.getShell(), Text.class).setText("Collector");
			Button moreInfo = find(dialog.getShell(), Button.class, "More Information");
			assertTrue(moreInfo.getEnabled());
			// The button press must return without an exception. No assertion follows it.
			moreInfo.notifyListeners(SWT.Selection, new Event());
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth-first in child order and returns the first control of the type. When text is
	 * given it is compared with a Button's text, so text is passed only together with
	 * Button.class.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String... text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text.length == 0 || text[0].equals(((Button) c).getText())))
				return type.cast(c);
			T found = c instanceof Composite ? find((Composite) c, type, text) : null;
			if (found != null)
				return found;
		}
		// Returns null when nothing in this subtree matches.
		return null;
	}
}
