package com.ibm.jse.util.xml;

import com.ibm.jse.util.xpath.XPathService;
import com.ibm.jse.util.xpath.XPathServiceFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLGenerator {
	private static final String defaultSchemaPrefix = "xsd:";

	/*
	 * Creates a sample instance document from the top level element
	 * declarations of a schema.
	 */
	public static Document generateInstanceDocument(SearchableNode schema) {
		Document instanceDocument = XMLUtil.createNewDocument();
		Element docRoot = instanceDocument.createElement("document");
		Document realSchemaDocument = schema.getDocument();
		if(schema.getNode().getNodeType() == Node.DOCUMENT_NODE
				&& realSchemaDocument.getDocumentElement() == null)
				return null;

		Element schemaRootElement = null;
		
		if(schema.getNode().getNodeType() == Node.DOCUMENT_NODE)
			schemaRootElement = realSchemaDocument.getDocumentElement();
		else
			schemaRootElement = (Element)schema.getNode();
		
		Node targetNamespace = null;

		targetNamespace = schema.selectNode("./@targetNamespace");
		if(targetNamespace != null)
			docRoot.setAttribute("xmlns", targetNamespace.getNodeValue());

		instanceDocument.appendChild(docRoot);
		
		schemaRootElement.setAttribute("xmlns:xsdDefault", "http://www.w3.org/2001/XMLSchema");

		NodeList docChildren = null;

		docChildren = schema.selectNodes("./*");
			
		for(int x = 0; x < docChildren.getLength(); x++) {
			Node xmlSchemaNode = docChildren.item(x);
			if(stripNamespace(xmlSchemaNode.getNodeName()).equals("element")) {
				int i = calculateMinOccurs(xmlSchemaNode);
				Element element = null;
				while(i > 0) {
					element = createElementFromType(xmlSchemaNode, instanceDocument, schema, null);
					if(element != null)
						instanceDocument.getDocumentElement().appendChild(element);
					i--;
				}
			}
		}

		/*
		 * If only one element was generated under the placeholder root,
		 * make that element the document root instead.
		 */
		NodeList rootElements = null;
		
		rootElements = instanceDocument.getDocumentElement().getChildNodes();
		if(rootElements.getLength() == 1) {
			instanceDocument.replaceChild(rootElements.item(0), instanceDocument.getDocumentElement());
		}
		
		return instanceDocument;
	}

	/* 
	 * Generates a schema from an instance document.  If the instance references a schema
	 * through schemaLocation or noNamespaceSchemaLocation, that schema is loaded relative
	 * to the instance document's path and returned.  Otherwise every element with children
	 * or attributes is turned into a complexType declaration off of the schema root, and
	 * child elements are declared with the type of the corresponding complexType.  Simple
	 * content types are written with the "xsd:" prefix, e.g. "xsd:string".
	 */
	public static Document generateSchemaDocument(SearchableNode instance, String instanceDocFilePath) {
		NodeList schemaLocList = null;

		Node schemaLoc = null;

		Document realInstanceDocument = instance.getDocument();
		
		Attr xsInstance = realInstanceDocument.createAttribute("xmlns:xsInstance");
		xsInstance.setNodeValue("http://www.w3.org/2001/XMLSchema-Instance");
		realInstanceDocument.getDocumentElement().getAttributes().setNamedItem(xsInstance);

		schemaLocList = instance.selectNodes("./@*");

		for(int i = 0; i < schemaLocList.getLength(); i++) {
			if(stripNamespace(schemaLocList.item(i).getNodeName()).equals("schemaLocation")
					|| stripNamespace(schemaLocList.item(i).getNodeName()).equals("noNamespaceSchemaLocation"))
				schemaLoc = schemaLocList.item(i);
		}

		if(schemaLoc != null) {
			String schemaFilename = null;

			schemaFilename = schemaLoc.getNodeValue().substring(
									schemaLoc.getNodeValue().indexOf(' ') + 1);

			String truncatedPath = instanceDocFilePath.lastIndexOf('/') < 0 ? "."
					: instanceDocFilePath.substring(0, instanceDocFilePath.lastIndexOf('/'));

			/* Return the referenced schema document with namespace settings */
			Document schemaDoc = null;
			try {
				schemaDoc = XMLUtil.getLiteBuilder().parse(truncatedPath + "/" + schemaFilename);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			if(schemaDoc != null) {
				schemaDoc.getDocumentElement().setAttribute("xmlns:xsdDefault", "http://www.w3.org/2001/XMLSchema");

				return schemaDoc;
			}
		}


		Document xmlSchemaDocument = XMLUtil.createNewDocument();
		Element schemaElement = xmlSchemaDocument.createElementNS("http://www.w3.org/2001/XMLSchema",
				"xs:schema");
		
		schemaElement.setAttribute("xmlns:xsdDefault", "http://www.w3.org/2001/XMLSchema");
		
		schemaElement.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		schemaElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		schemaElement.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");

		/* Add targetNamespace string */
		if(realInstanceDocument.getDocumentElement().getAttribute("xmlns").length() == 0) {
			realInstanceDocument.getDocumentElement().setAttribute("xmlns", 
					"ns" + realInstanceDocument.getLocalName());
		}
		schemaElement.setAttribute("targetNamespace", 
				realInstanceDocument.getDocumentElement().getAttribute("xmlns"));
		
		xmlSchemaDocument.appendChild(schemaElement);

		/* Create an XPath service for convenient selectNodes XPath parsing */
		XPathService schemaXpSvc = XPathServiceFactory.INSTANCE.createXPathService(
				xmlSchemaDocument);

		/* Declare a type for each top level element of the instance */
		NodeList docElements = null;

		docElements = instance.selectNodes("/*");

		if(docElements != null) {
			for(int i = 0; i < docElements.getLength(); i++) {
				createTypeFromElement(docElements.item(i), instance, 
						new SearchableNode(xmlSchemaDocument, schemaXpSvc));
			}
			
			return xmlSchemaDocument;
		}

		return xmlSchemaDocument;
	}

	public static String detectElementTypeFromContents(String contents) {
		boolean elemIsNumber = false;
		boolean elemIsBoolean = false;
		boolean elemIsAnyURI = false;
		boolean elemIsDate = false;
		boolean skip = false;
		
		if(contents == null)
			skip = true;
		
		if(!skip) {
			try {
				int testNumber = Integer.parseInt(contents);
				elemIsNumber = true;
				skip = true;
			}
			catch(NumberFormatException e) {
				elemIsNumber = false;
			}
		}
		
		if(!skip) {
			/* Check boolean */
			if(contents.equalsIgnoreCase("true") || contents.equalsIgnoreCase("false")) {
				elemIsBoolean = true;
				skip = true;
			}
			else
				elemIsBoolean = false;
		}
		
		if(!skip) {
			/* Check anyURI */
			if(contents.startsWith("http://")) {
				elemIsAnyURI = true;
				skip = true;
			}
			else
				elemIsAnyURI = false;
		}
		
		if(!skip) {
			if(contents.length() >= 10) {
				String year = contents.substring(0, 4);
				String month = contents.substring(5, 7);
				String day = contents.substring(8, 10);

				String dashes = new String();
				dashes += contents.charAt(4);
				dashes += contents.charAt(7);
				if(dashes.equals("--")) {
					/* It looks like it might be a date.  Check to see if the int parsing works or not */
					try {
						int testNumber = 0;

						testNumber = Integer.parseInt(year);
						testNumber = Integer.parseInt(month);

						if(testNumber < 1 || testNumber > 12)
							elemIsDate = false;
						else {
							testNumber = Integer.parseInt(day);
							if(testNumber < 1 || testNumber > 31)
								elemIsDate = false;
							else {
								elemIsDate = true;
								skip = true;
							}
						}
					}
					catch(NumberFormatException e) {
						elemIsDate = false;
					}
				}
				else
					elemIsDate = false;
				
			}
			else
				elemIsDate = false;
		}

		if(elemIsNumber) 
			return "decimal";
		else if(elemIsDate)
			return "date";
		else if(elemIsAnyURI)
			return "anyURI";
		else if(elemIsBoolean)
			return "boolean";
		else
			return "string";
	}

	public static int calculateMinOccurs(Node element) {
		int i = 1;
		if(element.getAttributes().getNamedItem("minOccurs") != null)
			i = Integer.parseInt(element.getAttributes().getNamedItem("minOccurs").getNodeValue());
		if(element.getAttributes().getNamedItem("maxOccurs") != null) {
			int j = 0;
			if (element.getAttributes().getNamedItem("maxOccurs").getNodeValue().equalsIgnoreCase("unbounded"))
				j = Integer.MAX_VALUE;
			else
				j = Integer.parseInt(element.getAttributes().getNamedItem("maxOccurs")
					.getNodeValue());

			if(i == 0 && j == 1) {
				i = 1;
			}
			if(i < j && i < 2 && j >= 2)
				i = 2;
		}
		if(i == 0 && element.getAttributes().getNamedItem("maxOccurs") == null)
			i = 1;

		return i;
	}

	public static String getAttributeDefaultValue(Node element, SearchableNode schema) {
		String typeToFind = null;
		
		Element schemaRoot = getSchemaRoot(schema);
		
		Node startNode = schemaRoot;
		
		if(element.getAttributes().getNamedItem("type") != null) {
			typeToFind = 
				element.getAttributes().getNamedItem("type").getNodeValue();
		}
		else {
			startNode = element;
		}

		Node defaultAttr = null;
		Node enumAttr = null;

		NodeList typeDefs = schema.selectNodes(
				"./xsdDefault:complexType/@name  | ./xsdDefault:simpleType/@name");

		for(int x = 0; x < typeDefs.getLength(); x++) {
			String nodeValue = typeDefs.item(x).getNodeValue();
			if(typeToFind != null
					&& nodeValue.endsWith(typeToFind) 
					&& nodeValue.length() > typeToFind.length()
					&& nodeValue.charAt(nodeValue.length() - typeToFind.length() - 1) == ':') {
				typeToFind = nodeValue;
			}
		}

		/*
		 * The enumeration is either declared inline in the attribute
		 * or in a named type, so handle both cases
		 */
		if(startNode == element) {
			enumAttr = schema.selectNode(element,
					"./xsdDefault:simpleType/*/xsdDefault:enumeration/@value | ./xsdDefault:complexType/*/xsdDefault:enumeration/@value");
		}
		else {
			enumAttr = schema.selectNode(schemaRoot, 
					"//xsdDefault:simpleType[@name=\'" + typeToFind + "\']/*/xsdDefault:enumeration/@value | //xsdDefault:complexType[@name=\'" 
							+ typeToFind + "\']/*/xsdDefault:enumeration/@value");
		}

		defaultAttr = 
			schema.selectNode(element, "./@default");

		if(defaultAttr != null)
			return defaultAttr.getNodeValue();
		else if(enumAttr != null)
			return enumAttr.getNodeValue();
		else
			return "";
	}

	public static String stripNamespace(String value) {
		int nsLoc = value.indexOf(':');
		if(nsLoc >= 0 && nsLoc < (value.length() - 1))
			return value.substring(nsLoc + 1);
		else
			return value;
	}
	
	public static boolean elementIsSimpleType(Node schema, String elementName) {
		Element schemaRoot = getSchemaRoot(schema);
		Node schemaElement = schemaRoot;
		
		/* Get the first schema child */
		if(schemaElement.getNodeName().endsWith("schema"))
			schemaElement = schemaElement.getFirstChild();
		
		while(schemaElement != null) {
			/* 
			 * If there is a complexType with a matching name then return false.
			 * Otherwise there is no complex type, so it is considered a simple type. 
			 */
			if(schemaElement.getNodeName().endsWith("complexType")) {
				if(schemaElement.getAttributes().
						getNamedItem("name").getNodeValue().endsWith(elementName))
					return false;
			}
			schemaElement = schemaElement.getNextSibling();
		}
		return true;
	}
	
	
	private static Element getSchemaRoot(Node schema) {
		Element schemaRoot = null;
		if(schema.getNodeType() == Node.DOCUMENT_NODE)
			schemaRoot = ((Document)schema).getDocumentElement();
		else
			schemaRoot = (Element)schema;
		return schemaRoot;
	}

	private static void createComplexTypeFromElement(Node xmlInstanceNode, 
			SearchableNode xmlInstance, SearchableNode schema) {
		Document realSchemaDocument = schema.getDocument();
		Element complexType = realSchemaDocument.createElementNS("http://www.w3.org/2001/XMLSchema"
				, "xs:complexType");
		Element sequence = realSchemaDocument.createElementNS("http://www.w3.org/2001/XMLSchema",
				"xs:sequence");
		complexType.setAttribute("name", xmlInstanceNode.getNodeName() + "Type");

		NodeList childrenList = null;
		NodeList attList = null;

		childrenList = xmlInstance.selectNodes(xmlInstanceNode, "./*");
		attList = xmlInstance.selectNodes(xmlInstanceNode, "./@*");

		if(childrenList.getLength() > 0) {
			complexType.appendChild(sequence);
			for(int i = 0; i < childrenList.getLength(); i++) {
				Node child = childrenList.item(i);
				Element childElement = null;
				Node alreadyExists = null;

				/* See if this element already exists */
				alreadyExists = schema.selectNode(sequence, "./xsdDefault:element[@name=\'" + 
						child.getNodeName() + "\']");

				/* If so, increment maxOccurs */
				if(alreadyExists != null) {
					int currCount = 1;
					if(alreadyExists.getAttributes().getNamedItem("maxOccurs") != null)
						currCount = Integer.parseInt(alreadyExists.getAttributes().getNamedItem("maxOccurs")
								.getNodeValue());

					Attr maxOccurs = realSchemaDocument.createAttribute("maxOccurs");
					currCount++;
					maxOccurs.setNodeValue(String.valueOf(currCount));
					alreadyExists.getAttributes().setNamedItem(maxOccurs);
				}
				else {
					childElement = realSchemaDocument.createElementNS(
							"http://www.w3.org/2001/XMLSchema", "xs:element");
					childElement.setAttribute("name", child.getNodeName());
					NodeList childCount = null;
					NodeList attrCount = null;

					childCount = xmlInstance.selectNodes(child, "./*");
					attrCount = xmlInstance.selectNodes(child,"./@*");

					if(childCount.getLength() <= 0 && attrCount.getLength() <= 0)
						childElement.setAttribute("type", "xsd:" 
								+ detectElementTypeFromContents(child.getFirstChild() != null
										? child.getFirstChild().getNodeValue() : null));
					else {
						childElement.setAttribute("type", child.getNodeName() + "Type");

						createComplexTypeFromElement(child, xmlInstance, schema);
					}
					sequence.appendChild(childElement);
				}
			}
		}
		if(attList != null) {
			for(int i = 0; i < attList.getLength(); i++) {
				Node attribute = attList.item(i);
				if(!attribute.getNodeName().endsWith("schemaLocation")) {
					Element attElement = realSchemaDocument.createElementNS(
							"http://www.w3.org/2001/XMLSchema", "xs:attribute");
					attElement.setAttribute("name", attribute.getNodeName());
					attElement.setAttribute("type", "xsd:" +
							detectElementTypeFromContents(attribute.getNodeValue()));
					complexType.appendChild(attElement);
				}
			}
		}
		realSchemaDocument.getDocumentElement().appendChild(complexType);
	}

	/*
	 * Adds an element declaration for the given instance node to the schema root,
	 * or increments maxOccurs if the element is already declared.
	 */
	private static void createTypeFromElement(Node xmlInstanceNode, 
			SearchableNode instanceDocument, SearchableNode schema) {
		Node alreadyExists = null;

		/* See if this element already exists */
		alreadyExists = schema.selectNode("./xsdDefault:element[@name=\'" + 
				xmlInstanceNode.getNodeName() + "\']");

		Document realSchemaDocument = schema.getDocument();
		
		/* If so, increment maxOccurs */
		if(alreadyExists != null) {
			int currCount = 1;
			if(alreadyExists.getAttributes().getNamedItem("maxOccurs") != null)
				currCount = Integer.parseInt(alreadyExists.getAttributes().getNamedItem("maxOccurs")
					.getNodeValue());

			Attr maxOccurs = realSchemaDocument.createAttribute("maxOccurs");
			currCount++;
			maxOccurs.setNodeValue(String.valueOf(currCount));
			alreadyExists.getAttributes().setNamedItem(maxOccurs);
		}
		else {
			/*
			 * Create a new element in this schema document.  If it has child elements
			 * or attributes, then it is a complexType, otherwise a simple type
			 * detected from its contents by detectElementTypeFromContents
			 */
			Element newElement = realSchemaDocument.createElementNS("http://www.w3.org/2001/XMLSchema"
					, "xsd:element");
			newElement.setAttribute("name", xmlInstanceNode.getNodeName());
			
			if(xmlInstanceNode.getNodeValue() != null)
				newElement.setAttribute("default", xmlInstanceNode.getNodeValue());
			
			NodeList childNodes = null;
			NodeList attrNodes = null;

			childNodes = 
				instanceDocument.selectNodes(xmlInstanceNode, "./*");
			attrNodes = 
				instanceDocument.selectNodes(xmlInstanceNode, "./@*");

			if (childNodes.getLength() <= 0 && attrNodes.getLength() <= 0)
				newElement.setAttribute("type", "xsd:" +
						detectElementTypeFromContents(xmlInstanceNode.getFirstChild() != null
								? xmlInstanceNode.getFirstChild().getNodeValue() : null));
			else {
				newElement.setAttribute("type", xmlInstanceNode.getNodeName() + "Type");
				createComplexTypeFromElement(xmlInstanceNode, instanceDocument, schema);
			}
			
			realSchemaDocument.getDocumentElement().appendChild(newElement);
		}
	}

	/*
	 * Builds a sample instance element from a schema element declaration.  Simple types
	 * are filled with an enumeration or default value if one exists, references are
	 * resolved, and everything else is handled as a complexType.
	 */	
	public static Element createElementFromType(Node xmlSchemaElementNode, Document instanceDocument,
			SearchableNode schema, String forceName) {
		Node typeAttr = null;
		Node nameAttr = null;
		Node refAttr = null;
		Node defaultAttr = null;
		Node enumAttr = null;
		
		typeAttr = schema.selectNode(xmlSchemaElementNode, "./@type | ./xsdDefault:simpleType/*/@base");
		nameAttr = schema.selectNode(xmlSchemaElementNode, "./@name");
		refAttr = schema.selectNode(xmlSchemaElementNode, "./@ref");
		defaultAttr = schema.selectNode(xmlSchemaElementNode, "./@default");
		enumAttr = schema.selectNode(xmlSchemaElementNode, ".//xsdDefault:enumeration/@value");

		boolean elementIsSimpleType = false;

		String type = null;

		if(typeAttr != null) {
			type = typeAttr.getNodeValue();

			String name = nameAttr.getNodeValue();

			SchemaType schemaType = SchemaUtil.getType(name, schema, xmlSchemaElementNode);
			if(schemaType.qname.getNamespace().equals("http://www.w3.org/2001/XMLSchema")
					|| schemaType.qname.getNamespace().equals("http://www.w3.org/2000/10/XMLSchema"))
				elementIsSimpleType = true;
			else if(schemaType.typeDefinition != null && schemaType.typeDefinition.getLocalName().equals("simpleType")) {
				elementIsSimpleType = true;
			}
		}

		/*
		 * If this is a simpleType, find the content defined behind the 
		 * simple type (if it exists).
		 */
		if(refAttr == null && nameAttr != null && typeAttr != null
				&& elementIsSimpleType) {

			Element element = instanceDocument.createElement(forceName == null ? 
					nameAttr.getNodeValue() : forceName);

			/*
			 * Use an enumeration value as the example content; a default
			 * value takes precedence over it.  If neither is specified the
			 * element is left empty.
			 */		
			if(enumAttr == null) {
				/* No local enumeration.  Look it up in the named simpleType. */
				Element schemaRoot = getSchemaRoot(schema);

				enumAttr = schema.selectNode(schemaRoot, "./xsdDefault:simpleType[@name=\'" + 
						stripNamespace(type) + "\']//xsdDefault:enumeration/@value | ./xsdDefault:simpleType[@name=\'" + 
						type + "\']//xsdDefault:enumeration/@value");

			}

			/* 
			 * If we have either a default value or an enum value then create a text node
			 * and attach
			 */
			if(enumAttr != null || defaultAttr != null) {
				Text textNode = null;
				if(enumAttr != null)
					textNode = instanceDocument.createTextNode(enumAttr.getNodeValue());
				if(defaultAttr != null)
					textNode = instanceDocument.createTextNode(defaultAttr.getNodeValue());

				element.appendChild(textNode);
			}
			
			return element;
		}
		else if(refAttr != null) {
			return createElementFromRefType(xmlSchemaElementNode, instanceDocument, schema, refAttr);
		}
		else {
			return createElementFromComplexType(xmlSchemaElementNode, instanceDocument,
					schema, forceName);
		}
	}

	private static Element createElementFromRefType(Node xmlNode, Document instanceDocument, 
			SearchableNode schema, Node refAttr) {
		String elementToFind = refAttr.getNodeValue();
		Node referencedNode = null; 
		
		Element schemaRoot = getSchemaRoot(schema);
		
		referencedNode = schema.selectNode(schemaRoot, "//xsdDefault:element[@name=\'" +
				elementToFind + "\']");
		
		if(referencedNode != null)
			return createElementFromType(referencedNode, instanceDocument, schema,
					xmlNode.getAttributes().getNamedItem("name") != null ? 
							xmlNode.getAttributes().getNamedItem("name").getNodeValue() : null);
		else
			return null;
	}

	/*
	 * Builds a sample element for a complexType, either declared inline in the
	 * element or referenced by its type attribute, with its attributes and
	 * sub elements.
	 */
	private static Element createElementFromComplexType(Node xmlComplexTypeNode, Document instanceDocument,
			SearchableNode schema, String forceName) {
		boolean isInline = false;

		if(xmlComplexTypeNode == null)
			return null;

		Node nameAttr = null;
		Node typeAttr = null;
		Node refAttr = null;

		nameAttr = schema.selectNode(xmlComplexTypeNode, "./@name");
		typeAttr = schema.selectNode(xmlComplexTypeNode, 
					"./@type");
		refAttr = schema.selectNode(xmlComplexTypeNode, "./@ref");

		/* Check to see if this is an inline complexType */
		if(typeAttr == null)
			isInline = true;

		/* Set up the parent element */
		String parent = forceName == null ? nameAttr.getNodeValue() : forceName;
			
		System.out.println("parent: " + parent);
		
		Element element = instanceDocument.createElement(parent);

		/* A reference without a type is resolved and nested in the parent */
		if(typeAttr == null && refAttr != null) {
			element.appendChild(createElementFromRefType(xmlComplexTypeNode, instanceDocument,schema, refAttr));
			return element;
		}
		
		String complexTypeToFind = typeAttr != null ? typeAttr.getNodeValue() : null;

		Element schemaRoot = getSchemaRoot(schema);

		/* Inline types are searched below the element itself, named types below the schema root */
		Node startNode = isInline ? xmlComplexTypeNode : schemaRoot;

		/* Set up the xsd and xsd2 prefixes for the XPaths */
		((Element)startNode).setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");
		if(!((Element)startNode).hasAttribute("xmlns:xsdDefault"))
			((Element)startNode).setAttribute("xmlns:xsdDefault", 
				"http://www.w3.org/2001/XMLSchema");
		if(!((Element)startNode).hasAttribute("xmlns:xsd2Default"))
			((Element)startNode).setAttribute("xmlns:xsd2Default", 
					"http://www.w3.org/2000/10/XMLSchema");

		NodeList attrDefinitions = null;
		NodeList elementDefinitions = null;

		/* Strip any namespace prefix from the type name */
		System.out.println("complexTypeToFind: " + complexTypeToFind);
		if(!isInline) {
			complexTypeToFind = SchemaUtil.getTypeFromPrefixedString(schema.getNode(), complexTypeToFind)
																.getLocalName();

			/* Search for the xsd definition first, then the xsd2 one */
			attrDefinitions = schema.selectNodes(
					startNode,
					"./xsdDefault:complexType[@name=\'" + complexTypeToFind
							+ "\']/xsdDefault:attribute | ./xsdDefault:simpleType[@name=\'" +
							complexTypeToFind + "\']/xsdDefault:attribute");

			if(attrDefinitions == null || attrDefinitions.getLength() == 0)
				attrDefinitions = schema.selectNodes(startNode, "./xsd2Default:complexType[@name=\'" 
					+ complexTypeToFind
					+ "\']/xsd2Default:attribute | ./xsd2Default:simpleType[@name=\'" +
							complexTypeToFind + "\']/xsd2Default:attribute");

			elementDefinitions = schema.selectNodes(startNode,
					"./xsdDefault:complexType[@name=\'" + complexTypeToFind 
					+ "\']//xsdDefault:element | ./xsdDefault:simpleType[@name=\'" + complexTypeToFind +
					"\']//xsdDefault:element");

			if(elementDefinitions == null || elementDefinitions.getLength() == 0)
				elementDefinitions = schema.selectNodes(startNode, "./xsd2Default:complexType[@name=\'" 
					+ complexTypeToFind
					+ "\']//xsd2Default:element | ./xsd2Default:simpleType[@name=\'" + complexTypeToFind +
					"\']//xsd2Default:element");
		}
		else {
			System.out.println("inline");
			attrDefinitions = schema.selectNodes(
					startNode,
					"./xsdDefault:complexType/xsdDefault:attribute | ./xsdDefault:simpleType/xsdDefault:attribute");

			if(attrDefinitions == null || attrDefinitions.getLength() == 0)
				attrDefinitions = schema.selectNodes(startNode, 
						"./xsd2Default:complexType/xsd2Default:attribute | ./xsd2Default:simpleType/xsd2Default:attribute");
			
			elementDefinitions = schema.selectNodes(startNode,
					"./xsdDefault:complexType/*/xsdDefault:element | ./xsdDefault:complexType/*/*/xsdDefault:element");

			if(elementDefinitions == null || elementDefinitions.getLength() == 0)
				elementDefinitions = schema.selectNodes(startNode, 
						"./xsd2Default:complexType/*/xsd2Default:element | ./xsd2Default:complexType/*/*/xsd2Default:element");
		}

		assignAttributesToElement(element, attrDefinitions, schema);

		/* Create the sub elements, as many times as calculateMinOccurs asks for */
		for(int x = 0; elementDefinitions != null && x < elementDefinitions.getLength(); x++) {
			Node currElement = elementDefinitions.item(x);
			
			int i = calculateMinOccurs(currElement);
			
			while(i > 0) {
				Element subElement = createElementFromType(currElement, instanceDocument, schema, null);
				if(subElement != null)
					element.appendChild(subElement);

				i--;
			}
		}

		return element;
	}
	
	private static Element getSchemaRoot(SearchableNode schema) {
		Element schemaRoot = null;
		if(schema.getNode().getNodeType() == Node.DOCUMENT_NODE)
			schemaRoot = schema.getDocument().getDocumentElement();
		else
			schemaRoot = (Element)schema.getNode();
		return schemaRoot;
	}

	/*
	 * For every attribute definition that is sent in, adds an attribute to the element with its name
	 * and its default value 
	 */
	private static void assignAttributesToElement(Element element, NodeList attrDefinitions, SearchableNode schema) {
		for(int x = 0; x < attrDefinitions.getLength(); x++) {
			String attrName = null;
			Node attrNode = attrDefinitions.item(x);

			if(attrDefinitions.item(x).getAttributes().getNamedItem("name") != null) {
				attrName = attrDefinitions.item(x).getAttributes().getNamedItem("name").getNodeValue();
			}
			if(attrDefinitions.item(x).getAttributes().getNamedItem("ref") != null) {
				String ref = attrDefinitions.item(x).getAttributes().getNamedItem("ref").getNodeValue();
				Element schemaRoot = getSchemaRoot(schema);
				attrNode = schema.selectNode(schemaRoot, "//xsdDefault:attribute[@name=\'" + 
						ref + "\']");
				if(attrNode == null)
					continue;
				
				if(attrName == null && attrNode.getAttributes().getNamedItem("name") != null) {
					attrName = attrNode.getAttributes().getNamedItem("name").getNodeValue();
				}
			}
			
			element.setAttribute(attrName, getAttributeDefaultValue(
					attrDefinitions.item(x), schema));
		}
	}
}
