/*
 * UI tests that run against a real SWT display and an UpdateCorePlugin started with proxy bundle
 * objects. Agents, features, install jobs and the PreferenceManager and LocalRepository singletons
 * are replaced by Mockito mocks. Each test builds the real wizard, page, job or service, drives it
 * directly or through its controls on a throwaway Shell, and checks the visible result or the
 * files left in a temporary mirror directory.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.cas.CASInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.CASStatusWizardPage;
import com.ibm.esupport.remoteinstall.ui.cas.Work;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.CASRollbackFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.CASUninstallInstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.casfactory.CASWizardFactory;
import com.ibm.esupport.remoteinstall.ui.job.CheckPermissionJob;
import com.ibm.esupport.remoteinstall.ui.job.UninstallFeatureFromLocalRepository;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.uninstall.UninstallFeaturesWizard;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.update.ui.wizards.BannerPage;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.PluginEntry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class RemoteInstallUiTest {

	/**
	 * Package prefix to which an action's simple class name is appended, giving the key that
	 * CASWizardFactory takes.
	 */
	private static final String ACTIONS = "com.ibm.esupport.remoteinstall.ui.actions.";

	/**
	 * A fresh directory for each test. withRepository makes it the local mirror location, and the
	 * uninstall test lays out site files in it.
	 */
	@TempDir
	File mirror;

	@BeforeAll
	static void display() throws Exception {
		// Creates the display on the test thread, which every Shell built below needs.
		Display.getDefault();
		// Answers only getSymbolicName and returns null for every other call. A call with a
		// primitive return type would fail when unboxing null, so the plugin start must avoid such
		// calls.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.ibm.esupport.update.core" : null);
		// The context's getBundle returns the proxy bundle; every other call returns null.
		new UpdateCorePlugin().start((BundleContext) Proxy.newProxyInstance(Bundle.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null));
	}

	/** Job: install or update features on agents; the update action opens the install wizard in update mode. */
	@Test
	void updateActionOpensInstallWizardForUpdate() {
		Wizard w = CASWizardFactory.createCASWizard(ACTIONS + "CASUpdate", new TreeSet<CASAgent>());
		assertTrue(w instanceof CASInstallFeaturesWizard);
		// Reads the wizard's update field directly to check update mode.
		assertTrue(((CASInstallFeaturesWizard) w).update);
	}

	/** Job: uninstall and roll back features on agents; nothing selected, nothing to finish. */
	@Test
	void uninstallAndRollbackWizards() {
		Wizard uninstall = CASWizardFactory.createCASWizard(ACTIONS + "CASUnInstall", new TreeSet<CASAgent>());
		Wizard rollback = CASWizardFactory.createCASWizard(ACTIONS + "CASRollback", new TreeSet<CASAgent>());
		assertTrue(uninstall instanceof CASUninstallInstallFeaturesWizard);
		assertTrue(rollback instanceof CASRollbackFeaturesWizard);
		// Both wizards decide canFinish from agent selections, so an empty agent set cannot
		// finish.
		assertFalse(uninstall.canFinish());
		assertFalse(rollback.canFinish());
	}

	/** Job: error view; an error reported through the service is listed by the view. */
	@Test
	void reportedErrorIsListed() {
		ErrorStatus status = new ErrorStatus("db1", IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3, "unreachable", "check the network", null);
		new ErrorViewServiceImpl().addErrorStatus(status);
		// errorList is static, so the status stays listed for later tests in the same run.
		assertTrue(RemoteInstallErrorView.errorList.contains(status));
	}

	/** Job: install on the agents of a clicked node; a failed add-on query must end the busy wait. */
	@Test
	void failedAddonQueryEndsBusyWait() throws Exception {
		CASAgent clicked = mock(CASAgent.class);
		when(clicked.getAgent()).thenReturn(new AgentBean("guid1", "db1", "127.0.0.1", 9510, "CAS", 36, "5", 2, "en", 5));
		InstallToCAS install = mock(InstallToCAS.class);
		// Makes the add-on query fail, so Work hits its error path.
		when(install.getFeatureService(any(), anyInt())).thenThrow(new RepositoryException("down"));
		when(clicked.getIsaInstall()).thenReturn(install);
		Work work = new Work(false, clicked, null, new TreeSet<CASAgent>());
		BusyIndicatorWorker busy = new BusyIndicatorWorker(work, Display.getDefault(), new Shell());
		work.setBusyIndicator(busy);
		// Run on the test thread. isDone must be true even though the query threw.
		work.run();
		assertTrue(busy.isDone());
	}

	/** Job: install features on agents; "check all" in the tree's menu selects the agent's features. */
	@Test
	void checkAllSelectsFeaturesToInstall() {
		// The same set is returned as the agent's selection, so whatever the menu action adds
		// shows up here.
		TreeSet<IISAFeature> selected = new TreeSet<IISAFeature>(new IISAFeatureComparator());
		TreeSet<CASAgent> agents = agentWithOneFeature(selected);
		checkAllFromMenu(new CASInstallFeaturesWizard(agents, false));
		assertFalse(selected.isEmpty());
	}

	/** Job: uninstall features from agents; "select all" in the tree's menu selects the agent's features. */
	@Test
	void selectAllSelectsFeaturesToUninstall() {
		TreeSet<IISAFeature> selected = new TreeSet<IISAFeature>(new IISAFeatureComparator());
		TreeSet<CASAgent> agents = agentWithOneFeature(selected);
		checkAllFromMenu(new CASUninstallInstallFeaturesWizard(agents));
		assertFalse(selected.isEmpty());
	}

	/** Job: install features on agents; the status page shows a failed install as failed. */
	@Test
	void failedInstallShowsAsFailed() {
		TreeSet<IISAFeature> selected = new TreeSet<IISAFeature>(new IISAFeatureComparator());
		TreeSet<CASAgent> agents = agentWithOneFeature(selected);
		CASAgent agent = agents.first();
		// Pre-selects the agent's only feature so the status page has a row for it.
		selected.add(agent.getBrandsList().first().getFeatureSet().first().getFeature());
		InstallToCAS install = mock(InstallToCAS.class);
		when(install.getResult()).thenReturn(new Status(IStatus.ERROR, "com.ibm.esupport.remoteinstall", 0, "unreachable", null));
		// Stubbing works after agentWithOneFeature because the agent is a Mockito mock.
		when(agent.getIsaInstall()).thenReturn(install);
		CASStatusWizardPage page = new CASStatusWizardPage("status", agents);
		page.setBannerVisible(false);
		Shell shell = new Shell();
		try {
			page.createControl(shell);
			// Column 3 of the first row must hold the localized text under key
			// CASStatusWizardPage.9.
			assertEquals(Messages.getString("CASStatusWizardPage.9"), findControl(shell, Table.class).getItem(0).getText(3));
		} finally {
			// Disposed in finally, so a failed assertion does not leave the shell open.
			shell.dispose();
		}
	}

	/**
	 * Builds one mocked agent with one brand, "Tools", holding one mocked feature. The brand set
	 * and the selected set are returned by the mock as live objects, so items added after stubbing
	 * are still seen.
	 */
	private static TreeSet<CASAgent> agentWithOneFeature(TreeSet<IISAFeature> selected) {
		CASAgent agent = mock(CASAgent.class);
		when(agent.getAgent()).thenReturn(new AgentBean("guid1", "db1", "127.0.0.1", 9510, "CAS", 36, "5", 2, "en", 5));
		TreeSet<CASFeatureBrand> brands = new TreeSet<CASFeatureBrand>();
		when(agent.getBrandsList()).thenReturn(brands);
		when(agent.getSelectedFeatureSet()).thenReturn(selected);
		CASFeatureBrand brand = new CASFeatureBrand("Tools", agent);
		IISAFeature feature = mock(IISAFeature.class);
		when(feature.getName()).thenReturn("Log viewer");
		when(feature.getVersionedIdentifier()).thenReturn(new UMVersionIdentifier("log.viewer", "1.0.0"));
		brand.getFeatureSet().add(new CASFeature(brand, feature));
		brands.add(brand);
		TreeSet<CASAgent> agents = new TreeSet<CASAgent>();
		agents.add(agent);
		return agents;
	}

	/** Builds the wizard's first page on a shell and picks the last-but-one menu entry, the check-all one. */
	private static void checkAllFromMenu(Wizard wizard) {
		// Wizard pages reach the container through their wizard; the mock gives them a non-null
		// one.
		wizard.setContainer(mock(IWizardContainer.class));
		wizard.addPages();
		BannerPage page = (BannerPage) wizard.getStartingPage();
		page.setBannerVisible(false);
		Shell shell = new Shell();
		try {
			page.createControl(shell);
			Menu menu = findControl(shell, Tree.class).getMenu();
			// Depends on the menu's item order. With three items, index 1 is picked.
			menu.getItem(menu.getItemCount() - 2).notifyListeners(SWT.Selection, new Event());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth first in child order, returns the first control of the type, or null if none
	 * is found.
	 */
	private static <T extends Control> T findControl(Control control, Class<T> type) {
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = findControl(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Job: uninstall from the local repository; of two features that require each other, the unselected one is listed. */
	@Test
	void dependencyPageListsWhatDependsOnTheSelection() throws Exception {
		IISAFeature a = feature("a");
		IISAFeature b = feature("b", a);
		// The cycle is built in two steps, because b must exist before a can be stubbed to require
		// it; this call replaces a's earlier empty requirement list.
		requires(a, b);
		ISARemoteSite site = mock(ISARemoteSite.class);
		withRepository(site, () -> {
			UninstallFeaturesWizard wizard = new UninstallFeaturesWizard("uninstall");
			wizard.addPages();
			// The second page is the one that lists dependencies.
			BannerPage dependencies = (BannerPage) wizard.getPages()[1];
			dependencies.setBannerVisible(false);
			Shell shell = new Shell();
			try {
				dependencies.createControl(shell);
				// The selection is made after the page's controls exist; the table is checked
				// after the wizard is asked for the page after the first.
				UninstallFeaturesWizard.getSelectedFeaturesToUninstall().add(new BaseFeatureModel(a, site));
				wizard.getNextPage(wizard.getPages()[0]);
				Table table = findControl(shell, Table.class);
				// Only b is listed; a itself is not, because it is the one selected.
				assertEquals(1, table.getItemCount());
				assertEquals("b", table.getItem(0).getText(0));
			} finally {
				shell.dispose();
			}
		}, a, b);
	}

	/** Job: uninstall from the local repository; a feature missing from the site file still has its files removed. */
	@Test
	void uninstallRemovesFilesOfAFeatureMissingFromTheSiteFile() throws Exception {
		// The site file lists only "other", so feature a is absent from it.
		Files.writeString(new File(mirror, "site.xml").toPath(), "<site><feature id=\"other\" version=\"1.0.0\"/></site>");
		File featureJar = new File(mirror, "features/a_1.0.0.jar");
		File pluginJar = new File(mirror, "plugins/p_1.0.0.jar");
		featureJar.getParentFile().mkdirs();
		pluginJar.getParentFile().mkdirs();
		// The jars are empty, because only whether they exist is checked.
		Files.writeString(featureJar.toPath(), "");
		Files.writeString(pluginJar.toPath(), "");
		IISAFeature a = feature("a");
		PluginEntry plugin = mock(PluginEntry.class);
		when(plugin.getPluginIdentifier()).thenReturn("p");
		when(plugin.getPluginVersion()).thenReturn("1.0.0");
		IFeature f = mock(IFeature.class);
		when(f.getPluginEntries()).thenReturn(new IPluginEntry[] { plugin });
		// Feature a's single plug-in entry, p at version 1.0.0, matches plugins/p_1.0.0.jar by id
		// and version.
		when(a.getFeature()).thenReturn(f);
		ISARemoteSite site = mock(ISARemoteSite.class);
		withRepository(site, () -> {
			IStatus status = new UninstallFeatureFromLocalRepository(Collections.singleton(new BaseFeatureModel(a, site)))
					.run(new NullProgressMonitor());
			assertTrue(status.isOK());
			assertFalse(featureJar.exists());
			assertFalse(pluginJar.exists());
		}, a);
	}

	/** Job: install or update features on agents; a job manager search by a non-String family passes the waiting check job. */
	@Test
	void jobSearchByAnotherFamilySkipsTheWaitingCheckJob() {
		CheckPermissionJob job = new CheckPermissionJob("check");
		// The one-minute delay keeps the job waiting while find runs.
		job.schedule(60000);
		try {
			// A plain Object as the family must match no job, the waiting check job included.
			assertEquals(0, Job.getJobManager().find(new Object()).length);
		} finally {
			// Cancelled in finally so the job never runs after the test.
			job.cancel();
		}
	}

	/** A feature of the local repository that requires the given features. */
	private static IISAFeature feature(String id, IISAFeature... required) {
		// Every mock has version 1.0.0 and no included features, so only its required references
		// link it to others.
		IISAFeature f = mock(IISAFeature.class);
		when(f.getId()).thenReturn(id);
		when(f.getName()).thenReturn(id);
		when(f.getVersion()).thenReturn("1.0.0");
		when(f.getVersionedIdentifier()).thenReturn(new UMVersionIdentifier(id, "1.0.0"));
		when(f.getIncludes()).thenReturn(new ISAIncludeReference[0]);
		requires(f, required);
		return f;
	}

	private static void requires(IISAFeature f, IISAFeature... required) {
		ISARequiredReference[] refs = new ISARequiredReference[required.length];
		for (int i = 0; i < required.length; i++) {
			refs[i] = mock(ISARequiredReference.class);
			// Read into a local first, because calling a mock inside an unfinished when(...) would
			// start a nested stubbing that Mockito rejects.
			UMVersionIdentifier vid = required[i].getVersionedIdentifier();
			when(refs[i].getVId()).thenReturn(vid);
		}
		// A later call for the same feature replaces this stub, as the latest Mockito stubbing
		// wins.
		when(f.getRequired()).thenReturn(refs);
	}

	/** Runs the body with the preferences pointing at the mirror and the local repository serving the features. */
	private void withRepository(ISARemoteSite site, Runnable body, IISAFeature... features) throws Exception {
		// The site serves the given features whatever arguments it is called with.
		when(site.getAvailableFeatures(anyBoolean(), anyBoolean(), any())).thenReturn(features);
		PreferenceManager prefs = mock(PreferenceManager.class);
		when(prefs.getLocalMirrorLocation()).thenReturn(mirror.getPath());
		LocalRepository repository = mock(LocalRepository.class);
		when(repository.getLocalRepository(anyString())).thenReturn(site);
		// The static mocks are in force only inside this try and are released when it closes.
		try (MockedStatic<PreferenceManager> p = mockStatic(PreferenceManager.class);
				MockedStatic<LocalRepository> r = mockStatic(LocalRepository.class)) {
			p.when(PreferenceManager::getInstance).thenReturn(prefs);
			r.when(LocalRepository::getInstance).thenReturn(repository);
			body.run();
		} finally {
			// Clears the static selection even if the body fails, so later tests start with
			// nothing selected.
			UninstallFeaturesWizard.getSelectedFeaturesToUninstall().clear();
		}
	}
}
