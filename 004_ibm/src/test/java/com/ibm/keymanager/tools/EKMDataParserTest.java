package com.ibm.keymanager.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EKMDataParserTest {

	@TempDir
	Path dir;

	/** A data file that can't be read gives an empty result rather than an error. */
	@Test
	void anUnreadableFileGivesNoRecords() {
		assertEquals(0, EKMDataParser.findRecords(new File(dir.toFile(), "none.xml").getPath(), "drive", "a1").size());
	}
}
