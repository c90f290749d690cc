/*
 * Writes key=value lines holding a feature's non-localized label, description and license. Each
 * key is the feature id and version joined with an underscore to a fixed suffix, and every call
 * flushes after its lines.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import com.ibm.esupport.client.update.core.IISAFeature;

import java.io.OutputStream;
import java.io.PrintWriter;

public class ISASiteXMLMapFileWriter {

	private static final String LABEL = "label";
	private static final String DESC = "description";
	private static final String LICENSE = "license";

	private PrintWriter writer = null;

	public ISASiteXMLMapFileWriter(OutputStream outputStream) {

		// Without an explicit charset, PrintWriter encodes with the platform default.
		this.writer = new PrintWriter(outputStream);
	}

	public void writeISASiteMapFile(IISAFeature isaFeature, TranslateableFeatureData featureData) {

		// A feature with id a.b and version 1.0 gets the keys a.b_1.0_label, a.b_1.0_description
		// and a.b_1.0_license.
		String labelString = isaFeature.getId() + "_" + isaFeature.getVersion() + "_" + LABEL;
		String descString = isaFeature.getId() + "_" + isaFeature.getVersion() + "_" + DESC;
		String licString = isaFeature.getId() + "_" + isaFeature.getVersion() + "_" + LICENSE;

		// Entries whose value is an empty string are skipped, so a feature may contribute zero to
		// three lines.
		if (!featureData.getNonLocalizedLabel().equals("")) {
			writer.println(labelString + "=" + featureData.getNonLocalizedLabel());
		}
		if (!featureData.getNonLocalizedDescription().equals("")) {
			writer.println(descString + "=" + featureData.getNonLocalizedDescription());
		}
		if (!featureData.getNonLocalizedLicense().equals("")) {
			writer.println(licString + "=" + featureData.getNonLocalizedLicense());
		}
		writer.flush();

	}

}
