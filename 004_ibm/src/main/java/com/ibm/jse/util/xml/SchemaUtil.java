/*
 * Maps elements and attributes of an XML instance document to their type definitions in an XSD
 * schema wrapped by a SearchableNode, by building XPath queries with the xsdDefault prefix and
 * retrying with xsd2Default when nothing matches. Resolution starts at a global element
 * declaration for the root, then finds each child or attribute declaration inside the parent's
 * type definition, so parents must be resolved before children. The recursive resolveType fills a
 * caller-supplied node-to-type map. Several steps change the schema DOM: they declare
 * xmlns:xsdDefault on its root and name anonymous types.
 */
package com.ibm.jse.util.xml;

import com.ibm.jse.util.logging.LogManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xml.utils.QName;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The schema util provides access to the XSD schema file
 *
 */
public class SchemaUtil {

	private static Logger logger = LogManager.INSTANCE.getLogger(SchemaUtil.class);

	/**
	 * Selector values for derivedFrom's typeOfDerivation argument; only DERIVATION_RESTRICTION is
	 * acted on there.
	 */
	public static final String DERIVATION_RESTRICTION = "DERIVATION_RESTRICTION";
	public static final String DERIVATION_EXTENSION = "DERIVATION_EXTENSION";
	public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	public static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Treated like XML_SCHEMA_NAMESPACE when deciding that a type is built in and needs no lookup.
	 */
	public static final String ALT_XML_SCHEMA_NAMESPACE = "http://www.w3.org/2000/10/XMLSchema";

	/**
	 * @return the prefix bound to the given namespace, declaring the default prefix if none is bound
	 */
	public static String getXMLSchemaPrefixAndCreateIfDoestExist(Element schemaDocument, String schemaNameSpace,
			String defaultPrefix2CreatedIfPrefixDoesNotExist) {

		// Returned unchanged when no attribute binds the namespace, after being declared below.
		String prefix = defaultPrefix2CreatedIfPrefixDoesNotExist;
		NamedNodeMap elementList = null;
		elementList = schemaDocument.getAttributes();

		boolean prefixFound = false;

		// Every attribute is scanned without stopping, so if several prefixes are bound to the
		// same namespace the last one wins; a plain xmlns default declaration has no colon and
		// never matches.
		for (int i = 0; i < elementList.getLength(); i++)

		{
			// --- check the prefix of the given namespace
			if (elementList.item(i).getNodeName().indexOf("xmlns:") != -1) {
				if (elementList.item(i).getNodeValue().equals(schemaNameSpace)) {
					int index = elementList.item(i).getNodeName().indexOf(":");
					// For xmlns:xs bound to the schema namespace this yields "xs".
					prefix = elementList.item(i).getNodeName().substring(index + 1);
					prefixFound = true;
				}
			}

		}
		if (!prefixFound) {

			schemaDocument.setAttribute("xmlns:" + defaultPrefix2CreatedIfPrefixDoesNotExist, schemaNameSpace);

		}
		return prefix;
	}

	/**
	 * Resolves the schema types of the element, its attributes and its descendants into the cache
	 *
	 */

	public static void resolveType(Element rootElement, SearchableNode schema, Map node2TypeCache) {

		// The cache is keyed by DOM node, so a root already resolved by its parent's pass is not
		// looked up again.
		SchemaType rootType = (SchemaType) node2TypeCache.get(rootElement);

		if (rootType == null) {
			// A null parent type makes the lookup treat the element as a global declaration.
			rootType = resolveType(rootElement, schema, (SchemaType) null);
			node2TypeCache.put(rootElement, rootType);
		}

		for (int x = 0; x < rootElement.getAttributes().getLength(); x++) {

			Attr currentAttr = (Attr) rootElement.getAttributes().item(x);
			String nodeName = currentAttr.getNodeName();
			// Namespace declarations and schemaLocation attributes are not declared in the schema,
			// so they are skipped rather than looked up.
			if (nodeName.indexOf("xmlns") == -1 && nodeName.indexOf("schemaLocation") == -1) {

				SchemaType type = resolveType(currentAttr, schema, rootType);
				node2TypeCache.put(currentAttr, type);
			}
		}

		for (int x = 0; x < rootElement.getChildNodes().getLength(); x++) {

			Node currentNode = rootElement.getChildNodes().item(x);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {

				Element currentElement = (Element) currentNode;
				// The child is resolved against its parent's type and cached first, so the
				// recursive call below finds it in the map and only walks its attributes and
				// children.
				SchemaType type = resolveType(currentElement, schema, rootType);

				node2TypeCache.put(currentElement, type);

				SchemaUtil.resolveType(currentElement, schema, node2TypeCache);
			}
		}
	}

	public static boolean isXSDNativePrimitiveType(String typeName) {

		// Compares the bare local name only, so "xs:string" returns false; names outside this list
		// return false as well.
		if (typeName.equals("string") || typeName.equals("int") || typeName.equals("integer") || typeName.equals("boolean")
				|| typeName.equals("anyURI") || typeName.equals("time") || typeName.equals("date")
				|| typeName.equals("dateTime") || typeName.equals("byte") || typeName.equals("decimal")
				|| typeName.equals("long") || typeName.equals("negativeInteger")
				|| typeName.equals("nonNegativeInteger") || typeName.equals("nonPositiveInteger")
				|| typeName.equals("positiveInteger") || typeName.equals("short") || typeName.equals("unsignedLong")
				|| typeName.equals("unsignedInt") || typeName.equals("unsignedShort") || typeName.equals("unsignedByte")
				|| typeName.equals("base64Binary") || typeName.equals("hexBinary") || typeName.equals("duration")
				|| typeName.equals("float") || typeName.equals("double") || typeName.equals("gDay") || typeName.equals("gMonth")
				|| typeName.equals("gMonthDay") || typeName.equals("gYear") || typeName.equals("gYearMonth")) {
			return true;
		}

		return false;
	}

	public static SchemaType resolveType(Element element, SearchableNode schema, SchemaType parentType) {

		// An xsi:type attribute overrides both the global declaration and the parent's content
		// model.
		if (element.hasAttributeNS(SchemaUtil.XML_SCHEMA_INSTANCE_NAMESPACE, "type")) {
			return getXSITypeInfo(element, schema);
		}

		// top level must be an element
		if (parentType == null) {

			// The XPath paths here use the xsdDefault prefix, so it is bound on the schema root if
			// absent, which changes the schema document.
			if (!schema.getDocument().getDocumentElement().hasAttribute("xmlns:xsdDefault")) {
				schema
						.getDocument()
						.getDocumentElement()
						.setAttribute("xmlns:xsdDefault", SchemaUtil.XML_SCHEMA_NAMESPACE);
			}

			// The element's full node name is matched against @name, so for an instance element
			// "order" the path is /xsdDefault:schema/xsdDefault:element[@name='order'].
			String path = "/xsdDefault:schema/xsdDefault:element[@name='" + element.getNodeName() + "']";

			Node matchedElement = schema.selectNode(path);
			if (matchedElement == null) {
				path = "/xsd2Default:schema/xsd2Default:element[@name='" + element.getNodeName() + "']";
				matchedElement = schema.selectNode(path);
				if (matchedElement == null) {
					throw new IllegalArgumentException("element declaration was not found under the schema element");
				}
			}

			return getType(element.getNodeName(), schema, matchedElement);

		} else {
			String typeOfNode = "element";
			return getType(element, schema, parentType, typeOfNode);

		}
	}

	private static SchemaType getXSITypeInfo(Element element, SearchableNode schema) {

		// The type's prefix is resolved against the schema node, not against the instance element
		// that carries xsi:type.
		String xsiType = element.getAttributeNS(XML_SCHEMA_INSTANCE_NAMESPACE, "type");

		SchemaType schemaType = getType(schema, xsiType);

		return schemaType;

	}

	private static SchemaType getType(Node node, SearchableNode schema, SchemaType parentType, String typeOfNode) {
		// Child lookups search inside the parent's definition, so a parent whose type is built in
		// or was not found cannot resolve its children.
		if (parentType == null || parentType.typeDefinition == null) {
			throw new IllegalArgumentException(
					"parent or parent type definition of '" + node.getLocalName() + "' cannot be null");
		}

		if (typeOfNode.equals("attribute")) {
			if (node.getNodeName().indexOf("xmlns") > -1) {
				return null;
			}
		}

		if (!schema.getDocument().getDocumentElement().hasAttribute("xmlns:xsdDefault")) {
			schema
					.getDocument()
					.getDocumentElement()
					.setAttribute("xmlns:xsdDefault", SchemaUtil.XML_SCHEMA_NAMESPACE);
		}

		// The .// axis searches every descendant of the parent definition, so declarations nested
		// in sequences or choices are found, and the first match is taken.
		String path = ".//xsdDefault:" + typeOfNode + "[@name='" + node.getNodeName() + "']";

		Node matchedElement = schema.selectNode(parentType.typeDefinition, path);
		if (matchedElement == null) {
			path = ".//xsd2Default:" + typeOfNode + "[@name='" + node.getNodeName() + "']";
			matchedElement = schema.selectNode(parentType.typeDefinition, path);
			if (matchedElement == null) {
				throw new IllegalArgumentException(
						"the " + typeOfNode + ": '" + node.getNodeName() + "' could not be found, under type: '"
								+ parentType.qname.getLocalName() + "' and namespace: '" + parentType.qname.getNamespace()
								+ "'");
			}
		}

		return getType(node.getNodeName(), schema, matchedElement);
	}

	public static SchemaType resolveType(Attr attr, SearchableNode schema, SchemaType parentType) {

		String typeOfNode = "attribute";

		return SchemaUtil.getType(attr, schema, parentType, typeOfNode);

	}

	public static SchemaType getType(String name, SearchableNode schema, Node matchedElement) {

		SchemaType schemaType = null;

		// A declaration either names its type in @type or embeds an anonymous complexType or
		// simpleType child; with neither, null is returned.
		String prefixedType = schema.selectNodeText(matchedElement, "@type");

		if (prefixedType == null) {
			// didn't find any prefixedType info - try to create it from an embedded complex type
			Element embeddedType =
					(Element) schema.selectNode(matchedElement, "./xsdDefault:complexType | ./xsdDefault:simpleType");

			if (embeddedType == null) {
				embeddedType =
						(Element) schema.selectNode(matchedElement, "./xsd2Default:complexType | ./xsd2Default:simpleType");
			}

			if (embeddedType != null) {
				// An anonymous type is named after its element, so element "order" gives
				// "orderType"; the name attribute is written into the schema DOM, so later queries
				// see it.
				String typeName = name + "Type";

				// add the "name" attribute to the type definition
				embeddedType.setAttribute("name", typeName);
				String nameSpace = null;

				// When the wrapped node is not a document, it must carry the targetNamespace
				// attribute, or getNamedItem yields null.
				if (schema.getNode().getNodeType() == Node.DOCUMENT_NODE)
					nameSpace = schema.getDocument().getDocumentElement().getAttribute("targetNamespace");
				else
					nameSpace =
							schema.getNode().getAttributes().getNamedItem("targetNamespace").getNodeValue();

				schemaType = new SchemaType();
				schemaType.qname = new QName(nameSpace, typeName);
				schemaType.typeDefinition = embeddedType;
			}
		} else {
			// this is the typical path since there is a named prefixedType
			schemaType = SchemaUtil.getType(schema, prefixedType);

		}

		return schemaType;
	}

	private static SchemaType getType(SearchableNode schema, String prefixedType) {

		SchemaType schemaType = new SchemaType();
		// The prefix is resolved against the node the SearchableNode wraps.
		schemaType.qname = getTypeFromPrefixedString(schema.getNode(), prefixedType);

		// Types in either XML Schema namespace are built in, so typeDefinition stays null for
		// them.
		if (!schemaType.qname.getNamespace().equals(XML_SCHEMA_NAMESPACE)
				&& !schemaType.qname.getNamespace().equals(ALT_XML_SCHEMA_NAMESPACE)) {

			// look up a named top level type definition
			String path;
			// The lookup matches the local name only and ignores the qualified name's namespace.
			path =
					"//xsdDefault:schema/xsdDefault:complexType[@name='"
							+ schemaType.qname.getLocalName()
							+ "'] | /xsdDefault:schema/xsdDefault:simpleType[@name='"
							+ schemaType.qname.getLocalName()
							+ "']";

			schemaType.typeDefinition = schema.selectNode(schema.getNode(), path);
			if (schemaType.typeDefinition == null) {
				path =
						"//xsd2Default:schema/xsd2Default:complexType[@name='"
								+ schemaType.qname.getLocalName()
								+ "'] | /xsd2Default:schema/xsd2Default:simpleType[@name='"
								+ schemaType.qname.getLocalName()
								+ "']";
				if (logger.isLoggable(Level.FINE))
					logger.fine("getType: path: " + path);
				// If this query also fails, the returned type has a qname but a null
				// typeDefinition.
				schemaType.typeDefinition = schema.selectNode(schema.getNode(), path);
			}
		}

		return schemaType;
	}

	/**
	 * Splits a prefixed type name into a qualified name, an unprefixed name is taken as an XML schema type
	 * 
	 * @param document
	 * @param prefixedType
	 * @return
	 */
	public static QName getTypeFromPrefixedString(Node document, String prefixedType) {

		if (prefixedType == null)
			throw new IllegalArgumentException("prefixedType cannot be null");

		// Only the first colon splits, so "tns:Order" gives prefix "tns" and local name "Order".
		int index = prefixedType.indexOf(":");
		String prefix = null;
		String typeName = null;
		String namespace = null;

		// An unprefixed name such as "string" is taken as the XML Schema built-in type, with the
		// xsdDefault prefix.
		if (index == -1) {
			prefix = "xsdDefault";
			typeName = prefixedType;
			namespace = XML_SCHEMA_NAMESPACE;

			QName name = new QName(namespace, prefix, typeName);

			return name;
		} else {
			prefix = prefixedType.substring(0, index);
			typeName = prefixedType.substring(index + 1);

			namespace = XMLUtil.getNameSpace(prefix, document);

			QName name = new QName(namespace, prefix, typeName);

			return name;
		}
	}

	public static boolean derivedFrom(
		SchemaType currentSchemaType,
		SearchableNode schema,
		String namespaceDeriveFrom,
		String typeNameDeriveFrom,
		String typeOfDerivation) {

		boolean isDerivedFrom = false;

		// Built-in types and unresolved types have no definition to inspect, so they count as not
		// derived.
		if (currentSchemaType.typeDefinition == null) {
			return false;
		}

		// Any other typeOfDerivation value, including DERIVATION_EXTENSION, falls through and
		// returns false.
		if (DERIVATION_RESTRICTION.equals(typeOfDerivation)) {

			// Only a restriction that is a direct child of the type definition is checked, one
			// level deep; for a simpleType restricting base "xsd:string" with xsd bound to the
			// schema namespace, asking for that namespace and "string" returns true.
			String baseTypeString =
					schema.selectNodeText(currentSchemaType.typeDefinition, "./xsdDefault:restriction/@base");

			if (baseTypeString == null) {
				return false;
			}

			// The base prefix is resolved against the schema's owner document.
			QName baseType =
					getTypeFromPrefixedString(currentSchemaType.typeDefinition.getOwnerDocument(), baseTypeString);

			if ((baseType.getLocalName().equals(typeNameDeriveFrom))
					&& (baseType.getNamespace().equals(namespaceDeriveFrom))) {
				isDerivedFrom = true;
			}
		}

		return isDerivedFrom;
	}

	public static String[] getLexicalEnumeration(Node typeDefinition, SearchableNode node) {

		try {

			// All enumeration values anywhere under the definition are collected in document
			// order; none found gives an empty array.
			NodeList enumeration = node.selectNodes(typeDefinition, ".//xsdDefault:enumeration/@value");

			if (enumeration == null) {
				return null;
			}

			String[] enumerationArray = new String[enumeration.getLength()];

			for (int i = 0; i < enumerationArray.length; i++) {
				enumerationArray[i] = enumeration.item(i).getNodeValue();
			}

			return enumerationArray;

		} catch (Exception e) {
			// A failed query is printed and turns into a null result.
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * check if the current xml is a schema the assumption that it is not a schema is that the root element name is not
	 * schema and doesn't belong to the http://www.w3.org/2001/XMLSchema namespace
	 * 
	 * @param xmlDocument
	 * @return true is the current xml document is a schema xml, false otherwise
	 */

	public static boolean isSchema(Document xmlDocument) {
		// Both the local name and the namespace must match; a "schema" root in the 2000/10
		// namespace returns false.
		if (xmlDocument.getDocumentElement().getLocalName().equals("schema")
				&& xmlDocument.getDocumentElement().getNamespaceURI().equals(XML_SCHEMA_NAMESPACE)) {
			return true;
		} else {
			return false;
		}

	}
}
