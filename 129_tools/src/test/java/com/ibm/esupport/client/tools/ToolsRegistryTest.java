/*
 * Sets up a private Eclipse extension registry and then checks which tool registrations a
 * ToolsRegistry returns for one product. The registry holds the part's own plugin.xml plus one
 * product contribution, and it is installed as the default provider once, before the test runs.
 * The test registers five registrations in a fresh ToolsRegistry and compares the tool ids
 * returned for the product. It then checks the product's label lookup and two failures: an entity
 * with no contributed product, and a repeated tool id.
 */
package com.ibm.esupport.client.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.ProductRegistry;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tool registry finds the tools of a product contributed on the part's extension point. */
class ToolsRegistryTest {

	@BeforeAll
	static void contribute() throws Exception {
		Object token = new Object();
		// The same token object is passed to every addContribution call below; the registry only
		// takes contributions that carry the token it was created with.
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		RegistryContributor part = new RegistryContributor("1", "com.ibm.esupport.tools.core", null, null);
		// The path is relative to the working directory, so the test must run from the module
		// root. The contributor name matches the namespace of the products extension point that
		// the product below extends.
		reg.addContribution(new FileInputStream("src/main/resources/plugin.xml"), part, false, "part", null, token);
		// The product is entity SSAS at version 7.0, with component SSJDK and platform linux. The
		// expected result further down is built against exactly these values.
		String product = "<plugin><extension point=\"com.ibm.esupport.tools.core.products\">"
				+ "<product uniqueId=\"as\" label=\"App Server\" entityId=\"SSAS\" versionId=\"7.0\">"
				+ "<component entityId=\"SSJDK\"/><osplatform platformId=\"linux\"/></product></extension></plugin>";
		RegistryContributor prod = new RegistryContributor("2", "product.as", null, null);
		reg.addContribution(new ByteArrayInputStream(product.getBytes("UTF-8")), prod, false, "prod", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> reg);
	}

	/**
	 * Builds a registration through an anonymous subclass whose initializer sets the inherited
	 * fields directly. A null entity gives a tool with no association. Otherwise a null version
	 * gives an empty release array and a null platform an empty platform array; for example,
	 * tool("forComponent", "SSJDK", null, null) yields one association to SSJDK with no releases
	 * and no platforms.
	 */
	private static EclipseToolRegistration tool(String id, String entity, String version, String platform) {
		return new EclipseToolRegistration() {
			{
				toolId = id;
				toolName = id;
				if (entity != null) {
					SWEntityRelease[] rel = version == null ? new SWEntityRelease[0]
							: new SWEntityRelease[] { new SWEntityRelease(version, null) };
					swEntityAssns.add(new SWEntityAssn(entity, rel, platform == null ? new String[0] : new String[] { platform }));
				}
			}
		};
	}

	@Test
	void findsToolsOfAProductByEntityComponentAndPlatform() throws Exception {
		ToolsRegistry registry = new ToolsRegistry();
		// A tool with no association at all; the test expects it in the result for SSAS.
		registry.register(tool("any", null, null, null));
		// The platform is written "Linux" while the product says linux, and the test still expects
		// this tool to match.
		registry.register(tool("forProduct", "SSAS", "7.0", "Linux"));
		registry.register(tool("forComponent", "SSJDK", null, null));
		// Same entity as the product, but its only platform, windows, is not the product's, so it
		// must be left out.
		registry.register(tool("otherPlatform", "SSAS", null, "windows"));
		// SSXX is neither the product nor its component, so this tool must be left out of the SSAS
		// result.
		registry.register(tool("otherProduct", "SSXX", null, null));

		ToolRegistration[] found = registry.getToolsRegistrations(new SWEntityIdentifier("SSAS:7.0"));
		HashSet ids = new HashSet();
		for (int i = 0; i < found.length; i++) {
			ids.add(found[i].getToolId());
		}
		assertEquals(new HashSet(Arrays.asList("any", "forProduct", "forComponent")), ids);
		assertEquals("App Server", ProductRegistry.getProductName("SSAS"));
		// For SSXX, only otherProduct is registered and no product is contributed, and the
		// registry is expected to throw rather than return an array.
		assertThrows(MissingRegistrationException.class, () -> registry.getToolsRegistrations(new SWEntityIdentifier("SSXX")));
		// A second registration under an existing id is refused, so tool ids stay unique within
		// one registry.
		assertThrows(DuplicateRegistrationException.class, () -> registry.register(tool("any", null, null, null)));
	}
}
