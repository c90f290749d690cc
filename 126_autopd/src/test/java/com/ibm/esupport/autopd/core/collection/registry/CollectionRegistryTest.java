/*
 * Builds a private extension registry from the part's plugin.xml and two contributed plug-ins, and
 * installs it as the default registry. It then checks that the collector lookup returns a plug-in
 * id only for the product whose extension has a collectorConfig.
 */
package com.ibm.esupport.autopd.core.collection.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.Test;

/** The collector registry finds the plug-in that collects for a product on the part's extension point. */
class CollectionRegistryTest {

	@Test
	void findsTheCollectorPluginOfAProductOnly() throws Exception {
		Object token = new Object();
		// The token given to createRegistry must be passed again to every addContribution on this
		// registry.
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		reg.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				new RegistryContributor("1", "com.ibm.esupport.autopd.core", null, null), false, "part", null, token);
		// A collector in the order the extension point documents, then a product without one.
		String[][] plugins = { { "collector.a", "<swEntityAssn taxonomyRefId=\"SSA\"/><collectorConfig autoPDMenuFile=\"menu.xml\"/>" },
				{ "product.b", "<swEntityAssn taxonomyRefId=\"SSB\"/>" } };
		for (int i = 0; i < plugins.length; i++) {
			String xml = "<plugin><extension point=\"com.ibm.esupport.autopd.core.dataCollection\">" + plugins[i][1] + "</extension></plugin>";
			reg.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					new RegistryContributor(String.valueOf(i + 2), plugins[i][0], null, null), false, plugins[i][0], null, token);
		}
		// The provider is installed only after all contributions are added, so the lookups below
		// see both plug-ins.
		RegistryFactory.setDefaultRegistryProvider(() -> reg);

		assertEquals("collector.a", CollectionRegistry.findPluginIdByCollectorConfig("SSA"));
		// SSB is registered but has no collectorConfig, so the lookup is expected to give an empty
		// string rather than null.
		assertEquals("", CollectionRegistry.findPluginIdByCollectorConfig("SSB"));
	}
}
