/*
 * Saves a default audio/video provider, plus a room id when that provider is the conferencing
 * service, into the plugin preferences for the current server, then pushes that default to each of
 * the user's rooms on this meeting server. Callers set the provider and room id through the
 * setters before the job runs, because run reads both fields. The preference gate is read once,
 * when the job object is built. run always returns OK status, and per-room problems are only
 * gathered in the failures set.
 */
package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to update the default Audio Video Service Provider preference to all Meeting Server rooms
 */
public class UpdateDefaultAVServiceProviderJob extends Job {

	/**
	 * Provider id written to preferences and sent to every updated room; it may be null if the
	 * setter was never called.
	 */
	private String defaultProvider;
	private boolean shouldShowDefaultProviderButton = MeetingsPlugin
			.getDefault().getPreferenceStore()
			.getBoolean("enableDefaultProvider");

	/**
	 * A null value means the caller gave no room id, and run then reuses the stored one for the
	 * conferencing service.
	 */
	String vmRoomId;
	
    public UpdateDefaultAVServiceProviderJob(String name) {
        super(name);
        setSystem(true);
    }

    private Logger _logger = Logger.getLogger(UpdateDefaultAVServiceProviderJob.class.getName());

    /**
     * Failure messages are deduplicated, so several rooms failing with the same HTTP code add one
     * entry.
     */
    final HashSet<String> failures = new HashSet<String>();
    private MeetingShelfController msc = MeetingShelfController.getDefault();
    
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// When the feature is off, nothing is saved and no room is touched.
		if (!shouldShowDefaultProviderButton) {
			_logger.fine("preference not set to enable default provider feature");
			return Status.OK_STATUS;
		}
		
		ShelfSession session = msc.getShelfSession();
		JsonReader reader = new JsonReader(session);

		_logger.fine("new default provider to be saved:" + this.defaultProvider + " for the meeting server:" + session.getCurrentServerID());
		// The key is made by appending the server ID, so a server "s1" stores under
		// "defaultProviders1" and each server keeps its own default.
		MeetingsPlugin.getDefault()
		.getPreferenceStore()
		.setValue("defaultProvider" + session.getCurrentServerID(), defaultProvider);
		
		// There are three cases: conferencing service with a room id saves that id, conferencing
		// service without one reloads the stored id, and any other or null provider stores an
		// empty id.
		if (vmRoomId != null && defaultProvider != null && defaultProvider.equalsIgnoreCase("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService")) {
			_logger.fine("new default vmroomid to be saved:" + vmRoomId + " for the meeting server:" + session.getCurrentServerID());
			MeetingsPlugin.getDefault()
			.getPreferenceStore()
			.setValue("defaultVMRoomId" + session.getCurrentServerID(), vmRoomId);
		} else if (vmRoomId == null && defaultProvider != null && defaultProvider.equalsIgnoreCase("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService")) {
			// no new room id was given, keep the previously stored one
			vmRoomId = MeetingsPlugin.getDefault()
					   .getPreferenceStore()
					   .getString("defaultVMRoomId" + session.getCurrentServerID());
			_logger.fine("new default vmroomid will be as it is the old one only, because vroomid coming is null so must be edited from " +
					"the Room setting dialog where vmroom table is not shown:" + vmRoomId + " for the meeting server:" + session.getCurrentServerID());
		} else {
			// not the conferencing provider: clear the stored room id
			vmRoomId = "";
			_logger.fine("new default vmroomid to be saved is null:" + vmRoomId + " for the meeting server:" + session.getCurrentServerID());
			MeetingsPlugin.getDefault()
			.getPreferenceStore()
			.setValue("defaultVMRoomId" + session.getCurrentServerID(), "");
		}
		
		ArrayList<ShelfMeeting> myMeetings = reader.getMyMeetings();
				
		for (int i=0;i<myMeetings.size(); i++){		
			
			// update only meeting server rooms
			boolean isMeetingServerRoom = myMeetings.get(i).getChairMeetingServerId().equals(session.getCurrentServerUserName());
			if( !isMeetingServerRoom)
				continue;			
			
			String conferencingInfo = null;
			JSONObject jo = null;				
			boolean gotConfInfo = false;
			String cuurentRoomSelectedProvider = null;
			
			try {
			    //read current conferencing info
				conferencingInfo = myMeetings.get(i).getConferencingInfo();
				// Null or empty conferencing info leaves jo null, so gotConfInfo stays false and
				// the room is skipped.
				if (conferencingInfo != null && conferencingInfo.length()>0){
					jo = JSONObject.parse(conferencingInfo);
				}
				if (jo != null){															
					gotConfInfo = true;
					
					//make sure the existing audio box values are synched						
					JSONArray array = (JSONArray) jo.get("optionValues");
					if (array != null && !array.isEmpty()){							
						// The first optionValues entry is taken as the room's current selection,
						// and a null entry becomes an empty string.
						cuurentRoomSelectedProvider = (array.get(0) != null) ? (String) array.get(0) : "";
					}						
				}
			} catch (IOException e) {
				// On a parse error gotConfInfo stays false, so this room is skipped and the loop
				// moves on.
				failures.add("Parseing Meeting Server ConfInfo");					
				_logger.log(Level.INFO,"Unable to parse meeting server's ConferenceInfo", e);
			}			
			
			// update only rooms whose conferencing info could be read
			if (gotConfInfo) {
				// The provider id is read from the raw conferencing string, not from the parsed
				// jo.
				String pId = getProviderId(conferencingInfo);
				String spName = getSPName(pId);
				
				if (_logger.isLoggable(Level.FINE)){
					_logger.fine("Preferences ConferencingInfo sync to: " + myMeetings.get(i).getMeetingName()
							+ " ; mtgId=" + myMeetings.get(i).getMeetingId());
				}
			
				MeetingRoomDataContainer data = new MeetingRoomDataContainer();
				data.setShelfMeeting(myMeetings.get(i));
				data.setConferencingName(spName);
				data.setDefaultProvider(this.defaultProvider);
				if (cuurentRoomSelectedProvider != null){
					data.setRoomName(cuurentRoomSelectedProvider);
				}
				
				if (vmRoomId != null) {
					data.setDefaultVMRoomId(vmRoomId);
				}
				
				_logger.fine("updating room : " + myMeetings.get(i).getMeetingURL() + " for default provider:" + this.defaultProvider + " and vmroomid: " + ((vmRoomId!= null) ? vmRoomId : "..null"));
				// Only HTTP 200 counts as success, and any other code is recorded without stopping
				// the loop.
				int result = msc.doUpdateRoom(session, data,null);
				if (result != 200) {
					failures.add("Update to Meeting Server Failed with Code: " + result);
					_logger.info("Update to Meeting Server Failed" + myMeetings.get(i).getMeetingURL() + " with Code: " + result);						
				}
			}
		}		
		return Status.OK_STATUS;
	}
	
	/**
	 * Sets the id of the Audio Video Provider to be saved as default.
	 * 
	 * @param defaultProvider 
	 * 			the provider id
	 */
	public void setDefaultProvider(String defaultProvider) {
		this.defaultProvider = defaultProvider;
	}
	
	public void setVMRoomId(String vmRoomId) {
		this.vmRoomId = vmRoomId;
	}

	/**
	 * Looks up "ServiceProviderId" first and falls back to "id" when that is null or empty, so the
	 * result can still be null.
	 */
	private String getProviderId(String conferencingInfo){
		String id = ConferencingDataController.getInstance()
		       .getConferencingString("ServiceProviderId", conferencingInfo);
		if (id == null || id.length() == 0){
			//try and see if the id is specified
			id = ConferencingDataController.getInstance()
			       .getConferencingString("id", conferencingInfo);
		}
		
		return id;
	}	
	
	/**
	 * Searches installed providers by exact id first, then call-in entries by case-insensitive id,
	 * and returns null when neither matches.
	 */
	private String getSPName(String pId)
	{
		String name = null;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<ServiceProvider> providers = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
		
		if(providers.size() != 0)
		{
			Iterator<ServiceProvider> itr = providers.iterator();
			
			while(itr.hasNext())
			{
				ServiceProvider temp = itr.next();
				if(temp.getId().equals(pId))
				{
					name = temp.getDisplayName();
					if (name == null) {
						// With no display name, only a Sametime audio/video provider gets the
						// built-in label, and any other provider leaves name null and falls
						// through to the call-in search.
						if (temp.isSametimeAudioVideoProvider() ) {
						  name = Messages.sametime_av_conferencing_label;
						}
				    }
					break;
				}
			}
		}
		
        // The SP that has been selected was not found in the list of providers, try again over the 
        // list of call-in numbers
		if (name == null) {
			try {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				List<MeetingCallInInfo> callInInfos = (List<MeetingCallInInfo>) ProviderFactory.getInstance()
						.getMeetingConferenceSettingsManager().getCallInInfos();
				for(MeetingCallInInfo callInInfo : callInInfos) {
					// The loop has no break, so when several call-in entries match, the last one's
					// title wins.
					if (callInInfo.getId().equalsIgnoreCase(pId)) {
						name = callInInfo.getTitle();
		            }
				}				
			} catch (TelephonyServiceException e) {
				// log and return whatever was found
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING
                               ,"Can not get a handle to MeetingConferenceSettingsManager."
                               +"So can not retrieve manual dial in accounts."
                               +"The error is:"+e.getLocalizedMessage()
                    );
				}
			}
        }
		return name;
	}
}
