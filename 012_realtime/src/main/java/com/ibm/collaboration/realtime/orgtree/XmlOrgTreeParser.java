package com.ibm.collaboration.realtime.orgtree;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an org tree written as XML by {@link XmlOrgTreeWriter}: each <code>orgNode</code> element
 * (id, type, contactId, name) becomes a node holding the nodes inside it, and each
 * <code>attribute</code> element (name, value) one of its attributes. Other elements are skipped.
 */
public class XmlOrgTreeParser extends DefaultHandler {

    private OrgNodeImpl root;
    private OrgNodeImpl current;

    public void parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        root = null;
        current = null;
        SAXParserFactory.newInstance().newSAXParser().parse(source, this);
    }

    /**
     * The outermost node of the last document parsed, or null if it held none.
     */
    public OrgNode getRootNode() {
        return root;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if ("orgNode".equals(qName)) { //$NON-NLS-1$
            OrgNodeImpl node = new OrgNodeImpl(atts.getValue("id"), Integer.parseInt(atts.getValue("type")), //$NON-NLS-1$ //$NON-NLS-2$
                                               atts.getValue("name")); //$NON-NLS-1$
            node.setContactId(atts.getValue("contactId")); //$NON-NLS-1$
            if (current != null)
                current.addChild(node);
            else if (root == null)
                root = node;
            current = node;
        } else if ("attribute".equals(qName) && current != null) { //$NON-NLS-1$
            current.setAttribute(atts.getValue("name"), atts.getValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("orgNode".equals(qName) && current != null) //$NON-NLS-1$
            current = (OrgNodeImpl) current.getParent();
    }
}
