// Stand-in for the platform's provisioning manifest helper: merges two install manifests.
package com.ibm.rcp.provisioning.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProvisioningManifestUtils {

	/**
	 * Writes to target the current manifest with the entries of the new one merged in: a child
	 * element of the new root replaces the current child of the same name and id, else it is
	 * added. The target is a file URL.
	 */
	public static void merge(URL current, URL newer, URL target) throws IOException {
		try {
			doMerge(current, newer, target);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void doMerge(URL current, URL newer, URL target) throws Exception {
		Document cur = parse(current);
		Document add = parse(newer);
		Element curRoot = cur.getDocumentElement();
		NodeList children = add.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) children.item(i);
			Node imported = cur.importNode(e, true);
			Element old = find(curRoot, e);
			if (old != null) {
				curRoot.replaceChild(imported, old);
			} else {
				curRoot.appendChild(imported);
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(cur), new StreamResult(new File(target.toURI())));
	}

	private static Element find(Element root, Element like) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element e = (Element) children.item(i);
				if (e.getTagName().equals(like.getTagName()) && e.getAttribute("id").equals(like.getAttribute("id"))) {
					return e;
				}
			}
		}
		return null;
	}

	private static Document parse(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		InputStream in = url.openStream();
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}
}
