/*
 * Converts between bytes, strings and DOM documents for a message format rooted at messageSet.
 * parseXML builds a normalized Document from a string, with external entity expansion switched off
 * where the parser allows it; getMessageType and parseStringArray read documents back.
 * createMessageXML and the add* methods build new documents. Each add* method creates its element
 * through the given document, appends it to the given parent and returns it, so callers can nest
 * more content under the result. The only shared state is the ENCODE default that convertEncoding
 * uses.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Misc utilities for manipulating XML representations
 */

public class XMLUtilities {

	////////////////
	// Members
	
	public static String ENCODE = "UTF-8";

	////////////////
	// Class methods
	public static String convertEncoding(byte[] bytes ) {
		// Uses the public static ENCODE field, which is UTF-8 unless a caller reassigns it.
		return convertEncoding(bytes, ENCODE);
	}
	
	
	public static String convertEncoding(byte[] bytes, String encoding) {
		String data = null;
		try {
			data = new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			data = new String(bytes);
		}
		return data;
	}
	
	public static Document parseXML(String xml) throws SAXException {
		Document doc = null;
		try {
			DocumentBuilderFactory docf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			try {
				// Both features are set in one try block, so a parser that rejects the first one
				// also skips the second; parsing then goes on with the parser's defaults.
				docf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException unsupported) {
			}
			DocumentBuilder docb = docf.newDocumentBuilder();
			StringReader reader = new StringReader( xml );
			InputSource input = new InputSource(reader);
			doc = docb.parse(input);
		} catch (ParserConfigurationException parse) {
		} catch (IOException ioe) {
		}
		// normalize merges adjacent text nodes, so each text value ends up in a single node that
		// parseStringArray can read through getFirstChild.
		doc.normalize();
		return doc;
	}
	
	/**
	 * Returns the name of the last element child of the root that is not named signature, or null
	 * if there is none. For example, children signature and login give "login"; text and comment
	 * children are skipped.
	 */
	public static String getMessageType(Document doc) {
		String name = null;
		Node root = doc.getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			 if (child.getNodeType() == Node.ELEMENT_NODE) {
				 if (!child.getNodeName().equals("signature"))
					 name = child.getNodeName();
			 }
		} 		
		return name;
		
	}
	
	/**
	 * Collects the text of every data element under e, at any depth and in document order, one
	 * array slot each. A data element with no child gives an empty string. e must be non-null, or
	 * Assert.isLegal fails.
	 */
	public static String[] parseStringArray(Element e) {
		Assert.isLegal( e != null );
		NodeList list = e.getElementsByTagName ( "data" );
		int len = list.getLength();
		String result[] = new String[len];
		for (int i = 0; i < len; i++) {
			Node node = list.item(i).getFirstChild();
			if (node != null)
				result[i] = node.getNodeValue();
			else
				result[i] = "";
		}
		return result;
	}



	/**
	 * Creates a new Document for message type passed in.
	 * @param messageType - the message type to use for the element under the messageSet root
	 * @return the new document, or null if it could not be created
	 */

	public static Document createMessageXML(String messageType) {
		// Defaults the typeVersion attribute to 1.0.
		return createMessageXML(messageType, "1.0");
	}
	
	/**
	 * For example, ("login", "2.0") gives <messageSet><login typeVersion="2.0"/></messageSet>. A
	 * parser configuration failure leaves doc null, and the method returns null.
	 */
	public static Document createMessageXML(String messageType, String version) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			DOMImplementation impl = db.getDOMImplementation();
			doc = impl.createDocument(null, "messageSet", null);
		} catch (ParserConfigurationException pce) {
		}
		if (doc == null)
	    	return null;
	    Element e = doc.createElement(messageType);
	    e.setAttribute("typeVersion", version);
		doc.getDocumentElement().appendChild(e); 
	    return doc;
	}
	
	/**
	 * Appends a stringArray element with one data child per entry and a length attribute equal to
	 * the entry count. A null array gives length 0 and no children, which parseStringArray reads
	 * back as an empty array.
	 */
	public static Element addStringArray(Document doc, Element e, String[] array) {
		Element arrayElement = doc.createElement("stringArray");
		e.appendChild(arrayElement);
		if (array != null) {
			int num = array.length;
			arrayElement.setAttribute("length", Integer.toString(num));
			for (int i = 0; i < num; i++) {
				Element data = doc.createElement("data");
				arrayElement.appendChild(data);
				data.appendChild(doc.createTextNode(array[i]));
			}
		} else {
			arrayElement.setAttribute("length", "0");
		}
		return arrayElement;
	}

	/**
	 * count is written as given and is not checked against any children added later, for example
	 * by addMapXML on the returned element.
	 */
	public static Element addMapArray(Document doc, Element e, int count) {
		Element arrayElement = doc.createElement("mapArray");
		arrayElement.setAttribute("length", Integer.toString(count));
		e.appendChild(arrayElement);
		return arrayElement;
	}

	/**
	 * Writes each entry as an entry element with name and value text children, and sets size to
	 * the entry count. Keys and values are cast to String. The order follows Hashtable iteration,
	 * not insertion order.
	 */
	public static Element addMapXML(Document doc, Element e, Hashtable table) {
		Element mapElement = doc.createElement("map");
		Set set = table.entrySet();
		mapElement.setAttribute("size",Integer.toString(set.size()));
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			Element entryElement = doc.createElement("entry");
			Element keyElement = doc.createElement("name");
			keyElement.appendChild(doc.createTextNode(key));
			entryElement.appendChild(keyElement);
			Element valueElement = doc.createElement("value");
			valueElement.appendChild(doc.createTextNode(value));
			entryElement.appendChild(valueElement);
			mapElement.appendChild(entryElement);
		}
		// The map element is attached to e only after it has been filled.
		e.appendChild(mapElement);
		return mapElement;
	}

}
