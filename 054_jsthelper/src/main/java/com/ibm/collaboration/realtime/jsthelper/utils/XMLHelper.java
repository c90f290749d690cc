/*
 * Converts between a key-value map and an XML message carried as bytes in the ENCODE charset. The
 * document has a messageSet root marked signed="false" with a version, one block element named
 * after the message type and carrying typeVersion, and one child element per map entry. The map
 * constructors copy the caller's map, and toBytes serializes String, String[] and JSTHelperUser
 * values. The byte[] constructor decodes and parses into map, messageType and typeVersion, reading
 * plain text, stringArray and mapArray elements. All instances share one static DocumentBuilder
 * and DOMImplementation, built once by init, which every constructor calls first.
 */
package com.ibm.collaboration.realtime.jsthelper.utils;

import com.ibm.collaboration.realtime.jsthelper.Activator;
import com.ibm.collaboration.realtime.jsthelper.strings.LogMessages;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {
    /**
     * Charset used in both directions: toBytes encodes with it and parse decodes with it, so
     * sender and receiver must agree on it.
     */
    public static String ENCODE = "UTF-16LE"; //$NON-NLS-1$
    /**
     * Version written when none is given, and used when a parsed block has no typeVersion
     * attribute.
     */
    public static String TYPE_VERSION = "1.0"; //$NON-NLS-1$
    public static String MESSAGE_SET = "messageSet"; //$NON-NLS-1$
    
    /**
     * Shared by all instances and set once by init; toBytes creates documents from domimpl, and
     * parse uses builder under a lock on builder.
     */
    private static DOMImplementation domimpl;
    private static DocumentBuilder builder;
    /**
     * Values may be String, String[] or JSTHelperUser for toBytes, and parse adds String, String[]
     * and Map[] values. Keys must be Strings, because toString and toBytes cast them.
     */
    private Map map;
    private String messageType;
    private String typeVersion;

    public XMLHelper(String messageType, Map map) {
        this(messageType, map, TYPE_VERSION);
    }

    public XMLHelper(String messageType, String key, String value) {
        init();
        this.messageType = messageType;
        this.map = new HashMap();
        // A single-entry map with the default type version.
        this.map.put(key, value);
        this.typeVersion = TYPE_VERSION;
    }


    public XMLHelper(String messageType, Map map, String typeVersion) {
        init();
        this.messageType = messageType;
        this.map = new HashMap();
        // The caller's map is copied shallowly, so entries added to it later are not seen; a null
        // map makes putAll throw NullPointerException.
        this.map.putAll(map);
        this.typeVersion = typeVersion;
    }
    
    /**
     * Creates new XMLHelper object as a result of parsing XML stored in byte array.
     * 
     * @param data: byte array which presents XML message encoded in ENCODE
     * @param map: initial key-value pairs; a copy of it is extended with the pairs extracted while parsing
     */
    public XMLHelper(byte[] data, Map map) {
        init();
        // parse overwrites this default. The copied entries are already in place, so any parsed
        // key with the same name replaces its value.
        this.typeVersion = TYPE_VERSION;
        this.map= new HashMap();
        if (map != null) {
            this.map.putAll(map);
        }       
        parse(data);
    }
    
    /**
     * 
     * @return key-value pairs of the message
     */
    public Map getMap() {
        // Returns the live map, not a copy, so changes made through it show up in toString and
        // toBytes.
        return this.map;
    }
    
    /**
     * 
     * @return message type which Message set covers.
     */
    public String getMessageType() {
        return messageType;
    }
    
    public String getTypeVersion() {
        return typeVersion;
    }
    
    private void init() {
        // The class lock makes the check and the creation atomic, so concurrent constructors build
        // the shared parser only once. A failed attempt leaves the fields null, and the next
        // construction tries again.
        synchronized (XMLHelper.class) {
        if ((domimpl != null) && (builder != null)) {
            return;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities and DTDs out of parsed messages
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            // If the factory does not support this feature or either one above, setFeature throws
            // ParserConfigurationException, which is logged and rethrown, so construction fails.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            builder = factory.newDocumentBuilder();
            domimpl = builder.getDOMImplementation();
        } catch (ParserConfigurationException e) {
            Activator.log(LogMessages.errorInitXmlHelper, e);
            throw new RuntimeException(e);
        }
        }
    }

    private static byte[] transform(org.w3c.dom.Document doc) throws TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException {

        Source source = new DOMSource(doc);

        // A new factory and transformer are made on each call, so no transformer is shared between
        // threads.
        Transformer trasformer = TransformerFactory.newInstance().newTransformer();
        trasformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

        StreamResult resultStr = new StreamResult(new StringWriter());

        trasformer.transform(source, resultStr);

        // The writer holds characters, and encoding them with ENCODE gives the bytes that parse
        // decodes the same way; UTF-16LE writes no byte-order mark. The encoding named in the
        // emitted XML declaration does not affect this, because parse reads the text through a
        // Reader.
        return resultStr.getWriter().toString().getBytes(ENCODE);
    }

    public String toString() {
        // Example: type chat, version 1.0 and map {text=hi} give "message type:chat, type
        // version:1.0\n  text=hi\n".
        String result = new StringBuilder("message type:").append(this.messageType).append(", type version:").append(typeVersion).append("\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if ((map != null) && (map.keySet() != null)) {
            for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                Object obj = map.get(key);
                
                // JSTHelperUser, Map[] and any other value types are left out of this text.
                if (obj instanceof String) {
                    String value = (String) map.get(key);
                    result = new StringBuilder(result).append("  ").append(key).append("=").append(value).append("\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$                    
                } else if (obj instanceof String[]) {
                    String[] value = (String[]) map.get(key);
                    for (int i = 0; i < value.length; i++) {
                        // Array items get one leading space and an index, so names={"a","b"} gives
                        // " names[0]=a" and " names[1]=b".
                        result = new StringBuilder(result).append(" ").append(key).append("[").append(i).append("]=").append(value[i]).append("\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$                        
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public synchronized byte[] toBytes() {
        org.w3c.dom.DocumentType docType = null;
        // Builds a fresh DOM on each call. Example: type chat with {text=hi} gives <messageSet
        // signed="false" version="1.0"><chat
        // typeVersion="1.0"><text>hi</text></chat></messageSet>, indented, with the entries in
        // HashMap iteration order.
        org.w3c.dom.Document doc = domimpl.createDocument(null, MESSAGE_SET, docType);
        doc.getDocumentElement().setAttribute("signed", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        doc.getDocumentElement().setAttribute("version", typeVersion); //$NON-NLS-1$
        
        // messageType and every map key become element names, so each must be a legal XML name or
        // createElement throws DOMException.
        org.w3c.dom.Element unsignedBlock = doc.createElement(messageType);
        unsignedBlock.setAttribute("typeVersion", typeVersion); //$NON-NLS-1$
        doc.getDocumentElement().appendChild(unsignedBlock);

        if ((map != null) && (map.keySet() != null)) {
            for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                Object obj = map.get(key);

                org.w3c.dom.Element parameter = null;

                if (obj instanceof String) {
                    String value = (String) obj;
                    parameter = doc.createElement(key);
                    parameter.appendChild(doc.createTextNode(value));
                } else if (obj instanceof String[]) {
                    // Under key names, {"a","b"} becomes <names
                    // valueType="stringArray"><stringArray
                    // length="2"><data>a</data><data>b</data></stringArray></names>, the form
                    // parse reads back.
                    String[] value = (String[]) obj;
                    parameter = doc.createElement(key);
                    parameter.setAttribute("valueType", "stringArray"); //$NON-NLS-1$

                    org.w3c.dom.Element array = doc.createElement("stringArray"); //$NON-NLS-1$
                    array.setAttribute("length", String.valueOf(value.length)); //$NON-NLS-1$

                    for (int i = 0; i < value.length; i++) {
                        org.w3c.dom.Element data = doc.createElement("data"); //$NON-NLS-1$
                        data.appendChild(doc.createTextNode(value[i]));
                        array.appendChild(data);
                    }

                    parameter.appendChild(array);
                }
                else if (obj instanceof JSTHelperUser) {
                    final JSTHelperUser u = (JSTHelperUser)obj;
                    parameter = doc.createElement(key);
                    // A null or empty name or id is skipped, so a user with neither becomes an
                    // empty element.
                    if(u.getName() != null && u.getName().length() > 0)
                    {
                        org.w3c.dom.Element nameprop = doc.createElement("name"); //$NON-NLS-1$
                        nameprop.appendChild(doc.createTextNode(u.getName()));
                        parameter.appendChild(nameprop);
                    }
                    if(u.getId() != null && u.getId().length() > 0)
                    {
                        org.w3c.dom.Element idprop = doc.createElement("id"); //$NON-NLS-1$
                        idprop.appendChild(doc.createTextNode(u.getId()));
                        parameter.appendChild(idprop);
                    }
                }

                // Values of any other type, including the Map[] that parse produces, leave
                // parameter null, and nothing is written for them.
                if (parameter != null) {
                    unsignedBlock.appendChild(parameter);
                }
            }
        }

        try {
            return transform(doc);
        } catch (TransformerFactoryConfigurationError e) {
            // Each failure is logged with the toString text and rethrown unchecked, so the caller
            // gets no bytes.
            Activator.log(NLS.bind(LogMessages.errorTransforming, this), e);
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            Activator.log(NLS.bind(LogMessages.errorTransforming, this), e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            Activator.log(NLS.bind(LogMessages.errorTransforming, this), e);
            throw new RuntimeException(e);
        }
    }
    
    private String getText(Node node) {
        
        // Joins only direct text children: for <a>x<b>y</b>z</a> it returns "xz". CDATA sections
        // and nested text are skipped, and an element with no text gives "".
        String result = ""; //$NON-NLS-1$
        
        Node child = node.getFirstChild();
        
        while (child != null) {            
            if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                result = new StringBuilder(result).append(child.getNodeValue()).toString();
            }            
            child = child.getNextSibling();
        }
        
        return result;
    }
    
    /**
     * @param element
     * @return first child element of element. If no child elements, returns null.
     */
    private Element getFirstElement(Element element) {

        org.w3c.dom.Node child = element.getFirstChild();

        while (child != null) {
            // Whitespace text and comments before the first element are skipped.
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                return (org.w3c.dom.Element) child;
            }

            child = child.getNextSibling();
        }

        return null;
    }
    
    /**
     * @param arrayNode
     * @return the declared length of arrayNode, which may not exceed its number of child nodes.
     */
    private static int getArrayLength(Node arrayNode) {
        // A missing length attribute causes a NullPointerException and a non-numeric one a
        // NumberFormatException; parse catches neither.
        int length = Integer.parseInt(arrayNode.getAttributes().getNamedItem("length").getNodeValue()); //$NON-NLS-1$
        // Child nodes include whitespace text, so this only caps the size. With length 3,
        // "\n<data>a</data>\n" passes and yields {a, null, null}, while <data>a</data> alone is
        // rejected.
        if (length < 0 || length > arrayNode.getChildNodes().getLength()) {
            throw new IllegalArgumentException("Invalid array length: " + length); //$NON-NLS-1$
        }
        return length;
    }

    private void parse(byte[] data) {
        // The assert runs only when assertions are enabled.
        assert data != null && data.length > 0;


        org.w3c.dom.Document document = null;

        String xmlMessage = null;
        try {
            xmlMessage = new String(data,ENCODE);
        } catch (UnsupportedEncodingException e1) {
            // Not ideal, but try it with the default encoding
            xmlMessage = new String(data);
        }
        // Decoded text shorter than five characters makes substring throw
        // StringIndexOutOfBoundsException.
        if (!xmlMessage.substring(0,5).equalsIgnoreCase("<?xml")) { //$NON-NLS-1$
            // The prepended declaration names UTF-8, but the parser reads characters from a
            // Reader, so the declaration does not change how the text is decoded.
            xmlMessage = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(xmlMessage).toString(); //$NON-NLS-1$
        }
        
        try {
            StringReader reader = new StringReader(xmlMessage);
            
            /*
             * The builder is shared between instances and is not thread-safe.
             */
            
            synchronized(builder)
            {
                document = builder.parse(new InputSource(reader));
            }
            
            // The root must contain a child element; otherwise unsignedBlock is null and the next
            // line throws NullPointerException, which the catch blocks below do not handle.
            org.w3c.dom.Element unsignedBlock = getFirstElement(document.getDocumentElement());

            this.messageType = unsignedBlock.getNodeName();
            this.typeVersion = unsignedBlock.getAttribute("typeVersion"); //$NON-NLS-1$
            
            // DOM getAttribute returns an empty string for a missing attribute, so an absent
            // typeVersion falls back to TYPE_VERSION.
            if ((this.typeVersion == null) || (this.typeVersion.equals(""))) { //$NON-NLS-1$
                this.typeVersion = TYPE_VERSION;
            }
            
            org.w3c.dom.Node node = unsignedBlock.getFirstChild();
            while (node != null) {

                String value = null;
                // Only text nodes are skipped, so a comment child is stored too, under the key
                // #comment with value "". A repeated element name overwrites the earlier value.
                if (node.getNodeType() != org.w3c.dom.Node.TEXT_NODE) {
                    String key = node.getNodeName();

                    Node attr = (node.getAttributes() != null) ? node.getAttributes().getNamedItem("valueType") : null; //$NON-NLS-1$

                    if ((attr != null) && ("stringArray".equals(attr.getNodeValue()))) { //$NON-NLS-1$
                        Node child = node.getFirstChild();
                        while (child != null) {
                            // Only the first stringArray child is used; if there is none, nothing
                            // is stored for the key.
                            if (child.getNodeName().equals("stringArray")) { //$NON-NLS-1$
                                break;
                            }
                            child = child.getNextSibling();
                        }

                        if ((child != null) && (child.getAttributes() != null)) {
                            String[] values = new String[getArrayLength(child)];

                            int i = 0;
                            Node dataNode = child.getFirstChild();
                            // Children not named data are skipped, and filling stops at the
                            // declared length.
                            while (dataNode != null && i < values.length) {
                                if (dataNode.getNodeName().equals("data")) { //$NON-NLS-1$
                                    value = getText(dataNode);
                                    values[i] = value;
                                    i++;
                                }
                                dataNode = dataNode.getNextSibling();
                            }

                            map.put(key, values);
                        }
                        
                    } else if ((attr != null) && ("mapArray".equals(attr.getNodeValue()))) { //$NON-NLS-1$
                        
                        Node child = node.getFirstChild();
                        while (child != null) {
                            if (child.getNodeName().equals("mapArray")) { //$NON-NLS-1$
                                break;
                            }
                            child = child.getNextSibling();
                        }
                        
                        if ((child != null) && (child.getAttributes() != null)) { 
                            
                            // Expected form: <k valueType="mapArray"><mapArray
                            // length="1"><map><entry><name>a</name><value>1</value></entry></map></mapArray></k>,
                            // which stores k as a one-element Map[] holding {a=1}.
                            Map[] mapArray = new Map[getArrayLength(child)];

                            int count = 0;
                            Node dataNode = child.getFirstChild();
                            while (dataNode != null && count < mapArray.length) {
                                if (dataNode.getNodeName().equals("map")) { //$NON-NLS-1$
                                    
                                    Map next = new HashMap();
                                    
                                    Node entries = dataNode.getFirstChild();
                                    
                                    while (entries != null) {
                                        
                                        if (entries.getNodeName().equals("entry")) { //$NON-NLS-1$
                                            
                                            String entryName = null;
                                            String entryValue = null;
                                            
                                            Node e = entries.getFirstChild();
                                            
                                            while (e != null) {
                                                if (e.getNodeName().equals("name")) { //$NON-NLS-1$
                                                    entryName = getText(e);
                                                } else if (e.getNodeName().equals("value")) { //$NON-NLS-1$
                                                    entryValue = getText(e);
                                                }
                                                e = e.getNextSibling();
                                            }
                                            
                                            // An entry that lacks a name or a value is dropped,
                                            // and for a repeated name the last value wins.
                                            if (entryName != null && entryValue != null) {
                                                next.put(entryName, entryValue);
                                            }
                                        }
                                        
                                        entries = entries.getNextSibling();
                                    }
                                    
                                    mapArray[count] = next;
                                    count++;
                                }
                                
                                dataNode = dataNode.getNextSibling();
                            }
                            
                            this.map.put(key, mapArray);
                        }                        
                        
                    } else {
                        // Any other element is stored as a String built from its direct text.
                        map.put(key, getText(node));
                    }
                }
                node = node.getNextSibling();
            }
        } catch (org.xml.sax.SAXException e) {
            // The decoded message text is logged; the error is rethrown unchecked.
            Activator.log(NLS.bind(LogMessages.errorParsing, xmlMessage), e);
            throw new RuntimeException(e);
        } catch (java.io.IOException e) {
            Activator.log(NLS.bind(LogMessages.errorParsing, xmlMessage), e);
            throw new RuntimeException(e);
        }

        // A partnerId entry, whether parsed or passed in, is also stored under partnerID; the cast
        // requires a String, so an array stored under partnerId throws ClassCastException.
        if (map.containsKey("partnerId")) { //$NON-NLS-1$
            String value = (String) map.get("partnerId"); //$NON-NLS-1$
            map.put("partnerID", value); //$NON-NLS-1$
        }
    }
}
