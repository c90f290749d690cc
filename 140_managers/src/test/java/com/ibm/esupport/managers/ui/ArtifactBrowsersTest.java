/*
 * Loads this module's plugin.xml and that of the browse UI module into a standalone extension
 * registry, then checks that the browse extension point receives exactly two browsers, case then
 * remote, each of which can be instantiated as an IArtifactBrowse. The plugin.xml paths are
 * relative, so the test has to run from this module's directory.
 */
package com.ibm.esupport.managers.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.browse.ui.IArtifactBrowse;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

/** Job: the case and remote-system browsers are contributed as tabs of 128's browse dialogs. */
class ArtifactBrowsersTest {

	@Test
	void caseAndRemoteBrowsersAreContributed() throws Exception {
		Object token = new Object();
		// The same token has to be passed to every addContribution call on this registry.
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		reg.addContribution(new FileInputStream("../128_ui/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.esupport.browse.ui"), false, "browse", null, token);
		reg.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.esupport.managers.ui"), false, "managers", null, token);

		List<Class<?>> browsers = new ArrayList<Class<?>>();
		for (IConfigurationElement e : reg.getConfigurationElementsFor("com.ibm.esupport.browse.ui.browsers")) {
			assertEquals("artifactBrowse", e.getName());
			Object browser = e.createExecutableExtension("class");
			assertTrue(browser instanceof IArtifactBrowse);
			browsers.add(browser.getClass());
		}
		// List equality demands exactly these two classes, in this order.
		assertEquals(List.of(CaseArtifactBrowse.class, RemoteArtifactBrowse.class), browsers);
	}
}
