/*
 * Builds a private extension registry from the plug-in's own manifest plus a test contribution
 * that declares two storage managers, installs it as the default registry, and opens
 * StorageManagerDialog on a fresh shell. One manager's class implements IStorageManager and the
 * other names java.lang.Object. The assertions expect the dialog to keep only the usable manager
 * and to report that manager's location.
 */
package com.ibm.esupport.storage.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: the "save to" dialog lists the storage managers contributed to the location point. */
class StorageManagerDialogTest {

	/**
	 * Sentinel location: assertSame later requires the dialog to hand back this exact instance,
	 * not merely an equal one.
	 */
	static final ILocation FOLDER = new ILocation() {
		public String getDisplayName() {
			return "folder";
		}

		public void saveLocalFile(File file) {
		}

		public void saveRemoteFile(String url, InetAddress ip) {
		}
	};

	/**
	 * Public and static with an implicit no-argument constructor, because the test contribution
	 * names it by class name in implClassName.
	 */
	public static class FolderManager implements IStorageManager {
		public ILocation getLocation() {
			return FOLDER;
		}

		public void addWidgets(Composite composite) {
		}

		public void okPressed() {
		}
	}

	@Test
	void contributedManagerGivesTheLocation() throws Exception {
		Object token = new Object();
		// The token given here is passed again to every addContribution call.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.esupport.storage.ui"), false, "storage", null, token);
		String managers = "<?xml version=\"1.0\"?><plugin><extension point=\"com.ibm.esupport.storage.ui.location\">"
				+ "<storageManager name=\"Folder\" implClassName=\"" + FolderManager.class.getName() + "\"/>"
				+ "<storageManager name=\"Broken\" implClassName=\"java.lang.Object\"/>"
				+ "</extension></plugin>";
		// The "Broken" entry names a class that is not an IStorageManager, so the expected count
		// of 1 requires the dialog to leave it out.
		registry.addContribution(new ByteArrayInputStream(managers.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Set before the dialog is built, since the expected manager count depends on the dialog
		// seeing these contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		Shell shell = new Shell(Display.getDefault());
		try {
			StorageManagerDialog dialog = new StorageManagerDialog(shell);
			assertEquals(1, dialog.managers.size());
			assertSame(FOLDER, dialog.getLocation());
		} finally {
			// Disposed in finally so the shell is released even when an assertion fails.
			shell.dispose();
		}
	}
}
