/*
 * Reads a manifest-updates XML document with SAX and turns each manifest-update element into a
 * ManifestUpdate, kept in document order in one list. An updateSitePkg element becomes an
 * UpdateSitePkg attached to the update opened most recently before it. Callers run parse and then
 * read the list. The list is never cleared, so a second parse on the same instance appends to it.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based parser for manifest-updates files
 */
class ManifestUpdatesParser extends DefaultHandler {

	private static Logger logger = Logger.getLogger(ManifestUpdatesParser.class.getPackage().getName());
	
	ArrayList manifestUpdates = new ArrayList();
	private ManifestUpdate currentUpdate;
	
	List getManifestUpdates() {
		return manifestUpdates;
	}
	
	// Use the default (non-validating) parser
	void parse(InputSource inputSrc) {
		// Any failure stops the parse and is only logged, including a number that will not parse
		// in a status, count or delay attribute. Updates read before the failure stay in the list.
		try {			
			SAXParserFactory factory = SAXParserFactory.newInstance();  
			factory.setNamespaceAware(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();  
			parser.parse(inputSrc, this);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception parsing feature.xml", e); //$NON-NLS-1$
		}	
	}
	
   	public void startElement(String uri, String localName,String qName, 
    	                       Attributes atts) throws SAXException {
		// Names are matched on qName, the name as written including any prefix. All other elements
		// are ignored.
		if (qName.equals("manifest-update")) { //$NON-NLS-1$
	        currentUpdate = new ManifestUpdate();
			manifestUpdates.add(currentUpdate); 
			currentUpdate.setId(atts.getValue("id")); //$NON-NLS-1$
	        currentUpdate.setName(atts.getValue("name")); //$NON-NLS-1$
	        currentUpdate.setManifest(atts.getValue("manifest")); //$NON-NLS-1$
	        currentUpdate.setUpdateSiteURL(atts.getValue("updateSiteUrl")); //$NON-NLS-1$
	        currentUpdate.setCoreBundleVersion(atts.getValue("coreBundleVersion")); //$NON-NLS-1$
	        currentUpdate.setMatchRule(atts.getValue("match")); //$NON-NLS-1$
	        currentUpdate.setOs(atts.getValue("os")); //$NON-NLS-1$
	        
	        // Missing or empty status and failure-count attributes keep the ManifestUpdate
	        // defaults, STATUS_NEW and 0.
	        String val = atts.getValue("status"); //$NON-NLS-1$
	        if (val != null && val.length() > 0) {
	        	int status = Integer.valueOf(val).intValue();
	        	currentUpdate.setStatus(status);
	        }
	        
	        val = atts.getValue("updateSiteDownloadFailureCount"); //$NON-NLS-1$
	        if (val != null && val.length() > 0) {
	        	int count = Integer.valueOf(val).intValue();
	        	currentUpdate.setUpdateSiteDownloadFailureCount(count);
	        }
        } else if (qName.equals("updateSitePkg")) { //$NON-NLS-1$
        	UpdateSitePkg pkg = new UpdateSitePkg();
        	currentUpdate.setUpdateSitePkg(pkg);
        	pkg.setUrl(atts.getValue("url")); //$NON-NLS-1$
        	pkg.setCheckSum(atts.getValue("checkSum")); //$NON-NLS-1$
        	String val = atts.getValue("downloadDelayRange"); //$NON-NLS-1$
        	if (val != null && val.length() > 0) {
        		int range = Integer.valueOf(val).intValue();
        		pkg.setDownloadDelayRange(range);
        	}
        	
        	// Boolean.valueOf gives true only for a case-insensitive "true", so a missing extract
        	// attribute means false.
        	boolean extract = Boolean.valueOf(atts.getValue("extract")).booleanValue(); //$NON-NLS-1$
        	pkg.setExtract(extract);
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException{
    }

    public void characters  (char[] ch, int start, int len) throws SAXException {
    }
}
