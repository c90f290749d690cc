/*
 * Pushes a changed conferencing account to the meetings the user chairs on a logged-in meeting
 * server. Callers record the change with setMeetingCallInInfo or setConferenceSettings and then
 * schedule the job. run finds the matching server community and asks the shelf controller to log
 * in, passing this job as the listener. The login callback reads the user's meetings and sends a
 * room update for each one whose stored conferencing info is affected. Problems are collected in
 * the shared failures set, and if the set is not empty at the end of run, the synchronized
 * preference is set to false.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class UpdateMtgConfInfoJob extends Job implements IShelfSessionLoginListener {
	/**
	 * Being a system job, it runs without showing in the progress UI.
	 */
	public UpdateMtgConfInfoJob(String name) {
			super(name);
			setSystem(true);
	}
	String providerId;
	MeetingCallInInfo mci;

	private Logger _logger = Logger.getLogger(UpdateMtgConfInfoJob.class.getName());
	
	/**
	 * Failure messages from run and login; because this is a set, repeated messages, such as one
	 * per unreachable server, collapse into one entry.
	 */
	final HashSet<String> failures = new HashSet<String>();
	private boolean providerInfoChanged;
	private boolean manualAccountChanged;
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (_logger.isLoggable(Level.FINE)) _logger.fine("Updating conference information "+getName()); //$NON-NLS-1$
		// Kept in a field because login, called back through loginAltServer, uses it to reach the
		// alternate shelf session.
		msc =  MeetingShelfController.getDefault();
		Map<String, MeetingServerConfig> map = PreferencesUtil.getServerCommunities();
		if (map != null) {
			Iterator<Map.Entry<String, MeetingServerConfig>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				MeetingServerConfig value = it.next().getValue();
				// A missing config or a community that is not logged in is recorded as a failure
				// and skipped.
				if (value == null || !ShelfUtils.isServerCommunityLoggedIn(value.getMeetingServerId())){
					failures.add("Cannot access meeting server"); //$NON-NLS-1$
					if (_logger.isLoggable(Level.FINE)) _logger.fine("Cannot access meeting server");
					continue;
				} else if (_logger.isLoggable(Level.FINE)) _logger.fine("Preferences ConferencingInfo sync to meeting server: "+value.getHostName()); //$NON-NLS-1$
				// == compares identity, so only the exact config object of the controller's
				// current session is used. A successful loginAltServer ends the loop, so at most
				// one server is handled per run.
				if (msc != null && msc.isLoggedIn() && msc.getShelfSession().getMeetingServerConfig() == value) {
					if (msc.loginAltServer(value, this)) break;
					failures.add("Failure Logging into Meeting Server"); //$NON-NLS-1$
					if (_logger.isLoggable(Level.FINE)) _logger.fine("Failure Logging into Meeting Server");					
				}
			}
			if (!failures.isEmpty()) {
				handleUpdateMtgRoomConfInfoFailed();
			}
		} else if (_logger.isLoggable(Level.FINE)) _logger.fine("No meeting server communities");
		// Returns OK even when failures were recorded; they show up only through the preference.
		return Status.OK_STATUS;
	}
	/**
	 * Checks in order: the provider id read from the info equals mci's id after a manual change,
	 * it equals a non-empty providerId after a provider change, or mci is null after a manual
	 * change (deletion). Anything else is false. Example: after setMeetingCallInInfo(null), any
	 * chaired meeting with parseable info returns true.
	 */
	private boolean isMeetingRoomInfoUpdatable(String mtgConfInfo) {
		String meetAccId = JSONUtil.getProviderId(mtgConfInfo);
		if (_logger.isLoggable(Level.FINE)) _logger.fine("EQUAL TEST: Account id from meetings="+meetAccId+"; new Manual Account id ="+(mci!=null?mci.getId():null)); //$NON-NLS-1$ //$NON-NLS-2$
		boolean manPhNo=providerId==null || providerId.length() == 0;
		if ((meetAccId != null) && (manualAccountChanged) && (mci != null) && meetAccId.equals(mci.getId())) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Conferencing Information Match: "+meetAccId); //$NON-NLS-1$
			return true;
		}
		if ((meetAccId != null) && (providerInfoChanged) && !manPhNo && meetAccId.equals(providerId)) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Conferencing Information Match: "+meetAccId); //$NON-NLS-1$
			return true;
		}
		if ((mci == null) && (manualAccountChanged)) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Conferencing Information was deleted: "+meetAccId); //$NON-NLS-1$
			return true;
		}
		if (meetAccId != null){
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Conferencing Information Not a Match: "+meetAccId); //$NON-NLS-1$
			return false;
		}
		if (_logger.isLoggable(Level.FINE)) _logger.fine("Conferencing Information is NULL");
		return false;
	}
	
	/**
	 * Sets the manual-account flag, which isMeetingRoomInfoUpdatable requires before it compares
	 * against mci.
	 */
	public void setMeetingCallInInfo(MeetingCallInInfo mci) {
		this.mci = mci; // could be null (when deleted)
		manualAccountChanged = true;
	}
	
	private MeetingShelfController msc;
	/**
	 * Handle updateMtgRoom failed
	 */
	private void handleUpdateMtgRoomConfInfoFailed() {
	    // Stores "false", fires a change from TRUE to FALSE so listeners react, then saves; a save
	    // IOException is logged and not rethrown.
	    ManagedPreferenceStore prefs = com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil.getManagedPreferenceStore("com.ibm.collaboration.realtime.telephony.ui"); //$NON-NLS-1$
	    prefs.setValue("MeetingServerConfInfoSynchronized", Boolean.FALSE.toString()); //$NON-NLS-1$
	    prefs.firePropertyChangeEvent("MeetingServerConfInfoSynchronized", Boolean.TRUE, Boolean.FALSE); //$NON-NLS-1$
	    try {
			prefs.save();
		} catch (IOException e) {
		    _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}  
	}
	/**
	 * cs must not be null; its provider id and flag feed isMeetingRoomInfoUpdatable.
	 */
	public void setConferenceSettings(ConferenceSettings cs) {
		this.providerId = cs.getServiceProviderId();
		providerInfoChanged = true;
	}

	/**
	 * Listener callback for loginAltServer; it depends on run having set msc first. Only meetings
	 * whose chair id equals the current server user name are considered.
	 */
	public void login(boolean bSuccess) {
		if (bSuccess) {
			ShelfSession ehss = msc.getAltShelfSession();
			JsonReader r = new JsonReader(ehss);
			ArrayList<ShelfMeeting> meta_meetings = r.getMyMeetings();
			String procChair = ehss.getCurrentServerUserName();
			for (int i=0;i<meta_meetings.size();i++) {
				boolean bUpdate = false;
				//Only update my meetings if current user is the chair
				if (meta_meetings.get(i).getChairMeetingServerId().equals(procChair)) {
					try {
						JSONObject mtgConfInfo = null;
						String mtgConfInfoStr = meta_meetings.get(i).getConferencingInfo();
						// Null or empty info leaves mtgConfInfo null, so the meeting is not
						// updated; a parse IOException is recorded and also leaves bUpdate false.
						if (mtgConfInfoStr != null  && mtgConfInfoStr.length() > 0)
							mtgConfInfo = JSONObject.parse(mtgConfInfoStr);
						
						if (mtgConfInfo != null) {
							bUpdate = isMeetingRoomInfoUpdatable(mtgConfInfoStr);
						}
					}catch(IOException e) {
						failures.add("Parseing Meeting Server ConfInfo"); //$NON-NLS-1$
						_logger.log(Level.INFO, "Unable to parse meeting server's ConferenceInfo", e); //$NON-NLS-1$
					}
					if (bUpdate) {
						// Uses mci's title when mci is set and valid, an empty string when mci is
						// set but invalid or when nothing is set, and otherwise the service
						// provider name for providerId; mci wins when both changes were reported.
						String acctName = ""; //$NON-NLS-1$
						if (mci != null)
							acctName = mci.isValid()?mci.getTitle():""; //$NON-NLS-1$
						else if (providerId != null)
							acctName = JSONUtil.getSPName(providerId);
						if (_logger.isLoggable(Level.FINE))
							_logger.fine("Preferences ConferencingInfo sync to: "+ meta_meetings.get(i).getMeetingName()+" ; mtgId="+meta_meetings.get(i).getMeetingId()); //$NON-NLS-1$
						MeetingRoomDataContainer data = new MeetingRoomDataContainer();
						data.setShelfMeeting(meta_meetings.get(i));
						data.setConferencingName(acctName);
						int rc = msc.doUpdateRoom(ehss,data, null);
						// Any status other than 200 is recorded, e.g. 500 adds "Update to Meeting
						// Server Failed with Code: 500", and the loop moves on to the next
						// meeting.
						if (rc != 200) {
							failures.add("Update to Meeting Server Failed with Code: "+rc); //$NON-NLS-1$
							if (_logger.isLoggable(Level.INFO)) _logger.info("Update to Meeting Server Failed with Code: "+rc); //$NON-NLS-1$
						}
					}
				}
			}
		} else {
			// A failed login records one failure and updates no meeting.
			failures.add("Handle not logged into meeting server; bSuccess="+bSuccess); //$NON-NLS-1$
			if (_logger.isLoggable(Level.INFO)) _logger.info("Handle not logged into meeting server; bSuccess="+bSuccess); //$NON-NLS-1$
		}
	}

}
