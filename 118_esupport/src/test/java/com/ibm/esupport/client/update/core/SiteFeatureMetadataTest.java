/*
 * Builds ISAFeature objects from an update-site reference and an isasite.xml entry in two cases.
 * The first starts the update core plug-in with proxy bundle and context objects and writes a
 * feature.properties file into the site's metadata folder. It then supplies proxies for the site,
 * feature, category and reference, and with the locale mocked to en_US, the tool takes its name
 * from the feature label and its description from that file. The second case makes getFeature
 * throw and expects an invalid tool, not an exception. Proxies come from UpdateSitesTest.proxy,
 * which answers false for unmapped boolean methods and null otherwise.
 */
package com.ibm.esupport.client.update.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.ibm.esupport.client.update.isasitedata.ISASiteXMLFactory;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Job: a tool offered by an update site whose isasite.xml entry has no &lt;isaDescription&gt; and no
 * label_en is listed under its feature's own label, with the description the site's feature
 * properties give.
 */
class SiteFeatureMetadataTest {

	@TempDir
	File site;

	@Test
	void featureWithoutIsaDescriptionIsNamedByItsLabelAndDescribedByTheSite() throws Exception {
		// The framework starts the plug-in with its bundle.
		Bundle bundle = UpdateSitesTest.proxy(Bundle.class, m -> m.equals("getSymbolicName") ? UpdateCorePlugin.PLUGIN_ID : null);
		new UpdateCorePlugin().start(UpdateSitesTest.proxy(BundleContext.class, m -> m.equals("getBundle") ? bundle : null));
		// The folder name joins the feature's id and version with an underscore, and the key is
		// the id followed by ".description".
		File properties = new File(site, "metadata/com.example.lister_1.0.0/feature.properties");
		properties.getParentFile().mkdirs();
		Files.write(properties.toPath(), "com.example.lister.description=Lists the files of a folder.\n".getBytes("UTF-8"));
		String xml = "<isaFeatureReferences><isaSiteFeature id=\"com.example.lister\" version=\"1.0.0\">"
				+ "<isaLicense html=\"no\" nl=\"en_US\"/><isaFeatureData type=\"Tool\"/></isaSiteFeature></isaFeatureReferences>";
		// The first isaSiteFeature has a license and Tool feature data but neither isaDescription
		// nor label_en, so both name and description must come from elsewhere.
		isaSiteFeature entry = new ISASiteXMLFactory().loadDocument(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getIsaSiteFeature(0);

		// The site's site.xml: the feature, in the component tools' category.
		URL url = site.toURI().toURL();
		ISite isite = UpdateSitesTest.proxy(ISite.class, m -> m.equals("getURL") ? url : null);
		// The label "Folder Lister" is the name the tool is expected to take.
		IFeature feature = UpdateSitesTest.proxy(IFeature.class, m -> m.equals("getLabel") ? "Folder Lister"
				: m.equals("getVersionedIdentifier") ? new VersionedIdentifier("com.example.lister", "1.0.0") : null);
		ICategory category = UpdateSitesTest.proxy(ICategory.class, m -> m.equals("getName") ? "Tools/Component"
				: m.equals("getLabel") ? "Component tools" : null);
		ISiteFeatureReference reference = UpdateSitesTest.proxy(ISiteFeatureReference.class, m -> m.equals("getFeature") ? feature
				: m.equals("getSite") ? isite : m.equals("getCategories") ? new ICategory[] { category } : null);
		ISARemoteSite remote = new ISARemoteSite(url);
		// Marks the remote site as initialized by setting its private init field to true before
		// the feature is built from it.
		Field init = ISARemoteSite.class.getDeclaredField("init");
		init.setAccessible(true);
		init.set(remote, true);

		try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			// The locale is fixed only while the feature is built and read, matching the en_US nl
			// of the entry's license.
			platform.when(Platform::getNL).thenReturn("en_US");
			ISAFeature tool = new ISAFeature(reference, entry, false, false, remote);
			assertTrue(tool.isValid());
			assertEquals("Folder Lister", tool.getName());
			assertEquals("Lists the files of a folder.", tool.getDescription());
		}
	}

	/** A tool whose feature the site cannot give is left out, not an error that ends the site's list. */
	@Test
	void featureTheSiteCannotGiveIsInvalid() throws Exception {
		String xml = "<isaFeatureReferences><isaSiteFeature id=\"com.example.lister\" version=\"1.0.0\">"
				+ "<isaFeatureData type=\"Tool\"/></isaSiteFeature></isaFeatureReferences>";
		isaSiteFeature entry = new ISASiteXMLFactory().loadDocument(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getIsaSiteFeature(0);
		// A raw proxy is needed because getFeature must throw the checked CoreException, which the
		// Function in UpdateSitesTest.proxy cannot throw. Boolean methods answer false, as they do
		// there.
		ISiteFeatureReference reference = (ISiteFeatureReference) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISiteFeatureReference.class }, (p, m, a) -> {
					if (m.getName().equals("getFeature"))
						throw new CoreException(Status.CANCEL_STATUS);
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		// This remote site is never marked initialized and points at the temporary folder.
		ISAFeature tool = new ISAFeature(reference, entry, false, false, new ISARemoteSite(site.toURI().toURL()));
		assertFalse(tool.isValid());
	}
}
