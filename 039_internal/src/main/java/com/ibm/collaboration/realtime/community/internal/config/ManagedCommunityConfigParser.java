/*
 * SAX handler that turns the managed configs XML into objects in a single pass. The root element
 * only sets the delete-overlapping flag. Each action element and each config element becomes an
 * object built from its attributes alone. Actions and configs are kept in document order in two
 * separate lists, and this parser does not pair them. Callers run parse first and then read the
 * flag and both lists.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the managed community configs XML (managed-community-configs.xml): a root element
 * managed-community-configs (attribute deleteOverlappingCommunities) holding
 * managed-community-action elements and managed-community-config elements; each action names
 * the config it works on by managed-community-id.
 */
public class ManagedCommunityConfigParser extends DefaultHandler
{
	public static final String MGD_COMM_CONFIGS = "managed-community-configs"; //$NON-NLS-1$
	public static final String MGD_COMM_CONFIG = "managed-community-config"; //$NON-NLS-1$
	public static final String DELETE_OVERLAPPING_COMMUNITIES = "deleteOverlappingCommunities"; //$NON-NLS-1$

	/**
	 * Neither list is cleared, so repeated parse calls accumulate entries.
	 */
	private final List<ManagedCommunityConfigAction> managedConfigActions = new ArrayList<ManagedCommunityConfigAction>();
	private final List<ManagedCommunityConfigInfo> managedConfigs = new ArrayList<ManagedCommunityConfigInfo>();
	/**
	 * Stays false unless the root element sets it.
	 */
	private boolean deleteOverlappingCommunities = false;

	public void parse(InputSource is) throws CommunityConfigException
	{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is, this);
		} catch (Exception e) {
			// Any failure, from factory setup to malformed XML, is wrapped in one
			// CommunityConfigException.
			throw new CommunityConfigException(e);
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (MGD_COMM_CONFIGS.equals(qName)) {
			// Boolean.valueOf gives true only for "true" in any letter case. A missing attribute
			// (null) or any other text gives false.
			deleteOverlappingCommunities = Boolean.valueOf(atts.getValue(DELETE_OVERLAPPING_COMMUNITIES)).booleanValue();
		} else if (ManagedCommunityConfigAction.MGD_COMM_ACTION.equals(qName)) {
			ManagedCommunityConfigAction action = new ManagedCommunityConfigAction();
			action.applyAttributes(atts);
			managedConfigActions.add(action);
		} else if (MGD_COMM_CONFIG.equals(qName)) {
			// Each config element gets a new info object, so duplicate elements give duplicate
			// entries.
			ManagedCommunityConfigInfo info = new ManagedCommunityConfigInfo();
			info.applyAttributes(atts);
			managedConfigs.add(info);
		}
	}

	public boolean deleteOverlappingCommunities()
	{
		return deleteOverlappingCommunities;
	}

	public List<ManagedCommunityConfigAction> getManagedConfigActions()
	{
		// Returns the live list; changes made by the caller are visible here.
		return managedConfigActions;
	}

	public List<ManagedCommunityConfigInfo> getManagedConfigs()
	{
		return managedConfigs;
	}
}
