/*
 * Builds a tree of navigation elements below a start element while SAX parses a DITA file. Each
 * navref or topicref start tag creates a child, attaches it and makes it current, and its end tag
 * returns to the parent. Attributes and text of other tags are stored on whichever element is
 * current. Navref children are also collected, so a caller can fetch and parse their files next.
 */
package com.ibm.esupport.media.dita;

import com.ibm.esupport.media.iea.core.IEANavRefElement;
import com.ibm.esupport.media.iea.core.IEATopicRefElement;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DitaXmlHandler extends DefaultHandler implements ContentHandler {
	
	//Constants for desired Dita links
	public static final int TYPE_MAP = 0;
	public static final int TYPE_NAVREF = 1;
	public static final int TYPE_TOPICGROUP = 2;
	public static final int TYPE_TOPICHEAD = 3;
	public static final int TYPE_TOPICMETA = 4;
	public static final int TYPE_TOPICREF = 5;
	
	/**
	 * Indexes match the TYPE constants, so getDitaType(TYPE_NAVREF) returns "navref".
	 */
	private static final String ditaTypes[] = {"map", "navref", "topicgroup", "topichead", "topicmeta", "topicref"};
	
	private IEANavRefElement element;					//current element being parsed
	private LinkedList<IEANavRefElement> traverse; 	//navref elements found while parsing
	/**
	 * Holds the qName of the last non-navigation start tag, which text is stored under; it is
	 * reset to "" at every end tag.
	 */
	private String currentQname;
	private String filename = null;
	
	public DitaXmlHandler(IEANavRefElement start, String base) {
		super();
		element = start; 
		traverse = new LinkedList<IEANavRefElement>();
		filename = base;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Trimmed, so whitespace between tags is stored as "". SAX may also split one text run
		// across several calls.
		String tmp = new String(ch, start, length).trim();
		element.setAttribute(currentQname, "", tmp);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The current element is not left when its path equals filename, case ignored. DitaJob
		// passes the start element's own path, so the current element never climbs above the
		// start.
		if(navDitaType(qName) && !element.getPath().equalsIgnoreCase(filename))
			element = (IEANavRefElement)element.getParent();
		currentQname = "";
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		IEANavRefElement newElement = null;
		// The new element becomes current before the attribute loop below. A navref's or
		// topicref's own attributes therefore land on it, while other tags' attributes land on the
		// enclosing element, keyed by that tag's qName.
		if(navDitaType(qName)) {
			if(getDitaType(1).equalsIgnoreCase(qName)) {
				newElement = new IEANavRefElement();
				traverse.add(newElement);
			} else newElement = new IEATopicRefElement();
			element.add(newElement);
			newElement.setParent(element);
			element = newElement;
		} else {
			currentQname = qName;
		}
		for(int i=0;i<atts.getLength();i++) {
			element.setAttribute(qName, atts.getQName(i), atts.getValue(i));
		}
	}
	
	/**
	 * Returns the live list of navref children created by this parse, in document order, already
	 * attached to their parents.
	 */
	public LinkedList getLinks() {
		return traverse;
	}
	
	public static String getDitaType(int type) {
		return ditaTypes[type];
	}
	
	/**
	 * Matching ignores case, so "TopicHead" counts as valid.
	 */
	public static boolean validDitaType(String value) {
		for(int i=0;i<ditaTypes.length;i++) {
			if(value.equalsIgnoreCase(ditaTypes[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Only navref and topicref open a new element. Map, topicgroup, topichead and topicmeta are
	 * handled as plain tags.
	 */
	public static boolean navDitaType(String value) {
		if(value.equalsIgnoreCase(ditaTypes[1]) || value.equalsIgnoreCase(ditaTypes[5])) {
			return true;
		} else {
			return false;
		}
	}
}
