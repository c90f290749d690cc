/*
 * Checks that a feature added to an empty manifest survives a save and reload. It then checks that
 * the version and install feature filters of getFeature exclude or find it as their flags say.
 */
package com.ibm.collaboration.realtime.installhandler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ManifestUtilTest
{
	@Test
	void installedFeatureIsRecordedInTheManifestAndFoundAgain() throws Exception
	{
		// The temp file is deleted right away, so getManifest finds no file and starts an empty
		// manifest with no features.
		File xml = File.createTempFile("install", ".xml");
		xml.delete();
		try {
			FeatureRequirement req = new FeatureRequirement();
			req.setInstallFeatureId("client");
			req.setId("com.example.feature");
			req.setVersion("1.0.0");
			req.setAction("install");
			req.setShared("true");

			Document doc = ManifestUtil.getManifest(xml);
			assertNull(ManifestUtil.getFeature(doc, req, true, false));
			ManifestUtil.addFeature(doc, req);
			ManifestUtil.saveDocument(doc, xml);

			doc = ManifestUtil.getManifest(xml);
			Element f = ManifestUtil.getFeature(doc, req, true, false);
			assertEquals("install", f.getAttribute("action"));
			// With version 2.0.0 and ignoreVersion false, the stored 1.0.0 entry fails the version
			// check even across every install feature.
			req.setVersion("2.0.0");
			assertNull(ManifestUtil.getFeature(doc, req, false, true), "another version");
			req.setInstallFeatureId("other");
			assertNull(ManifestUtil.getFeature(doc, req, true, false), "another install feature");
			// With both flags set, only the id is compared, so the same element from the reloaded
			// document is found again.
			assertSame(f, ManifestUtil.getFeature(doc, req, true, true));
		} finally {
			xml.delete();
		}
	}
}
