// Stand-in for the chat community server's org-tree service; the real one can't be had. Serves the toolkit stand-in's channels.
package communityserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The company's org tree, answered over a channel. The file holds orgNode elements (id, type,
 * contactId, name; attribute elements inside) nested as people report to each other; the outermost
 * holds the roots. Requests and answers are one UTF string each: the root (1, answered 2) with its
 * children, a node's children (3, answered 4), the chain of managers down to a contact (5,
 * answered 6) and the service's version (7, answered 8); a failure is answered -1 with its reason.
 */
class OrgTree {

	/** The channel service type of the org tree. */
	static final int SERVICE_TYPE = 0x80000059;
	static final String VERSION = "1.0";

	private final Element top;

	/** Reads the org file; with no file (null) every request is answered that there is no org tree. */
	OrgTree(InputStream in) throws IOException {
		if (in == null) {
			top = null;
			return;
		}
		try {
			top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("bad org file", e);
		} finally {
			in.close();
		}
	}

	/** The answer to one request: its type and data. */
	Object[] answer(short type, byte[] request) throws IOException {
		if (top == null)
			return reply(-1, "no org tree on this server");
		String arg = request.length == 0 ? "" : new DataInputStream(new ByteArrayInputStream(request)).readUTF();
		switch (type) {
		case 1:
			return reply(2, xml(top, 1));
		case 3: {
			Element node = find(top, "id", arg);
			return node == null ? reply(-1, "no org node " + arg) : reply(4, xml(node, 1));
		}
		case 5: {
			Element node = find(top, "contactId", arg);
			if (node == null)
				return reply(-1, "no contact " + arg + " in the org tree");
			// from the top down: each manager holding only the next
			String chain = xml(node, 0);
			for (Node p = node.getParentNode(); p instanceof Element; p = p.getParentNode())
				chain = open((Element) p) + attributes((Element) p) + chain + "</orgNode>";
			return reply(6, chain);
		}
		case 7:
			return reply(8, VERSION);
		default:
			return reply(-1, "unknown request " + type);
		}
	}

	private static Element find(Element e, String attr, String value) {
		if (value.equals(e.getAttribute(attr)))
			return e;
		for (Element c : children(e, "orgNode")) {
			Element found = find(c, attr, value);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The node with its attributes and its nodes down to the depth. */
	private static String xml(Element e, int depth) {
		StringBuilder b = new StringBuilder(open(e)).append(attributes(e));
		if (depth > 0)
			for (Element c : children(e, "orgNode"))
				b.append(xml(c, depth - 1));
		return b.append("</orgNode>").toString();
	}

	private static String open(Element e) {
		StringBuilder b = new StringBuilder("<orgNode");
		for (String a : new String[] { "id", "type", "contactId", "name" })
			if (e.hasAttribute(a))
				b.append(' ').append(a).append("=\"").append(escape(e.getAttribute(a))).append('"');
		return b.append('>').toString();
	}

	private static String attributes(Element e) {
		StringBuilder b = new StringBuilder();
		for (Element a : children(e, "attribute"))
			b.append("<attribute name=\"").append(escape(a.getAttribute("name"))).append("\" value=\"")
					.append(escape(a.getAttribute("value"))).append("\"/>");
		return b.toString();
	}

	private static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				list.add((Element) n);
		return list;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One UTF string; one too long for that goes as its length and bytes. */
	private static Object[] reply(int type, String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length <= 0xFFFF && text.indexOf('\0') < 0) {
			out.writeUTF(text);
		} else {
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		return new Object[] { (short) type, b.toByteArray() };
	}
}
