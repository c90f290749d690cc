/*
 * Resolves the user's identity for the advanced server and the community the plug-in works with.
 * The user name is either an email address from the people service, gathered asynchronously when
 * it is not known locally, or a principal name fetched over HTTP and cached until logout. This
 * state lives in static fields. A single CommunityAdapter instance exists only while an email
 * lookup is pending, and as the person listener it notifies the waiting
 * CommunityAdapterUserIdListeners.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.LoginUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.NameValuePair;
import org.eclipse.core.runtime.ListenerList;

public class CommunityAdapter implements IPersonListener {
	private static final Logger mLogger = Logger.getLogger(CommunityAdapter.class.getName());

	/**
	 * Non-null only while an email lookup is in progress; reset once the local user's data
	 * arrives.
	 */
	private static CommunityAdapter instanceListener = null;
	private ListenerList itsUserIdListeners = new ListenerList();
	/**
	 * Email found by hasUserName or handlePersonEvent; reset at the start of each email lookup.
	 */
	private static String userName = null;
	private static String principalName = null;

	/**
	 * Prefers the recorded email and falls back to the principal name whenever userName is null.
	 */
	public static String getAdvancedServerUserName() {
		String userName;

		if (CommunityAdapter.userName != null) {
			userName = CommunityAdapter.userName;
		} else {
			userName = getAdvancedServerPrincipalName();
		}
		return userName;
	}

	public static synchronized String getAdvancedServerPrincipalName() {
		if (mLogger.isLoggable(Level.FINE))
			mLogger.log(Level.FINE, "Entering getAdvancedServerPrincipalName");

		if (principalName != null)
			return principalName;

		JSONObject json = null;
		try {
			final String browserBaseUrl = HTTPUtils.getBrowserBaseUrl();
			final StringBuilder advancedServerURI = new StringBuilder(String.valueOf(browserBaseUrl)).append("search");
			NameValuePair requestParms = new NameValuePair("mode", "userPrincipal");
			NameValuePair[] params = new NameValuePair[] { requestParms };

			// Requests the search path under the browser base URL with mode=userPrincipal; a
			// response wrapped in a content array is unwrapped to its first element before
			// principalName is read.
			json = JSONObject.parse(HTTPUtils.getInputStreamViaApache(advancedServerURI.toString(), params, false).readStreamToString(null));
			if (json.containsKey("content"))
				json = (JSONObject) ((JSONArray) json.get("content")).get(0);
			// If the field is absent, the cache stays null and the next call asks again.
			principalName = (String) json.get("principalName");
		} catch (Exception ex) {
			// Any failure, including a missing or empty content array, returns the community user
			// name without caching it, so a later call retries the request.
			mLogger.fine("getAdvancedServerPrincipalName " + ex.getLocalizedMessage());
			// if for some reason we get an exception; set to default value for
			// the username
			return getCommunity().getUsername();
		}

		if (mLogger.isLoggable(Level.FINE))
			mLogger.log(Level.FINE, "Exiting getUserAttributeFromAdvanced({0})", principalName);
		return principalName;
	}

	/**
	 * User has logged out - make sure we request a new username from Advanced
	 */
	public static synchronized void loggedOut() {
		principalName = null;
	}

	/**
	 * Determine the user id for the specified user and return true if the id
	 * has been obtained.
	 * 
	 * @return true if the user id has been obtained.
	 */
	public static boolean hasUserName(CommunityAdapterUserIdListener listener) {
		// Only the email id type needs a lookup; any other value returns true at once.
		String idType = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeAdvancedServerUserIdType");
		if (idType != null && idType.equals("email")) {
			// Clearing first keeps an email from an earlier lookup from being used while this one
			// runs.
			userName = null;
			if (mLogger.isLoggable(Level.FINE))
				mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - Seeking email address for user name");

			// first check to see if the email is known locally
			PersonInternal localPerson = PeopleUtil.getLocalPerson(getCommunity());
			String email = PeopleInternalUtil.getEmail(localPerson);

			if ((email != null) && (email.length() != 0)) {
				userName = email;
				if (mLogger.isLoggable(Level.FINE))
					mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - found email=" + userName);
			} else {
				PeopleServiceInternal ps = PeopleUtil.getPeopleService();
				// Without a people service no lookup is possible, so the caller proceeds and the
				// user name falls back to the principal name.
				if (ps == null)
					return true;

				// One shared adapter listens for person events and is registered only when none is
				// pending.
				if (instanceListener == null) {
					instanceListener = new CommunityAdapter();
					ps.registerPersonListener(instanceListener);
				}
				// Removing before adding keeps a repeated caller registered only once.
				instanceListener.itsUserIdListeners.remove(listener);
				instanceListener.itsUserIdListeners.add(listener);
				ps.loadPersonData(new Person[] { localPerson });

				// False tells the caller to wait for userIdAvailable.
				return false;
			}
		}
		return true;
	}

	public void handlePersonEvent(PersonEvent event) {
		// type 4: person data has been loaded
		if (event.getType() == PersonEvent.TYPE_DIR_INFO_REFRESHED) {
			// only handle the event if it involves the local user
			Person person = event.getPerson();
			Person localPerson = PeopleUtil.getLocalPerson(getCommunity());
			// Events for other contacts are ignored and the adapter stays registered.
			if (person.getContactId().equals(localPerson.getContactId())) {
				PeopleUtil.getPeopleService().unregisterPersonListener(this);

				// If the email is null, getAdvancedServerUserName falls back to the principal
				// name.
				userName = PeopleInternalUtil.getEmail((PersonInternal) person);
				if (mLogger.isLoggable(Level.FINE))
					mLogger.log(Level.FINE, "CommunityAdapter::handlePersonEvent - found email=" + userName);

				// Alert listeners that the user id is available.
				Object[] listeners = itsUserIdListeners.getListeners();
				for (int index = 0; index < listeners.length; index++) {
					((CommunityAdapterUserIdListener) listeners[index]).userIdAvailable();
				}

				// That's it for this class
				itsUserIdListeners.clear();
				// Dropping the instance lets the next hasUserName call register a fresh listener.
				instanceListener = null;
			}
		}
	}

	/*
	 * Returns the port from BCS preferences
	 */
	public static String getHostPort() {
		return BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeAdvancedServerPort");
	}

	/**
	 * Returns the community for the configured community host.
	 * 
	 * @return CommunityInternal
	 */
	public static CommunityInternal getCommunity() {

		String host = getCommunityHostName();
		return LoginUtil.getCommunity(host);
	}

	public static String getCommunityToken() {
		return getCommunity().getLoginToken();
	}

	/**
	 * Uses the configured server host unless no community matches it and a default community
	 * exists, in which case the default's host is used; with neither, the configured value is
	 * returned unchanged.
	 */
	public static String getCommunityHostName() {
		String host = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeCommunityServer");
		CommunityServiceInternal cs = CommunityUtil.getCommunityMgr();
		CommunityInternal[] communities = cs.getCommunitiesByHost(host);
		if ((communities == null || communities.length == 0) && cs.getDefaultCommunityInternal() != null) {
			host = cs.getDefaultCommunityInternal().getHost();
		}

		return host;
	}
}
