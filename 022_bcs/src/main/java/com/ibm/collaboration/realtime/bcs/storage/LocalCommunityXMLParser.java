package com.ibm.collaboration.realtime.bcs.storage;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a communities file as written by CommunityManagementStorageService into a list: each
 * community element with its name, type, description, subscription, publish and subscribe
 * rights and owner.
 */
public class LocalCommunityXMLParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(LocalCommunityXMLParser.class.getName());

	protected final BCSListModel list;
	private final int option;
	private BCSCommunity current;

	/**
	 * @param option CommunityManagementStorageService.LOAD_ACTIVE_COMMUNITIES for the subscribed
	 *            communities only, LOAD_ALL_COMMUNITIES for all
	 */
	public LocalCommunityXMLParser(BCSListModel list, int option) {
		this.list = list;
		this.option = option;
	}

	public void parse(InputStream is) {
		try {
			parse(new InputSource(is));
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	protected void parse(InputSource source) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.newSAXParser().parse(source, this);
		} catch (Exception e) {
			logger.log(Level.WARNING, "cannot read the communities", e); //$NON-NLS-1$
		}
	}

	/**
	 * @return the type of the community element read
	 */
	protected String getType(Attributes atts) {
		return atts.getValue("type"); //$NON-NLS-1$
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if ("community".equals(localName)) { //$NON-NLS-1$
			String type = getType(atts);
			current = new BCSCommunity(atts.getValue("name"), type == null ? "" : type, //$NON-NLS-1$ //$NON-NLS-2$
					atts.getValue("description"), null, null); //$NON-NLS-1$
			current.setActive(Boolean.valueOf(atts.getValue("subcribed-to")).booleanValue()); //$NON-NLS-1$
			if (atts.getValue("canSubcribe") != null) { //$NON-NLS-1$
				current.setCanSubscribe(Boolean.valueOf(atts.getValue("canSubcribe")).booleanValue()); //$NON-NLS-1$
			}
			if (atts.getValue("canPublish") != null) { //$NON-NLS-1$
				current.setCanPublish(Boolean.valueOf(atts.getValue("canPublish")).booleanValue()); //$NON-NLS-1$
			}
		} else if ("owner".equals(localName) && current != null) { //$NON-NLS-1$
			current.setCommunityLeader(atts.getValue("member-id")); //$NON-NLS-1$
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if ("community".equals(localName) && current != null) { //$NON-NLS-1$
			if (accept(current)) {
				list.addItem(current);
			}
			current = null;
		}
	}

	protected boolean accept(BCSCommunity community) {
		return option != CommunityManagementStorageService.LOAD_ACTIVE_COMMUNITIES || community.isActive();
	}
}
