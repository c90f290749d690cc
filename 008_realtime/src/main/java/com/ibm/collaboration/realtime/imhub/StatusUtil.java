package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

/**
 * My status: its text, and the "always edit the status message" choice kept per status.
 */
public class StatusUtil {

	/** The preference that holds the choice for a status ("active", "away", "inMeeting", "busy"), or null. */
	private static String getAlwaysEditPrefKey(String rtcStatus) {
		if ("active".equals(rtcStatus)) //$NON-NLS-1$
			return ImHub.PROP_ALWAYS_EDIT_STATUS_MSG_ACTIVE;
		if ("away".equals(rtcStatus)) //$NON-NLS-1$
			return ImHub.PROP_ALWAYS_EDIT_STATUS_MSG_AWAY;
		if ("inMeeting".equals(rtcStatus)) //$NON-NLS-1$
			return ImHub.PROP_ALWAYS_EDIT_STATUS_MSG_IN_MTG;
		if ("busy".equals(rtcStatus)) //$NON-NLS-1$
			return ImHub.PROP_ALWAYS_EDIT_STATUS_MSG_DND;
		return null;
	}

	public static boolean getAlwaysEditStatusMsgPref(String rtcStatus) {
		String key = getAlwaysEditPrefKey(rtcStatus);
		return key != null && ImHub.getDefault().getPrefAsBoolean(key);
	}

	/** False for a status without its own choice, or when the administrator locked the choice. */
	public static boolean isAlwaysEditStatusMsgPrefEditable(String rtcStatus) {
		String key = getAlwaysEditPrefKey(rtcStatus);
		return key != null && ImHub.getDefault().isEditable(key);
	}

	public static void storeAlwaysEditStatusMsgPref(String rtcStatus, boolean value) {
		String key = getAlwaysEditPrefKey(rtcStatus);
		if (key != null) {
			ImHub.getDefault().storePref(key, value);
		}
	}

	/** The status message of the first logged-in community, or null when none is logged in. */
	public static String getStatusFromFirstLoggedInCommunity() {
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			if (community.isLoggedIn()) {
				return community.getStatusMessage();
			}
		}
		return null;
	}

	/** The text for a status code of PeopleUtil (0 offline, 1 active, 2 away, 3 busy, 5 in a meeting). */
	public static String getMyCurrentStatus(int status) {
		switch (status) {
		case 1:
		case 6:
			return Messages.available;
		case 2:
		case 4:
		case 7:
			return Messages.away;
		case 3:
		case 8:
			return Messages.dnd;
		case 5:
		case 10:
			return Messages.inMtg;
		default:
			return Messages.offline;
		}
	}
}
