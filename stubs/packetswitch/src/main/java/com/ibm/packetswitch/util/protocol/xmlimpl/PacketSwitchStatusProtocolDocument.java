// Stand-in for the media server's status protocol library, written from the client's calls.
package com.ibm.packetswitch.util.protocol.xmlimpl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ibm.packetswitch.util.protocol.VideoLayout;

/**
 * A status document of the media server. Each VideoLayout element names a user and a size, as
 * attributes or child elements userId, width and height.
 */
public class PacketSwitchStatusProtocolDocument {

	private final List<VideoLayout> videoLayouts = new ArrayList<VideoLayout>();

	public PacketSwitchStatusProtocolDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList nodes = doc.getElementsByTagName("VideoLayout");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			videoLayouts.add(new VideoLayout(value(e, "userId"), number(value(e, "width")), number(value(e, "height"))));
		}
	}

	public Collection getAllVideoLayout() {
		return new ArrayList<VideoLayout>(videoLayouts);
	}

	private static String value(Element e, String name) {
		if (e.hasAttribute(name))
			return e.getAttribute(name);
		NodeList children = e.getElementsByTagName(name);
		return children.getLength() > 0 ? children.item(0).getTextContent().trim() : null;
	}

	private static int number(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
