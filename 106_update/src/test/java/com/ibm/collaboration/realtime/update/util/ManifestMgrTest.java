/*
 * Checks that checkProvisioningManifest rewrites a manifest naming DO_INCORRECT to DO_CORRECT in
 * place and leaves an already corrected file alone, and that the update URL helpers decode percent
 * escapes.
 */
package com.ibm.collaboration.realtime.update.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestMgrTest {

	/** Provisioning manifest check: a manifest naming the wrong domain object is corrected. */
	@Test
	void wrongDomainObjectNameIsCorrected(@TempDir Path dir) throws Exception {
		File manifest = dir.resolve("install.xml").toFile();
		Files.write(manifest.toPath(), ("<install>\n<domainObject name=\"" + ManifestMgr.DO_INCORRECT
				+ "\" class=\"x\"/>\n</install>\n").getBytes("UTF-8"));
		new ManifestMgr().checkProvisioningManifest(manifest);
		String fixed = new String(Files.readAllBytes(manifest.toPath()), "UTF-8");
		assertTrue(fixed.contains("name=\"" + ManifestMgr.DO_CORRECT + "\""));
		assertFalse(fixed.contains(ManifestMgr.DO_INCORRECT));
		// The rewrite leaves no .bak copy beside the manifest.
		assertFalse(new File(dir.toFile(), "install.xml.bak").exists());

		// A second check of the corrected file must not rewrite it, so its modification time stays
		// the same.
		long before = manifest.lastModified();
		new ManifestMgr().checkProvisioningManifest(manifest);
		assertEquals(before, manifest.lastModified());
	}

	@Test
	void urlsKeepPlusAndDecodeEscapes() throws Exception {
		// %20 becomes a space while the plus sign stays literal.
		assertEquals("file:/tmp/a b/c+d/site.xml", UpdateUtils.getURL("file:/tmp/a%20b/c+d/site.xml").toExternalForm());
		assertEquals("é", UpdateURLDecoder.decode("%C3%A9", "UTF-8"));
	}
}
