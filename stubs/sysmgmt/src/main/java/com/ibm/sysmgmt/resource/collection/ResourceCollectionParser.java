// Stand-in for the systems-management resource collection library: reads a collection file of the
// form
//   <ResourceCollection>
//     <ResourceCollectionContext>
//       <Resource type="ComputerSystem" id="..." name="..."><Property name="..." type="string">value</Property></Resource>
//     </ResourceCollectionContext>
//     <ResourceList type="SoftwareElement"><Resource .../></ResourceList>
//   </ResourceCollection>
package com.ibm.sysmgmt.resource.collection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResourceCollectionParser {

	private ResourceCollectionParser() {
	}

	public static ResourceCollection parse(String xml) throws ResourceCollectionException {
		return parse(xml.getBytes(StandardCharsets.UTF_8));
	}

	public static ResourceCollection parse(byte[] xml) throws ResourceCollectionException {
		return parse(new ByteArrayInputStream(xml));
	}

	private static ResourceCollection parse(InputStream in) throws ResourceCollectionException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ResourceCollectionException(e.getMessage(), e);
		}
		if (!"ResourceCollection".equals(root.getTagName())) { //$NON-NLS-1$
			throw new ResourceCollectionException("Not a resource collection: " + root.getTagName(), null); //$NON-NLS-1$
		}
		ResourceCollection rc = new ResourceCollection();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if ("ResourceCollectionContext".equals(e.getTagName())) { //$NON-NLS-1$
				ResourceCollectionContext rcc = new ResourceCollectionContext();
				readResources(e, rcc);
				rc.setResourceCollectionContext(rcc);
			} else if ("ResourceList".equals(e.getTagName())) { //$NON-NLS-1$
				ResourceList rl = rc.getResourceList(e.getAttribute("type")); //$NON-NLS-1$
				if (rl == null) {
					rl = new ResourceList();
					rc.putResourceList(e.getAttribute("type"), rl); //$NON-NLS-1$
				}
				readResources(e, rl);
			}
		}
		return rc;
	}

	private static void readResources(Element parent, ResourceList list) {
		NodeList rs = parent.getElementsByTagName("Resource"); //$NON-NLS-1$
		for (int i = 0; i < rs.getLength(); i++) {
			Element r = (Element) rs.item(i);
			ResourceInstance ri = new ResourceInstance(r.getAttribute("id"), r.getAttribute("type"), //$NON-NLS-1$ //$NON-NLS-2$
					r.hasAttribute("name") ? r.getAttribute("name") : null); //$NON-NLS-1$ //$NON-NLS-2$
			NodeList ps = r.getElementsByTagName("Property"); //$NON-NLS-1$
			for (int j = 0; j < ps.getLength(); j++) {
				Element p = (Element) ps.item(j);
				ri.addProperty(new Property(p.getAttribute("name"), p.getTextContent(), p.getAttribute("type"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			list.add(ri);
		}
	}
}
