package com.ibm.collaboration.realtime.bcs.storage;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Reads the group service's answer (community elements of the GroupManagement namespace) into a
 * list. Every community read takes the given type; with none, the type the server names.
 */
public class RemoteCommunityXMLParser extends LocalCommunityXMLParser {

	private final String type;

	public RemoteCommunityXMLParser(BCSListModel list, String type) {
		super(list, CommunityManagementStorageService.LOAD_ALL_COMMUNITIES);
		this.type = type;
	}

	public void parse(String xml) {
		parse(new InputSource(new StringReader(xml)));
	}

	protected String getType(Attributes atts) {
		return type != null ? type : super.getType(atts);
	}

	protected boolean accept(BCSCommunity community) {
		return community.getDisplayName() != null;
	}
}
