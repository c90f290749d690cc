/*
 * Builds an XML document of feature descriptions and writes it to a stream as UTF-8. The caller
 * must call writeOpenRoot first, which writes the XML declaration and opens the
 * isaFeatureReferences root. Each writeISASiteXML call then appends one isaSiteFeature element,
 * and writeCloseRoot closes the root and flushes. For an IISAFeature, the element's attributes are
 * followed by child sections in a fixed order: includes, requires, feature data, description,
 * detailed description, license and report. The isaSiteFeature overload writes only the opening
 * tag and its attributes. Indentation is always computed by getIndent from rootLevel plus a
 * per-section depth.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISAProductReference;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Writes ISA site feature descriptions as XML to an output stream.
 */
public class ISASiteXMLFileWriter {

	private static Logger logger = Logger.getLogger("com.ibm.esupport.client.installhandler.ISAFeatureModelWriter", null);
	/**
	 * Not auto-flushing, so output can stay buffered until writeCloseRoot calls flush.
	 */
	private PrintWriter writer;
	/**
	 * Base nesting depth for all indentation: the root sits at rootLevel, feature elements at
	 * rootLevel + 1, and their child sections at rootLevel + 2.
	 */
	private int rootLevel = 0;

	/**
	 * Extra padding appended after the level indent: isaSiteFeature attributes get IDENT_6,
	 * include attributes get IDENT_4, and IDENT_2 separates attributes written on one line.
	 */
	private static final String IDENT_6 = "     ";
	private static final String IDENT_4 = "   ";
	private static final String IDENT_2 = "  ";

	private static final String START_QUOTE = "\"";
	private static final String END_QUOTE = "\"";

	private static final String END_ELT = ">";
	private static final String END_EMPTY_ELT = "/>";

	/**
	 * The declared UTF-8 encoding matches the charset the constructor gives the writer, so the
	 * bytes agree with the header.
	 */
	private static final String ISAFEATURE_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	//<isaFeatureReferences>
	private static final String ISAFEATURE_REFERENCES_START_ELEMENT = "<isaFeatureReferences> ";
	private static final String ISAFEATURE_REFERENCES_END_ELEMENT = "</isaFeatureReferences>";

	//<isaSiteFeature>
	private static final String ISAFEATURE_START_ELEMENT = "<isaSiteFeature ";
	private static final String ISAFEATURE_END_ELEMENT = "</isaSiteFeature>";

	private static final String ISAFEATURE_ELEMENT_LABEL_NL = "label_nl=";
	private static final String ISAFEATURE_ELEMENT_ID = "id=";
	private static final String ISAFEATURE_ELEMENT_VERSION = "version=";
	private static final String ISAFEATURE_ELEMENT_LABEL_EN = "label_en=";

	//ISA OS specific elements
	private static final String ISAFEATURE_ELEMENT_OS = "os=";
	private static final String ISAFEATURE_ELEMENT_OSARCH = "arch=";
	private static final String ISAFEATURE_ELEMENT_WS = "ws=";

	//locale data
	private static final String ISAFEATURE_ELEMENT_NL = "nl=";

	//<isaReport>
	private static final String ISAREPORT_ELEMENT = "<isaReport";
	/**
	 * Self-closing suffixes like this are printed straight after the last attribute, on the same
	 * line, because that attribute is written with print rather than println.
	 */
	private static final String ISAREPORT_ELEMENT_CLOSE = " />";
	private static final String ISAREPORT_ATTRIBUTE_USER = "user=";
	private static final String ISAREPORT_ATTRIBUTE_DATE = "date=";
	private static final String ISAREPORT_ATTRIBUTE_DESCPTION = "description=";
	private static final String ISAREPORT_ATTRIBUTE_BRAND = "brand=";
	private static final String ISAREPORT_ATTRIBUTE_HIGHLIGHT = "highlight=";
	private static final String ISAREPORT_ATTRIBUTE_SOFTWARE = "software=";

	//<isaLicense>
	private static final String ISALICENSE_ELEMENT = "<isaLicense";
	private static final String ISALICENSE_ELEMENT_CLOSE = " />";
	private static final String ISALICENSE_ATTRIBUTE_HTML = "html=";
	private static final String ISALICENSE_ATTRIBUTE_NL = "nl=";

	//<isaDetDescription>
	private static final String ISADETDESCRIPTION_ELEMENT = "<isaDetDescription";
	private static final String ISADETDESCRIPTION_ELEMENT_CLOSE = " />";
	private static final String ISADETDESCRIPTION_ATTRIBUTE_NL = "nl=";

	//<isaDescription>
	private static final String ISADESCRIPTION_ELEMENT = "<isaDescription";
	private static final String ISADESCRIPTION_ELEMENT_CLOSE = " />";
	private static final String ISADESCRIPTION_ATTRIBUTE_DESCRIPTION_EN = "description_en=";
	private static final String ISADESCRIPTION_ATTRIBUTE_DESCRIPTION_NL = "description_nl=";

	private static final String ISAFEATUREDATA_START_ELEMENT = "<isaFeatureData type=";
	private static final String ISAFEATUREDATA_CLOSE_ELEMENT_ = ">";

	//<isaFeatureAssociation>
	private static final String ISAFEATUREASSOCIATION_START_ELEMENT = "<featureAssociation ";
	private static final String ISAFEATUREASSOCIATION_ATTRIBUTE_ID = " id=";
	private static final String ISAFEATUREASSOCIATION_ATTRIBUTE_VERSION = " version=";
	/**
	 * An association's label is emitted under the attribute name description.
	 */
	private static final String ISAFEATUREASSOCIATION_ATTRIBUTE_PRODUCT_NAME = " description=";
	private static final String ISAFEATUREASSOCIATION_CLOSE_ELEMENT = "/>";
	private static final String ISAFEATUREDATA_CLOSE_ELEMENT = "</isaFeatureData>";

	//<isaRequires>
	private static String ISAREQUIRES_START_ELEMENT = "<isaRequires>";
	private static String ISAREQUIRES_END_ELEMENT = "</isaRequires>";
	private static String ISAIMPORT_ELEMENT = "<isaImport feature=";
	private static String ISAIMPORT_ATTRIBUTE_VERSION = "version=";
	private static String ISAIMPORT_ATTRIBUTE_MATCH = "match=";
	private static String ISAIMPORT_ELEMENT_CLOSE = " />";

	/**
	 * Written in place of a missing os, nl, arch or ws value, so a feature without a platform
	 * filter is listed as matching every value.
	 */
	private static String ALL_OS_SUPPORTED = "*";
	private static String ALL_NL_SUPPORTED = "*";
	private static String ALL_ARCH_SUPPORTED = "*";
	private static String ALL_WS_SUPPORTED = "*";

	private static final String ISAINCLUDES_START_ELEMENT = "<includes ";
	private static final String INCLUDES_ID_ELEMENT = "id=";
	private static final String INCLUDES_VERSION_ELEMENT = "version=";
	private static final String INCLUDES_NAME_ELEMENT = "name=";

	public ISASiteXMLFileWriter(OutputStream outputStream) {
		// The charset is fixed to UTF-8 rather than the platform default, so non-ASCII labels are
		// encoded as the header declares.
		this.writer = new PrintWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8")));
	}

	/**
	 * Writes only the opening isaSiteFeature tag with its attributes, taken from the bean's
	 * getters; no child sections or closing tag follow, and featureData is not read here.
	 */
	public void writeISASiteXML(isaSiteFeature isaSiteFeature, TranslateableFeatureData featureData) {
		logger.info("Writing feature Manifest");
		writeISAFeature(isaSiteFeature);

	}

	/**
	 * Writes a complete isaSiteFeature element. The language lists come from featureData, and
	 * everything else comes from the feature.
	 */
	public void writeISASiteXML(IISAFeature isaFeature, TranslateableFeatureData featureData) {

		logger.info("Writing feature Manifest");
		writeISAFeature(isaFeature, featureData);

	}

	public void writeISASiteXML(OutputStream outputStream, Vector features) {

		//features are only inspected here; nothing is written
		for (int i = 0; i < features.size(); i++) {
			boolean isIsaFeature = features.get(i) instanceof IISAFeature;
		}
	}

	//Header information for the xml
	public void writeOpenRoot() {

		// Must run once before any feature is written; otherwise the feature elements have no
		// enclosing root.
		String ident = getIndent(rootLevel);
		writer.println(ident + ISAFEATURE_XML_HEADER);
		writer.println(ident + ISAFEATURE_REFERENCES_START_ELEMENT);

	}

	//Information for a Feature (isaSiteFeature description)
	private void writeISAFeature(IISAFeature isaFeature, TranslateableFeatureData featureData) {

		// Feature elements sit one level below the root. Each attribute goes on its own line,
		// padded by IDENT_6.
		String ident = getIndent(rootLevel + 1);
		writer.println(ident + ISAFEATURE_START_ELEMENT);
		if (isaFeature.getId() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_ID + START_QUOTE + isaFeature.getId() + END_QUOTE);
		}
		if (isaFeature.getVersion() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_VERSION + START_QUOTE + isaFeature.getVersion() + END_QUOTE);
		}
		if (isaFeature.getName() != null) {
			// Only the English label passes through escapeXml; id, version, platform values and
			// language lists are written as they are.
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_LABEL_EN + START_QUOTE + escapeXml(isaFeature.getName()) + END_QUOTE);
		}
		// Written unconditionally, whatever featureData returns, unlike the attributes above that
		// are skipped when null.
		writer.println(
				ident + IDENT_6 + ISAFEATURE_ELEMENT_LABEL_NL + START_QUOTE + featureData.getLabelLanguages() + END_QUOTE);
		// When the feature has no OS, the attribute still appears with "*", so a null OS produces
		// os="*".
		if (isaFeature.getFeature().getOS() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OS + START_QUOTE + isaFeature.getFeature().getOS() + END_QUOTE);
		} else { //no OS is specified for this feature - we shall assume it supports all os's
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OS + START_QUOTE + ALL_OS_SUPPORTED + END_QUOTE);
		}
		if (isaFeature.getFeature().getNL() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_NL + START_QUOTE + isaFeature.getFeature().getNL() + END_QUOTE);
		} else {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_NL + START_QUOTE + ALL_NL_SUPPORTED + END_QUOTE);
		}
		if (isaFeature.getFeature().getOSArch() != null) {
			writer.println(
					ident + IDENT_6 + ISAFEATURE_ELEMENT_OSARCH + START_QUOTE + isaFeature.getFeature().getOSArch() + END_QUOTE);
		} else {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OSARCH + START_QUOTE + ALL_ARCH_SUPPORTED + END_QUOTE);
		}
		if (isaFeature.getFeature().getWS() != null) {
			// print rather than println, so the END_ELT written next closes the tag on the same
			// line as the ws attribute.
			writer.print(ident + IDENT_6 + ISAFEATURE_ELEMENT_WS + START_QUOTE + isaFeature.getFeature().getWS() + END_QUOTE);
		} else {
			writer.print(ident + IDENT_6 + ISAFEATURE_ELEMENT_WS + START_QUOTE + ALL_WS_SUPPORTED + END_QUOTE);
		}
		writer.println(END_ELT);
		writer.println();
		// Every child section is indented two levels below the root. The closing tag then reuses
		// the feature's own indent so that it lines up with the opening tag.
		writeISAIncludes(isaFeature);
		writeISARequires(isaFeature);
		writeISAFeatureData(isaFeature);
		writeISADescriptionData(isaFeature, featureData);
		writeISADetDescriptionData(isaFeature, featureData);
		writeISALicenseData(isaFeature, featureData);
		writeISAReport(isaFeature);
		writer.println(ident + ISAFEATURE_END_ELEMENT);

		writer.println();
	}

	/**
	 * Mirrors the IISAFeature attribute layout using the bean's getters. Unlike that version,
	 * label_nl is skipped when null, and nothing after the opening tag is written.
	 */
	private void writeISAFeature(isaSiteFeature spiFeature) {
		String ident = getIndent(rootLevel + 1);
		writer.println(ident + ISAFEATURE_START_ELEMENT);
		if (spiFeature.getId() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_ID + START_QUOTE + spiFeature.getId() + END_QUOTE);
		}
		if (spiFeature.getVersion() != null) {
			writer.print(ident + IDENT_6 + ISAFEATURE_ELEMENT_VERSION + START_QUOTE + spiFeature.getVersion() + END_QUOTE);
		}
		if (spiFeature.getLabel_en() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_LABEL_EN + START_QUOTE + escapeXml(spiFeature.getLabel_en()) + END_QUOTE);
		}
		if (spiFeature.getLabel_nl() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_LABEL_NL + START_QUOTE + spiFeature.getLabel_nl() + END_QUOTE);
		}
		if (spiFeature.getOs() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OS + START_QUOTE + spiFeature.getOs() + END_QUOTE);
		} else { //no OS is specified for this feature - we shall assume it supports all os's
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OS + START_QUOTE + ALL_OS_SUPPORTED + END_QUOTE);
		}
		if (spiFeature.getNl() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_NL + START_QUOTE + spiFeature.getNl() + END_QUOTE);
		} else {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_NL + START_QUOTE + ALL_NL_SUPPORTED + END_QUOTE);
		}
		if (spiFeature.getArch() != null) {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OSARCH + START_QUOTE + spiFeature.getArch() + END_QUOTE);
		} else {
			writer.println(ident + IDENT_6 + ISAFEATURE_ELEMENT_OSARCH + START_QUOTE + ALL_ARCH_SUPPORTED + END_QUOTE);
		}
		if (spiFeature.getWs() != null) {
			writer.print(ident + IDENT_6 + ISAFEATURE_ELEMENT_WS + START_QUOTE + spiFeature.getWs() + END_QUOTE);
		} else {
			writer.print(ident + IDENT_6 + ISAFEATURE_ELEMENT_WS + START_QUOTE + ALL_WS_SUPPORTED + END_QUOTE);
		}
		writer.println(END_ELT);
		writer.println();

	}

	//Information for an ISA Includes
	private void writeISAIncludes(IISAFeature isaFeature) {
		// One self-closing includes element per reference, surrounded by blank lines. An empty
		// array writes nothing.
		String includeIndent = getIndent(rootLevel + 2);
		for (int i = 0; i < isaFeature.getIncludes().length; i++) {
			ISAIncludeReference iIncludes = isaFeature.getIncludes()[i];
			writer.println();
			writer.println(includeIndent + ISAINCLUDES_START_ELEMENT);
			if (iIncludes.getId() != null) {
				writer.println(includeIndent + IDENT_4 + INCLUDES_ID_ELEMENT + START_QUOTE + iIncludes.getId() + END_QUOTE);
			}
			if (iIncludes.getVersion() != null) {
				writer.println(
						includeIndent + IDENT_4 + INCLUDES_VERSION_ELEMENT + START_QUOTE + iIncludes.getVersion() + END_QUOTE);
			}
			if (iIncludes.getLabel() != null) {
				// If the label is null, the "/>" printed next lands on its own line after the
				// version attribute instead of after the name.
				writer.print(includeIndent + IDENT_4 + INCLUDES_NAME_ELEMENT + START_QUOTE + escapeXml(iIncludes.getLabel()) + END_QUOTE);
			}
			writer.println(END_EMPTY_ELT);
			writer.println();
		}
	}

	//Information for the ISA feature data and its feature associations
	private void writeISAFeatureData(IISAFeature isaFeature) {
		// The isaFeatureData element is always written with the feature's type. With no tool
		// associations it is just an open and a close tag.
		int startLevel = rootLevel + 2;
		String featureDataType = isaFeature.getTypeAsString();
		String indent = getIndent(startLevel);
		String indent2 = getIndent(startLevel + 1);

		writer.println(indent + ISAFEATUREDATA_START_ELEMENT + START_QUOTE + featureDataType + END_QUOTE + ISAFEATUREDATA_CLOSE_ELEMENT_);

		for (int i = 0; i < isaFeature.getToolAssociation().length; i++) {
			ISAProductReference assoc = isaFeature.getToolAssociation()[i];
			// Each association is written on a single line with print. Its id and version reuse
			// the includes attribute names, and its label is escaped.
			writer.print(indent2 + ISAFEATUREASSOCIATION_START_ELEMENT);

			if (assoc.getId() != null) {
				writer.print(IDENT_4 + INCLUDES_ID_ELEMENT + START_QUOTE + assoc.getId() + END_QUOTE);
			}
			if (assoc.getVersion() != null) {
				writer.print(IDENT_4 + INCLUDES_VERSION_ELEMENT + START_QUOTE + assoc.getVersion() + END_QUOTE);
			}
			if (assoc.getLabel() != null) {
				writer.print(IDENT_2 + ISAFEATUREASSOCIATION_ATTRIBUTE_PRODUCT_NAME + START_QUOTE + escapeXml(assoc.getLabel()) + END_QUOTE);
			}
			writer.println(ISAFEATUREASSOCIATION_CLOSE_ELEMENT);
		}

		writer.println(indent + ISAFEATUREDATA_CLOSE_ELEMENT);
		writer.println();

	}

	//Information for an ISA Require
	private void writeISARequires(IISAFeature isaFeature) {
		// The whole isaRequires block is omitted when the feature has no required references.
		// Otherwise each reference becomes one isaImport line carrying its feature id, version and
		// match values.
		String requireIndent = getIndent(rootLevel + 2);
		if (isaFeature.getRequired().length > 0) {
			writer.println(requireIndent + ISAREQUIRES_START_ELEMENT);
			for (int i = 0; i < isaFeature.getRequired().length; i++) {
				ISARequiredReference iReqs = isaFeature.getRequired()[i];
				writer.println(requireIndent + IDENT_4 + ISAIMPORT_ELEMENT + START_QUOTE + iReqs.getId() + END_QUOTE + IDENT_2
						+ ISAIMPORT_ATTRIBUTE_VERSION + START_QUOTE + iReqs.getVersion() + END_QUOTE + IDENT_2
						+ ISAIMPORT_ATTRIBUTE_MATCH + START_QUOTE + iReqs.getMatch() + END_QUOTE + ISAIMPORT_ELEMENT_CLOSE);
			}

			writer.println(requireIndent + ISAREQUIRES_END_ELEMENT);
			writer.println();
		}
	}

	/**
	 * The English description is escaped. The language list in description_nl is taken from
	 * featureData unchanged.
	 */
	private void writeISADescriptionData(IISAFeature isaFeature, TranslateableFeatureData featureData) {
		int startLevel = rootLevel + 2;
		String indent = getIndent(startLevel);
		String indent2 = getIndent(startLevel + 1);
		String description_en = escapeXml(isaFeature.getDescription());
		String description_nl = featureData.getDescriptionLanguages();
		writer.println(indent + ISADESCRIPTION_ELEMENT);
		writer.println(
				indent2 + ISADESCRIPTION_ATTRIBUTE_DESCRIPTION_EN + START_QUOTE + description_en + END_QUOTE);
		writer.print(indent2 + ISADESCRIPTION_ATTRIBUTE_DESCRIPTION_NL + START_QUOTE + description_nl
				+ END_QUOTE);
		writer.println(ISADESCRIPTION_ELEMENT_CLOSE);
		writer.println();
	}

	/**
	 * The detailed-description element carries only the language list; no English text is written
	 * for it.
	 */
	private void writeISADetDescriptionData(IISAFeature isaFeature, TranslateableFeatureData featureData) {
		int startLevel = rootLevel + 2;
		String indent = getIndent(startLevel);
		String indent2 = getIndent(startLevel + 1);
		String detDescription_nl = featureData.getDetDescriptionLanguages();
		writer.println(indent + ISADETDESCRIPTION_ELEMENT);
		writer.print(indent2 + ISADETDESCRIPTION_ATTRIBUTE_NL + START_QUOTE + detDescription_nl + END_QUOTE);
		writer.println(ISADETDESCRIPTION_ELEMENT_CLOSE);
		writer.println();
	}

	private void writeISALicenseData(IISAFeature isaFeature, TranslateableFeatureData featureData) {
		int startLevel = rootLevel + 2;
		String indent = getIndent(startLevel);
		String indent2 = getIndent(startLevel + 1);
		// Must not return null, because equals is called on it. A value of "yes" selects the HTML
		// license languages and "no" selects the text ones. Any other value leaves license_nl
		// empty, giving nl="".
		String html = featureData.hasLicenseHTMLFile();
		String license_nl = "";

		if (html.equals("yes")) {
			license_nl = featureData.getHTMLLicenseLanguages();
		} else if (html.equals("no")) {
			license_nl = featureData.getTextLicenseLanguages();
		}

		writer.println(indent + ISALICENSE_ELEMENT);
		writer.println(indent2 + ISALICENSE_ATTRIBUTE_HTML + START_QUOTE + html + END_QUOTE);
		writer.print(indent2 + ISALICENSE_ATTRIBUTE_NL + START_QUOTE + license_nl + END_QUOTE);
		writer.println(ISALICENSE_ELEMENT_CLOSE);
		writer.println();
	}

	private void writeISAReport(IISAFeature isaFeature) {

		int startLevel = rootLevel + 2;
		String indent = getIndent(startLevel);
		String indent2 = getIndent(startLevel + 1);

		// The user, description, software and highlight values come from static ISASiteUtil
		// getters, so they are the same for every feature in a run. Only the brand comes from the
		// feature itself.
		String user = ISASiteUtil.getUser();
		// Stamped with the time of writing, in Date.toString format, so two runs over the same
		// input produce different output.
		Date _date = new Date();
		String description = ISASiteUtil.getDescription();
		String brand_name = isaFeature.getBrandName();
		String software_hardware = ISASiteUtil.getSoftwareHardware();
		String highlight = ISASiteUtil.getHighlight();

		writer.println(indent + ISAREPORT_ELEMENT);
		writer.println(indent2 + ISAREPORT_ATTRIBUTE_USER + START_QUOTE + user + END_QUOTE);
		writer.println(indent2 + ISAREPORT_ATTRIBUTE_DATE + START_QUOTE + _date.toString() + END_QUOTE);
		writer.println(
				indent2 + ISAREPORT_ATTRIBUTE_DESCPTION + START_QUOTE + description + END_QUOTE);
		writer.println(indent2 + ISAREPORT_ATTRIBUTE_BRAND + START_QUOTE + brand_name + END_QUOTE);
		writer.println(indent2 + ISAREPORT_ATTRIBUTE_HIGHLIGHT + START_QUOTE + highlight + END_QUOTE);
		writer.print(indent2 + ISAREPORT_ATTRIBUTE_SOFTWARE + START_QUOTE + software_hardware + END_QUOTE);
		writer.println(ISAREPORT_ELEMENT_CLOSE);
		writer.println();

	}

	public void writeCloseRoot() {

		// Closes the root and flushes. The stream is not closed and stays the caller's to close.
		String ident = getIndent(rootLevel);
		writer.println(ident + ISAFEATURE_REFERENCES_END_ELEMENT);
		writer.flush();

	}

	/**
	 * Replaces &, <, > and " with entities; every other character is copied, including
	 * apostrophes, which are harmless inside double-quoted attributes. For example, A & "B"
	 * becomes A &amp; &quot;B&quot;. A null input returns null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns level copies of IDENT_4. Level 0 gives an empty string, and level 2 gives IDENT_4
	 * twice.
	 */
	private String getIndent(int level) {
		String indent = new String();
		for (int i = 0; i < level; i++) {
			indent += (IDENT_4);
		}
		return indent;
	}
}
