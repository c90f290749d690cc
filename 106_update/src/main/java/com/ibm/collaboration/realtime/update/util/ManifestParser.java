package com.ibm.collaboration.realtime.update.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a provisioning install manifest and tells whether it names its domain object with the
 * wrong (client) name, which {@link ManifestMgr} then corrects.
 */
class ManifestParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(ManifestParser.class.getName());

	private boolean needsFixup;

	boolean needsFixup() {
		return needsFixup;
	}

	void parse(InputSource inputSrc) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSrc, this);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception parsing install manifest", e); //$NON-NLS-1$
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (ManifestMgr.DO_INCORRECT.equals(atts.getValue("name"))) { //$NON-NLS-1$
			needsFixup = true;
		}
	}
}
