/*
 * Builds a private extension registry once, holding the update core plugin.xml and three
 * dynamicUpdateSite contributions: a local folder over file, and localhost/updates over ftp and
 * over http. It makes that registry the default, points the OSGi install and configuration areas
 * at a folder under the temporary directory, and starts the plug-in. The tests read the dynamic
 * sites and parse an isasite.xml manifest into product and requirement references. They convert
 * site features to isasite entries, then install, update and uninstall features from a folder site
 * and from a local support site served over HTTP, checking the install area's files.
 * SiteFeatureMetadataTest also uses the proxy helper.
 */
package com.ibm.esupport.client.update.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentProvider;
import org.eclipse.update.core.IImport;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.esupport.client.update.core.dynamic.DynamicSiteLoader;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.isasitedata.ISASiteXMLFactory;
import com.ibm.esupport.client.update.isasitedata.isaFeatureData;
import com.ibm.esupport.client.update.isasitedata.isaFeatureReferences;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;
import com.ibm.esupport.client.update.isasitedata.processor.ISiteFeatureToISASiteFeature;

import supportsite.SupportSite;

/**
 * Job: install and uninstall support-assistant features found on update sites of this machine,
 * with the sites named by other plug-ins on the dynamic update site extension point.
 */
public class UpdateSitesTest {

	@TempDir
	static File siteDir;

	/** The install area, which the provisioning service takes when it is first made. */
	static File install;

	/**
	 * Returns a proxy of one interface where every method answers answers(methodName), ignoring
	 * arguments, so overloads share an answer. A null answer for a boolean method becomes false,
	 * since an invocation handler returning null for a primitive return type makes the call throw
	 * NullPointerException.
	 */
	static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(UpdateSitesTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object v = answers.apply(m.getName());
			return v == null && m.getReturnType() == boolean.class ? Boolean.FALSE : v;
		}));
	}

	@BeforeAll
	static void startPlugin() throws Exception {
		Object token = new Object();
		// The token given here must accompany every addContribution call on this registry.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		try (InputStream in = UpdateCorePlugin.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(UpdateCorePlugin.PLUGIN_ID), false, UpdateCorePlugin.PLUGIN_ID, null, token);
		}
		// The site locations are built into XML text: the temporary folder over the file protocol,
		// and localhost/updates over ftp and again over http.
		String sites = "<plugin><extension point=\"com.ibm.esupport.update.core.dynamicUpdateSite\"><site location=\"" + siteDir.getPath()
				+ "\"><protocol><file/></protocol></site></extension><extension point=\"com.ibm.esupport.update.core.dynamicUpdateSite\">"
				+ "<site location=\"localhost/updates\"><protocol><ftp/></protocol></site></extension><extension point=\"com.ibm.esupport.update.core.dynamicUpdateSite\">"
				+ "<site location=\"localhost/updates\"><protocol><http/></protocol></site></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(sites.getBytes("UTF-8")), ContributorFactorySimple.createContributor("test.sites"), false, "test.sites", null, token);
		// Plug-in code calling RegistryFactory.getRegistry now gets this registry. A default
		// provider can be set only once per JVM, so this setup runs once for the class.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		install = new File(siteDir, "install");
		// Both areas are set before the plug-in starts, because the provisioning service takes the
		// install area when it is first made.
		System.setProperty("osgi.install.area", install.toURI().toString());
		System.setProperty("osgi.configuration.area", install.toURI().toString());

		// The framework starts the activator with its bundle.
		Bundle bundle = proxy(Bundle.class, m -> m.equals("getSymbolicName") ? UpdateCorePlugin.PLUGIN_ID : null);
		new UpdateCorePlugin().start(proxy(BundleContext.class, m -> m.equals("getBundle") ? bundle : null));
	}

	@Test
	void dynamicSitesComeFromTheExtensionPoint() throws Exception {
		List<ISARemoteSite> sites = DynamicSiteLoader.loadDynamicUpdateSites();
		// The ftp site is refused; only file and http are accepted. A site is read when first used.
		assertEquals(2, sites.size());
		assertFalse(sites.get(0).isValidSite());
	}

	@Test
	void isaSiteManifestGivesProductsAndRequiredFeatures() throws Exception {
		String xml = "<isaFeatureReferences><isaSiteFeature id=\"com.example.tool\" version=\"1.0.0\">"
				+ "<isaRequires><isaImport feature=\"com.example.base\" version=\"2.0.0\" match=\"perfect\"/></isaRequires>"
				+ "<isaFeatureData type=\"Tool\"><featureAssociation id=\"com.example.product\" version=\"1.0.0\" name=\"Example product\"/></isaFeatureData>"
				+ "</isaSiteFeature></isaFeatureReferences>";
		// The manifest holds one isaImport requirement and one featureAssociation naming a
		// product.
		isaFeatureReferences refs = new ISASiteXMLFactory().loadDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		isaSiteFeature feature = refs.getIsaSiteFeature(0);
		assertEquals("com.example.tool", feature.getId());

		isaFeatureData data = feature.getIsaFeatureData();
		assertEquals("Tool", data.getType());
		// The product's label comes from the association's name attribute and its id from the id
		// attribute.
		ISAProductReference product = new ISAProductReference(data.getFeatureAssociation(0));
		assertEquals("Example product", product.getLabel());
		assertEquals("com.example.product", product.getId());

		ISARequiredReference required = new ISARequiredReference(feature.getIsaRequires().getIsaImport(0));
		assertEquals("com.example.base", required.getId());
		// The match attribute is passed through unchanged.
		assertEquals("perfect", required.getMatch());
	}

	/** The isasite.xml entries made from a site's features are handed back to the caller. */
	@Test
	void siteFeaturesConvertedToIsaSiteEntriesCanBeRead() throws Exception {
		URL url = siteDir.toURI().toURL();
		ISite isite = proxy(ISite.class, m -> m.equals("getURL") ? url : null);
		IFeatureContentProvider content = proxy(IFeatureContentProvider.class, m -> m.equals("getFeatureManifestReference")
				? new ContentReference("feature.xml", new File(siteDir, "feature.xml")) : null);
		// Empty arrays for included features and imports give the converter none to follow.
		IFeature ifeature = proxy(IFeature.class, m -> {
			switch (m) {
			case "getVersionedIdentifier": return new VersionedIdentifier("com.example.tool", "1.0.0");
			case "getLabel": return "Example tool";
			case "getIncludedFeatureReferences": return new IIncludedFeatureReference[0];
			case "getImports": return new IImport[0];
			case "getFeatureContentProvider": return content;
			default: return null;
			}
		});
		ISiteFeatureReference reference = proxy(ISiteFeatureReference.class, m -> m.equals("getFeature") ? ifeature : m.equals("getSite") ? isite : null);
		List<?> entries = new ISiteFeatureToISASiteFeature(new ISiteFeatureReference[] { reference }).getSiteFeatures();
		// The entry's label_en is taken from the feature's label.
		assertEquals("Example tool", ((isaSiteFeature) entries.get(0)).getLabel_en());
	}

	/**
	 * The feature overloads default the version to 1.0.0 and the id to com.example.tool.
	 */
	static IISAFeature feature(URL site) {
		return feature(site, "1.0.0");
	}

	static IISAFeature feature(URL site, String version) {
		return feature(site, "com.example.tool", version);
	}

	/**
	 * The returned IISAFeature reaches its site URL through getFeature().getSite().getURL(). Its
	 * id-version-site string takes the form id_version, a space, then the URL, e.g.
	 * "com.example.tool_1.0.0 file:/…/".
	 */
	static IISAFeature feature(URL site, String id, String version) {
		ISite isite = proxy(ISite.class, m -> m.equals("getURL") ? site : null);
		IFeature ifeature = proxy(IFeature.class, m -> m.equals("getSite") ? isite : null);
		return proxy(IISAFeature.class, m -> {
			switch (m) {
			case "getId": return id;
			case "getVersion": return version;
			case "getName": return "Example tool";
			case "getFeature": return ifeature;
			case "getVersionedIdentifier": return new UMVersionIdentifier(id, version);
			case "getIdAndVersionAndUpdateSiteAsString": return id + "_" + version + " " + site;
			default: return null;
			}
		});
	}

	/**
	 * Creates the parent folders, then writes a zip with one entry whose content is text in UTF-8.
	 */
	static void zip(File file, String entry, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** The feature's plug-in is read from an update site in a folder and written to the install. */
	@Test
	void featuresAreInstalledAndUninstalledThroughProvisioning(@TempDir File site) throws Exception {
		// A minimal folder site: site.xml lists feature 1.0.0, whose jar's feature.xml requires
		// plug-in com.example.tool.ui 1.0.2, and that plug-in jar holds only a manifest.
		Files.write(new File(site, "site.xml").toPath(),
				"<site><feature url=\"features/com.example.tool_1.0.0.jar\" id=\"com.example.tool\" version=\"1.0.0\"/></site>".getBytes("UTF-8"));
		zip(new File(site, "features/com.example.tool_1.0.0.jar"), "feature.xml",
				"<feature id=\"com.example.tool\" version=\"1.0.0\"><plugin id=\"com.example.tool.ui\" version=\"1.0.2\"/></feature>");
		zip(new File(site, "plugins/com.example.tool.ui_1.0.2.jar"), "META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\nBundle-SymbolicName: com.example.tool.ui\nBundle-Version: 1.0.2\n");
		IISAFeature feature = feature(site.toURI().toURL());
		// Without unpack, the plug-in is expected to be installed as this jar under the install
		// area's plugins folder.
		File plugin = new File(install, "plugins/com.example.tool.ui_1.0.2.jar");

		// The feature is installed and then uninstalled, and the plug-in jar must appear after
		// installing and be gone after uninstalling.
		ISAFeatureStatus installed = ISAProvisioning.installFeatures(new IISAFeature[] { feature }, new NullProgressMonitor());
		assertTrue(installed.getStatus().isOK());
		assertTrue(ISAProvisioning.isInstalled(feature));
		assertTrue(plugin.isFile());

		ISAFeatureStatus removed = ISAProvisioning.uninstallFeatures(new IISAFeature[] { feature }, new NullProgressMonitor());
		assertTrue(removed.isOK());
		assertFalse(ISAProvisioning.isInstalled(feature));
		assertFalse(plugin.exists());

		// an update replaces the version it updates, so uninstall removes the feature; a plug-in marked unpack is a folder
		Files.write(new File(site, "site.xml").toPath(), ("<site><feature url=\"features/com.example.tool_1.0.0.jar\" id=\"com.example.tool\" version=\"1.0.0\"/>"
				+ "<feature url=\"features/com.example.tool_1.1.0.jar\" id=\"com.example.tool\" version=\"1.1.0\"/></site>").getBytes("UTF-8"));
		zip(new File(site, "features/com.example.tool_1.1.0.jar"), "feature.xml",
				"<feature id=\"com.example.tool\" version=\"1.1.0\"><plugin id=\"com.example.tool.ui\" version=\"1.1.0\" unpack=\"true\"/></feature>");
		zip(new File(site, "plugins/com.example.tool.ui_1.1.0.jar"), "scripts/collect.xml", "<project/>");
		IISAFeature update = feature(site.toURI().toURL(), "1.1.0");
		// Version 1.0.0 is installed again first, so that installing 1.1.0 has a version to
		// replace. Afterwards 1.0.0 is no longer installed and its 1.0.2 jar is gone.
		assertTrue(ISAProvisioning.installFeatures(new IISAFeature[] { feature }, new NullProgressMonitor()).getStatus().isOK());
		assertTrue(ISAProvisioning.installFeatures(new IISAFeature[] { update }, new NullProgressMonitor()).getStatus().isOK());
		assertFalse(ISAProvisioning.isInstalled(feature));
		assertFalse(plugin.exists());
		// The unpack="true" plug-in lands as a folder named id_version, holding the entries of its
		// jar.
		assertTrue(new File(install, "plugins/com.example.tool.ui_1.1.0/scripts/collect.xml").isFile());
		assertTrue(ISAProvisioning.uninstallFeatures(new IISAFeature[] { update }, new NullProgressMonitor()).isOK());
		assertFalse(ISAProvisioning.isInstalled(update));
		assertFalse(new File(install, "plugins/com.example.tool.ui_1.1.0").exists());

		// a site that is not there: the install fails with the site's error
		ISAFeatureStatus missing = ISAProvisioning.installFeatures(new IISAFeature[] { feature(new File(site, "missing").toURI().toURL()) },
				new NullProgressMonitor());
		assertEquals(IStatus.ERROR, missing.getStatus().getSeverity());
		assertTrue(missing.getMessage().contains("missing/site.xml"));
		assertFalse(ISAProvisioning.isInstalled(feature));

		// a plug-in the site lacks: the install fails and leaves no part of the feature behind
		new File(site, "plugins/com.example.tool.ui_1.0.2.jar").delete();
		ISAFeatureStatus broken = ISAProvisioning.installFeatures(new IISAFeature[] { feature }, new NullProgressMonitor());
		assertEquals(IStatus.ERROR, broken.getStatus().getSeverity());
		assertFalse(new File(install, "features/com.example.tool_1.0.0").exists());
		assertFalse(ISAProvisioning.isInstalled(feature));
	}

	/** Find New Tools: the tool that the vendor support site serves is installed with its plug-in. */
	@Test
	void toolOfTheSupportSiteIsInstalled(@TempDir File data) throws Exception {
		SupportSite site = new SupportSite(data);
		// start(0) returns the port the server listens on, and that port goes into the site.xml
		// URL.
		IISAFeature tool = feature(new URL("http://127.0.0.1:" + site.start(0) + "/updates/site.xml"), "supportsite.diskusage", "1.0.0");
		try {
			assertTrue(ISAProvisioning.installFeatures(new IISAFeature[] { tool }, new NullProgressMonitor()).getStatus().isOK());
		} finally {
			// The server is stopped even if installing throws. The checks after it read only the
			// local install area.
			site.stop();
		}
		assertTrue(ISAProvisioning.isInstalled(tool));
		// The installed feature folder holds the tool's isa.xml, and the installed plug-in jar's
		// plugin.xml declares a toolInputConfig extension.
		assertTrue(new File(install, "features/supportsite.diskusage_1.0.0/isa.xml").isFile());
		try (ZipFile plugin = new ZipFile(new File(install, "plugins/supportsite.diskusage_1.0.0.jar"))) {
			String xml = new String(plugin.getInputStream(plugin.getEntry("plugin.xml")).readAllBytes(), "UTF-8");
			assertTrue(xml.contains("com.ibm.esupport.tools.launcher.toolInputConfig"));
		}
	}
}
