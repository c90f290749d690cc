/*
 * Converts a flat map of string keys to string, boolean, int, long and byte array values into XML
 * in the element layout that java.beans.XMLDecoder reads, and parses such XML back into a map.
 * Writing goes through XmlGenerator, which emits the declaration and nested elements into a
 * StringWriter. Reading runs a SAX parser over the text with BeanHandler, whose flags track which
 * element is open so that each piece of text lands in either the key or the value. Both directions
 * return null instead of throwing when anything fails.
 */
package com.ibm.collaboration.realtime.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides methods to serialize and deserialize objects
 * represented in Map.
 */
public class XMLSerializer {
	private static final Logger logger = Logger.getLogger(XMLSerializer.class.getPackage().getName());
	
	/* Do not construct */
	private XMLSerializer() {
	}

	/** 
	 * Serializes data objects from a HashMap
	 * 
	 * @param input a hash map of key-value pairs
	 * @return string containing serialized data, null if error.
	 */
	public static String serialize(HashMap input) {
	    String serialized = null;
	       
		try {
			StringWriter writer = new StringWriter();
			// Indents one space per level and writes the XML declaration first; the writer
			// receives each fragment as soon as it is produced.
			XmlGenerator generator = new XmlGenerator(writer, 1, true);
			XmlAttribs attrs = new XmlAttribs();
			// Attributes are written sorted by name, so this opening tag lists class before
			// version.
			attrs.put("version", "1.4.2");
			attrs.put("class","java.beans.XMLDecoder");
			generator.addElement("java", attrs, false);
			attrs = new XmlAttribs();
			attrs.put("class","java.util.HashMap");
			generator.addElement("object", attrs, false);
			Iterator iter = input.keySet().iterator();
			while (iter.hasNext()) {			
				// A key that is not a String throws ClassCastException here, which the catch below
				// turns into a null result.
				String key = (String)iter.next();
				Object value = input.get(key);
				// Null values are skipped entirely, so their keys do not appear in the output.
				if (value != null) {
					attrs = new XmlAttribs();
					attrs.put("method","put");
					// Each entry becomes <void method="put"> holding the key as a <string> and
					// then one value element; the reader depends on this key-then-value order.
					generator.addElement("void", attrs, false);
					generator.addElement("string", key);
					if (value instanceof String) {
						generator.addElement("string", (String)value);
					} else if (value instanceof Boolean) {
						generator.addElement("boolean", ((Boolean)value).toString());
					} else if (value instanceof Long) {
						generator.addElement("long", ((Long)value).toString());
					} else if (value instanceof Integer) {
						generator.addElement("int", ((Integer)value).toString());
					} else if (value instanceof byte[]) {
						byte[] bytes = (byte[])value;
						XmlAttribs attribs = new XmlAttribs();
						attribs.put("class", "byte");
						attribs.put("length", new StringBuilder().append(bytes.length).toString());
						generator.addElement("array", attribs, false);
						for (int i=0; i<bytes.length; i++) {
							XmlAttribs index = new XmlAttribs();
							index.put("index", new StringBuilder().append(i).toString());
							generator.addElement("void", index, false);
							generator.addElement("byte", Byte.toString(bytes[i]));
							generator.endElement("void");
						}
						generator.endElement("array");
					}
					// Closed for every non-null value, so a value of any other type leaves a
					// <void> that holds only the key.
					generator.endElement("void");
				}			
			}
			generator.endElement("object");
			generator.endElement("java");
			serialized = writer.getBuffer().toString();

			writer.close();
			return serialized;	
		} catch (Exception e) {
		}
		
		// Reached only through the catch, while serialized is still null.
		return serialized;
	}	
	
	/**
	 * Deserializes data objects into a HashMap
	 * 
	 * @param input string containing serialized data
	 * @return hash map of key-value pairs, null if error.
	 */
	public static Object deserialize(String input) {
	    
		try {
			StringReader reader = new StringReader(input);		
			InputSource source = new InputSource(reader);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Turning off external entities and external DTD loading keeps the parser from reading
			// anything beyond the given string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser(); 
			// The input length caps array sizes: each byte needs several characters of markup, so
			// a real array can never declare more elements than the text has characters, and a
			// larger declared length is rejected before anything is allocated.
			BeanHandler handler = new BeanHandler(input.length());
			parser.parse(source, handler);
			reader.close();
			// A document with no recognised entries yields an empty map, not null.
			return handler.getMap();
			
		} catch (Exception e) {
			// log error at FINE level
			if (logger.isLoggable(Level.FINE)) {
				// Any failure, including malformed XML or a rejected array length, is logged only
				// at FINE and ends in null.
				logger.log(Level.FINE, e.getMessage(), e);
			}
		}

		return null;
	}


	/** 
	 * SAX handler that rebuilds the key-value map from the serialized XML.
	 */
	static class BeanHandler extends DefaultHandler {
		
		boolean inVoid = false;
		boolean inName = false;
		boolean inValue = false;
		/**
		 * Set by a <void> outside an array so the next <string> is read as the key; cleared when
		 * that key string ends, so the following <string> becomes the value.
		 */
		boolean getName = false;
		boolean inArray = false;
		boolean inByte = false;
		StringBuffer name = null;
		StringBuffer value = null;
		byte[] byteArray = null;
		int currIndex = 0;
		/**
		 * Upper bound on a declared array length; the no-argument constructor leaves it unlimited.
		 */
		int maxArrayLength = Integer.MAX_VALUE;
		HashMap map = new HashMap();

		
		public BeanHandler() {
		}
		
		public BeanHandler(int maxArrayLength) {
			this.maxArrayLength = maxArrayLength;
		}
		
		public HashMap getMap() {
			return this.map;
		}
		
	    /**
	     * The parser may deliver one text node over several calls, so text is appended to the open
	     * buffer rather than replacing it.
	     */
	    public void characters(char ch[], int start, int length) throws SAXException {
			if (inName) {
				name.append(ch, start, length);
			} else if (inValue) {
				value.append(ch, start, length);
			}
	    }
	    
	    public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("void")) {
				inVoid = false;
			} else if (qName.equals("string") && inName) {
				inName = false;
				getName = false;
			} else if (inValue) {	
				inValue = false;
				if (qName.equals("string")) {
					map.put(name.toString(), value.toString());
				} else if (qName.equals("boolean")) {
					map.put(name.toString(), new Boolean(value.toString()));
				} else if (qName.equals("int")) {
					map.put(name.toString(), new Integer(value.toString()));
				} else if (qName.equals("long")) {
					map.put(name.toString(), new Long(value.toString()));
				} else if (qName.equals("byte")) {
					inByte = false;
					// A byte whose index falls outside the allocated array is dropped.
					if (currIndex >= 0 && currIndex < byteArray.length) {
						byteArray[currIndex] = Byte.parseByte(value.toString());
					}
				}
			} else if (qName.equals("array") && inArray) {
				inArray = false;
				if (byteArray != null) {
					map.put(name.toString(), byteArray);
				}
			}
	    }
	    
	    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Inside an array, a <void> carries an element index instead of starting a new entry.
			if (qName.equals("void") && !inArray) {		
				getName = true;
			} else if (qName.equals("void") && inArray) {		
				String index = attributes.getValue("index");
				if (index != null) {
					try {
						currIndex = Integer.parseInt(index);
					} catch (Error e) {
					}
				}
			} else if (qName.equals("string")) {
				if (getName) {
					inName = true;
					name = new StringBuffer();
				} else {
					inValue = true;
					value = new StringBuffer();
				}
			} else if (qName.equals("boolean") || qName.equals("int") || qName.equals("long")) {
				inValue = true;
				value = new StringBuffer();
			} else if (qName.equals("array")) {
				inArray = true;
				String length = attributes.getValue("length");
				if (length != null) {
					try {
						int l = Integer.parseInt(length);
						// A negative or over-limit length aborts parsing with a SAXException.
						if (l < 0 || l > maxArrayLength) {
							throw new SAXException("Invalid array length: " + length);
						}
						byteArray = new byte[l];
					} catch (Error e) {
					}
				}
			} else if (qName.equals("byte") && inArray) {
				inByte = true;
				inValue = true;
				value = new StringBuffer();
			}
	    }
	}	   	
}
