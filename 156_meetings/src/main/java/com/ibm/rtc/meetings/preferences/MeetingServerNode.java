/*
 * A preference-tree node for one configured meeting server, labelled with the server's host name
 * and holding a MeetingServerPreferencePage for that same configuration.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.MeetingServerConfig;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.osgi.util.NLS;

public class MeetingServerNode extends PreferenceNode {

	protected MeetingServerConfig serverCommunity = null;
	
	public MeetingServerNode(String id, MeetingServerConfig serverCommunity, IPreferencePage page ) {
		super(id,page);
		this.serverCommunity = serverCommunity;
	}
	
	public String getLabelText() {
		// A server that cannot be removed gets its host name bound into the lockedServer message;
		// the others show the plain host name.
		if(!serverCommunity.canRemoveServer()){
			return NLS.bind(Messages.lockedServer, serverCommunity.getHostName());
		}
		return serverCommunity.getHostName();
	}
	
	/**
	 * Replaces any page given at construction with a new page built from the same configuration.
	 */
	public void createPage() {
		setPage(new MeetingServerPreferencePage(serverCommunity.getHostName(), serverCommunity));
	}
}
