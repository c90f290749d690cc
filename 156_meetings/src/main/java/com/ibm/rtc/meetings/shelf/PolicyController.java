/*
 * Holds the current server's policy values in fields that refresh when the policy service calls
 * back. getPolicy resets the fields to defaults, registers this object as a listener for the
 * session's server URL and user, and requests the user policy. The later policiesAvailable
 * callback passes the map to handlePolicy, which stores it and overwrites each field whose policy
 * is present. The getters only read fields, so they return the defaults until a callback arrives.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;

import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class PolicyController implements IPolicyListener {

	private static PolicyController controller = null;
	/**
	 * Server name taken from the last session passed to getPolicy; handlePolicy uses it to build
	 * the auto-connect preference key.
	 */
	private String server = null;
	private int maxNumberOfRooms = 8191;
	private boolean requirePasswordsForMeetings = false;
	private boolean allowSearchHidden = true;
	private boolean allowSearch = true;
	/**
	 * Starts as false here, but getPolicy resets it to true, so the value differs before and after
	 * the first getPolicy call.
	 */
	private boolean allowCreateNonPersistantRooms = false;
	private boolean allowScheduledMeetingsView = true;
	private boolean allowServerRecordings = false;
	private boolean allowEditRoomName = true;
	private boolean enforceRoomAccess = false;
	private boolean isCloud = false;
	private boolean isPublicRecordingEnabled = true;
	/**
	 * The last map handed to handlePolicy, null until then; isPolicyDefined and getPolicy read
	 * from it.
	 */
	private Map policies = null;

	public static PolicyController getDefault() {
		if (controller == null) {
			controller = new PolicyController();
		}
		return controller;
	}

	/**
	 * Defaults are reset even when session is null. In that case there is no listener registration
	 * and no request, and the previously cached policies map is kept.
	 */
	protected void getPolicy(ShelfSession session) {
		// set defaults
		maxNumberOfRooms = 8191;
		requirePasswordsForMeetings = false;
		allowSearchHidden = true;
		allowSearch = true;
		allowCreateNonPersistantRooms = true;
		allowScheduledMeetingsView = true;
		allowServerRecordings = false;
		allowEditRoomName = true;
		enforceRoomAccess = false;
		isCloud = false;
		isPublicRecordingEnabled = true;

		if (session != null) {
			// register for policy listening
			server = session.getCurrentServerName();
			// The listener is keyed by the fully qualified server URL, while server holds the
			// plain server name used for preference keys.
			String serverUrl = session.getHttpClientManager().getFullyQualifiedServerUrl();

			PolicyUtil.getPolicyService().addPolicyListener(serverUrl,
					session.getCurrentServerUserName(), this);
			// get a new policy
			PolicyUtil.getPolicyService().getUserPolicy(
					session.getHttpClientManager(), true,
					session.getCurrentServerUserName(), false);
		}

	}

	public boolean getRequirePasswordForMeetings() {
		return requirePasswordsForMeetings;
	}

	public int getMaxNumberOfRooms() {
		return maxNumberOfRooms;
	}

	public boolean getAllowSearchHidden() {
		return allowSearchHidden;
	}

	public boolean getAllowSearch() {
		return allowSearch;
	}

	public boolean getAllowCreateNonPersistantRooms() {
		return allowCreateNonPersistantRooms;
	}

	public boolean getAllowScheduledMeetingsView() {
		return allowScheduledMeetingsView;
	}

	public boolean getAllowServerRecordings() {
		return allowServerRecordings;
	}

	public boolean isAllowEditRoomName() {
		return allowEditRoomName;
	}

	public boolean isEnforceRoomAccess() {
		return enforceRoomAccess;
	}

	public boolean isCloud() {
		return isCloud;
	}

    public boolean isPublicRecordingEnabled() {
        return isPublicRecordingEnabled;
    }

	/**
	 * Returns false until the first policy map has arrived.
	 */
	public boolean isPolicyDefined(String policyId) {
		boolean value = false;

		if (policies != null) {
			value = policies.containsKey(policyId);
		}
		return value;

	}

	public Policy getPolicy(String policyId) {
		Policy policy = null;
		if (policies != null && policies.containsKey(policyId))
			policy = (Policy) policies.get(policyId);

		return policy;
	}

	/**
	 * Fields whose policy is absent keep their current value, whether a default from getPolicy or
	 * an earlier update. allowServerRecordings is the exception: it is recomputed on every call. A
	 * null map clears policies but leaves every field unchanged.
	 */
	protected void handlePolicy(Map list) {
		// cache the policies
		policies = list;

		if (list != null) {
			Policy policy = (Policy) list.get("ms.9");
			if (policy != null)
				maxNumberOfRooms = Integer.parseInt(policy.getValue());

			policy = (Policy) list.get("ms.10");
			if (policy != null)
				requirePasswordsForMeetings = Boolean.parseBoolean(policy.getValue());

			policy = (Policy) list.get("ms.13");
			if (policy != null)
				allowSearchHidden = Boolean.parseBoolean(policy.getValue());

			policy = (Policy) list.get("ms.14");
			if (policy != null)
				allowSearch = Boolean.parseBoolean(policy.getValue());

			policy = (Policy) list.get("ms.15");
			if (policy != null)
				allowCreateNonPersistantRooms = Boolean.parseBoolean(policy.getValue());

			policy = (Policy) list.get("ms.16");
			if (policy != null)
				allowScheduledMeetingsView = Boolean.parseBoolean(policy.getValue());

			policy = (Policy) list.get("meetingroom.allowRoomNameEdit");
			if (policy != null)
				allowEditRoomName = Boolean.parseBoolean(policy.getValue());

			Policy hiddenRoomPolicy = (Policy) list.get("meetingroomcenter.hiddenRoomMode");
			if (hiddenRoomPolicy != null)
				enforceRoomAccess = (hiddenRoomPolicy.getValue().equals("2")) ? true : false;

			Policy envPolicy = (Policy) list.get("customEnvironment");
			if (envPolicy != null)
				isCloud = ("lotuslive".equalsIgnoreCase(envPolicy.getValue())) ? true : false;

			// The policy value is written into the plugin preferences under a per-server key. For
			// example, server "srv" gives "srv;PolicyAllowAutoConnectWhenConnecting".
			Policy autoConnectPolicy = (Policy)list.get("ms.17");
			if (autoConnectPolicy != null)  {
			    boolean allowAutoConnect = Boolean.parseBoolean(autoConnectPolicy.getValue());
			    String prefName = getAutoConnectPrefName(server);
	            MeetingsPlugin.getDefault().getPreferenceStore().setValue(prefName, allowAutoConnect);			    
			}

			policy = (Policy) list.get("recording.api.publicRecordingsEnabled");
			if (policy != null)
				isPublicRecordingEnabled = Boolean.parseBoolean(policy.getValue());

			// Recording is allowed only when "recording.version" exists with a non-empty value;
			// otherwise it becomes false.
			policy = (Policy) list.get("recording.version");
			allowServerRecordings = ((policy != null) && (policy.getValue() != null) && (policy.getValue().length() > 0)) ? true : false;
			
		}

	}

	@Override
	public void policiesAvailable(String serverUrl, Map p) {
		handlePolicy(p);

	}

	/**
	 * A failed query changes nothing, so the fields keep whatever values they already had.
	 */
	@Override
	public void policyQueryFailed(String serverUrl) {
		// do nothing

	}
	
	/**
	 * The default of true is registered before reading, so a server with no stored value allows
	 * auto-connect.
	 */
	public static boolean getAllowAutoConnectWhenConnecting(String serverName) {
	    boolean allowAutoConnect = true;  
	    IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();
	    store.setDefault(getAutoConnectPrefName(serverName), true);
	    allowAutoConnect = store.getBoolean(getAutoConnectPrefName(serverName));
	    
        return allowAutoConnect;
	}
	
	private static String getAutoConnectPrefName(String serverName) {
	    StringBuilder builder = new StringBuilder();
	    builder.append(serverName).append(";").append("PolicyAllowAutoConnectWhenConnecting");
	    return builder.toString();
	}
}
