package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.comparch.STEventListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostService;
import com.lotus.sametime.post.PostServiceListener;

import java.io.IOException;
import java.util.logging.Logger;

public class InvitationManager implements PostServiceListener, LoginListener, STEventListener
{
	// User data type
	static final int POST_TYPE = 0x19;

	// Basic data type for regular posts
	static final int POST_DATA_TYPE = 0x0;

	// Basic data type for share posts
	static final int SHARE_DATA_TYPE = 0x2;

	// Sub-type that indicates that share post is in place
	static final int SHARE_DATA_SUBTYPE = 0x0;

	private PostService m_postService;
	private CommunityService m_community;
	private STUser m_loggedInUser;
	private STInvitationListener m_listener;
	private STSession m_session;
	Logger logger = Logger.getLogger(InvitationManager.class.getPackage().getName());

	public InvitationManager(STSession session)
	{
		m_session = session;
		session.getDispatcher().addSTEventListener(this);

		// Get post service and register for the post types we support
		m_postService = (PostService) session.getCompApi("com.lotus.sametime.post.PostComp");
		if (m_postService != null)
		{
			m_postService.registerPostType(POST_TYPE);
			m_postService.addPostServiceListener(this);
		}

		// Get community service and attach our loggedIn / loggedOut listener
		m_community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		if (m_community != null)
			addCommunityListener();
	}

	/**
	 * Set a listener that will receive notification when we are invited to a
	 * meeting.
	 * 
	 * @param l
	 *            - STInvitationListener object that will receive events
	 */
	public void setListener(STInvitationListener l)
	{
		m_listener = l;
	}

	/** Drops the listener, so no invitation reaches it any more. */
	public void clearListener()
	{
		m_listener = null;
	}

	/** Stops listening to the session's posts and logins. */
	public void release()
	{
		if (m_postService != null)
			m_postService.removePostServiceListener(this);
		if (m_community != null)
			m_community.removeLoginListener(this);
		m_session.getDispatcher().removeSTEventListener(this);
	}

	/**
	 * Create a new Inviter object to send invitations.
	 * 
	 * @return An Inviter object that can be used to send invitations for a
	 *         meeting.
	 */
	public Inviter createInviter()
	{
		return new Inviter(m_postService);
	}

	//
	// PostServiceListener implementation
	//
	public void posted(PostEvent evt)
	{
		logger.finest("Received a message post..");
		Post post = evt.getPost();

		// First check if this is regular post
		if (post.getDetailsType() != POST_DATA_TYPE)
		{
			// Wrong details type
			return;
		}

		// Extract the sender details
		STUser inviter = post.getSenderDetails();

		// Ignore posts that were sent from us
		if (inviter.equals(m_loggedInUser))
			return;

		// Extract the details into input stream
		NdrInputStream inStream = new NdrInputStream(post.getDetails());

		boolean autoJoin; // whether or not autojoin is On.

		// default values for new attributes
		int sslPort = 0;
		String meetingURL = "";
		int inviteesNum = 0;

		// extract the invitation information
		MeetingInfo meetingInfo;
		boolean invitedByPlaces;
		String oldUserName;
		String oldUserId;
		String oldUserCommunityName;
		try
		{
			inStream.loadMark();

			// constructs the meetingInfo object
			meetingInfo = new MeetingInfo(inStream);

			// autoJoin is read out
			autoJoin = inStream.readBoolean();

			// Read invitation type from Places
			invitedByPlaces = inStream.readBoolean();

			oldUserName = inStream.readUTF();
			oldUserId = inStream.readUTF();
			oldUserCommunityName = inStream.readUTF();

			// specific attributes

			// sslPort
			if (inStream.available() != 0)
			{
				sslPort = inStream.readInt();
			}

			// meetingURL
			if (inStream.available() != 0)
			{
				meetingURL = inStream.readUTF();
			}

			// number of invitees
			if (inStream.available() != 0)
			{
				inviteesNum = inStream.readShort();
			}

			// Load meetingInfo tools arrayList
			if (inStream.available() != 0)
				meetingInfo.loadTools(inStream);

			inStream.skipMarks();
		} catch (IOException e)
		{
			// Just return since invitation is probably wrong
			e.printStackTrace();
			return;
		}

		if (invitedByPlaces)
		{
			STId id = new STId(oldUserId, oldUserCommunityName);
			STUser oldInviter = new STUser(id, oldUserName, "");
			inviter = oldInviter;
		}
		// set the meeting info new attributes
		meetingInfo.setDisplayName(post.getTitle());
		meetingInfo.setSSLPort(sslPort);
		meetingInfo.setURL(meetingURL);

		Invitation invitation = new Invitation(post, Invitation.PLACES_INVITE, inviter, meetingInfo, inviteesNum, post.getMessage());
		STInvitationListener listener = m_listener;
		if (listener != null)
			listener.invitedToMeeting(invitation, autoJoin);
	}

	//
	// Community servie listener implementation
	//
	public void loggedIn(LoginEvent event)
	{
		STUserInstance loginInfo = m_community.getLogin().getMyUserInstance();
		m_loggedInUser = loginInfo;
	}

	public void loggedOut(LoginEvent event)
	{
		m_loggedInUser = null;
	}

	public void processSTEvent(STEvent event)
	{
		// ignore event
	}

	private void addCommunityListener()
	{
		m_community.addLoginListener(this);

		Login login = m_community.getLogin();
		if (login != null)
			m_loggedInUser = login.getMyUserInstance();
	}

	public void componentLoaded(STCompApi newComponent)
	{
		if (m_community == null && newComponent instanceof CommunityService)
		{
			// Get community service and attach our loggedIn / loggedOut
			// listener
			m_community = (CommunityService) newComponent;
			addCommunityListener();
		}
	}
}
