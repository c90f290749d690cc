// Stand-in for the outside library's XPath-searchable DOM document: only the members the client calls.
package com.ibm.jse.util.xml;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchableNode {

	private final Document document;

	private final XPath xpath = XPathFactory.newInstance().newXPath();

	public SearchableNode(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The first element the expression selects, or null.
	 */
	public Element selectElement(String xpathExpression) {
		NodeList nodes = selectNodes(xpathExpression);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	public NodeList selectNodes(String xpathExpression) {
		try {
			return (NodeList) xpath.evaluate(xpathExpression, document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(xpathExpression, e);
		}
	}
}
