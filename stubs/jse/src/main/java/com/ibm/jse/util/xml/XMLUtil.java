// Stand-in for the outside library's XML helper: only the members the client calls.
package com.ibm.jse.util.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtil {

	/**
	 * Escapes the five XML special characters; null gives an empty string.
	 */
	public static String escapeXML(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A new empty DOM document.
	 */
	public static Document createNewDocument() {
		try {
			return newBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses the file into a searchable document.
	 */
	public static SearchableNode loadDocument(File file) {
		try {
			return new SearchableNode(newBuilder().parse(file));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load " + file, e);
		}
	}

	/**
	 * Appends a new element to the parent (a document or an element); namespaceAware is unused here.
	 */
	public static Element createElementInDocument(Node parent, String name, boolean namespaceAware) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element element = doc.createElement(name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Writes the document to the file, indented if asked.
	 */
	public static void saveDocument(SearchableNode doc, File file, boolean indent) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			t.transform(new DOMSource(doc.getDocument()), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot save " + file, e);
		}
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}
}
