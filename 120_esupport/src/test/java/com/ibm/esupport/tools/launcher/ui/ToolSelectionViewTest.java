/*
 * Builds a private extension registry from the plugin.xml files of four sibling modules plus one
 * inline tool contribution, and makes it the default registry. It then stubs Platform's static
 * bundle lookups, creates a real ToolSelectionView in an SWT shell, and checks the tool table and
 * the Launch button. The view sees the tool's version only through the mocked bundle, so the stubs
 * must stay in place while createPartControl runs.
 */
package com.ibm.esupport.tools.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Answers.CALLS_REAL_METHODS;
import static org.mockito.Answers.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Hashtable;

import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;

/** Job: the Tools view lists the tools registered on the launcher's extension point; choosing one enables launch. */
class ToolSelectionViewTest {

	/**
	 * A fresh directory per test serves as the artifact root, as the bundle's root entry and as
	 * its state location.
	 */
	@TempDir
	Path root;

	/**
	 * The contributor id and the name are the same string. The path is relative to the working
	 * directory, so the test must run from this module's root.
	 */
	private static void add(IExtensionRegistry reg, Object token, String xml, String id) throws Exception {
		reg.addContribution(new FileInputStream(xml), new RegistryContributor(id, id, null, null), false, id, null, token);
	}

	@Test
	void listsRegisteredTools() throws Exception {
		// The artifact root is set before the view is created, so the view never touches a real
		// workspace directory.
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		Object token = new Object();
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		add(reg, token, "../129_tools/src/main/resources/plugin.xml", "com.ibm.esupport.tools.core");
		add(reg, token, "../116_esupport/src/main/resources/plugin.xml", "com.ibm.esupport.tools.launcher");
		add(reg, token, "../146_storage/src/main/resources/plugin.xml", "com.ibm.esupport.storage.ui");
		add(reg, token, "../140_managers/src/main/resources/plugin.xml", "com.ibm.esupport.managers.ui");
		// One tool_descriptor with a standalone command line gives the table exactly one row.
		String tool = "<plugin><extension point=\"com.ibm.esupport.tools.launcher.toolInputConfig\">"
				+ "<tool_descriptor toolName=\"Trace Analyzer\" description=\"Reads traces\">"
				+ "<standalone_tool commandLine=\"echo trace\"/></tool_descriptor></extension></plugin>";
		reg.addContribution(new ByteArrayInputStream(tool.getBytes("UTF-8")),
				new RegistryContributor("trace.tool", "trace.tool", null, null), false, "tool", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> reg);

		Bundle bundle = mock(Bundle.class);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The Bundle-Version header supplies the "2.1" that the table row appends to the tool
		// name.
		headers.put("Bundle-Version", "2.1");
		when(bundle.getHeaders()).thenReturn(headers);
		when(bundle.getSymbolicName()).thenReturn("trace.tool");
		when(bundle.getEntry("/")).thenReturn(root.toUri().toURL());
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// CALLS_REAL_METHODS keeps every Platform method real except the three stubbed ones.
		// Try-with-resources ends the static mock when the block exits.
		try (MockedStatic<Platform> platform = mockStatic(Platform.class, CALLS_REAL_METHODS)) {
			platform.when(() -> Platform.getBundle("trace.tool")).thenReturn(bundle);
			// With no bundle group providers, nothing besides the stubbed bundle feeds into the
			// listing.
			platform.when(Platform::getBundleGroupProviders).thenReturn(new IBundleGroupProvider[0]);
			platform.when(() -> Platform.getStateLocation(bundle)).thenReturn(new org.eclipse.core.runtime.Path(root.toString()));

			ToolSelectionView view = new ToolSelectionView();
			// Deep stubs let init follow chains of calls on the site without each one being
			// stubbed.
			view.init(mock(IViewSite.class, RETURNS_DEEP_STUBS));
			view.createPartControl(shell);

			Table table = find(shell, Table.class);
			assertEquals(1, table.getItemCount());
			assertEquals("Trace Analyzer 2.1", table.getItem(0).getText());
			Button launch = find(shell, Button.class);
			// The Launch button stays disabled until a tool is selected.
			assertFalse(launch.getEnabled());
			table.select(0);
			// Table.select does not send a Selection event by itself, so the event is fired by
			// hand to reach the view's listener.
			table.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertTrue(launch.getEnabled());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first search for the first control of the given type. For buttons, only the one
	 * labelled "Launch" counts, and null is returned if none is found.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && !(type == Button.class && !"Launch".equals(((Button) c).getText())))
				return type.cast(c);
			if (c instanceof Composite) {
				T found = find((Composite) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
