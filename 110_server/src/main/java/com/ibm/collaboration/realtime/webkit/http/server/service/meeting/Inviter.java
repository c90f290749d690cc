package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostListener;
import com.lotus.sametime.post.PostService;

import java.io.IOException;

public class Inviter implements PostListener
{
	private InviterListener m_listener;
	private PostService m_postService;
	private MeetingInfo m_meetingInfo;
	private boolean m_autoInvite;
	private String m_inviteText;

	protected Inviter(PostService postService)
	{
		m_postService = postService;
	}

	public void setListener(InviterListener l)
	{
		m_listener = l;
	}

	public void invite(MeetingInfo meetingInfo, String inviteText, STUser[] users, boolean autoInvite, boolean preferLoginId)
	{
		m_meetingInfo = meetingInfo;
		m_autoInvite = autoInvite;
		m_inviteText = inviteText;

		boolean is1on1 = (users.length == 1);
		// Dump the meeting info to stream, add dummy party name and id
		NdrOutputStream outStream = new NdrOutputStream();
		try
		{
			outStream.startMark();

			meetingInfo.dump(outStream, is1on1);
			outStream.writeBoolean(autoInvite);

			// Generate some values for Places backward compatibility
			outStream.writeBoolean(false); // It's not Places invite
			outStream.writeUTF(""); // old display name
			outStream.writeUTF(""); // old id
			outStream.writeUTF(""); // old community name

			// sslPort
			outStream.writeInt(m_meetingInfo.getSSLPort());

			// meetingURL
			outStream.writeUTF(m_meetingInfo.getURL());

			// int inviteesNumber - 2bytes
			outStream.writeShort(users.length);

			// Dump the custom activities
			String[] customToolsAvail = meetingInfo.getToolsArray();
			if (customToolsAvail != null && customToolsAvail.length > 0)
				meetingInfo.dumpTools(outStream);

			outStream.dumpMarks();
		} catch (IOException e)
		{
			// Just log error and return back
			e.printStackTrace();
			return;
		}

		// Create a post and send it
		Post post = m_postService.createPost(InvitationManager.POST_TYPE, meetingInfo.getDisplayName(), inviteText,
				InvitationManager.POST_DATA_TYPE, outStream.toByteArray(), users, preferLoginId);
		post.addPostListener(this);
		post.send();
	}

	//
	// PostListener implementation
	//
	public void sendToUserFailed(PostEvent evt)
	{
		switch (evt.getReason())
		{
			case 0:
				break; // this is Ok
			default:
				if (m_listener != null)
					{m_listener.invitationFailed(this, evt.getPostedUser(), evt.getReason());}
		}
	}

	public void userResponded(PostEvent evt)
	{
		int reason = evt.getReason();
		if (reason == 0)
		{
			m_listener.invitationAccepted(this, evt.getPostedUser(), evt.getReason());
		} else
		{
			m_listener.invitationDeclined(this, evt.getPostedUser(), evt.getReason());
		}
	}

	public String getInviteText()
	{
		return m_inviteText;
	}

	public MeetingInfo getMeetingInfo()
	{
		return m_meetingInfo;
	}

	public boolean getAutoInvite()
	{
		return m_autoInvite;
	}
}
