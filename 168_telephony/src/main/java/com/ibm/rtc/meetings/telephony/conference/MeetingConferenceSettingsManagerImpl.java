package com.ibm.rtc.meetings.telephony.conference;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.AbstractMeetingConferenceSettingsManager;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingConferenceSettingsManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.telephony.ui.Activator;
import com.ibm.rtc.meetings.telephony.ui.JSONUtil;
import com.ibm.rtc.meetings.telephony.ui.UpdateMtgConfInfoJob;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sametime Meetings Conference Settings Manager Implementation
 * Loads the stored call in info when created.
 * Updates Meeting Server call in info.
 */
public class MeetingConferenceSettingsManagerImpl extends AbstractMeetingConferenceSettingsManager {
	
	private static final Logger _logger = Logger.getLogger(AbstractMeetingConferenceSettingsManager.class.getPackage().getName());

	private static MeetingConferenceSettingsManager _instance;
	
	/**
	 * Creates the Meeting Conference Settings Manager and requests the call in info.
	 */
	public MeetingConferenceSettingsManagerImpl() {
		
		try {
			requestCallInInfo();
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "Can not request Meetings call in info. The exception is:"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Load the stored call in info on a background thread. Call in info still kept in the
	 * preferences is moved to the activator first.
	 * 
	 * @throws TelephonyServiceException
	 */
	public void requestCallInInfo() throws TelephonyServiceException {
		// The work runs on its own thread, so the constructor returns before any call-in info is
		// loaded.
		new Thread("AV Request CallInInfo Thread") {
			@Override
			public void run() {
				String manualDialCallInInfo = Preferences.getManualDialCallInInfo();
				// Call-in info still held in the preferences is copied to the activator and then
				// cleared there, so it is imported only once.
				if (manualDialCallInInfo != null && manualDialCallInInfo.length() > 0) {
					Activator.getDefault().setManualDialCallInInfo(manualDialCallInInfo);
					Preferences.setManualDialCallInInfo("");
				}
				
				// Whatever the activator holds, migrated or not, is what gets loaded; null or
				// empty loads nothing.
				String callInInfoText = Activator.getDefault().getManualDialCallInInfo();
				
				loadMeetingCallInInfos(callInInfoText);
			}
			
		}.start();
	}
	
	/**
	 * Parse a serialized JSON array and load it into the conference settings call in info storage.
	 * @param serializedCallInInfo
	 */
	private void loadMeetingCallInInfos(String serializedCallInInfo) {
		if(serializedCallInInfo != null && serializedCallInInfo.length() > 0){
			JSONArray callInInfosJSONArray;
			
			try {
				callInInfosJSONArray = JSONArray.parse(serializedCallInInfo);
			} catch (IOException e) {
				// Unparseable text is treated as an empty list, so nothing is loaded and no
				// exception escapes the thread.
				callInInfosJSONArray = new JSONArray();
				if(_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING, "Can not parse the serialized data 'callInInfo'. The error is: " + e.getMessage(), e);
			}
			
			if (callInInfosJSONArray.size() > 0) {
				Iterator callInInfosJSONArrayIterator = callInInfosJSONArray.iterator();
				while (callInInfosJSONArrayIterator.hasNext()) {
					// Every array element must be a JSON object for this cast to succeed.
					JSONObject callInInfoJSON = (JSONObject)callInInfosJSONArrayIterator.next();
					try {
						// Each entry is serialized and handed over separately, so one entry that
						// fails to serialize is logged and the rest still load.
						JSONUtil.createMeetingCallInInfo(callInInfoJSON.serialize());
					} catch (IOException e) {
						if(_logger.isLoggable(Level.WARNING))
							_logger.log(Level.WARNING, "Can not serialize JSONObject. The error is:" + e.getMessage(), e);
					}
				}
			}
		}
	}
	
	public void updateMeetingServers(ConferenceSettings conferenceSettings) throws TelephonyServiceException {
		// A null settings object schedules no job.
		if (conferenceSettings != null) {
			// Create the meeting server info update job, and schedule it with a
			// 2 seconds delay.
			UpdateMtgConfInfoJob updateMtgConfInfoJob = new UpdateMtgConfInfoJob(UpdateMtgConfInfoJob.class.getSimpleName() + " for ConferenceSettings");
			updateMtgConfInfoJob.setConferenceSettings(conferenceSettings);
			updateMtgConfInfoJob.schedule(2000);
		}
	}

	public void updateMeetingServers(MeetingCallInInfo callInInfo) throws TelephonyServiceException {
		// The full list is written to the activator before the null check, so it is stored even
		// when no job is scheduled.
		Activator.getDefault().setManualDialCallInInfo(getCallInInfosAsString());
		
		if (callInInfo != null) {

			// Create the meeting server info update job, and schedule it with a
			// 2 seconds delay.
			UpdateMtgConfInfoJob updateMtgConfInfoJob = new UpdateMtgConfInfoJob(UpdateMtgConfInfoJob.class.getSimpleName() + " for MeetingCallInInfo");
			updateMtgConfInfoJob.setMeetingCallInInfo(callInInfo);
			updateMtgConfInfoJob.schedule(2000);
		}
	}
	
	/**
	 * @return Call in Info in JSON Array format in a string.
	 */
	public String getCallInInfosAsString() {
		List callInInfos = getCallInInfos();
		JSONArray jsonArray = new JSONArray();
		
		for (Object object : callInInfos) {
			jsonArray.add(JSONUtil.serialize((MeetingCallInInfo)object));
		}
		
		try {
			return jsonArray.serialize();
		} catch (IOException e) {
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, e.getMessage(), e);
			
			// An empty string is what loadMeetingCallInInfos treats as nothing to load.
			return "";
		}
	}
	
	@Override
	public boolean deleteCallInInfo(String callInInfoId) {
		boolean callInInfoDeleted = false;
		// The entry is looked up before deletion so the job still receives it once it has been
		// removed from the list.
		MeetingCallInInfo meetingCallInInfo = getCallInInfoById(callInInfoId);
		
		if (meetingCallInInfo != null) {
			callInInfoDeleted = super.deleteCallInInfo(callInInfoId);
			
			if (callInInfoDeleted) {
				// Create the meeting server info update job, and schedule it with a 2 seconds delay.
				UpdateMtgConfInfoJob updateMtgConfInfoJob = new UpdateMtgConfInfoJob(UpdateMtgConfInfoJob.class.getSimpleName() + " deleteCallInInfo");
				updateMtgConfInfoJob.setMeetingCallInInfo(meetingCallInInfo);
				updateMtgConfInfoJob.schedule(2000);
			}
		}
		
		return callInInfoDeleted;
	}
}
