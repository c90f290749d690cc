package com.ibm.collaboration.realtime.orgtree;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes an org tree as XML: an <code>orgNode</code> element per node with its id, type, contact
 * id and name, holding its children; with "xmlIncludesLdapAttribs" the directory attributes too.
 */
public class XmlOrgTreeWriter {

	public void writeOrgTreeXml(OrgNode root, int indentSpaces, OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, "UTF-8"); //$NON-NLS-1$
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		boolean withAttribs = OrgTreeProps.getPropertyAsBoolean(OrgTreeProps.PROP_XML_INCLUDES_LDAP_ATTS, false);
		write(w, root, 0, Math.max(0, indentSpaces), withAttribs);
		w.flush();
		out.close();
	}

	private void write(Writer w, OrgNode node, int depth, int indentSpaces, boolean withAttribs) throws IOException {
		String indent = spaces(depth * indentSpaces);
		w.write(indent + "<orgNode id=\"" + escape(node.getId()) + "\" type=\"" + node.getType() + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (null != node.getContactId())
			w.write(" contactId=\"" + escape(node.getContactId()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (null != node.getName())
			w.write(" name=\"" + escape(node.getName()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		OrgNode[] children = node.getChildren();
		Map<String, Object> attribs = withAttribs ? node.getAttributes() : null;
		if (children.length == 0 && (null == attribs || attribs.isEmpty())) {
			w.write("/>\n"); //$NON-NLS-1$
			return;
		}
		w.write(">\n"); //$NON-NLS-1$
		if (null != attribs) {
			String attIndent = spaces((depth + 1) * indentSpaces);
			for (Map.Entry<String, Object> e : attribs.entrySet())
				w.write(attIndent + "<attribute name=\"" + escape(e.getKey()) + "\" value=\"" //$NON-NLS-1$ //$NON-NLS-2$
						+ escape(String.valueOf(e.getValue())) + "\"/>\n"); //$NON-NLS-1$
		}
		for (OrgNode child : children)
			write(w, child, depth + 1, indentSpaces, withAttribs);
		w.write(indent + "</orgNode>\n"); //$NON-NLS-1$
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(' ');
		return sb.toString();
	}

	private static String escape(String s) {
		if (null == s)
			return ""; //$NON-NLS-1$
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
