/*
 * Builds a private extension registry from the part's own plugin.xml and from inline XML
 * contributions, then makes it the default registry so the ServiceRegistry and
 * ServiceProviderRegistry singletons read it. One test checks that service resources resolve per
 * product from the most specific entry. The other checks that provider contributions with matching
 * ids merge and that a provider whose only channel is invalid is dropped. Both tests depend on the
 * shared registry that setUp fills once.
 */
package com.ibm.esupport.service.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.model.service.FtpConfiguration;
import com.ibm.esupport.model.serviceprov.ServiceProviderConfigData;
import com.ibm.esupport.model.serviceprov.ServiceProviderDescriptor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The service and service-provider registries read what products contribute to the part's points. */
class ServiceRegistryTest {

	private static IExtensionRegistry reg;
	/**
	 * The same token is passed to createRegistry and to every addContribution. Contributions made
	 * with a different token would be refused.
	 */
	private static Object token = new Object();

	/**
	 * Wraps the XML fragment in a plugin element and encodes it as UTF-8. The given id and name
	 * identify the contributing bundle, and the name is also the contribution's name.
	 */
	private static void contribute(String id, String name, String xml) throws Exception {
		reg.addContribution(new ByteArrayInputStream(("<plugin>" + xml + "</plugin>").getBytes("UTF-8")),
				new RegistryContributor(id, name, null, null), false, name, null, token);
	}

	@BeforeAll
	static void setUp() throws Exception {
		reg = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the working directory, so the tests must run from the module
		// root. This contribution declares the serviceResources and serviceProvider points used
		// below.
		reg.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				new RegistryContributor("1", "com.ibm.esupport.service.core", null, null), false, "part", null, token);
		// Declares the products extension point, which product.as contributes to next.
		contribute("2", "com.ibm.esupport.tools.core", "<extension-point id=\"products\" name=\"products\"/>");
		// Registers App Server at version 7.0 and Portal with no version. SSAS gets two service
		// entries: a primary one with an e-mail transfer and a provider reference, and a version
		// entry for 7.0 with ftp targets. A third entry refers to an entity that no product
		// declares.
		contribute("3", "product.as", "<extension point=\"com.ibm.esupport.tools.core.products\">"
				+ "<product label=\"App Server\" entityId=\"SSAS\" versionId=\"7.0\"/>"
				+ "<product label=\"Portal\" entityId=\"SSPO\"/></extension>"
				+ "<extension point=\"com.ibm.esupport.service.core.serviceResources\">"
				+ "<swEntityAssn taxonomyRefId=\"SSAS\"/>"
				+ "<transferConfig><emailConfig emailAddress=\"data@localhost\"/></transferConfig>"
				+ "<serviceProviderID referenceId=\"vendor\"/></extension>"
				+ "<extension point=\"com.ibm.esupport.service.core.serviceResources\">"
				+ "<swEntityAssn taxonomyRefId=\"SSAS\"><swEntityRelease versionRefId=\"7.0\"/></swEntityAssn>"
				+ "<transferConfig><ftpConfig serviceRequestIdLabel=\"PMR\">"
				+ "<ftpUploadConfig displayName=\"Upload\" serverURL=\"ftp://localhost\" uploadPath=\"/in\"/>"
				+ "<ftpUploadConfig displayName=\"Incomplete\"/></ftpConfig></transferConfig></extension>"
				+ "<extension point=\"com.ibm.esupport.service.core.serviceResources\">"
				+ "<swEntityAssn taxonomyRefId=\"NOTINSTALLED\"/>"
				+ "<transferConfig><emailConfig emailAddress=\"x@localhost\"/></transferConfig></extension>");
		// Contributes "vendor" and "VENDOR" each with one channel, so they can merge into one
		// provider with two channels. "empty" has only an esrConfig whose enabled value is not a
		// boolean word.
		contribute("4", "provider.one", "<extension point=\"com.ibm.esupport.service.core.serviceProvider\">"
				+ "<serviceProviderConfig displayName=\"Vendor\" id=\"vendor\"><serviceChannelConfig>"
				+ "<basicServiceConfig displayName=\"Site\" id=\"site\" siteURL=\"http://localhost/\"/>"
				+ "</serviceChannelConfig></serviceProviderConfig></extension>"
				+ "<extension point=\"com.ibm.esupport.service.core.serviceProvider\">"
				+ "<serviceProviderConfig displayName=\"Vendor\" id=\"VENDOR\"><serviceChannelConfig>"
				+ "<esrConfig enabled=\"TRUE\"/></serviceChannelConfig></serviceProviderConfig></extension>"
				+ "<extension point=\"com.ibm.esupport.service.core.serviceProvider\">"
				+ "<serviceProviderConfig displayName=\"No channel\" id=\"empty\"><serviceChannelConfig>"
				+ "<esrConfig enabled=\"maybe\"/></serviceChannelConfig></serviceProviderConfig></extension>");
		// Set after all contributions so that the singletons find a complete registry.
		RegistryFactory.setDefaultRegistryProvider(() -> reg);
	}

	@Test
	void resolvesServiceResourcesOfInstalledProducts() {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor[] products = registry.getServiceProducts();
		// Portal has no service entry, so only the 7.0 App Server counts. Its unique id has the
		// form entity:version.
		assertEquals(1, products.length);
		assertEquals("SSAS:7.0", products[0].getUniqueId());

		// The version entry gives the ftp upload (the incomplete one is dropped), the primary entry the e-mail.
		FtpConfiguration ftp = registry.getFtpConfig("SSAS:7.0");
		assertEquals(1, ftp.getUploadConfigs().length);
		assertEquals("ftp://localhost", ftp.getUploadConfigs()[0].getServerURL());
		// ServiceResourcesDescriptor returns the first non-null transfer configuration in release,
		// version, primary order. For SSAS:7.0 that is the version entry's ftp-only configuration,
		// so the primary entry's e-mail is never consulted.
		assertNull(registry.getEmailAddress("SSAS:7.0"), "the version entry's transfer config wins");
		// Without a version, only the primary entry applies, so its e-mail address is found.
		assertEquals("data@localhost", registry.getEmailAddress("SSAS"));
		assertTrue(registry.isFtpConfigured());
		// An id with more segments than entity, version and one more part matches no entry.
		assertNull(registry.getServiceResource("SSAS:7.0:1:extra"));
		assertNull(ProductRegistry.getInstance().getExactMatchDescriptor(new SWEntityIdentifier("NOTINSTALLED")));
	}

	@Test
	void mergesServiceProvidersByIdIgnoringCase() {
		ServiceProviderDescriptor[] providers = ServiceProviderRegistry.getServiceProviderDescriptors();
		// "vendor" and "VENDOR" count as one provider, and "empty" is rejected, which leaves
		// exactly one.
		assertEquals(1, providers.length, "the provider without a valid channel is rejected");
		ServiceProviderConfigData vendor = providers[0].getSrvcProvider();
		// The channels appear in contribution order: the basic site first, then the ESR channel
		// with enabled "TRUE".
		assertEquals(2, vendor.getSrvcChannels().length);
		assertEquals("http://localhost/", vendor.getSrvcChannels()[0].getBasicSrvc().getSiteUrl());
		assertTrue(vendor.getSrvcChannels()[1].getESRConfig().isEnabled());
	}
}
