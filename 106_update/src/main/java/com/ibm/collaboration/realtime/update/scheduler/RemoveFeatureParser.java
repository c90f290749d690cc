/*
 * Parses an uninstall list with SAX, turning each feature element into one RemoveFeatureOp, in
 * document order. startElement is the only callback handled, so other elements and text are
 * ignored. The list belongs to the parser instance and grows across calls to parse.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.model.RemoveFeatureOp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an uninstall.xml: one &lt;feature id="" version="" match="" force="" disable=""/&gt;
 * element per feature to remove.
 */
class RemoveFeatureParser extends DefaultHandler {

	/**
	 * Not cleared between parse calls, so reusing one parser adds to earlier results.
	 */
	private List removeFeatureOps = new ArrayList();

	List getRemoveFeatureOps() {
		return removeFeatureOps;
	}

	void parse(InputSource inputSrc) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off, so the parser does not load
		// content they point to.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		SAXParser parser = factory.newSAXParser();
		parser.parse(inputSrc, this);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Matched on the qualified name, so only unprefixed feature elements count, at any depth.
		if (qName.equals("feature")) { //$NON-NLS-1$
			RemoveFeatureOp op = new RemoveFeatureOp();
			op.setFeatureId(atts.getValue("id")); //$NON-NLS-1$
			op.setFeatureVersion(atts.getValue("version")); //$NON-NLS-1$
			String match = atts.getValue("match"); //$NON-NLS-1$
			// A missing or empty match keeps the op's own default; UpdateJobsTest shows that
			// default is RULE_PERFECT.
			if (match != null && match.length() > 0) {
				op.setMatchType(match);
			}
			// Boolean.valueOf gives true only for "true" in any case; a missing attribute gives
			// false.
			op.setForce(Boolean.valueOf(atts.getValue("force")).booleanValue()); //$NON-NLS-1$
			op.setDisableOnly(Boolean.valueOf(atts.getValue("disable")).booleanValue()); //$NON-NLS-1$
			removeFeatureOps.add(op);
		}
	}
}
