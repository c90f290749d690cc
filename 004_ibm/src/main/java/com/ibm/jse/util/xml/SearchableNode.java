package com.ibm.jse.util.xml;

import com.ibm.jse.util.xpath.InvalidXPathExpressionException;
import com.ibm.jse.util.xpath.XPathService;
import com.ibm.jse.util.xpath.XPathServiceFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 
 * SearchableNode class defines search services that can be called upon a message, element or a document 
 * 
 */
public class SearchableNode
	{



	/**
	 * One of document and node comes from the constructor. The document is derived from the node
	 * when first needed.
	 */
	private Document document;
	private Node node;

	private XPathService xpSvc ;

	public SearchableNode(Document document)
	{
		this.document = document;
		this.node = document;
	}
	
	/**
	 * @param node
	 * @param xpSvc
	 */
	public SearchableNode(Node node, XPathService xpSvc) {
		// The document is derived lazily. A null xpSvc is replaced on first use by one created for
		// the owner document.
		super();
		this.node = node;
		this.xpSvc = xpSvc;
	}


	/**
	 * This method give clients a means to cleanup external references 
	 *
	 */
	public void destroy() {

		// After this call getDocument throws NullPointerException, so the instance cannot be
		// reused.
		node = null;
		document = null;

		xpSvc = null;

	}


	public XPathService getXPathService() {

		// Created once for the whole document and shared by every select call.
		if (xpSvc == null) {
			xpSvc = XPathServiceFactory.INSTANCE.createXPathService(getDocument());
		}
		return xpSvc;

	}



	public Document getDocument() {
		if (document == null) {
			// A Document has no owner document, so it stands for itself.
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				document = (Document) node;
			} else {
				document = node.getOwnerDocument();
			}
		}
		return document;
	}

	public Node getNode() {
		return node;
	}

	
	/**
	 * Evaluate a XPath expression in the context of a given node
	 * @param context
	 * @param xpathExpression
	 * @return
	 */
	public Element selectElement(Element context, String xpathExpression) {
		return getXPathService().selectElement(context,xpathExpression);
	}

	/**
	 * Evaluate a XPath expression
	 * @param xpathExpression
	 * @return
	 */
	public Element selectElement(String xpathExpression)
		throws InvalidXPathExpressionException {
			return getXPathService().selectElement(xpathExpression);
	}
	
	/**
	 * Evaluate a XPath expression in the context of a given node
	 * @param context
	 * @param xpathExpression
	 * @return
	 */
	public Node selectNode(Node context, String xpathExpression)
		throws InvalidXPathExpressionException {
		return getXPathService().selectNode(context,xpathExpression);
	}
	
	/**
	 * Evaluate a XPath expression 
	 * @param xpathExpression
	 * @return Node
	 */
	public Node selectNode(String xpathExpression)
		throws InvalidXPathExpressionException {
		return getXPathService().selectNode(xpathExpression);
	}	
	
	/**
	 * Evaluate a XPath expression in the context of a given node 
	 * @param context
	 * @param xpathExpression
	 * @return NodeList
	 */
	public NodeList selectNodes(Node context, String xpathExpression)
		throws InvalidXPathExpressionException {
		return getXPathService().selectNodes(context,xpathExpression);
	}
	
	/**
	 * Evaluate a XPath expression 
	 * @param xpathExpression
	 * @return docList
	 */	
	public NodeList selectNodes(String xpathExpression)
		throws InvalidXPathExpressionException {
		return getXPathService().selectNodes(xpathExpression);
	}




	/**
	 * Evaluate a XPath expression in the context of a given node
	 * @param context
	 * @param xpathExpression
	 * @return String of a node's text
	 */
	public String selectNodeText(Node context, String xpathExpression)
	throws InvalidXPathExpressionException {
		return getXPathService().selectNodeText(context,xpathExpression);
	}
	
	/**
	 * Evaluate a XPath expression 
	 * @param xpathExpression
	 * @return String of a node's text
	 */	
	public String selectNodeText(String xpathExpression)
	throws InvalidXPathExpressionException {
		return getXPathService().selectNodeText(xpathExpression);
	}
	
	
	/**
	 * Set the node's value
	 * @param xpathExpression
	 * @param value
	 * @throws InvalidXPathExpressionException
	 */
	public void setNodeValue(String xpathExpression, String value) 
			throws InvalidXPathExpressionException {
				
		// This local shadows the field. A missing node throws instead of being ignored.
		Node node = getXPathService().selectNode(xpathExpression);

		if ( node == null )
			throw new InvalidXPathExpressionException("Unable to find node with path:" + xpathExpression);

		// The path should select an attribute or text node, since DOM ignores a new value set on
		// an element.
		node.setNodeValue(value);
	}	
	
	
	/** xml utils **/
	
	public Attr createAttribute(String name) throws DOMException {
		return getDocument().createAttribute(name);
	}
	
	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return getDocument().createElementNS(namespaceURI, qualifiedName);
	}
	
	
	public Text createTextNode(String data) {
		return  getDocument().createTextNode(data);
	}
	
	public String getXMLContentAsString() {
		return XMLUtil.serialize(getDocument());
	}
	
	public String toString() {
		return "xml:\n" + getXMLContentAsString();
	}


	/**
	 * @param prefix
	 * @param namespace
	 * 
	 * This is useful when a recipient of this instance 
	 * would like to add a namepsace prefix 
	 */
	public void addPrefix(String prefix, String namespace) {

		// Declaring the prefix on the root element puts it in scope for the whole document. An
		// existing binding for the prefix is replaced.
		this.getDocument().getDocumentElement().setAttribute("xmlns:" + prefix, namespace);

	}




}
