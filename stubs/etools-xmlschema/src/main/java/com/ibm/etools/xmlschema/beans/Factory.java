// Stand-in for the XML schema bean library: creates, loads and saves documents of beans.
package com.ibm.etools.xmlschema.beans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Bean classes are looked up by type name in the package set by setPackageName, or else in the
 * package of the factory class. A document that cannot be read, or whose root has another name,
 * loads as null.
 */
public class Factory {

	private String packageName;

	private String xsdFileName;

	private String encoding;

	private String encodingTag;

	private Document document;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	String getPackageName() {
		return packageName;
	}

	public void setXSDFileName(String xsdFileName) {
		this.xsdFileName = xsdFileName;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setEncodingTag(String encodingTag) {
		this.encodingTag = encodingTag;
	}

	/**
	 * Starts a new document whose root element is typeName.
	 */
	public ComplexType createRootDOMFromComplexType(String typeName, String nameSpaceURI) {
		document = newDocument();
		Element root = document.createElement(typeName);
		document.appendChild(root);
		return (ComplexType) wrap(root);
	}

	/**
	 * Creates an element of the current document, not yet placed in it.
	 */
	public ComplexType createDOMElementFromComplexType(String typeName, String nameSpaceURI) {
		if (document == null) {
			document = newDocument();
		}
		return (ComplexType) wrap(document.createElement(typeName));
	}

	public BaseType loadDocument(String rootTagName, String fileName) {
		return loadDocument(rootTagName, new InputSource(new File(fileName).toURI().toString()));
	}

	public BaseType loadDocument(String rootTagName, InputSource source) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(source);
			Element root = doc.getDocumentElement();
			if (!rootTagName.equals(BaseType.nameOf(root))) {
				return null;
			}
			document = doc;
			return wrap(root);
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the current document to fileName.
	 */
	public void save(String fileName) {
		if (document == null) {
			return;
		}
		Element root = document.getDocumentElement();
		if (xsdFileName != null && root != null) {
			root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation", xsdFileName);
		}
		String tag = encodingTag != null ? encodingTag : (encoding != null ? encoding : "UTF-8");
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, tag);
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(document), new StreamResult(out));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save " + fileName, e);
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot save " + fileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	private BaseType wrap(Element element) {
		return BaseType.wrap(element, BaseType.nameOf(element), this, getClass());
	}

	static Document newDocument() {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return db.newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
