/*
 * Writes one manifest update, then parses the output back, to show that the core bundle version
 * and the match rule are kept.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ManifestUpdatesWriterTest {

	/** The local manifest-updates file keeps an update's match rule when it is read back. */
	@Test
	void matchRuleSurvivesWriteAndReadBack() throws Exception {
		ManifestUpdate update = new ManifestUpdate();
		update.setId("u1");
		update.setManifest("install-1.xml");
		update.setCoreBundleVersion("1.0.0");
		update.setMatchRule("greaterOrEqual");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One update is written to memory, with a second argument of 2.
		ManifestUpdatesWriter.getInstance().writeManifestUpdates(Collections.singletonList(update), 2, out);

		ManifestUpdatesParser parser = new ManifestUpdatesParser();
		// The bytes just written are read back by the parser that the client uses.
		parser.parse(new InputSource(new ByteArrayInputStream(out.toByteArray())));
		ManifestUpdate read = (ManifestUpdate) parser.getManifestUpdates().get(0);
		assertEquals("1.0.0", read.getCoreBundleVersion());
		assertEquals("greaterOrEqual", read.getMatchRule());
	}
}
