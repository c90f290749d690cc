/*
 * Keeps the preference-dialog nodes for meeting servers in step with the configured servers. A
 * single shared instance adds a MeetingServerNode under the meeting-servers category for a server,
 * tracks it in a static map keyed by meeting server id and registers a capability named by the
 * host name. Removal unregisters the capability, takes the node out of the tree and the map, and
 * refreshes the tree. initMeetingServerPreferencePages builds a node for every server known to
 * MeetingServersMgr once, guarded by a static flag.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.util.MeetingServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class MeetingsPreferenceHelper {
	
	private static MeetingsPreferenceHelper preferenceHelper = new MeetingsPreferenceHelper();
	private static final String MAIN_PREFERENCE_PAGE_PATH = "com.ibm.rtc.meetings.mainServerPreferencesPage"; //$NON-NLS-1$
	private static final String MEETING_SERVERS_PAGE_PATH = "com.ibm.rtc.meetings.integration.servers"; //$NON-NLS-1$
	private static boolean isInitialized = false;
	/**
	 * Static and shared by all callers; LinkedHashMap keeps servers in the order their nodes were
	 * added.
	 */
	protected static Map<String, MeetingServerNode> preferenceNodesByServerId = new LinkedHashMap<String, MeetingServerNode>(10);
	
	public static MeetingsPreferenceHelper getInstance() {
		return preferenceHelper;
	}
	
	private String getMeetingServersNodePath() {
		// Joins the main page id and the servers category id with the workbench separator, forming
		// the path that addTo and find use.
		char pathSep = WorkbenchPlugin.PREFERENCE_PAGE_CATEGORY_SEPARATOR;
		return MAIN_PREFERENCE_PAGE_PATH + pathSep + MEETING_SERVERS_PAGE_PATH;
	}
	
	public MeetingServerNode createMeetingServerNode(MeetingServerConfig server) {
		PreferenceManager pMgr= WorkbenchAdapter.getInstance().getPreferenceManager();
		// The node id is the meeting server id, which is also the map key used for later lookup
		// and removal.
		MeetingServerNode serverCommunityNode = new MeetingServerNode(server.getMeetingServerId(), server, new MeetingServerPreferencePage(server.getHostName(), server));
		pMgr.addTo(getMeetingServersNodePath(), serverCommunityNode);
		WorkbenchAdapter.refreshPreferenceDialogTree();
		
		preferenceNodesByServerId.put(server.getMeetingServerId(), serverCommunityNode);
		// The host name is used as both the capability id and its label, and unregisterCapability
		// later takes that same host name.
		CapabilityUtil.registerCapability(server.getHostName(), "1", server.getHostName()); //$NON-NLS-1$
		return serverCommunityNode;
	}
	
	protected IPreferenceNode getCommunitiesNode() {
		String path = getMeetingServersNodePath();
		return WorkbenchAdapter.getInstance().getPreferenceManager().find(path);
	}
		
	public PreferenceNode getPreferenceNodeByServerId(String serverId) {
		return preferenceNodesByServerId.get(serverId);
	}
	
	protected void removeMeetingServerNode(MeetingServerConfig server) {
		CapabilityUtil.unregisterCapability(server.getHostName());
		MeetingsPreferenceHelper meetingsPrefHelper = MeetingsPreferenceHelper.getInstance();
		// The lookup goes through the shared map by meeting server id, the same key that
		// createMeetingServerNode used.
		PreferenceNode preferenceNode = meetingsPrefHelper.getPreferenceNodeByServerId(server.getMeetingServerId()); 
		IPreferenceNode meetingServersPreferenceNode = getCommunitiesNode();
		meetingServersPreferenceNode.remove(preferenceNode);
		preferenceNodesByServerId.remove(server.getMeetingServerId());
		WorkbenchAdapter.refreshPreferenceDialogTree();
	}
	
	public void initMeetingServerPreferencePages() {
		// The flag is set before the loop, so any further call, including one made while the loop
		// runs, returns at once.
		if(isInitialized){
			return;
		}
		else{
			isInitialized = true;
		}
		
		Map<String, MeetingServerConfig> servers = MeetingServersMgr.getInstance().getAllServerCommunities();
		for (String serverId : servers.keySet()) {
			// Keys of the map are unique, so each server id gets exactly one node here.
			createMeetingServerNode(servers.get(serverId));
		}
	}
}
