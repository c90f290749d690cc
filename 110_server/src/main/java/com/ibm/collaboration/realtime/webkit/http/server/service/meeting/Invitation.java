package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.post.Post;

/**
 * Conference invitation.
 * <ul>
 * <li>The invitation type: 1 - Conference invitation, 2 - Places invitation,
 * 3 - Share invitation.
 * <li>MeetingInfo object that contains the meeting details.
 * <li>User who sent the invitation.
 * <li>Number of expected invitees.
 * <li>The invitation text.
 * </ul>
 */
public class Invitation
{
	/**
	 * Conference invitation
	 */
	public static final int CONF_INVITE = 1;

	/**
	 * Places enabled invitation
	 */
	public static final int PLACES_INVITE = 2;

	/**
	 * Share invitation
	 */
	public static final int SHARE_INVITE = 3;

	/**
	 * Invitation type
	 */
	private int m_type;

	/**
	 * The meeting info
	 */
	private MeetingInfo m_meetingInfo;

	/**
	 * The user who sent the invitation
	 */
	private STUser m_inviter;

	/**
	 * The invitation text
	 */
	private String m_inviteText;

	private int _inviteesNum;

	private Post m_post;

	/**
	 * Constructor.
	 * 
	 * @param post
	 *            - the post that carried the invitation
	 * @param type
	 *            - the invitation type
	 * @param inviter
	 *            - the user who sent the invitation
	 * @param meetingInfo
	 *            - the meeting info
	 * @param inviteesNum
	 *            - the number of expected invitees
	 * @param inviteText
	 *            - the invitation text
	 */
	public Invitation(Post post, int type, STUser inviter, MeetingInfo meetingInfo, int inviteesNum, String inviteText)
	{
		m_inviter = inviter;
		m_type = type;
		m_meetingInfo = meetingInfo;
		m_inviteText = inviteText;
		_inviteesNum = inviteesNum;
		m_post = post;
	}

	/**
	 * Accept the invitation.
	 */
	public void accept()
	{
		if (m_post != null)
			m_post.respond(0, "");
	}

	/**
	 * Decline the invitation.
	 * 
	 * @param reason
	 *            - the decline reason; 0 sends the default decline response.
	 */
	public void decline(int reason)
	{
		if (m_post != null)
		{
			if (reason == 0)
			{
				// Give the default response, but cannot use zero
				reason = -2147482359; // decline of a meeting invitation
			}
			m_post.respond(reason, "");
		}
	}

	/**
	 * @return - the invitation type
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * @return - the user who sent the invitation
	 */
	public STUser getInviter()
	{
		return m_inviter;
	}

	/**
	 * Get the meeting info object.
	 * 
	 * @return meeting info object.
	 */
	public MeetingInfo getMeetingInfo()
	{
		return m_meetingInfo;
	}

	/**
	 * Get number of expected invitees.
	 * 
	 * @return number of expected invitees. 0 indicates that there's no
	 *         information about invitees.
	 */
	public int getNumberOfInvitees()
	{
		return _inviteesNum;
	}

	/**
	 * Get invitation text.
	 * 
	 * @return invitation text.
	 */
	public String getInviteMessage()
	{
		return m_inviteText;
	}
}
