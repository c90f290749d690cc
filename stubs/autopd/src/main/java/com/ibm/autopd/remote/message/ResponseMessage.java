// Stand-in for the AutoPD collector library's messages: written from its callers.
package com.ibm.autopd.remote.message;

import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The answer to a collector's question, read from XML:
 * {@code <response action="..."><input value="..."/>...</response>}.
 */
public class ResponseMessage {

	private final Properties properties;
	private final Vector inputs = new Vector();

	public ResponseMessage(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		properties = attributes(root);
		NodeList list = root.getElementsByTagName("input"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			inputs.add(new InputField(attributes((Element) list.item(i))));
		}
	}

	private static Properties attributes(Element element) {
		Properties props = new Properties();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			props.setProperty(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		return props;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public Vector getInputs() {
		return inputs;
	}
}
