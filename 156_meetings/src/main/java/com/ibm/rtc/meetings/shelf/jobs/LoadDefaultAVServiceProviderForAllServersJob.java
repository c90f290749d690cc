/*
 * Runs as a hidden system job that keeps a per-server default audio/video provider preference in
 * sync with the user's rooms. The job does nothing unless the enableDefaultProvider preference is
 * set. run() goes through the configured meeting server communities and asks the shelf controller
 * to log in to an alternate server, passing this job as the login listener. Once that login
 * finishes, login() reads the user's rooms from the alternate session and rewrites the
 * defaultProvider and defaultVMRoomId preferences for that server. The msc field is set in run()
 * and read in login(), so the callback only works after run() has started the login.
 */
package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This job loads the default AV service provider from the conferencing information of the user's rooms on the
 * meeting servers and stores it in the preferences.
 * 
 */
public class LoadDefaultAVServiceProviderForAllServersJob extends Job implements IShelfSessionLoginListener{
	
	/**
	 * Marking the job as system keeps it out of the progress views.
	 */
	public LoadDefaultAVServiceProviderForAllServersJob(String name) {
		super(name);
		setSystem(true);
	}
	
	private Logger _logger = Logger.getLogger(LoadDefaultAVServiceProviderForAllServersJob.class.getName());
	/**
	 * Collects failure descriptions from both run() and login(). It is never cleared, so entries
	 * build up if the same instance is scheduled again.
	 */
	final HashSet<String> failures = new HashSet<String>();
	/**
	 * Assigned at the start of run() so that the later login() callback can reach the alternate
	 * shelf session.
	 */
	private MeetingShelfController msc = null;
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// If the feature preference is off, the job returns before touching any server or
		// preference.
		if(!MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider")) {
			_logger.fine("preference not enabled to enable default service provider feature");
			return Status.OK_STATUS;
		}
		
		_logger.fine("Updating conference information " + this.getName());
		_logger.fine(" load default av provider job running for all servers");
		
		Map<String, MeetingServerConfig> srvComms = null;
		msc = MeetingShelfController.getDefault();
		srvComms = PreferencesUtil.getServerCommunities();
		// When there are no server communities, no login is started and login() is never called.
		if( (srvComms != null) ) {
			for(Map.Entry<String, MeetingServerConfig> entry : srvComms.entrySet()) {
				MeetingServerConfig srvr = entry.getValue();
				// Servers with a null config, or whose community is not logged in, are recorded as
				// failures and skipped.
				if(srvr == null || 
						!ShelfUtils.isServerCommunityLoggedIn(srvr.getMeetingServerId())){
					failures.add("Cannot access meeting server");
					_logger.fine("Cannot access meeting server" + (srvr == null ? null : srvr.getHostName()));
					continue;
				}
				_logger.fine("Preferences ConferencingInfo sync to meeting server: " + srvr.getHostName());
				if(msc != null) {
					// The identity check (==) only matches the exact config object held by the
					// controller's current session, not an equal copy of it.
					if ( msc.isLoggedIn() && msc.getShelfSession().getMeetingServerConfig() == srvr){
						// Passing this job as the listener routes the result to login(). The first
						// login the controller accepts ends the scan, so at most one server is
						// handled per run.
						if( msc.loginAltServer(srvr, this) ) {
							break;
						}
						else {
							failures.add("Failure Logging into Meeting Server");
							_logger.fine("Failure Logging into Meeting Server" + srvr.getHostName());
							continue;
						}
					}
				}
			}

			if(failures.isEmpty()) {
				//no failures so success
			}
		}
		else {
			_logger.fine("No meeting server communities");
			return Status.OK_STATUS;
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Callback from the controller once the alternate-server login completes. bSuccess tells
	 * whether that login succeeded.
	 */
	@Override
	public void login(boolean bSuccess) {
		_logger.fine("login called");
		if (bSuccess) {
			
			String curSrvUserName;
			ShelfSession client;
			String currentProvider, newProvider = null;
			ArrayList<ShelfMeeting> myMeetings;
			
			// All reads and preference keys in this method use the alternate session, not the main
			// one.
			client = msc.getAltShelfSession();
			curSrvUserName = client.getCurrentServerUserName();
			JsonReader parser = new JsonReader(client);
			
			//reset the stored provider and room id before reloading them from the rooms
			_logger.fine("resetting default provider preferences for server:" + client.getCurrentServerName());
			// Both keys are suffixed with the server id, for example "defaultProvider" + id.
			// Clearing them first means a provider that no room still carries does not survive the
			// reload.
			MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+ client.getCurrentServerID(), "");
			MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultVMRoomId"+ client.getCurrentServerID(), "");
			_logger.fine("load pref set job running for server:" + client.getCurrentServerName());
			myMeetings = parser.getMyMeetings();
			// Read back right after the reset, so it reflects the cleared value, not what was
			// stored before this run.
			currentProvider = MeetingsPlugin.getDefault().getPreferenceStore().getString("defaultProvider"+ client.getCurrentServerID());
			int i=0;
			for(i=0; i<myMeetings.size(); i++) {
				boolean parseSuccess = false;
				_logger.fine("Processing the default provider from the meeting room:" + myMeetings.get(i).getMeetingURL());
				// Only rooms whose chair id equals the current server user name are considered.
				if(myMeetings.get(i).getChairMeetingServerId().equals(curSrvUserName)) {
					String info = null;
					JSONObject json = null;
					try {
						info = myMeetings.get(i).getConferencingInfo();
						// Empty or null conferencing info leaves json null, so parseSuccess stays
						// false and the room is skipped.
						if(info!=null && info.length()>0) {
							json = JSONObject.parse(info);
						}
						if(json != null)
							parseSuccess = true;
						
					} catch (IOException e) {
						_logger.warning("Failed to parse conferencing information for the meeting room:" + myMeetings.get(i).getMeetingURL() + " " + e.getMessage());
					}
					if(parseSuccess) {
						newProvider = (String)json.get("defaultProvider");
						if(newProvider == null || newProvider.isEmpty()) {
							continue;
						}
						// With no current provider, the first chaired room that has a non-empty
						// provider wins and the loop stops. For example, rooms [A:"P", B:"Q"]
						// stores "P" at index 0.
						if(currentProvider == null || currentProvider.isEmpty()) {
							_logger.fine(" pref set for default provider:"+ newProvider + " for the meeting server:"+client.getCurrentServerID() + " through meeting room:"+ myMeetings.get(i).getMeetingURL());
							//store the conferencing information default provider
							MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+client.getCurrentServerID(), newProvider);
							//for internal provider need to store the vroom id in pref store
							updateVmRoomId(info, client.getCurrentServerID());
							break;
						}
						else if(currentProvider.equalsIgnoreCase(newProvider) ) {
							//the provider is already saved in the pref store
							_logger.fine("***** old and new default providers are same while loading:" + newProvider);
							//for internal provider need to store the vroom id in pref store
							updateVmRoomId(info, client.getCurrentServerID());
							break; 
						}
					}

				}
			}
			
			//if all of the created rooms have different providers, then save it
			if(i==myMeetings.size() && i>0) {
				// Reached only when the loop ran to the end without a break. In that case
				// newProvider holds the provider from the last parsed room, and the room id is
				// taken from the last room in the list.
				if( newProvider != null && currentProvider != null && !currentProvider.equalsIgnoreCase(newProvider)) {
					try {
						_logger.fine("though rooms have different default providers set yet pref set for default provider:"+ newProvider + " for the meeting server:"+client.getCurrentServerID() + " through meeting room:"+ myMeetings.get(i-1).getMeetingURL());
						MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+client.getCurrentServerID(), newProvider);
						//for internal provider need to store the vroom id in pref store
						updateVmRoomId(myMeetings.get(i-1).getConferencingInfo(), client.getCurrentServerID());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			// A failed login is recorded, and none of the server's preferences are reset.
			failures.add("Handle not logged into meeting server; bSuccess="+bSuccess);
			_logger.info("Handle not logged into meeting server; bSuccess="+bSuccess);
		}
	}
	
	/**
	 * For internal conferencing services need to save the conference room id in the preferences
	 * @param conferencingInfo conferencing information of the room as JSON
	 * @param serverID server id
	 */
	private void updateVmRoomId(String conferencingInfo, String serverID) {
		JSONObject json;

		String newVmRoomId;
		if (conferencingInfo != null) {
			try {
				json = JSONObject.parse(conferencingInfo);
				// The room id is stored only when the provider equals this exact service class
				// name, and only if the id is non-empty. Otherwise the previous defaultVMRoomId
				// value is left as it is.
				if( json != null &&  "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals((String)json.get("defaultProvider"))) {
					_logger.fine("internal provider is the default provider, update the vroomid in preferences");
					newVmRoomId = (String)json.get("defaultVMRoomId");
					if(newVmRoomId != null && !newVmRoomId.isEmpty()) {
						_logger.fine(" pref set for vmRoomId:"+ newVmRoomId + " for the meeting server:"+serverID);
						MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultVMRoomId"+serverID, newVmRoomId);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
