package com.ibm.rcp.swt.dnd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * XMLTransfer is a class for transferring a list of URIDescriptor objects
 * between applications. The descriptors are written as an XML "feed" document
 * containing one "entry" (with "id" and "title") per descriptor.
 */
public class XMLTransfer extends ByteArrayTransfer {
	/**
	 * Single shared instance returned by getInstance(). The constructor is protected, so
	 * subclasses can still create their own.
	 */
	private static final XMLTransfer _instance = new XMLTransfer();

	private static final String FEED_TAG_NAME = "feed";  //$NON-NLS-1$
	private static final String ENTRY_TAG_NAME = "entry";  //$NON-NLS-1$
	private static final String ID_TAG_NAME = "id";  //$NON-NLS-1$
	private static final String TITLE_TAG_NAME = "title";  //$NON-NLS-1$
	
	private static final String TYPENAME = "XMLData"; //$NON-NLS-1$
	/**
	 * Registered once per class load under TYPENAME. getTypeIds and getTypeNames return
	 * one-element arrays in the same order, so the id pairs with the name.
	 */
	private static final int TYPEID = registerType(TYPENAME);
	
	private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder documentBuilder = null;
	private Transformer transformer = null;
	
	/**
	 * Constructor used in getInstance()
	 */
	protected XMLTransfer() {		
		super();
		
		// A failure here is only printed. The factory keeps its defaults and the next block still
		// builds the parser.
		try {
			// do not resolve external entities or DTDs in transferred data
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			documentBuilderFactory.setExpandEntityReferences(false);
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		
		// Errors are only printed; documentBuilder or transformer then stays null.
		try {
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (TransformerFactoryConfigurationError e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Calling the superclass method with the given byte[].
	 * @param document
	 * 		This parameter is the document to be set.
	 * @param transferData
	 * 	    the platform specific transfer data
	 */
	protected void javaToNativeXML(Object document, TransferData transferData) {
		// Null data, an unsupported type or anything that is not a DOM Document is ignored, and
		// nothing is written to transferData.
		if (document == null || !isSupportedType(transferData))
			return;
		
		if (!(document instanceof Document))
			return;
		
		String s = writeDocumentToString((Document) document);
		if (s == null)
			return;
		
		try {
			// The bytes are UTF-8 to match the transformer's default output encoding. That way the
			// XML declaration and the actual bytes agree when the receiver parses them.
			super.javaToNative(s.getBytes("UTF-8"), transferData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the incoming data into a Document.
	 * @param transferData
	 * 		Transferd data
	 * @return
	 * 		the parsed Document, or null if there is no data
	 */
	protected Object nativeToJavaXML(TransferData transferData) {
		Document document = null;
		
		if (isSupportedType(transferData)) {
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			
			// A missing or empty buffer yields null rather than a parse error.
			if (buffer == null || buffer.length == 0)
				return null;
			
			// Parse errors are only printed, and the method then returns null.
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				document = documentBuilder.parse(bais);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return document;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.ByteArrayTransfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
	 */
	protected void javaToNative(Object data, TransferData transferData) {
		if (data == null || !isSupportedType(transferData))
			return;
		
		if (!(data instanceof List))
			return;
		
		// Every element must be a URIDescriptor; any other element type throws ClassCastException
		// in generateEntries.
		List feedList = (List) data;
		Document document = getNewDocument();

		// Builds <feed><entry><id>uri</id><title>label</title></entry>...</feed>. An empty list
		// still produces an empty feed element.
		Element feedTag = document.createElement(FEED_TAG_NAME);
		document.appendChild(feedTag);
		
		generateEntries(document, feedTag, feedList);
		javaToNativeXML(document, transferData);
	}

	/**
	 * Adds an entry element to the feed for each URI descriptor.
	 * @param document
	 * 		This parameter is the document to be inserted.
	 * @param feedTag
	 * 		This parameter is a new element is representing a group of entries.
	 * @param feedList
	 * 		This parameter is a list of URI descriptors.
	 */
	private void generateEntries(Document document, Element feedTag, List feedList) {
		for (Iterator iterator = feedList.iterator(); iterator.hasNext();) {
			URIDescriptor uriDescriptor = (URIDescriptor) iterator.next();
			// Descriptors without a URI are skipped, so the feed can hold fewer entries than the
			// list.
			if (uriDescriptor.uri == null)
				continue;

			Element entry = document.createElement(ENTRY_TAG_NAME);
			Element id = document.createElement(ID_TAG_NAME);
			Text uri = document.createTextNode(uriDescriptor.uri.toString());
			feedTag.appendChild(entry);
			entry.appendChild(id);
			id.appendChild(uri);

			// The title element is always written, empty when the label is null, so readers always
			// find one per entry.
			Element title = document.createElement(TITLE_TAG_NAME);
			entry.appendChild(title);
			if (uriDescriptor.label != null)
				title.appendChild(document.createTextNode(uriDescriptor.label));
		}
	}
	
	/**
	 * Converts the incoming data into URI descriptors.
	 * @param transferData
	 * 		Transferd data
	 * @return
	 * 		URIDescriptor[] list, or null if there is no data
	 */
	protected Object nativeToJava(TransferData transferData) {
		URIDescriptor uriList[] = null;
		
		if (isSupportedType(transferData)) {
			Document document = (Document) nativeToJavaXML(transferData);
			if (document == null) 
				return null;
			
			uriList = parseEntries(document);
		}
		
		return uriList;
	}
	/**
	 * Parse XML document
	 * @param document
	 * 		This parameter is the document to be parsed.
	 * @return
	 * 		URIDescriptor[] list
	 */
	private URIDescriptor[] parseEntries(Document document) {
		NodeList entryNodes = document.getElementsByTagName(ENTRY_TAG_NAME);
		// When there are no entries the result is a zero-length array.
		if (entryNodes == null)
			return null;
		
		// Sized to all entry elements. An entry whose id has no text leaves its slot null, so
		// callers must accept null elements.
		URIDescriptor uriList[] = new URIDescriptor[entryNodes.getLength()];
		for (int i = 0; i < entryNodes.getLength(); i++) {
			Node entryNode = entryNodes.item(i);
			if (entryNode.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			Element entryElement = (Element) entryNode;
			// An entry without an id element is skipped and its slot stays null.
			Element id = (Element) entryElement.getElementsByTagName(ID_TAG_NAME).item(0);
			if (id == null)
				continue;
			Node uriNode = id.getFirstChild();
			
			// Only the first child is read, so the URI is expected as a single text node.
			if (uriNode == null || uriNode.getNodeValue() == null || uriNode.getNodeValue().length() == 0)
				continue;
			
			uriList[i] = new URIDescriptor();
			
			try {
				// If the URI does not parse, the descriptor stays in the array with a null uri and
				// may still get a label.
				uriList[i].uri = new URI(uriNode.getNodeValue());
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			// The title is optional; a missing or empty title leaves the label null.
			Element title = (Element) (entryElement.getElementsByTagName(TITLE_TAG_NAME).item(0));
			if (title != null) {
				Node label = title.getFirstChild();
				if (label != null)
					uriList[i].label = label.getNodeValue();
			}
		}
		
		return uriList;
	}
	
	/**
	 * returns a new Document
	 * @return
	 * 		A new Document object.
	 */
	protected Document getNewDocument() {
		return documentBuilder.newDocument();
	}
	
	protected String writeDocumentToString(Document document) {
		String xmlString = null;		
		StringWriter stringWriter = new StringWriter();
		
		try {
			transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
		} catch (TransformerException e) {
			e.printStackTrace();
			// Returns null when serialization fails, and javaToNativeXML then writes nothing.
			return null;
		}
		
		xmlString = stringWriter.toString();
		return xmlString;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
	 */
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
	 */
	public String[] getTypeNames() {
		return new String[] { TYPENAME };
	}
	
	/**
	 * Returns the singleton instance of the XMLTransfer class.
	 * @return
	 * 		the singleton instance of the XMLTransfer class
	 */
	public static Transfer getInstance() {
		return _instance;
	}
}
