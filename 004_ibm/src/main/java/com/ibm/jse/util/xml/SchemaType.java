/*
 * Holds a schema type's qualified name and the DOM node that defines it; toString appends the
 * name, prefix and namespace, then the serialized definition or its error message, skipping any
 * null part.
 */
package com.ibm.jse.util.xml;

import org.apache.xml.utils.QName;
import org.w3c.dom.Node;

public class SchemaType {

	public QName qname;
	public Node typeDefinition;

	public String toString() {

		StringBuffer buffer = new StringBuffer();

		if (qname != null) {
			buffer.append("\nname: '" + qname.getLocalName() + "'\n");
			buffer.append("prefix: '" + qname.getPrefix() + "'\n");
			buffer.append("ns: '" + qname.getNamespace() + "'\n\n");
		}

		if (typeDefinition != null) {

			try {
				buffer.append("--- xml ----\n" + XMLUtil.serialize(typeDefinition) + "\n\n");
			} catch (Exception e) {
				buffer.append(e.getMessage());
			}

		}

		return super.toString() + buffer.toString();
	}
}
