package com.ibm.collaboration.realtime.instant.team;

import java.io.Serializable;
import java.util.Date;

/**
 * One team session (place): its id and name on the team-session server, its password, when it was
 * last opened, and whether this user moderates it.
 */
public class ITOPlace implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_PlaceID = "";
	private String m_PlaceName = "";
	private String m_PlacePassword;
	private Date m_LastAccessed;
	private String m_ModeratorName = "";
	private boolean m_ActAsModerator;

	public String PlaceID() { return m_PlaceID; }
	public void PlaceID(String placeID) { m_PlaceID = placeID; }
	public String PlaceName() { return m_PlaceName; }
	public void PlaceName(String placeName) { m_PlaceName = placeName; }
	public String PlacePassword() { return m_PlacePassword; }
	public void PlacePassword(String placePassword) { m_PlacePassword = placePassword; }
	public Date LastAccessed() { return m_LastAccessed; }
	public void LastAccessed(Date lastAccessed) { m_LastAccessed = lastAccessed; }
	public void ModeratorName(String moderatorName) { m_ModeratorName = moderatorName; }
	public void ActAsModerator(boolean actAsModerator) { m_ActAsModerator = actAsModerator; }
}
