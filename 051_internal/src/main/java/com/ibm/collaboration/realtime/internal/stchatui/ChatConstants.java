/*
 * Holds numeric activity and attribute identifiers for meetings and converts between a meeting
 * type and its list of activity IDs. getActivities builds the list for a given type.
 * getMeetingType infers a type back from a list, mostly by looking for the audio-video and screen
 * share-whiteboard pairs.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.constants.MeetingTypes;

import java.util.Vector;

public class ChatConstants
{
	/**
	 * Activity IDs are placed in the Vectors below as Integer objects. getMeetingType compares
	 * them with Integer.equals, so the values must match exactly.
	 */
	public static final int ST_AUDIOBRIDGE_ACTIVITY = 38101;

	public static final int ST_CHAT_ACTIVITY = 37126;

	public static final int ST_AUDIO_ACTIVITY = 37123;

	public static final int ST_VIDEO_ACTIVITY = 37124;

	public static final int ST_SCREEN_SHARE_ACTIVITY = 37122;

	public static final int ST_WHITEBOARD_ACTIVITY = 37121;

	public static final int ST_URL_PUSH_ACTIVITY = 37129;

	public static final int ST_QUESTION_AND_ANSWER_ACTIVITY = 37130;

	public static final int MEETING_NAME = 9001;

	public static final int REQUESTED_ACTIVITIES = 9002;

	public static final int MEETING_KIND = 9004;

	public static final int MODERATOR = 9005;

	public static final int STARTING_TIME = 9006;

	public static final int VISIBLE_DATA_ACTIVITY = 9007;

	public static final int INSTANT = 1;

	public static final int SCHEDULED = 2;

	public static final int T120_MEETING_ID = 9010;

	// db
	public static final int DB_SERVER_PORT = 8081;

	public static final int USER_STARTED_RESPONSE = 8;

	/**
	 * Invitation.decline sends this instead of a zero reason, because accept already responds with
	 * 0.
	 */
	public static final int ST_DECLINE_MEETING = -2147482359;

	public static Vector getActivities(MeetingTypes type, boolean addChat)
	{
		// Always returns a new Vector; an unmatched type returns it empty rather than null.
		Vector ret = new Vector();
		if (type.equals(MeetingTypes.ST_CHAT_MEETING))
		{
			// Chat and collaboration meetings ignore addChat: a chat meeting holds only chat, and
			// a collaboration meeting always includes it.
			ret.addElement(new Integer(ST_CHAT_ACTIVITY));
		} else if (type.equals(MeetingTypes.ST_AUDIO_MEETING))
		{
			if (addChat)
			{
				ret.addElement(new Integer(ST_CHAT_ACTIVITY));
			}
			ret.addElement(new Integer(ST_AUDIO_ACTIVITY));
		} else if (type.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING))
		{
			if (addChat)
			{
				ret.addElement(new Integer(ST_CHAT_ACTIVITY));
			}
			ret.addElement(new Integer(ST_AUDIOBRIDGE_ACTIVITY));
		} else if (type.equals(MeetingTypes.ST_VIDEO_MEETING))
		{
			if (addChat)
			{
				ret.addElement(new Integer(ST_CHAT_ACTIVITY));
			}
			// Example: ST_VIDEO_MEETING with addChat true gives [37126, 37123, 37124]; with
			// addChat false it gives [37123, 37124].
			ret.addElement(new Integer(ST_AUDIO_ACTIVITY));
			ret.addElement(new Integer(ST_VIDEO_ACTIVITY));
		} else if (type.equals(MeetingTypes.ST_SHARE_MEETING))
		{
			if (addChat)
			{
				ret.addElement(new Integer(ST_CHAT_ACTIVITY));
			}
			ret.addElement(new Integer(ST_SCREEN_SHARE_ACTIVITY));
			ret.addElement(new Integer(ST_WHITEBOARD_ACTIVITY));
			ret.addElement(new Integer(ST_QUESTION_AND_ANSWER_ACTIVITY));
			ret.addElement(new Integer(ST_URL_PUSH_ACTIVITY));
		} else if (type.equals(MeetingTypes.ST_COLLABORATION_MEETING))
		{
			ret.addElement(new Integer(ST_CHAT_ACTIVITY));
			ret.addElement(new Integer(ST_AUDIO_ACTIVITY));
			ret.addElement(new Integer(ST_VIDEO_ACTIVITY));
			ret.addElement(new Integer(ST_SCREEN_SHARE_ACTIVITY));
			ret.addElement(new Integer(ST_WHITEBOARD_ACTIVITY));
			ret.addElement(new Integer(ST_QUESTION_AND_ANSWER_ACTIVITY));
			ret.addElement(new Integer(ST_URL_PUSH_ACTIVITY));
		}
		return ret;
	}

	public static MeetingTypes getMeetingType(Vector activitiesList)
	{
		MeetingTypes retVal = null;

		// Works on a clone so the caller's Vector is left unchanged. The list must hold Integer
		// elements, or the cast below fails.
		Vector activities = (Vector) activitiesList.clone();
		// Chat is dropped only from a two-element list. So [chat, audio] is judged as [audio] and
		// yields the audio meeting, while a three-element list keeps chat.
		if (activities.size() == 2 && activities.contains(new Integer(ST_CHAT_ACTIVITY)))
		{
			activities.removeElement(new Integer(ST_CHAT_ACTIVITY));
		}
		if (activities.size() == 1)
		{
			int type = ((Integer) activities.firstElement()).intValue();
			// This check stands apart from the chain below. A lone chat matches none of the later
			// tests, so it stays a chat meeting.
			if (type == ST_CHAT_ACTIVITY)
			{
				retVal = MeetingTypes.ST_CHAT_MEETING;
			}
			if (type == ST_AUDIOBRIDGE_ACTIVITY)
			{
				retVal = MeetingTypes.ST_AUDIOBRIDGE_MEETING;
			} else if (type == ST_AUDIO_ACTIVITY)
			{
				retVal = MeetingTypes.ST_AUDIO_MEETING;
			} else if (type == ST_VIDEO_ACTIVITY)
			{
				retVal = MeetingTypes.ST_VIDEO_MEETING;
			} else if (type == ST_WHITEBOARD_ACTIVITY || type == ST_SCREEN_SHARE_ACTIVITY)
			{
				// A lone activity with any other ID, such as ST_QUESTION_AND_ANSWER_ACTIVITY or
				// ST_URL_PUSH_ACTIVITY, leaves retVal null.
				retVal = MeetingTypes.ST_SHARE_MEETING;
			}
		} else
		{
			boolean audioVideo = false;
			boolean shareWiteboard = false;

			// With two or more activities, the audio-video pair gives a video meeting, e.g. [chat,
			// audio, video]. The screen share-whiteboard pair gives a share meeting, and when both
			// pairs appear, collaboration wins.
			if (activities.contains(new Integer(ST_AUDIO_ACTIVITY)) && activities.contains(new Integer(ST_VIDEO_ACTIVITY)))
			{
				audioVideo = true;
				retVal = MeetingTypes.ST_VIDEO_MEETING;
			}
			if (activities.contains(new Integer(ST_SCREEN_SHARE_ACTIVITY)) && activities.contains(new Integer(ST_WHITEBOARD_ACTIVITY)))
			{
				shareWiteboard = true;
				retVal = MeetingTypes.ST_SHARE_MEETING;
			}
			if (audioVideo && shareWiteboard)
			{
				retVal = MeetingTypes.ST_COLLABORATION_MEETING;
			}

			if (activities.size() >= 3 && retVal == null)
			{
				retVal = MeetingTypes.ST_COLLABORATION_MEETING;
			}

			// Any other list falls back to collaboration, including an empty one or a pair like
			// [audio, screen share]. Together with the check above, this branch never returns
			// null.
			if (retVal == null)
			{
				retVal = MeetingTypes.ST_COLLABORATION_MEETING;
			}
		}

		return retVal;
	}

}
