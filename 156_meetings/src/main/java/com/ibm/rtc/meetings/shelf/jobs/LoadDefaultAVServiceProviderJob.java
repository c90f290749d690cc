package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This job loads the default AV service provider from the conferencing information of the user's rooms on the
 * current meeting server and stores it in the preferences.
 * 
 */
public class LoadDefaultAVServiceProviderJob extends Job{
	
	/**
	 * Static, so the single retry is shared by all instances for the life of the class and is
	 * never reset.
	 */
	private static boolean rescheduledOnceDueToNoRooms = false;
	public LoadDefaultAVServiceProviderJob(String name) {
		super(name);
		setSystem(true);
	}
	
	private Logger _logger = Logger.getLogger(LoadDefaultAVServiceProviderJob.class.getName());
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		if(!MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider")) {
			_logger.fine("preference not enabled to enable default service provider feature in load default provider preferences job");
			return Status.OK_STATUS;
		}
		
		String currentProvider;
		String curSrvUserName;
		ShelfSession client;
		String newProvider = null;
		
		
		// Works only on the current shelf session, unlike the all-servers job.
		client = MeetingShelfController.getDefault().getShelfSession();
		curSrvUserName = client.getCurrentServerUserName();
		JsonReader parser = new JsonReader(client);
		ArrayList<ShelfMeeting> myMeetings;
		
		//reset pref store before reloading the provider and room id from the rooms
		_logger.fine("resetting default provider preferences for server:" + client.getCurrentServerName());
		// Clearing both keys first means the read below always returns an empty string, so the
		// first non-empty provider from an owned room is stored.
		MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+ client.getCurrentServerID(), "");
		MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultVMRoomId"+ client.getCurrentServerID(), "");
		_logger.fine("load pref set job running for server:" + client.getCurrentServerName());
		myMeetings = parser.getMyMeetings();
		currentProvider = MeetingsPlugin.getDefault().getPreferenceStore().getString("defaultProvider"+ client.getCurrentServerID());
		int i=0;
		for(i=0; i<myMeetings.size(); i++) {
			boolean parseSuccess = false;
			_logger.fine("Processing the default provider from the meeting room:" + myMeetings.get(i).getMeetingURL());
			// Only rooms whose chair id equals the current server user name count.
			if(myMeetings.get(i).getChairMeetingServerId().equals(curSrvUserName)) {
				String info = null;
				JSONObject json = null;
				try {
					info = myMeetings.get(i).getConferencingInfo();
					// Null or empty info is not parsed; a parse failure leaves parseSuccess false
					// and the room is skipped.
					if(info!=null && info.length()>0) {
						json = JSONObject.parse(info);
					}
					if(json != null)
						parseSuccess = true;
					
				} catch (IOException e) {
					_logger.fine("Unable to parse meeting server's ConferenceInfo"+ e);
				}
				if(parseSuccess) {
					newProvider = (String)json.get("defaultProvider");
					if(newProvider == null || newProvider.isEmpty()) {
						continue;
					}
					if(currentProvider == null || currentProvider.isEmpty()) {
						_logger.fine("pref set for default provider:"+ newProvider + " for the meeting server:"+client.getCurrentServerID() + " through meeting room:"+ myMeetings.get(i).getMeetingURL());
						//store the conferencing information default provider
						MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+client.getCurrentServerID(), newProvider);
						//for internal provider need to store the vroom id in pref store
						updateVmRoomId(info, client.getCurrentServerID());
						break;
					}
					else if(currentProvider.equalsIgnoreCase(newProvider) ) {
						//the provider is already saved in the pref store
						_logger.fine(" old and new default providers are same while loading:" + newProvider);
						//for internal provider need to store the vroom id in pref store
						updateVmRoomId(info, client.getCurrentServerID());
						break; 
					}
				}
				
			}
		}
		
		//if all of the created rooms have different providers, then save it
		if(i==myMeetings.size() && i>0) {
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
		
		// No rooms found: retry once after a short delay
		if (i==0 && !rescheduledOnceDueToNoRooms){
			rescheduledOnceDueToNoRooms = true; //reschedule only once
			// Runs this same job again after 2000 ms, i.e. 2 seconds.
			schedule(2000);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * For internal conferencing services need to save the conference room id in the preferences
	 * @param conferencingInfo conferencing information of the room as JSON
	 * @param serverID server id
	 */
	private void updateVmRoomId(String conferencingInfo, String serverID) {
		// Only the internal ConferenceService provider stores a room id. A missing or empty id
		// leaves the cleared empty value.
		JSONObject json;

		String newVmRoomId;
		if (conferencingInfo != null) {
			try {
				json = JSONObject.parse(conferencingInfo);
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
