/*
 * Loads the UI plug-in's plugin.xml and a test contribution into a private extension registry and
 * makes it the default. It then opens the browse dialog on a shell and counts its browsers. Of the
 * three contributed elements, only one is expected to be kept.
 */
package com.ibm.esupport.browse.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Job: the browse dialog puts each browser contributed to com.ibm.esupport.browse.ui.browsers on a
 * tab; an element of the wrong type is skipped.
 */
public class ArtifactBrowseDialogTest {

	/**
	 * Minimal browser used as the contributed class: it adds no widgets and reports one fixed file
	 * name.
	 */
	public static class CaseBrowse implements IArtifactBrowse {
		public void addWidgets(Composite root) {
		}

		public String getFileName() {
			return "case/a.log";
		}

		public String[] getFileNames() {
			return new String[] { getFileName() };
		}

		public int run() {
			return 0;
		}

		public Job run_async() {
			return null;
		}
	}

	@Test
	void contributedArtifactBrowsersBecomeTabs() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		try (InputStream in = ArtifactBrowseDialog.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("com.ibm.esupport.browse.ui"), false, "com.ibm.esupport.browse.ui", null, token);
		}
		// Three elements are contributed: a valid artifactBrowse, one whose class is Object and so
		// does not implement IArtifactBrowse, and a directoryBrowse using the valid class. The
		// test expects exactly one browser, so neither of the last two may be counted.
		String contrib = "<plugin><extension point=\"com.ibm.esupport.browse.ui.browsers\">"
				+ "<artifactBrowse name=\"Case\" class=\"" + CaseBrowse.class.getName() + "\"/>"
				+ "<artifactBrowse name=\"Wrong\" class=\"java.lang.Object\"/>"
				+ "<directoryBrowse name=\"Dirs\" class=\"" + CaseBrowse.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(contrib.getBytes("UTF-8")), ContributorFactorySimple.createContributor("test.browse"), false, "test.browse", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		Shell shell = new Shell(Display.getDefault());
		try {
			ArtifactBrowseDialog dialog = new ArtifactBrowseDialog(shell);
			assertEquals(1, dialog.browsers.size());
		} finally {
			// Disposing the shell in finally frees its native resources even when the assertion
			// fails.
			shell.dispose();
		}
	}
}
