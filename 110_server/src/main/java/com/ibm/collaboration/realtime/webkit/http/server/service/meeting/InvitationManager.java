package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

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

/**
 * The InvitationManager implements a user listener, receives
 * invitations information and passes it to the registered invitation
 * listener.
 */
public class InvitationManager implements PostServiceListener, LoginListener,
		STEventListener {

	static final int POST_TYPE = 25;
	static final int POST_DATA_TYPE = 0;

	private PostService m_postService;
	private CommunityService m_community;
	private STUser m_loggedInUser;
	private STInvitationListener m_listener; // for the InvitationManager user only

	//---------------------------------------------------------------
	/**
	   * Constructor.
	 * @param session 
	   */
	  public InvitationManager(STSession session) {
	    // listen to events from the session dispatcher
	    session.getDispatcher().addSTEventListener(this);
		
	    // Get the PostService and register the post type so we can
	    // send and receive posts for this session.
	    m_postService = (PostService) session.getCompApi(
	      "com.lotus.sametime.post.PostComp");
	    if (m_postService != null) {
	      m_postService.registerPostType(POST_TYPE);
	      m_postService.addPostServiceListener(this);
	    }

	    // Add a login listener to the community service so we can
	    // check login status.
	    m_community = (CommunityService) session.getCompApi(
	      "com.lotus.sametime.community.STBase");
	    if (m_community != null) {
	      addCommunityListener();
	    }
	  }
	  
	//---------------------------------------------------------------
	/**
	   * Set the invitation listener. This is called in the object that
	   * receives invitations from the InvitationManager.
	   */
	public void setListener(STInvitationListener l) {
		m_listener = l;
	}
	  
	//---------------------------------------------------------------
	/**
	   * Create a new Inviter for sending invitations.
	   */
  	public Inviter createInviter() {
  		return new Inviter(m_postService);
  	}
	  
	//---------------------------------------------------------------
	public void posted(PostEvent evt) {
		Post post=evt.getPost();

		// Is this one of the post types we understand?
		if (post.getDetailsType() != POST_DATA_TYPE) {
			return;
		}
		STUser inviter=post.getSenderDetails();

		// Ignore posts sent by ourself
		if (inviter.equals(m_loggedInUser)) {
			return;
		}
  
		NdrInputStream inStream=new NdrInputStream(post.getDetails());
		MeetingInfo meetingInfo = null;
		boolean autoJoin = false;

		boolean invitedByPlaces=false;
	    int sslPort = 0;  // assume no ssl
	    String meetingURL = "";
	    int inviteesNum = 0;  // assume a default number
	    
		String oldUserName = "";
		String oldUserId = "";
		String oldUserCommunityName = "";

		try {
	  	    inStream.loadMark();
	  	    meetingInfo = new MeetingInfo(inStream);
	  	    autoJoin = inStream.readBoolean();
	  	    invitedByPlaces=inStream.readBoolean();

		    oldUserName=inStream.readUTF();
		    oldUserId = inStream.readUTF();
		    oldUserCommunityName= inStream.readUTF();

		    if (inStream.available() != 0) {
		    	sslPort = inStream.readInt();
		    }
		    
		    if (inStream.available() != 0) {
		    	meetingURL = inStream.readUTF();
		    }
		    
		    if (inStream.available() != 0) {
		    	inviteesNum = inStream.readShort();
		    }
		    
		    if (inStream.available() != 0) {
		    	meetingInfo.loadTools(inStream);
		    }
			
			inStream.skipMarks();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (invitedByPlaces){
			STId id=new STId(oldUserId,oldUserCommunityName);
			STUser oldInviter=new STUser(id,oldUserName,"");
			inviter=oldInviter;
		}
		meetingInfo.setDisplayName(post.getTitle());
		meetingInfo.setSSLPort(sslPort);
		meetingInfo.setURL(meetingURL);
		Invitation invitation = new Invitation(post, 2, inviter, meetingInfo, inviteesNum, post.getMessage());

		m_listener.invitedToMeeting(invitation, autoJoin);
		
	}

	//---------------------------------------------------------------
	/**
	 * Get the current user ID for targeting posts.
	 */
	public void loggedIn(LoginEvent event) {
		Login login=m_community.getLogin();
		STUserInstance loginInfo=login.getMyUserInstance();
		m_loggedInUser = loginInfo;
	}

	//---------------------------------------------------------------
	public void loggedOut(LoginEvent event) {
		// clear the current user
		m_loggedInUser = null;
	}


	//---------------------------------------------------------------
	/**
	 * Dispatcher events are not handled.
	 */
	public void processSTEvent(STEvent event) {
	  }


	//---------------------------------------------------------------
	/**
	 * Add a community listener.
	 */
	private void addCommunityListener() {
		m_community.addLoginListener(this);
		Login login = m_community.getLogin();
		if (login != null) {
			m_loggedInUser = login.getMyUserInstance();
		}
	}

	//---------------------------------------------------------------
	/**
	 * Notification that api components have been loaded. If the CommunityService has been loaded
	 * then add a login listener to it
	 */
	public void componentLoaded(STCompApi newComponent) {
		if ((m_community == null) && (newComponent instanceof CommunityService)) {
			m_community = (CommunityService) newComponent;
			// add the community listeners
			addCommunityListener();
		}
	}
}
